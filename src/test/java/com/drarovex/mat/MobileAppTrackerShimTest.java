/*
 * Checks, under Robolectric, how MobileAppTrackerShim drives the MobileAppTracker class, reading
 * each measurement back from the lines that class logs under the tag "MobileAppTracker". Each test
 * starts the app through AppHost and stores a known ANDROID_ID in secure settings. The tracker
 * lives in a static field, so state carries from call to call within a test, and two tests clear
 * it first. lastMeasurement idles the main looper before reading, so work posted to the main
 * thread has run by then.
 */
package com.drarovex.mat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import com.drarovex.activity.AppHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MobileAppTrackerShimTest {

  private Activity activity;

  @Before
  public void startApp() throws Exception {
    activity = AppHost.start();
    // Fixes the ANDROID_ID that the tracker receives, so the first test can expect exactly
    // "androidId android-42".
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-42");
  }

  /** Initializes and waits, bounded, for the advertising id lookup's own thread to set an id. */
  private void initialize() throws InterruptedException {
    MobileAppTrackerShim.initializeWithMATAdvertiserId("adv-1", "key-1", true, activity);
    shadowOf(getMainLooper()).idle();
    // Polls at most 100 times, 50 ms apart, about 5 seconds, and stops at the first tracker line;
    // if nothing is ever logged it falls through and the later assertions fail.
    for (int i = 0; i < 100 && ShadowLog.getLogsForTag("MobileAppTracker").isEmpty(); i++) {
      Thread.sleep(50);
    }
  }

  /** The last measurement that the tracker logged. */
  private static String lastMeasurement() {
    shadowOf(getMainLooper()).idle();
    List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("MobileAppTracker");
    // Reads only the newest line; with an empty log, size() - 1 is -1 and get throws.
    return log.get(log.size() - 1).msg;
  }

  @Test
  public void initializeMakesTheTrackerAndFallsBackToTheAndroidId() throws Exception {
    initialize();
    // The first tracker line is the ANDROID_ID being set, and the session below still shows
    // googleAdvertisingId:null.
    assertEquals("androidId android-42", lastMeasurement());

    MobileAppTrackerShim.measureSession();
    // existingUser is true because initialize passes true; every setting is still at its default.
    assertEquals("session advertiserId:adv-1 conversionKey:key-1 existingUser:true"
        + " googleAdvertisingId:null limitAdTracking:false androidId:android-42"
        + " referralSource:null referralUrl:null debugMode:false allowDuplicates:false"
        + " siteId:null userId:null", lastMeasurement());
  }

  @Test
  public void failedInitializationIsCaughtAndCrashesNoThread() throws Exception {
    // Clears any tracker left in the static field, so the final assertion shows that neither call
    // below made one.
    MobileAppTrackerShim.mobileAppTracker = null;
    final Throwable[] uncaught = new Throwable[1];
    // Catches any exception escaping a thread without a handler of its own, so a crash off the
    // main thread lands in uncaught[0].
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught[0] = e);
    try {
      MobileAppTrackerShim.initializeWithMATAdvertiserId("adv-1", "key-1", true, null);
      MobileAppTrackerShim.initializeWithMATAdvertiserId("adv-1", "key-1", false, null);
      shadowOf(getMainLooper()).idle();
      // Gives any threads the calls started half a second to fail before the handler is removed.
      Thread.sleep(500);
    } finally {
      // Restores the default handler even if the block throws, so later tests are unaffected.
      Thread.setDefaultUncaughtExceptionHandler(null);
    }
    assertNull(uncaught[0]);
    assertNull(MobileAppTrackerShim.mobileAppTracker);
  }

  @Test
  public void sessionsSetTheReferralSourcesFirst() throws Exception {
    initialize();
    // The launch intent's data is changed after initialization, so the referralUrl shows the
    // sources are read when each session is measured.
    activity.getIntent().setData(android.net.Uri.parse("verde://invite/5"));
    MobileAppTrackerShim.measureSession();
    String session = lastMeasurement();
    assertTrue(session, session.startsWith("session ") && session.contains(" referralUrl:verde://invite/5 "));

    activity.getIntent().setData(android.net.Uri.parse("verde://invite/6"));
    MobileAppTrackerShim.resume();
    session = lastMeasurement();
    assertTrue(session, session.startsWith("session ") && session.contains(" referralUrl:verde://invite/6 "));
  }

  @Test
  public void actionsMeasureEventsWithExactlyTheirValues() throws Exception {
    initialize();
    MobileAppTrackerShim.measureAction("open");
    // Only the event part before " advertiserId:" is compared; the one-argument form leaves
    // revenue 0.0 and a null currency.
    assertEquals("event name:open revenue:0.0 currencyCode:null advertiserRefId:null",
        lastMeasurement().split(" advertiserId:")[0]);
    MobileAppTrackerShim.measureAction("buy", 1.25f, "EUR");
    assertEquals("event name:buy revenue:1.25 currencyCode:EUR advertiserRefId:null",
        lastMeasurement().split(" advertiserId:")[0]);
    MobileAppTrackerShim.measureAction("buy", "order-3", 4.5f, "USD");
    assertEquals("event name:buy revenue:4.5 currencyCode:USD advertiserRefId:order-3",
        lastMeasurement().split(" advertiserId:")[0]);
  }

  @Test
  public void settingsReachTheTracker() throws Exception {
    initialize();
    MobileAppTrackerShim.setDebugMode(true);
    MobileAppTrackerShim.setAllowDuplicateRequests(true);
    MobileAppTrackerShim.setSiteId("site-8");
    MobileAppTrackerShim.setUserId("user-9");
    MobileAppTrackerShim.measureSession();
    assertTrue(lastMeasurement(), lastMeasurement().endsWith(
        " debugMode:true allowDuplicates:true siteId:site-8 userId:user-9"));
  }

  @Test
  public void callsBeforeInitializationAreCaughtAndLogged() {
    // With the tracker cleared and no initialize, this call reaches a null tracker.
    MobileAppTrackerShim.mobileAppTracker = null;
    MobileAppTrackerShim.measureAction("early");
    shadowOf(getMainLooper()).idle();

    List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("MobileAppTrackerShim");
    ShadowLog.LogItem last = log.get(log.size() - 1);
    // The caught exception is logged under the shim's tag, and nothing reaches the tracker tag.
    assertTrue(last.msg, last.msg.startsWith("Exception thrown: java.lang.NullPointerException"));
    assertTrue(ShadowLog.getLogsForTag("MobileAppTracker").isEmpty());
  }
}
