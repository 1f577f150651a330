package com.fm.openinstall;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.fm.openinstall.model.Error;

/**
 * Stand-in for the OpenInstall SDK (not served). It keeps the configuration and track data the app
 * hands it. A wake-up intent (scheme link) carries its data in the link itself: the "channelCode"
 * and "bindData" query parameters become the AppData passed to the adapter. The install data is
 * what setInstallData last stored (none: an Error), since no attribution server exists here.
 */
public class OpenInstall {
    private static Configuration configuration;
    private static ClipData trackData;
    private static AppData installData;

    public static void init(Context context, Configuration config) {
        configuration = config;
    }

    public static void setTrackData(ClipData data) {
        trackData = data;
    }

    public static void getInstall(AppInstallListener listener) {
        if (installData == null) {
            listener.onInstallFinish(null, new Error(-1, "no install data"));
        } else {
            listener.onInstallFinish(installData, null);
        }
    }

    public static boolean getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || configuration == null) {
            return false;
        }
        adapter.onWakeUp(new AppData(data.getQueryParameter("channelCode"), data.getQueryParameter("bindData")));
        return true;
    }

    /** What the attribution server would answer for this install. */
    public static void setInstallData(AppData data) {
        installData = data;
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static ClipData getTrackData() {
        return trackData;
    }
}
