/*
 * Speaks a text repeatedly through the iFlytek synthesizer, one piece per request. speak splits
 * the text with StringUtils.getStrList into audioStrList, which acts as the queue, and
 * loopAudioStrList, which is the master copy, then calls loopSpeak. loopSpeak creates a
 * synthesizer, applies setParam and starts the queue head. The listener drops the head when
 * playback begins. On completion it speaks the next piece, or refills the queue from the master
 * copy and starts over. All state is static and shared by every caller.
 */
package in.dormeria.dormeria.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.sunflower.FlowerCollector;

import java.util.ArrayList;
import java.util.List;

public class IflytekAudioUtil {

    private static String TAG = "DormeRia";
    private static List<String> audioStrList;
    private static SpeechSynthesizer mTts = null;
    private static String voicer = "vixf";
    private static String mEngineType = SpeechConstant.TYPE_CLOUD;
    /**
     * Holds the chunks of the text being spoken so playback can restart from the top. speak
     * replaces its content with the new text's chunks.
     */
    private static List<String> loopAudioStrList = new ArrayList<>();
    private static Context context = null;
    /**
     * True only between pauseSpeaking and the next resumeSpeaking, stop or loopSpeak, so the start
     * of each new piece clears it.
     */
    private static boolean isPuse = false;


    public static void speak(Context c, String text) {
        try {

            //语音播报字符串列表，避免超过最大长度
            context = c;
            audioStrList = StringUtils.getStrList(text, 2000);
            // The master copy is filled before loopSpeak runs, so onCompleted can refill the queue
            // from it after the last piece.
            loopAudioStrList.clear();
            loopAudioStrList.addAll(audioStrList);
            Log.i(TAG, "字符长度=" + text.length() + "需合成次数：" + audioStrList.size());

            loopSpeak();

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(TAG, String.valueOf(ex.getMessage()));

        }

    }

    /**
     * Before the first speak, mTts is null, so the call fails and the exception is only caught and
     * logged; pauseSpeaking and resumeSpeaking behave the same way.
     */
    public static void stop() {
        try {

            context = null;
            isPuse = false;
            mTts.stopSpeaking();

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(TAG, String.valueOf(ex.getMessage()));
        }
    }

    public static void pauseSpeaking() {
        try {
            // The flag is set before the SDK call, so it reads true even if pausing throws.
            isPuse = true;
            mTts.pauseSpeaking();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(TAG, String.valueOf(ex.getMessage()));
        }
    }

    public static void resumeSpeaking() {
        try {
            isPuse = false;
            mTts.resumeSpeaking();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(TAG, String.valueOf(ex.getMessage()));
        }
    }

    public static boolean isSpeaking() {
        // Returns false before the first speak, when no synthesizer exists yet.
        if (mTts != null && mTts.isSpeaking()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPuse() {
        return isPuse;
    }

    private static InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "InitListener init() code = " + code);
        }
    };


    private static SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            // Removing the head as soon as it starts playing leaves the queue holding only the
            // pieces still to be spoken, which onCompleted checks next.
            if (audioStrList != null && audioStrList.size() > 0) {
                audioStrList.remove(0);
            }
        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        @Override
        public void onCompleted(SpeechError error) {
            // 还有未播报的段落则继续，否则从头循环播报
            if (audioStrList != null && audioStrList.size() > 0) {
                loopSpeak();
            } else {
                // Copying into a new list keeps loopAudioStrList intact, because onSpeakBegin
                // removes entries from audioStrList.
                audioStrList = new ArrayList<>();
                audioStrList.addAll(loopAudioStrList);
                loopSpeak();
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // 以下代码用于获取与云端的会话id，当业务出错时将会话id提供给技术支持人员，可用于查询会话日志，定位出错原因
            // 若使用本地能力，会话id为null
            Log.e(TAG, "TTS Demo onEvent >>>" + eventType);
            if (20001 == eventType) {
                String sid = obj.getString("session_id");
                Log.d(TAG, "session id =" + sid);
            }
        }
    };

    private void showTip(String string) {

    }


    private static void loopSpeak() {
        isPuse = false;
        // A new synthesizer replaces mTts for every piece, so pause, resume and stop reach the
        // piece now playing.
        mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
        FlowerCollector.onEvent(context, "tts_play");
        setParam();
        // Speaks the queue head without removing it; onSpeakBegin removes it once playback starts.
        mTts.startSpeaking(audioStrList.get(0), mTtsListener);
    }

    private static void setParam() {
        Log.i(TAG, "in set param mTts=" + mTts);
        // 清空参数
        mTts.setParameter(SpeechConstant.PARAMS, null);
        // 根据合成引擎设置相应参数
        if (mEngineType.equals(SpeechConstant.TYPE_CLOUD)) {
            mTts.setParameter(SpeechConstant.ENGINE_TYPE,
                    SpeechConstant.TYPE_CLOUD);
            // 设置在线合成发音人
            mTts.setParameter(SpeechConstant.VOICE_NAME, voicer);

            // 设置合成语速
            mTts.setParameter(SpeechConstant.SPEED, "60");
            // 设置合成音调
            mTts.setParameter(SpeechConstant.PITCH, "50");
            // 设置合成音量
            mTts.setParameter(SpeechConstant.VOLUME, "50");
        } else {
            mTts.setParameter(SpeechConstant.ENGINE_TYPE,
                    SpeechConstant.TYPE_LOCAL);
            // 设置本地合成发音人
            mTts.setParameter(SpeechConstant.VOICE_NAME, voicer);
        }
        // 设置音频流类型
        mTts.setParameter(SpeechConstant.STREAM_TYPE, "3");
        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");
        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mTts.setParameter(SpeechConstant.AUDIO_FORMAT, "pcm");
        mTts.setParameter(SpeechConstant.TTS_AUDIO_PATH,
                Environment.getExternalStorageDirectory() + "/msc/tts.pcm");
    }

}
