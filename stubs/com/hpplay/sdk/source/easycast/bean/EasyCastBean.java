package com.hpplay.sdk.source.easycast.bean;

/** Stand-in for the cast SDK's cast options. */
public class EasyCastBean {
    public boolean mirrorAudioEnable = true;
}
