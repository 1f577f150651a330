package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter engine's messenger (the engine is not served). Channels register their
 * handlers here by name; DartExecutor plays the Dart side.
 */
public interface BinaryMessenger {
    /**
     * Flutter's messenger exchanges encoded ByteBuffers, while here values pass unencoded.
     */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    /** Something the app sends to Dart: a method call (with the reply callback) or an event. */
    void sendToDart(String channel, String method, Object arguments, MethodChannel.Result callback);
}
