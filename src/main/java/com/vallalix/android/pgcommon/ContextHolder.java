package com.vallalix.android.pgcommon;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the context that the native side hands over, for every bridge to share.
 */
public class ContextHolder {
    private static Context context;

    public static void setContext(Context context) {
        ContextHolder.context = context;
    }

    /**
     * The context given to setContext must be an activity.
     */
    public static Activity getActivity() {
        return (Activity) context;
    }
}
