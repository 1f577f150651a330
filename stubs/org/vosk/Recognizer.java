package org.vosk;

import java.io.IOException;

/**
 * Stand-in for Vosk's recognizer. With no acoustic model it finds utterances, not words: an
 * utterance ends when half a second of quiet follows sound, and its text names the utterance and
 * its length, in Vosk's JSON forms ({"partial": "..."} while it goes on, {"text": "..."} at its end).
 */
public class Recognizer implements AutoCloseable {
    private static final int LOUD = 500;
    private final float sampleRate;
    private boolean heard;
    private int quietSamples;
    private int soundSamples;
    private int utterances;
    private String last = "";

    public Recognizer(Model model, float sampleRate) throws IOException {
        this.sampleRate = sampleRate;
    }

    public boolean acceptWaveForm(short[] data, int len) {
        for (int i = 0; i < len; i++) {
            if (Math.abs(data[i]) >= LOUD) {
                heard = true;
                quietSamples = 0;
                soundSamples++;
            } else if (heard) {
                quietSamples++;
            }
        }
        if (heard && quietSamples >= sampleRate / 2) {
            last = describe();
            heard = false;
            quietSamples = 0;
            soundSamples = 0;
            return true;
        }
        return false;
    }

    private String describe() {
        return String.format(java.util.Locale.ROOT, "utterance %d (%.1f s)", utterances + 1, soundSamples / sampleRate);
    }

    public String getResult() {
        String text = last;
        if (!text.isEmpty()) {
            utterances++;
            last = "";
        }
        return "{\"text\": \"" + text + "\"}";
    }

    public String getPartialResult() {
        return "{\"partial\": \"" + (heard ? describe() : "") + "\"}";
    }

    public String getFinalResult() {
        // Vosk flushes the utterance in progress here, while this stub returns only a finished one
        // and leaves an unfinished one pending.
        return getResult();
    }

    @Override
    public void close() {
    }
}
