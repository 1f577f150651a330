package com.fm.openinstall;

import android.content.ClipData;

/** Stand-in for OpenInstall's clipboard check: track data is a clip whose text names openinstall. */
public class OpenInstallHelper {
    public static boolean isTrackData(ClipData clip) {
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return false;
        }
        return clip.getItemAt(0).getText().toString().contains("openinstall");
    }
}
