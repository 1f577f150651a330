package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for MMKV: the served library's native part loads only on Android. The app only
 * initializes it and opens the default instance, here a SharedPreferences file ("mmkv").
 */
public class MMKV {
    private static Context appContext;
    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static String initialize(Context context) {
        appContext = context.getApplicationContext();
        return context.getFilesDir() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        // MMKV's default instance is a native memory-mapped store with get and put methods, while
        // this stub opens a plain SharedPreferences file on each call and offers none.
        return new MMKV(appContext.getSharedPreferences("mmkv", Context.MODE_PRIVATE));
    }
}
