package com.fm.openinstall;

/** Stand-in for OpenInstall's device-id configuration; it keeps the values given. */
public class Configuration {
    public final String androidId, serialNumber, imei, oaid, gaid, macAddress;

    private Configuration(Builder b) {
        androidId = b.androidId;
        serialNumber = b.serialNumber;
        imei = b.imei;
        oaid = b.oaid;
        gaid = b.gaid;
        macAddress = b.macAddress;
    }

    public static class Builder {
        private String androidId, serialNumber, imei, oaid, gaid, macAddress;

        public Builder androidId(String v) { androidId = v; return this; }
        public Builder serialNumber(String v) { serialNumber = v; return this; }
        public Builder imei(String v) { imei = v; return this; }
        public Builder oaid(String v) { oaid = v; return this; }
        public Builder gaid(String v) { gaid = v; return this; }
        public Builder macAddress(String v) { macAddress = v; return this; }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
