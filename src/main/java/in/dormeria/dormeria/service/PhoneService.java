/*
 * Background service that watches the phone's call state, pausing AudioUtil speech when a call
 * rings and resuming it when the line returns to idle. onCreate registers the listener with the
 * TelephonyManager. onDestroy unregisters it and then sends a broadcast with a fixed action string
 * before the service stops. The service cannot be bound, since onBind returns null.
 */
package in.dormeria.dormeria.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import in.dormeria.dormeria.util.AudioUtil;

public class PhoneService extends Service {
    private TelephonyManager manager = null;
    private MyPhoneStateListener listener = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        listener = new MyPhoneStateListener();
        manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        manager.listen(listener, PhoneStateListener.LISTEN_NONE);
        Intent intent = new Intent("in.dormeria.dormeria.broadcast.PhoneReceiver");
        sendBroadcast(intent);

        super.onDestroy();
    }

    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                // AudioUtil.resume does nothing unless a session is marked as speaking, so an idle
                // report with no speech in progress has no effect.
                case TelephonyManager.CALL_STATE_IDLE:// 待机的状态，没有电话的情况下
                    AudioUtil.resume();
                    Log.i("test", "重新播放！");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:// 来电时的状态
                    AudioUtil.pause();
                    Log.i("test", "暂停播放！");
                    break;
                // Answering a call leaves playback paused; only a later return to idle resumes it.
                case TelephonyManager.CALL_STATE_OFFHOOK:// 接电话的
                    break;
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    }

}
