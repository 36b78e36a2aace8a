/*
 * Sends debug-level log lines under a tag, either a fixed message or one built with String.format.
 */
package com.vallalix.android.pgcommon;

import android.util.Log;

public class PGLog {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logf(String tag, String format, Object... args) {
        log(tag, String.format(format, args));
    }
}
