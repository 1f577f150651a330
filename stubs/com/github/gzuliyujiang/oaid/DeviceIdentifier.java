package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the OAID library (not served). OAID comes from a phone vendor's identifier
 * service, which no host here has, so getOAID answers "" (the library's answer on such devices).
 */
public class DeviceIdentifier {
    private static boolean registered;

    public static void register(Application application) {
        registered = true;
    }

    public static String getOAID(Context context) {
        return "";
    }

    public static boolean isRegistered() {
        return registered;
    }
}
