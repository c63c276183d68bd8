/*
 * Stand-in for the iFlytek MSC TTS SDK, which can't be had here: told when a synthesizer is ready.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
