package com.hpplay.sdk.source.browse.api;

/** Stand-in for the cast SDK's authentication listener. */
public interface AuthListener {
    void onAuthSuccess(String first, String second);
    void onAuthFailed(int code, String msg);
}
