package cn.jpush.android.api;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the JPush SDK's entry point (the SDK is not served). It keeps what the app hands it:
 * init makes a registration id, setAlias/deleteAlias keep the alias, resumePush clears the stopped
 * state; nothing reaches a push server.
 */
public class JPushInterface {
    private static String registrationId = "";
    private static String alias;
    private static boolean stopped;
    private static boolean debugMode;

    public static void init(Context context) {
        if (registrationId.isEmpty()) {
            // Made at once here; the real SDK receives the id from its server later, so its
            // getRegistrationID may first return an empty string.
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    public static void setAlias(Context context, int sequence, String value) {
        alias = value;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** The answer reaches JPushMessageReceiver.onCommandResult in the real SDK. */
    public static void getPushStatus(Context context) {
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static String getAlias() {
        return alias;
    }
}
