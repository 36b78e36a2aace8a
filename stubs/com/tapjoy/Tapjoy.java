// Stand-in for the Tapjoy SDK (an ad service, not served by any registry here): only the members
// that com.drarovex.tapjoy calls. It keeps what it is given and logs each call under the tag
// "Tapjoy".
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
  private static final String TAG = "Tapjoy";
  private static final String VERSION = "stand-in-1.0";

  private static String userId;
  private static float currencyMultiplier = 1.0f;
  private static boolean debugEnabled;
  private static TJVideoListener videoListener;

  /**
   * Succeeds when given a context and a non-empty SDK key; flags may be null.
   */
  public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags,
                             TJConnectListener listener) {
    Log.i(TAG, "connect key:" + sdkKey + " flags:" + flags + " context:" + context);
    if (context != null && sdkKey != null && !sdkKey.isEmpty()) {
      listener.onConnectSuccess();
    } else {
      listener.onConnectFailure();
    }
  }

  public static String getVersion() {
    return VERSION;
  }

  public static void setUserID(String userId) {
    Tapjoy.userId = userId;
    Log.i(TAG, "setUserID " + userId);
  }

  public static void actionComplete(String actionId) {
    Log.i(TAG, "actionComplete " + actionId + " user:" + userId);
  }

  public static void setCurrencyMultiplier(float multiplier) {
    currencyMultiplier = multiplier;
    Log.i(TAG, "setCurrencyMultiplier " + multiplier);
  }

  public static float getCurrencyMultiplier() {
    return currencyMultiplier;
  }

  public static void setDebugEnabled(boolean enabled) {
    debugEnabled = enabled;
    Log.i(TAG, "setDebugEnabled " + debugEnabled);
  }

  public static void setVideoListener(TJVideoListener listener) {
    videoListener = listener;
    Log.i(TAG, "setVideoListener " + videoListener);
  }
}
