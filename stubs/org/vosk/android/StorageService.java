package org.vosk.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import org.vosk.Model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Vosk's StorageService: copies the model folder from the assets (it must hold a
 * "uuid" file) to filesDir/targetPath on a background thread, opens it, and answers on the main
 * thread.
 */
public class StorageService {
    public interface Callback<R> {
        void onComplete(R result);
    }

    public static void unpack(Context context, String sourcePath, String targetPath,
                              Callback<Model> completeCallback, Callback<IOException> errorCallback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // Vosk unpacks under the external files dir and skips the copy when the stored
                // uuid matches the asset's, whereas this stub always copies into the internal
                // files dir.
                File out = new File(context.getFilesDir(), targetPath + "/" + sourcePath);
                copy(context.getAssets(), sourcePath, out);
                Model model = new Model(out.getAbsolutePath());
                main.post(() -> completeCallback.onComplete(model));
            } catch (IOException e) {
                main.post(() -> errorCallback.onComplete(e));
            }
        }).start();
    }

    private static void copy(AssetManager assets, String path, File out) throws IOException {
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            out.getParentFile().mkdirs();
            try (InputStream in = assets.open(path); OutputStream o = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    o.write(buf, 0, n);
                }
            }
            return;
        }
        for (String child : children) {
            copy(assets, path + "/" + child, new File(out, child));
        }
    }
}
