/*
 * Resolves an image source object to a URI string and loads a Bitmap from that URI on a background
 * thread, reporting the outcome through a callback. tryResolveReactImageResourceUri reads the
 * "uri" key from either an org.json or a fastjson JSONObject. tryResolveReactImageResource wraps
 * that URI in a BitmapTask. The load begins only when start() is called, and the callback can be
 * attached before or after the load ends. The task's finished flag, outcome and callback are
 * shared between the worker thread and setCallback, guarded by the task's own monitor.
 */
package com.volcengine.VolcApiEngine.runtime;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import com.volcengine.VolcApiEngine.logger.VolcLogger;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AssetHelper {


    @FunctionalInterface
    public interface Callback {
        void onResult(@Nullable Exception e, @Nullable Bitmap bitmap);
    }

    public static class BitmapTask {
        /**
         * Stays null until setCallback runs before the load ends; when it is null, the worker
         * thread records the outcome without calling anything.
         */
        private Callback cb;

        private Bitmap bitmap;

        private Exception error;

        /**
         * Set to true once either the bitmap or the error is stored; setCallback uses it to choose
         * between calling at once and storing the callback.
         */
        private boolean finished;

        private final String uri;

        BitmapTask(String uri) {
            this.uri = uri;
        }

        /**
         * If loading has already finished, the callback runs at once on the caller's thread with
         * its outcome. Otherwise it is stored and later runs on the worker thread.
         */
        synchronized void setCallback(Callback cb) {
            if (this.finished) {
                cb.onResult(this.error, this.bitmap);

            } else {
                this.cb = cb;
            }
        }

        void start() {
            new Thread(() -> {
                try {
                    Bitmap bmp;
                    // The source is chosen by prefix only, so "https" URIs also take this branch.
                    if (this.uri.startsWith("http")) {
                        URL url = new URL(this.uri);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        try (InputStream in = connection.getInputStream()) {
                            // BitmapFactory.decodeStream returns null for data it cannot decode,
                            // so the callback can receive neither an error nor a bitmap.
                            bmp = BitmapFactory.decodeStream(in);
                        } finally {
                            // Runs in finally so the connection is released even when opening the
                            // stream or decoding throws.
                            connection.disconnect();
                        }
                    } else if (this.uri.startsWith("file")) {
                        String realUri = this.uri.substring(7);
                        try (InputStream in = new FileInputStream(realUri)) {
                            bmp = BitmapFactory.decodeStream(in);
                        }
                    } else {
                        // Any other string is opened as a plain filesystem path.
                        try (InputStream in = new FileInputStream(this.uri)) {
                            bmp = BitmapFactory.decodeStream(in);
                        }
                    }
                    // The outcome and the callback are read under the lock setCallback takes, so a
                    // callback set meanwhile is either called here or there.
                    Callback callback;
                    synchronized (this) {
                        this.bitmap = bmp;
                        this.finished = true;
                        callback = this.cb;
                    }
                    if (callback != null) {
                        callback.onResult(null, bmp);
                    }
                } catch (Exception e) {
                    Callback callback;
                    synchronized (this) {
                        this.error = e;
                        this.finished = true;
                        callback = this.cb;
                    }
                    if (callback != null) {
                        callback.onResult(e, null);
                    }
                }
            }).start();
        }
    }

    @Nullable
    public static BitmapTask tryResolveReactImageResource(Object source) {
        String uri = tryResolveReactImageResourceUri(source);
        if (uri != null) {
            return new BitmapTask(uri);
        }
        return null;
    }

    @Nullable
    public static String tryResolveReactImageResourceUri(Object source) {
        try {
            // A source that is not an org.json JSONObject fails the cast, and a missing key makes
            // getString throw; both are logged and fall through to the fastjson attempt.
            JSONObject jsonSource = (JSONObject) source;
            return jsonSource.getString("uri");
        } catch (Exception e) {
            VolcLogger.getInstance().debug("tryResolveReactImageResource fail: %s", e.getMessage());
        }
        try {
            com.alibaba.fastjson.JSONObject jsonSource = (com.alibaba.fastjson.JSONObject) source;
            return jsonSource.getString("uri");
        } catch (Exception e) {
            VolcLogger.getInstance().debug("tryResolveReactImageResource fail: %s", e.getMessage());
        }
        // Reached only when both attempts threw.
        return null;
    }
}
