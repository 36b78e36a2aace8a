package com.drarovex.activity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.drarovex.mat.MobileAppTrackerShim;
import com.drarovex.tapjoy.TapjoyShim;
import com.vallalix.android.episode.EpisodeWebViewNodeBridge;
import com.vallalix.android.pgcommon.FullScreenWebDialog;

import engine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example, outside the default test run (mvn test -Dtest=StartExample): Robolectric
 * hosts the app, and this does the host's and the native side's part, then prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

  @Test
  public void start() throws Exception {
    ShadowLog.stream = System.out;
    Activity activity = AppHost.start();

    TapjoyShim.connect("example-sdk-key", null);
    MobileAppTrackerShim.initializeWithMATAdvertiserId("example-advertiser", "example-key", false,
        activity);
    MobileAppTrackerShim.measureAction("level_complete", 0.99f, "USD");
    EpisodeWebViewNodeBridge.setContext(activity);
    EpisodeWebViewNodeBridge bridge = new EpisodeWebViewNodeBridge();
    bridge.setLoadingHtmlString("<p>Loading</p>");
    bridge.loadUrl("https://example.org/episode");
    bridge.show();
    shadowOf(getMainLooper()).idle();

    FullScreenWebDialog dialog = (FullScreenWebDialog) ShadowDialog.getLatestDialog();
    WebView webView = dialog.getWebView();
    String url = shadowOf(webView).getLastLoadedUrl();
    // The web view's part: it tells its client that the page has finished.
    shadowOf(webView).getWebViewClient().onPageFinished(webView, url);

    System.out.println("dialog showing: " + dialog.isShowing() + ", web view url: " + url);
    System.out.print("native record:\n" + NativeEngine.takeRecord());
  }
}
