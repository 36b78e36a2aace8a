/*
 * Checks how EpisodeWebViewNodeBridge shows web content in a FullScreenWebDialog and what it
 * reports to native code. Setup starts the app, hands the activity to the bridge class and sets a
 * loading page. Results come from Robolectric's web view shadow, the log under the bridge's tag,
 * and NativeEngine's record. The back key is driven by calling the web view's key listener
 * directly.
 */
package com.vallalix.android.episode;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarovex.activity.AppHost;
import com.vallalix.android.pgcommon.FullScreenWebDialog;

import engine.NativeEngine;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EpisodeWebViewNodeBridgeTest {

  private EpisodeWebViewNodeBridge bridge;

  @Before
  public void startApp() throws Exception {
    EpisodeWebViewNodeBridge.setContext(AppHost.start());
    bridge = new EpisodeWebViewNodeBridge();
    bridge.setLoadingHtmlString("<p>Loading</p>");
  }

  private WebView webView() {
    // Runs queued main-thread work first, so the dialog reflects every bridge call made so far.
    shadowOf(getMainLooper()).idle();
    return bridge.getDialog().getWebView();
  }

  @Test
  public void showsThePageFullScreen() {
    bridge.loadUrl("https://example.org/episode");
    bridge.show();
    ShadowWebView web = shadowOf(webView());
    FullScreenWebDialog dialog = bridge.getDialog();
    assertTrue(dialog.isShowing());
    assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    // Both the loading html, loaded as data, and the requested url have reached the web view.
    assertEquals("<p>Loading</p>", web.getLastLoadDataWithBaseURL().data);
    assertEquals("https://example.org/episode", web.getLastLoadedUrl());

    bridge.loadHtml("<p>Chapter</p>", "https://example.org/");
    // loadHtml loads the given base url along with the html.
    assertEquals("<p>Chapter</p>", shadowOf(webView()).getLastLoadDataWithBaseURL().data);
    assertEquals("https://example.org/", web.getLastLoadDataWithBaseURL().baseUrl);

    // hide takes the dialog off screen without dismissing it; only the later dismiss marks it
    // dismissed.
    bridge.hide();
    webView();
    assertFalse(dialog.isShowing());
    bridge.show();
    bridge.dismiss();
    webView();
    assertFalse(dialog.isShowing());
    assertTrue(shadowOf(dialog).hasBeenDismissed());
  }

  /** Presses back on a web view whose history holds these urls, the last one current. */
  private boolean pressBack(String... history) {
    WebView web = webView();
    for (String url : history) {
      // Each pushed url is appended, so the last one becomes current.
      shadowOf(web).pushEntryToHistory(url);
    }
    // View.dispatchKeyEvent hands the key to this listener; Robolectric's web view does not.
    View.OnKeyListener listener = ReflectionHelpers.getField(
        ReflectionHelpers.callInstanceMethod(web, "getListenerInfo"), "mOnKeyListener");
    // The return value says whether the listener consumed the key.
    return listener.onKey(web, KeyEvent.KEYCODE_BACK,
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
  }

  @Test
  public void urlDecisionsAskNativeUntilDismiss() {
    WebView web = webView();
    WebViewClient client = shadowOf(web).getWebViewClient();
    assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/next"));
    assertTrue(client.shouldOverrideUrlLoading(web, "episode://close"));
    assertEquals("shouldWebViewLoadUrl https://example.org/next\n"
        + "shouldWebViewLoadUrl episode://close\n", NativeEngine.takeRecord());

    bridge.dismiss();
    // After dismiss the client no longer asks native code and overrides nothing.
    assertFalse(client.shouldOverrideUrlLoading(web, "episode://close"));
    assertEquals("", NativeEngine.takeRecord());
  }

  @Test
  public void finishedPagesReachNativeUntilDismiss() {
    WebView web = webView();
    WebViewClient client = shadowOf(web).getWebViewClient();
    client.onPageFinished(web, "https://example.org/a");
    assertEquals("nativeWebViewFinishedLoading https://example.org/a\n", NativeEngine.takeRecord());

    bridge.dismiss();
    // After dismiss, finished pages are no longer passed on.
    client.onPageFinished(web, "https://example.org/b");
    assertEquals("", NativeEngine.takeRecord());
  }

  @Test
  public void stoppingTheDialogRunsWebViewClosed() {
    bridge.show();
    bridge.dismiss();
    webView();
    List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("EpisodeWebViewNodeBridge");
    // Dismissing the shown dialog stops it, which logs webViewClosed() with the bridge under the
    // bridge's tag.
    assertEquals("webViewClosed() " + bridge, log.get(log.size() - 1).msg);
  }

  @Test
  public void backKeySkipsBlankAndLoadingPages() {
    // History a, about:blank, b: going back from b lands on about:blank, which is skipped, so
    // goBack runs twice and ends on a.
    assertTrue(pressBack("https://example.org/a", "about:blank", "https://example.org/b"));
    assertEquals("https://example.org/a", webView().getUrl());
    assertEquals(2, shadowOf(webView()).getGoBackInvocations());

    // A fresh bridge with the same loading html; the data url in the middle is skipped like
    // about:blank, again with two goBack calls.
    bridge = new EpisodeWebViewNodeBridge();
    bridge.setLoadingHtmlString("<p>Loading</p>");
    assertTrue(pressBack("https://example.org/a",
        "data:text/html;charset=utf-8;base64,PHA+TG9hZGluZzwvcD4=", "https://example.org/b"));
    assertEquals(2, shadowOf(webView()).getGoBackInvocations());

    // Without a loading html, a single step back reaches a real page.
    bridge = new EpisodeWebViewNodeBridge();
    assertTrue(pressBack("https://example.org/a", "https://example.org/b"));
    assertEquals("https://example.org/a", webView().getUrl());
    assertEquals(1, shadowOf(webView()).getGoBackInvocations());
    // Skipping back never asks native code to close.
    assertEquals("", NativeEngine.takeRecord());
  }

  @Test
  public void backKeyWithNothingToSkipToAsksNativeToClose() {
    // A single page has nothing behind it, so goBack does not run and native code is asked to
    // close.
    assertTrue(pressBack("https://example.org/b"));
    assertEquals(0, shadowOf(webView()).getGoBackInvocations());
    bridge = new EpisodeWebViewNodeBridge();
    // When about:blank is the only page behind, there is nothing to go back to, so close is
    // requested again.
    assertTrue(pressBack("about:blank", "https://example.org/c"));
    assertEquals(0, shadowOf(webView()).getGoBackInvocations());
    assertEquals("nativeWebViewShouldClose\nnativeWebViewShouldClose\n", NativeEngine.takeRecord());
  }
}
