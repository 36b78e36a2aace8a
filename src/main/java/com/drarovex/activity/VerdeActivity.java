package com.drarovex.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's launcher activity. The native side reaches it through getActivity.
 */
public class VerdeActivity extends Activity {

  private static VerdeActivity activity;

  public static Activity getActivity() {
    return activity;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = this;
  }

  @Override
  protected void onDestroy() {
    if (activity == this) {
      activity = null;
    }
    super.onDestroy();
  }
}
