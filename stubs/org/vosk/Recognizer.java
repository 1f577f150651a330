package org.vosk;

import java.io.IOException;

/**
 * Stand-in for Vosk's recognizer. With no acoustic model it finds utterances, not words: an
 * utterance ends when half a second of quiet follows sound, and every text it answers is empty,
 * in Vosk's JSON forms ({"partial": ""}, {"text": ""}).
 */
public class Recognizer implements AutoCloseable {
    private static final int LOUD = 500;
    private final float sampleRate;
    private boolean heard;
    private int quietSamples;

    public Recognizer(Model model, float sampleRate) throws IOException {
        this.sampleRate = sampleRate;
    }

    public boolean acceptWaveForm(short[] data, int len) {
        for (int i = 0; i < len; i++) {
            if (Math.abs(data[i]) >= LOUD) {
                heard = true;
                quietSamples = 0;
            } else if (heard) {
                quietSamples++;
            }
        }
        if (heard && quietSamples >= sampleRate / 2) {
            heard = false;
            quietSamples = 0;
            return true;
        }
        return false;
    }

    public String getResult() {
        return "{\"text\": \"\"}";
    }

    public String getPartialResult() {
        return "{\"partial\": \"\"}";
    }

    public String getFinalResult() {
        return getResult();
    }

    @Override
    public void close() {
    }
}
