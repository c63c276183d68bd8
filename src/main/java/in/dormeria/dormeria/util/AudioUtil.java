/*
 * Static wrapper around one iFlytek cloud SpeechSynthesizer that speaks text and lets callers
 * pause, resume or stop it. speak creates a new synthesizer on each call and stores it in mTts.
 * The shared listener sets the speaking flag when playback begins and clears it on completion.
 * pause, resume and stop act only while that flag is true and a synthesizer exists. On completion
 * the static speakListener is notified.
 */
package in.dormeria.dormeria.util;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import in.dormeria.dormeria.listener.SpeakListener;

public class AudioUtil {

    /**
     * Set by onSpeakBegin and cleared by onCompleted; it gates pause, resume and stop.
     */
    public static boolean speaking = false;
    public static SpeechSynthesizer mTts = null;
    public static SpeakListener speakListener;

    /**
     * Each call replaces mTts with a new synthesizer; the previous one is not stopped here.
     */
    public static void speak(Context context, StringBuffer text) {
        //1.创建讯飞语音合成对象
        mTts = SpeechSynthesizer.createSynthesizer(context, null);
        //2.合成参数设置
        mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");//设置发音人
        mTts.setParameter(SpeechConstant.SPEED, "35");//设置语速
        mTts.setParameter(SpeechConstant.VOLUME, "80");//设置音量，范围0~100
        mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD); //设置云端
        speakListener = speakListener;
        //3.开始合成
        mTts.startSpeaking(text.toString(), mSynListener);
    }

    public static void pause() {
        if (speaking && mTts != null) {
            mTts.pauseSpeaking();
        }
    }

    public static void resume() {
        if (speaking && mTts != null) {
            mTts.resumeSpeaking();
        }
    }

    public static void stop() {
        if (speaking && mTts != null) {
            mTts.stopSpeaking();
        }
    }

    // 合成监听器
    private static SynthesizerListener mSynListener = new SynthesizerListener() {
        //会话结束回调接口，没有错误时，error为null
        public void onCompleted(SpeechError error) {
            speaking = false;
            // Callers must assign speakListener before a session ends, since it is dereferenced
            // here without a null check.
            speakListener.complet();
        }

        //缓冲进度回调
        //percent为缓冲进度0~100，beginPos为缓冲音频在文本中开始位置，endPos表示缓冲音频在文本中结束位置，info为附加信息。
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }

        //开始播放
        public void onSpeakBegin() {
            speaking = true;
        }

        //暂停播放
        public void onSpeakPaused() {
        }

        //播放进度回调
        //percent为播放进度0~100,beginPos为播放音频在文本中开始位置，endPos表示播放音频在文件中的结束位置.
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        //恢复播放回调接口
        public void onSpeakResumed() {
        }

        //会话事件回调接口
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };
}
