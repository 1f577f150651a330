package io.flutter.plugin.platform;

/** Stand-in for Flutter's platform view registry. */
public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
