package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Stand-in for the engine's Dart executor (no Dart VM here). It is the messenger of its engine
 * and plays the Dart side: call() invokes a channel's handler as Dart would and gives back the
 * reply, listen() subscribes to an event channel, and sent holds what the app sent to Dart.
 * As in the engine, messages to Dart must be sent on the main thread.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streams = new HashMap<>();
    public final List<Message> sent = new ArrayList<>();
    private DartEntrypoint entrypoint;

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        // Only records the entrypoint; no Dart code runs, unlike Flutter's executor.
        this.entrypoint = entrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streams.remove(channel);
        } else {
            streams.put(channel, handler);
        }
    }

    @Override
    public void sendToDart(String channel, String method, Object arguments, MethodChannel.Result callback) {
        requireMainThread();
        sent.add(new Message(channel, method, arguments, callback));
    }

    /** Dart calling a method on a channel; the reply may come later (Reply.answered). */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** Dart listening on an event channel: each event is kept in sent with method "event". */
    public boolean listen(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streams.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onListen(arguments, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                requireMainThread();
                sent.add(new Message(channel, "event", event, null));
            }

            @Override
            public void error(String code, String message, Object details) {
                requireMainThread();
                sent.add(new Message(channel, "error", code + ": " + message, null));
            }

            @Override
            public void endOfStream() {
                // Unlike success and error, this skips the main-thread check, though Flutter's
                // engine makes that check for every message sent to Dart, end of stream included.
                sent.add(new Message(channel, "endOfStream", null, null));
            }
        });
        return true;
    }

    /** Dart cancelling its subscription to an event channel. */
    public void cancel(String channel, Object arguments) {
        streams.get(channel).onCancel(arguments);
    }

    private static void requireMainThread() {
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            throw new RuntimeException("Methods marked with @UiThread must be executed on the main thread. Current thread: "
                    + Thread.currentThread().getName());
        }
    }

    public boolean hasHandler(String channel) {
        return handlers.containsKey(channel) || streams.containsKey(channel);
    }

    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String function) {
            dartEntrypointFunctionName = function;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }

    /** A message from the app to Dart. */
    public static class Message {
        public final String channel, method;
        public final Object arguments;
        public final MethodChannel.Result callback;

        Message(String channel, String method, Object arguments, MethodChannel.Result callback) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
            this.callback = callback;
        }

        @Override
        public String toString() {
            return channel + "#" + method + "(" + arguments + ")";
        }
    }

    /** The app's answer to one call from Dart. */
    public static class Reply implements MethodChannel.Result {
        public boolean answered, notImplemented;
        public Object result;
        public String errorCode, errorMessage;

        @Override
        public void success(Object value) {
            answered = true;
            result = value;
        }

        @Override
        public void error(String code, String message, Object details) {
            answered = true;
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }
    }
}
