/*
 * Wraps one static MobileAppTracker so callers can set it up and report sessions and events
 * through static methods. initializeWithMATAdvertiserId stores the activity. It then hands a
 * Runnable to ThreadUtils.runOnUiThread that builds the tracker, marks existing users if asked,
 * and starts a background thread that attaches the Google advertising ID or, failing that, the
 * Android ID. Every other method also passes its work to ThreadUtils.runOnUiThread and uses the
 * shared mobileAppTracker field, so initialization is expected to run first. Any exception,
 * including one from a still-null tracker, is caught and logged rather than thrown to the caller.
 */
package com.drarovex.mat;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.drarovex.utils.ThreadUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;

public class MobileAppTrackerShim {
  private static final String TAG = "MobileAppTrackerShim";

  /**
   * Assigned only when MobileAppTracker.init returns without throwing, so it stays null before
   * initialization or after a failed init.
   */
  public static MobileAppTracker mobileAppTracker;
  /**
   * Assigned on the calling thread, outside the Runnable, and read later by measureSession and
   * resume for setReferralSources.
   */
  private static Activity mActivity;

  public static void initializeWithMATAdvertiserId(final String advertiserId,
                                                   final String conversionKey,
                                                   final boolean existingUsers,
                                                   final Activity activity) {
    mActivity = activity;
    ThreadUtils.runOnUiThread(new Runnable() {
      public void run() {
        try {
          Log.d(TAG, "initializeWithMATAdvertiserId:" + advertiserId +
            " conversionKey:" + conversionKey +
            " existing:" + existingUsers);
          mobileAppTracker = MobileAppTracker.init(activity.getApplicationContext(),
            advertiserId, conversionKey);

        } catch (Exception e) {
          Log.e(TAG, "Exception thrown: " + e.toString(), e);
          // Returning here skips the existing-user flag and the advertising ID lookup, and the
          // tracker field keeps whatever value it had before.
          return;
        }
        // Reached only when init succeeded, so the tracker is set here and in the thread below.
        if (existingUsers) {
          mobileAppTracker.setExistingUser(true);
        }
        // getAdvertisingIdInfo is a blocking Play services call that throws if made on the main
        // thread, so it runs on a separate thread.
        new Thread(new Runnable() {
          public void run() {
            try {
              AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
              // A null adInfo throws NullPointerException here, which the catch below handles the
              // same way as missing Play services.
              mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | NullPointerException e) {
              // Fall back to the Android ID when no advertising ID is available
              mobileAppTracker.setAndroidId(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            }
          }
        }).start();
      }
    });
  }

  /**
   * Referral sources are taken from the activity stored at initialization, not from whatever
   * activity is current.
   */
  public static void measureSession() {
    ThreadUtils.runOnUiThread(new Runnable() {
      public void run() {
        try {
          Log.d(TAG, "measureSession");
          mobileAppTracker.setReferralSources(mActivity);
          mobileAppTracker.measureSession();
        } catch (Exception e) {
          Log.e(TAG, "Exception thrown: " + e.toString(), e);
        }
      }
    });
  }

  public static void measureAction(final String eventIdOrName) {
    ThreadUtils.runOnUiThread(new Runnable() {
      public void run() {
        try {
          Log.d(TAG, "measureEvent:" + eventIdOrName);
          // The string goes into the MATEvent constructor unchanged, whether it holds an event ID
          // or a name.
          mobileAppTracker.measureEvent(new MATEvent(eventIdOrName));
        } catch (Exception e) {
          Log.e(TAG, "Exception thrown: " + e.toString(), e);
        }
      }
    });
  }

  /**
   * The float revenue and the currency code are forwarded as given; nothing here checks the
   * currency code.
   */
  public static void measureAction(final String eventIdOrName, final float revenueAmount,
                                   final String currencyCode) {
    ThreadUtils.runOnUiThread(new Runnable() {
      public void run() {
        try {
          Log.d(TAG, "measureEvent:" + eventIdOrName +
            " revenue:" + revenueAmount +
            " currencyCode:" + currencyCode);
          mobileAppTracker.measureEvent(
            new MATEvent(eventIdOrName)
              .withRevenue(revenueAmount)
              .withCurrencyCode(currencyCode));
        } catch (Exception e) {
          Log.e(TAG, "Exception thrown: " + e.toString(), e);
        }
      }
    });
  }

  /**
   * Same as the revenue overload, with an advertiser reference ID attached before the revenue and
   * currency.
   */
  public static void measureAction(final String eventIdOrName, final String refId,
                                   final float revenueAmount, final String currencyCode) {
    ThreadUtils.runOnUiThread(new Runnable() {
      public void run() {
        try {
          Log.d(TAG, "measureEvent:" + eventIdOrName +
            " refId:" + refId +
            " revenue:" + revenueAmount +
            " currencyCode:" + currencyCode);
          mobileAppTracker.measureEvent(
            new MATEvent(eventIdOrName)
              .withAdvertiserRefId(refId)
              .withRevenue(revenueAmount)
              .withCurrencyCode(currencyCode));
        } catch (Exception e) {
          Log.e(TAG, "Exception thrown: " + e.toString(), e);
        }
      }
    });
  }

  /**
   * The flag reaches the tracker only when the queued Runnable runs, and only if the tracker
   * already exists.
   */
  public static void setDebugMode(final boolean yesorno) {
    ThreadUtils.runOnUiThread(new Runnable() {
      public void run() {
        try {
          Log.d(TAG, "setDebugMode:" + yesorno);
          mobileAppTracker.setDebugMode(yesorno);
        } catch (Exception e) {
          Log.e(TAG, "Exception thrown: " + e.toString(), e);
        }
      }
    });
  }

  /**
   * Forwards to the tracker's setAllowDuplicates, so the public name here differs from the library
   * call.
   */
  public static void setAllowDuplicateRequests(final boolean yesorno) {
    ThreadUtils.runOnUiThread(new Runnable() {
      public void run() {
        try {
          Log.d(TAG, "setAllowDuplicateRequests:" + yesorno);
          mobileAppTracker.setAllowDuplicates(yesorno);
        } catch (Exception e) {
          Log.e(TAG, "Exception thrown: " + e.toString(), e);
        }
      }
    });
  }

  public static void setSiteId(final String siteId) {
    ThreadUtils.runOnUiThread(new Runnable() {
      public void run() {
        try {
          Log.d(TAG, "setSiteId:" + siteId);
          mobileAppTracker.setSiteId(siteId);
        } catch (Exception e) {
          Log.e(TAG, "Exception thrown: " + e.toString(), e);
        }
      }
    });
  }

  public static void setUserId(final String userId) {
    ThreadUtils.runOnUiThread(new Runnable() {
      public void run() {
        try {
          Log.d(TAG, "setUserId:" + userId);
          mobileAppTracker.setUserId(userId);
        } catch (Exception e) {
          Log.e(TAG, "Exception thrown: " + e.toString(), e);
        }
      }
    });
  }

  /**
   * Runs the same steps as measureSession; only the log message differs.
   */
  public static void resume() {
    ThreadUtils.runOnUiThread(new Runnable() {
      public void run() {
        try {
          Log.d(TAG, "Resume");
          mobileAppTracker.setReferralSources(mActivity);
          mobileAppTracker.measureSession();
        } catch (Exception e) {
          Log.e(TAG, "Exception thrown: " + e.toString(), e);
        }
      }
    });
  }
}
