package cn.jpush.android.helper;

import android.content.Context;
import android.provider.Settings;

/** Stand-in for JCore's device id helper: the device's ANDROID_ID. */
public class JCoreHelper {
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
