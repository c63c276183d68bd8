/*
 * Stand-in for the iFlytek MSC TTS SDK, which can't be had here: the error handed to
 * SynthesizerListener.onCompleted. The stand-in engine never fails, so it passes null.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
