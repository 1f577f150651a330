package com.hpplay.sdk.source.browse.api;

/** Stand-in for a cast receiver found on the network. */
public class LelinkServiceInfo {
    private final String name;

    public LelinkServiceInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
