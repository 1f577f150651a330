package com.volcengine.VolcApiEngine.logger;

import android.util.Log;

/**
 * Stand-in for the Volcengine runtime's logger (its SDK is not served): formats like
 * String.format and writes to Android's log under the tag "VolcLogger".
 */
public final class VolcLogger {
    private static final VolcLogger INSTANCE = new VolcLogger();
    private static final String TAG = "VolcLogger";

    public static VolcLogger getInstance() {
        return INSTANCE;
    }

    public void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public void info(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public void warn(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }

    public void error(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
