/*
 * Builds a MediaRecorder tied to the caller's Context through one static call.
 */
package recording;

import android.content.Context;
import android.media.MediaRecorder;

public abstract class MediaRecorderFactory {

    public static MediaRecorder createMediaRecorder(Context context) {
        // This MediaRecorder constructor requires Android API level 31 or later.
        return new MediaRecorder(context);
    }

}
