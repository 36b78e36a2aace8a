package com.drarovex.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

  /**
   * Posts the task to the main looper, so it runs on the UI thread after the tasks posted before.
   */
  public static void runOnUiThread(Runnable task) {
    new Handler(Looper.getMainLooper()).post(task);
  }
}
