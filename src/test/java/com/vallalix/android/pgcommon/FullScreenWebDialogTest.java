/*
 * Checks which content FullScreenWebDialog loads, how its close image is placed and timed, and
 * when its stop runnable runs. Every dialog is built over the launcher activity that AppHost
 * starts. The web view and image view are read straight from the dialog, and the main looper is
 * advanced by hand to check the delayed image.
 */
package com.vallalix.android.pgcommon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarovex.activity.AppHost;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FullScreenWebDialogTest {

  private Activity activity;

  @Before
  public void startApp() throws Exception {
    activity = AppHost.start();
  }

  private ShadowWebView load(String url, String html) {
    // Builds a dialog without showing it; the web view already holds what the constructor loaded.
    return shadowOf(new FullScreenWebDialog(activity, url, html, null, 0).getWebView());
  }

  @Test
  public void loadsTheUrlElseTheHtmlElseNoData() {
    // A url wins over html: only loadUrl runs, so no data load is recorded.
    ShadowWebView web = load("https://example.org/news", "<p>News</p>");
    assertEquals("https://example.org/news", web.getLastLoadedUrl());
    assertNull(web.getLastLoadDataWithBaseURL());

    assertEquals("<p>News</p>", load(null, "<p>News</p>").getLastLoadDataWithBaseURL().data);
    // With neither given, a fallback page whose body says "No Data" is loaded.
    assertTrue(load(null, null).getLastLoadDataWithBaseURL().data.contains("<body>No Data</body>"));
  }

  @Test
  @Config(qualifiers = "w540dp-h960dp")
  public void closeImageSitsTopRightAndDismisses() {
    FullScreenWebDialog dialog = new FullScreenWebDialog(activity, 0, null, "<p>x</p>", null,
        android.R.drawable.ic_menu_close_clear_cancel, 0);
    dialog.show();
    ImageView image = dialog.getImageView();
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
    assertEquals(64, params.width);
    assertEquals(64, params.height);
    assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
    assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
    assertEquals(View.VISIBLE, image.getVisibility());

    // Clicking the image dismisses the dialog.
    image.performClick();
    assertFalse(dialog.isShowing());
  }

  @Test
  public void delayedCloseImageFromAnAssetShowsAfterTheDelay() {
    // The close.png asset with a 1.5 second delay: the drawable is set at once, but the image
    // stays GONE.
    FullScreenWebDialog dialog = new FullScreenWebDialog(activity, null, "<p>x</p>", "close.png", 1.5);
    dialog.show();
    ImageView image = dialog.getImageView();
    assertNotNull(image.getDrawable());
    assertEquals(View.GONE, image.getVisibility());
    // At 1400 ms the delay has not passed; the next 100 ms makes 1500 ms, which reaches 1.5 s and
    // turns the image VISIBLE.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1400));
    assertEquals(View.GONE, image.getVisibility());
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    assertEquals(View.VISIBLE, image.getVisibility());
  }

  @Test
  public void stopRunnableRunsOnEveryStop() {
    FullScreenWebDialog dialog = new FullScreenWebDialog(activity, null, "<p>x</p>", null, 0);
    AtomicInteger stops = new AtomicInteger();
    // The runnable stays set across shows, so two show and dismiss rounds count two stops.
    dialog.setOnStopRunnable(stops::incrementAndGet);
    dialog.show();
    dialog.dismiss();
    dialog.show();
    dialog.dismiss();
    assertEquals(2, stops.get());
  }
}
