package com.vallalix.android.pgcommon;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {
    private static final String TAG = "AssetUtils";

    /**
     * Reads a drawable from the app's assets. Returns null, and logs why, when it can't be read.
     */
    public static Drawable loadDrawableAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return Drawable.createFromStream(in, path);
        } catch (IOException e) {
            PGLog.logf(TAG, "Could not load asset %s: %s", path, e);
            return null;
        }
    }
}
