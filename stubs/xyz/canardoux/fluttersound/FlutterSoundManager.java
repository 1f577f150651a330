package xyz.canardoux.fluttersound;

import io.flutter.plugin.common.MethodChannel;

/** Stand-in for flutter_sound's plugin base class (not served): the field the app clears. */
public class FlutterSoundManager {
    public MethodChannel channel;
}
