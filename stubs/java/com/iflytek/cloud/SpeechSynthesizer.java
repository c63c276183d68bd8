/*
 * Stand-in for the iFlytek MSC TTS SDK's synthesizer, which can't be had here. A plain engine with
 * no sound: it logs the text it speaks, calls onSpeakBegin, and calls onCompleted(null) on the main
 * looper once the text's speaking time has passed. Pause and resume hold and continue that time;
 * stop ends the utterance with no onCompleted. There is one engine, as there is one speaker, so a
 * new utterance ends the one before it. Callable from any thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static final String TAG = "SpeechSynthesizer";
    /** The time one character takes to speak. */
    private static final long MILLIS_PER_CHAR = 200;
    private static SpeechSynthesizer engine;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private SynthesizerListener listener;
    /** The completion of the utterance in progress, null when none is. */
    private Runnable completion;
    private boolean paused;
    private long endAt;
    private long remaining;

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        if (engine == null) {
            engine = new SpeechSynthesizer();
        }
        if (initListener != null) {
            initListener.onInit(0);
        }
        return engine;
    }

    public synchronized boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener l) {
        synchronized (this) {
            if (completion != null) {
                mainHandler.removeCallbacks(completion);
            }
            listener = l;
            paused = false;
            completion = new Runnable() {
                @Override
                public void run() {
                    SynthesizerListener done;
                    synchronized (SpeechSynthesizer.this) {
                        if (completion != this) {
                            return;
                        }
                        completion = null;
                        done = listener;
                    }
                    done.onCompleted(null);
                }
            };
            // Only onSpeakBegin, onSpeakPaused, onSpeakResumed and onCompleted are ever called
            // here, and the end time is a fixed 200 ms a character; the real SDK also reports
            // buffer and speaking progress through SynthesizerListener and finishes when the
            // synthesized audio ends.
            endAt = SystemClock.uptimeMillis() + text.length() * MILLIS_PER_CHAR;
            mainHandler.postAtTime(completion, endAt);
            Log.i(TAG, "speaking with " + params.get(SpeechConstant.VOICE_NAME) + ": " + text);
        }
        l.onSpeakBegin();
        return 0;
    }

    public void pauseSpeaking() {
        synchronized (this) {
            if (completion == null || paused) {
                return;
            }
            paused = true;
            mainHandler.removeCallbacks(completion);
            remaining = endAt - SystemClock.uptimeMillis();
        }
        listener.onSpeakPaused();
    }

    public void resumeSpeaking() {
        synchronized (this) {
            if (completion == null || !paused) {
                return;
            }
            paused = false;
            endAt = SystemClock.uptimeMillis() + remaining;
            mainHandler.postAtTime(completion, endAt);
        }
        listener.onSpeakResumed();
    }

    public synchronized void stopSpeaking() {
        if (completion != null) {
            mainHandler.removeCallbacks(completion);
            completion = null;
        }
        paused = false;
    }

    public synchronized boolean isSpeaking() {
        return completion != null;
    }
}
