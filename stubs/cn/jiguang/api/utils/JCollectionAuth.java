package cn.jiguang.api.utils;

import android.content.Context;

/** Stand-in for JCore's data-collection consent switch; it keeps the value. */
public class JCollectionAuth {
    private static boolean auth;

    public static void setAuth(Context context, boolean value) {
        auth = value;
    }

    public static boolean getAuth() {
        return auth;
    }
}
