package com.drarovex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import engine.NativeEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the Android host's part: loads the native stand-in and starts the app from the manifest's
 * launcher intent.
 */
public class AppHost {

  public static Activity start() throws ClassNotFoundException {
    NativeEngine.load();
    NativeEngine.takeRecord();
    Context app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(launcher, launch).setup().get();
  }
}
