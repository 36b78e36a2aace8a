// Stand-in for the MobileAppTracker SDK (an ad measurement service, not served by any registry
// here): only the members that com.drarovex.mat calls. It keeps the ids and settings it is given,
// and logs under the tag "MobileAppTracker" what a tracker would send for each measurement.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
  private static final String TAG = "MobileAppTracker";

  private final String advertiserId;
  private final String conversionKey;
  private boolean existingUser;
  private String googleAdvertisingId;
  private boolean limitAdTracking;
  private String androidId;
  private String referralSource;
  private String referralUrl;
  private boolean debugMode;
  private boolean allowDuplicates;
  private String siteId;
  private String userId;

  private MobileAppTracker(String advertiserId, String conversionKey) {
    this.advertiserId = advertiserId;
    this.conversionKey = conversionKey;
  }

  public static MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
    return new MobileAppTracker(advertiserId, conversionKey);
  }

  public void setExistingUser(boolean existingUser) {
    this.existingUser = existingUser;
  }

  public void setGoogleAdvertisingId(String id, boolean limitAdTracking) {
    googleAdvertisingId = id;
    this.limitAdTracking = limitAdTracking;
    Log.i(TAG, "googleAdvertisingId " + id);
  }

  public void setAndroidId(String androidId) {
    this.androidId = androidId;
    Log.i(TAG, "androidId " + androidId);
  }

  /**
   * The app that started the activity, and the url it was opened with.
   */
  public void setReferralSources(Activity activity) {
    referralSource = activity.getCallingPackage();
    referralUrl = activity.getIntent().getDataString();
  }

  public void setDebugMode(boolean debugMode) {
    this.debugMode = debugMode;
  }

  public void setAllowDuplicates(boolean allowDuplicates) {
    this.allowDuplicates = allowDuplicates;
  }

  public void setSiteId(String siteId) {
    this.siteId = siteId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void measureSession() {
    Log.i(TAG, "session " + ids());
  }

  public void measureEvent(MATEvent event) {
    Log.i(TAG, "event " + event + " " + ids());
  }

  private String ids() {
    return "advertiserId:" + advertiserId + " conversionKey:" + conversionKey
        + " existingUser:" + existingUser + " googleAdvertisingId:" + googleAdvertisingId
        + " limitAdTracking:" + limitAdTracking + " androidId:" + androidId
        + " referralSource:" + referralSource + " referralUrl:" + referralUrl
        + " debugMode:" + debugMode + " allowDuplicates:" + allowDuplicates
        + " siteId:" + siteId + " userId:" + userId;
  }
}
