package com.meituan.android.walle;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Walle's channel reader (not served). Walle writes the channel as JSON into the
 * APK's signing block; this reads a {"channel":"..."} record from the file's tail, and answers
 * null when the APK carries none (as Walle does).
 */
public class ChannelReader {
    public static ChannelInfo get(File apk) {
        if (apk == null || !apk.isFile()) {
            return null;
        }
        // Walle reads the channel from its own ID-value entry in the APK signing block, while this
        // stub scans the last 64 KB for the JSON text; its ChannelInfo also lacks Walle's extra
        // info.
        try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
            int size = (int) Math.min(f.length(), 64 * 1024);
            byte[] tail = new byte[size];
            f.seek(f.length() - size);
            f.readFully(tail);
            String text = new String(tail, StandardCharsets.ISO_8859_1);
            int at = text.lastIndexOf("{\"channel\":\"");
            if (at < 0) {
                return null;
            }
            int start = at + "{\"channel\":\"".length();
            int end = text.indexOf('"', start);
            return end < 0 ? null : new ChannelInfo(text.substring(start, end));
        } catch (Exception e) {
            return null;
        }
    }

    public static class ChannelInfo {
        private final String channel;

        public ChannelInfo(String channel) {
            this.channel = channel;
        }

        public String getChannel() {
            return channel;
        }
    }
}
