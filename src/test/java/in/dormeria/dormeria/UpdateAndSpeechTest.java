/*
 * Robolectric tests of three features. The home activity's version check offers an update dialog
 * only for a newer version, and its positive button opens the download URL. PhoneService pauses
 * AudioUtil speech during a call and resumes it when the phone goes idle. AudioUtil and
 * IflytekAudioUtil share the one synthesizer, so AudioUtil's pause and stop act only while
 * AudioUtil itself is speaking. All rely on the server and data copy set up by ServerTestBase.
 */
package in.dormeria.dormeria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import in.dormeria.dormeria.service.PhoneService;
import in.dormeria.dormeria.util.AudioUtil;
import in.dormeria.dormeria.util.IflytekAudioUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndSpeechTest extends ServerTestBase {

    @Test
    public void j2ANewerVersionOffersTheUpdate() throws Exception {
        Activity activity = DormeriaActivityTest.launch().get();
        // The version check runs off the main thread, so the test waits for the dialog; the
        // version file in the copied data names a newer version than the app's.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否立即更新？", shadowOf(dialog).getMessage().toString());

        // The positive button opens the download URL from the version file with ACTION_VIEW.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.homepage.example/dormeria-2.apk"), view.getData());
    }

    @Test
    public void j2AnEqualOrUnreadableVersionOffersNothing() throws Exception {
        // Each pass overwrites the version file before launching. The sleep lets the check finish,
        // and neither value may produce a dialog; the second pass's null check also relies on the
        // first pass having shown none.
        for (String version : new String[]{"1", "v2"}) {
            writeData("files/version.tsv", version + "\thttps://www.homepage.example/dormeria.apk");
            DormeriaActivityTest.launch();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void j10ACallPausesAudioUtilSpeechAndIdleResumesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DormeriaActivityTest.launch();
        // Launching the home activity starts PhoneService. Robolectric only records the start, so
        // the service is built and created here from that intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PhoneService.class.getName(), started.getComponent().getClassName());
        ServiceController<PhoneService> service = Robolectric.buildService(PhoneService.class, started).create();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        int[] completions = {0};
        // A one-element array lets the lambda count completions.
        AudioUtil.speakListener = () -> completions[0]++;
        AudioUtil.speak(app, new StringBuffer("道可道，非常道。"));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10086");
        // The text is 8 characters, 1600 ms at 200 ms a character, so a minute would finish it
        // unless the call paused it. No completion and speaking still true prove it was paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(0, completions[0]);
        assertTrue(AudioUtil.speaking);

        // Going idle resumes the held utterance, which then completes exactly once.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1, completions[0]);

        // Destroying the service sends a broadcast with this action; index 0 requires it to be the
        // first broadcast the app sent in this test.
        service.destroy();
        assertEquals("in.dormeria.dormeria.broadcast.PhoneReceiver",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void j11AudioUtilSpeaksWithXiaoyanAndActsOnlyWhileSpeaking() {
        Application app = RuntimeEnvironment.getApplication();
        int[] completions = {0};
        AudioUtil.speakListener = () -> completions[0]++;
        AudioUtil.speak(app, new StringBuffer("清静经"));
        assertTrue(AudioUtil.speaking);
        assertEquals("speaking with xiaoyan: 清静经", ShadowLog.getLogsForTag("SpeechSynthesizer").get(0).msg);
        // Three characters take 600 ms, so a minute ends the utterance: speaking turns false and
        // the listener runs once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(AudioUtil.speaking);
        assertEquals(1, completions[0]);

        // The engine now reads a page for the reader: AudioUtil, which no longer speaks, leaves it alone.
        IflytekAudioUtil.speak(app, "大道无形，生育天地。");
        // AudioUtil is no longer speaking, so its pause must not pause the reader's utterance and
        // its stop must not stop it. The final stop leaves the engine silent for later tests.
        AudioUtil.pause();
        assertFalse(IflytekAudioUtil.isPuse());
        AudioUtil.stop();
        assertTrue(IflytekAudioUtil.isSpeaking());
        IflytekAudioUtil.stop();
    }
}
