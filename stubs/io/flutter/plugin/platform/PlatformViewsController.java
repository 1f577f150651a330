package io.flutter.plugin.platform;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Flutter's platform views controller: it keeps the registered factories and creates
 * a view when the Dart side asks for one, passing the creation arguments through the factory's
 * codec as the engine does.
 */
public class PlatformViewsController {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final PlatformViewRegistry registry = (id, factory) -> {
        if (factories.containsKey(id)) {
            return false;
        }
        factories.put(id, factory);
        return true;
    };

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    /** The Dart side creating a platform view of a registered type. */
    public PlatformView createView(Context context, String viewType, int viewId, Object args) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        ByteBuffer encoded = factory.getCreateArgsCodec().encodeMessage(args);
        return factory.create(context, viewId, factory.getCreateArgsCodec().decodeMessage(encoded));
    }
}
