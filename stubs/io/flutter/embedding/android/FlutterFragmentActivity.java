package io.flutter.embedding.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Stand-in for Flutter's activity host. onCreate takes the engine from provideFlutterEngine (or
 * makes one) and calls configureFlutterEngine; onDestroy calls cleanUpFlutterEngine and destroys
 * the engine when shouldDestroyEngineWithHost says so. Its screen is a plain placeholder for the
 * Flutter UI.
 */
public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine == null) {
            // Flutter's activity starts the Dart entrypoint in an engine it creates; this stub's
            // engine runs no Dart.
            flutterEngine = new FlutterEngine(this);
        }
        TextView placeholder = new TextView(this);
        placeholder.setText("Flutter");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(0x02, 0x56, 0x9B));
        placeholder.setGravity(Gravity.CENTER);
        setContentView(placeholder);
        configureFlutterEngine(flutterEngine);
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
    }

    public boolean shouldDestroyEngineWithHost() {
        // Always false here, so an engine the activity made itself is never destroyed; Flutter's
        // activity destroys an engine it created unless told otherwise.
        return false;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanUpFlutterEngine(flutterEngine);
        if (shouldDestroyEngineWithHost()) {
            flutterEngine.destroy();
        }
    }
}
