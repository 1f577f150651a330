package com.huawei.hms.analytics;

import android.content.Context;

/** Stand-in for Huawei's analytics entry point (not served): one instance per process. */
public class HiAnalytics {
    private static HiAnalyticsInstance instance;

    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (instance == null) {
            instance = new HiAnalyticsInstance();
        }
        return instance;
    }
}
