package org.vosk;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for Vosk's model (the library and its models are not served). It opens a model folder
 * (one with a "uuid" file, as StorageService leaves it) and holds no acoustic model.
 */
public class Model implements AutoCloseable {
    public Model(String path) throws IOException {
        // Only the uuid file is checked, whereas Vosk loads the model files themselves.
        if (!new File(path, "uuid").isFile()) {
            throw new IOException("Failed to create a model object: " + path);
        }
    }

    @Override
    public void close() {
    }
}
