/*
 * Checks that TapjoyShim forwards calls to the Tapjoy class and that TapjoyEventListenerShim
 * passes each listener event to native code. Results are read from two places: the lines Tapjoy
 * logs under its tag, and the record that NativeEngine.takeRecord returns and clears.
 * AppHost.start loads the native library and takes the record once, so each test compares only
 * what it caused itself.
 */
package com.drarovex.tapjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarovex.activity.AppHost;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;

import engine.NativeEngine;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TapjoyShimTest {

  @Before
  public void startApp() throws Exception {
    AppHost.start();
  }

  /**
   * Messages logged under "Tapjoy", oldest first.
   */
  private static List<String> tapjoyLog() {
    return ShadowLog.getLogsForTag("Tapjoy").stream().map(item -> item.msg)
        .collect(Collectors.toList());
  }

  @Test
  public void connectPostsTheOutcomeToNativeCode() {
    // Three connects: with a flag map, with an empty key, and with null flags; Tapjoy.connect
    // fails an empty key, so only the second posts TJC_Connect_Failed.
    TapjoyShim.connect("sdk-key", Collections.singletonMap("TJC_OPTION_ENABLE_LOGGING", "true"));
    TapjoyShim.connect("", Collections.emptyMap());
    TapjoyShim.connect("sdk-key", null);

    assertEquals("nativePostNotification TJC_Connect_Success\n"
        + "nativePostNotification TJC_Connect_Failed\n"
        + "nativePostNotification TJC_Connect_Success\n", NativeEngine.takeRecord());
    // The empty-key connect is logged too, at index 1, but only the other two lines are checked;
    // their context is the launcher activity.
    List<String> log = tapjoyLog();
    assertTrue(log.get(0), log.get(0).startsWith(
        "connect key:sdk-key flags:{TJC_OPTION_ENABLE_LOGGING=true} context:com.drarovex.activity.VerdeActivity@"));
    assertTrue(log.get(2), log.get(2).startsWith("connect key:sdk-key flags:null context:com.drarovex.activity.VerdeActivity@"));
  }

  @Test
  public void settingsPassThroughToTapjoy() {
    // Tapjoy keeps the user id, so actionComplete logs it next to the action.
    TapjoyShim.setUserID("user-7");
    TapjoyShim.actionComplete("action-1");
    TapjoyShim.setCurrencyMultiplier(2.5f);
    // enableLogging appears in the log as "setDebugEnabled true", so it sets the same Tapjoy flag
    // that setDebugEnabled then turns off.
    TapjoyShim.enableLogging(true);
    TapjoyShim.setDebugEnabled(false);
    TapjoyEventListenerShim listener = new TapjoyEventListenerShim();
    TapjoyShim.setVideoListener(listener);

    // The multiplier is read back from Tapjoy's static field; the version is Tapjoy's constant,
    // passed through unchanged.
    assertEquals(2.5f, TapjoyShim.getCurrencyMultiplier(), 0f);
    assertEquals("stand-in-1.0", TapjoyShim.getVersion());
    // The whole log must match in order, so no call may be logged twice or skipped.
    assertEquals(List.of("setUserID user-7", "actionComplete action-1 user:user-7",
        "setCurrencyMultiplier 2.5", "setDebugEnabled true", "setDebugEnabled false",
        "setVideoListener " + listener), tapjoyLog());
  }

  @Test
  public void listenerEventsReachNativeCodeWithTheirArguments() {
    TapjoyEventListenerShim listener = new TapjoyEventListenerShim();
    TJPlacement placement = new TJPlacement();
    TJError error = new TJError();
    TJActionRequest request = new TJActionRequest();

    listener.onVideoStart();
    listener.onVideoError(3);
    listener.onVideoComplete();
    listener.onRequestSuccess(placement);
    listener.onRequestFailure(placement, error);
    listener.onContentReady(placement);
    listener.onContentShow(placement);
    listener.onContentDismiss(placement);
    listener.onPurchaseRequest(placement, request, "product-9");
    listener.onRewardRequest(placement, request, "gems", 40);

    // Arguments follow each event name, separated by spaces, in their toString form; objects print
    // as class@hash, so the expected text is built from these same instances.
    String p = " " + placement;
    assertEquals("onVideoStart\nonVideoError 3\nonVideoComplete\n"
        + "onRequestSuccess" + p + "\nonRequestFailure" + p + " " + error + "\n"
        + "onContentReady" + p + "\nonContentShow" + p + "\nonContentDismiss" + p + "\n"
        + "onPurchaseRequest" + p + " " + request + " product-9\n"
        + "onRewardRequest" + p + " " + request + " gems 40\n", NativeEngine.takeRecord());
  }
}
