/*
 * Provides static wrappers over the Tapjoy SDK. connect starts the SDK with the activity from
 * VerdeActivity and reports the outcome to native code as a string notification. The other methods
 * forward directly to Tapjoy.
 */
package com.drarovex.tapjoy;

import com.drarovex.activity.VerdeActivity;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;
import java.util.Map;

public class TapjoyShim {

  private static String TAG = "TapjoyShim";
  /**
   * Ids passed to nativePostNotification when the connect listener reports success or failure.
   */
  private static final String TJC_CONNECT_SUCCESS = "TJC_Connect_Success";
  private static final String TJC_CONNECT_FAILED = "TJC_Connect_Failed";

  private native static void nativePostNotification(String id);
  private native static void nativePostIntNotification(String id, int code);

  public static void connect(String appId, Map<String, String> flags) {
    // A null flags map is passed to Tapjoy.connect as null. Otherwise its entries are copied into
    // a Hashtable, which throws NullPointerException on any null key or value.
    Hashtable<String, Object> tapjoyFlags = null;
    if (flags != null) {
      tapjoyFlags = new Hashtable<String, Object>(flags);
    }
    Tapjoy.connect(VerdeActivity.getActivity(), appId, tapjoyFlags, new TJConnectListener() {
      @Override
      public void onConnectSuccess() {
        TapjoyShim.nativePostNotification(TJC_CONNECT_SUCCESS);
      }

      @Override
      public void onConnectFailure() {
        TapjoyShim.nativePostNotification(TJC_CONNECT_FAILED);
      }
    });
  }

  public static String getVersion() {
    return Tapjoy.getVersion();
  }

  public static void setUserID(String userId) {
    Tapjoy.setUserID(userId);
  }

  public static void actionComplete(String actionId) {
    Tapjoy.actionComplete(actionId);
  }

  public static void setCurrencyMultiplier(float amount) {
    Tapjoy.setCurrencyMultiplier(amount);
  }

  public static float getCurrencyMultiplier() {
    return Tapjoy.getCurrencyMultiplier();
  }

  /**
   * Makes the same call as setDebugEnabled below.
   */
  public static void enableLogging(boolean flag) {
    Tapjoy.setDebugEnabled(flag);
  }

  public static void setDebugEnabled(boolean flag) {
    Tapjoy.setDebugEnabled(flag);
  }

  public static void setVideoListener(TJVideoListener videoListener) {
    Tapjoy.setVideoListener(videoListener);
  }
}
