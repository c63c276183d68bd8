/*
 * Robolectric tests of DormeriaEBookAudioActivity, which fetches a page's text through the content
 * server and reads it aloud through IflytekAudioUtil. Every utterance is logged under the tag
 * SpeechSynthesizer, so spoken() reconstructs what was said and in what order. Speaking time is
 * simulated by advancing the main looper clock at the synthesizer's rate of 200 ms a character,
 * which lets the tests cross chunk boundaries exactly. IflytekAudioUtil keeps static speaking
 * state across tests, so it is stopped before each one.
 */
package in.dormeria.dormeria;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import in.dormeria.dormeria.activity.DormeriaEBookAudioActivity;
import in.dormeria.dormeria.util.HttpUtils;
import in.dormeria.dormeria.util.IflytekAudioUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends ServerTestBase {
    /** The stand-in engine speaks a character in 200 ms. */
    private static final long MILLIS_PER_CHAR = 200;

    @Before
    public void silence() {
        // Stops any utterance left over from an earlier test in the same process, so isSpeaking
        // and the looping start from silence.
        IflytekAudioUtil.stop();
    }

    /** The texts the engine has spoken, in order. */
    private static List<String> spoken() {
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
            // Each message reads "speaking with <voice>: <text>"; everything after the first ": "
            // is kept, so a text that itself contains ": " stays whole.
            texts.add(item.msg.substring(item.msg.indexOf(": ") + 2));
        }
        return texts;
    }

    private static void speakFor(String text) {
        // For example, a 2000-character chunk advances the clock by 400000 ms, which is exactly
        // when the synthesizer posts its completion, so the next chunk starts during this idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(text.length() * MILLIS_PER_CHAR));
    }

    private static String repeat(String s, int n) {
        // Builds n NUL characters and replaces each with s; n of 0 gives an empty string.
        return new String(new char[n]).replace("\0", s);
    }

    private static ActivityController<DormeriaEBookAudioActivity> reader(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DormeriaEBookAudioActivity.class);
        intent.putExtra("url", url);
        return Robolectric.buildActivity(DormeriaEBookAudioActivity.class, intent).setup();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    @Test
    public void j9ReadsThePageAloudInChunksWithItsButtons() throws Exception {
        // The file sits under a different host directory than the URL the reader opens; the loaded
        // URL asserted below shows the activity swaps the host before asking the server.
        Path page = data.resolve("pages/www.archive-main.example/jd/long.htm");
        Files.createDirectories(page.getParent());
        Files.write(page, ("<p>" + repeat("甲", 1500) + repeat("乙", 1500) + "</p>").getBytes(StandardCharsets.UTF_8));
        // The page holds 3000 characters. The reader speaks them as a 2000-character chunk (1500
        // of the first character plus 500 of the second) and then the remaining 1000, after which
        // it starts over from the first chunk.
        String first = repeat("甲", 1500) + repeat("乙", 500);
        String second = repeat("乙", 1000);

        ActivityController<DormeriaEBookAudioActivity> controller = reader("http://www.archive-one.example/jd/long.htm");
        DormeriaEBookAudioActivity activity = controller.get();
        assertEquals(HttpUtils.rootUrl + "/dormeria/get/html?source=0&path=http://www.archive-main.example/jd/long.htm",
                shadowOf(webView(activity)).getLastLoadedUrl());
        // The text is fetched on a worker thread, so the first utterance only appears after that
        // request completes.
        waitUntil(() -> spoken().size() == 1);
        assertEquals(first, spoken().get(0));
        speakFor(first);
        assertEquals(second, spoken().get(1));
        speakFor(second);
        assertEquals(first, spoken().get(2));

        // Pausing right as the third utterance begins holds all of its time, so a full chunk's
        // worth of clock adds nothing. After play, that held time elapses and the fourth utterance
        // starts.
        activity.findViewById(R.id.pauseButtonLinear).performClick();
        speakFor(first);
        assertEquals(3, spoken().size());
        activity.findViewById(R.id.playButtonLinear).performClick();
        speakFor(first);
        assertEquals(4, spoken().size());

        // Stop ends the utterance without a completion, so even the time of both chunks adds
        // nothing. Play then restarts from the first chunk instead of resuming.
        activity.findViewById(R.id.stopButtonLinear).performClick();
        assertFalse(IflytekAudioUtil.isSpeaking());
        speakFor(first + second);
        assertEquals(4, spoken().size());
        activity.findViewById(R.id.playButtonLinear).performClick();
        assertEquals(first, spoken().get(4));

        // onRefresh posts the reload; idling runs it, and exactly one reload must be recorded.
        activity.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());

        WebView view = webView(activity);
        // A link is not loaded in this view: the call returns true, speech stops, and a new reader
        // is started with the bare URL (replaceUrl prefix stripped).
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                HttpUtils.replaceUrl + "http://www.bookhost.example/jd/qjj.htm"));
        assertFalse(IflytekAudioUtil.isSpeaking());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.bookhost.example/jd/qjj.htm", next.getStringExtra("url"));

        activity.findViewById(R.id.playButtonLinear).performClick();
        assertTrue(IflytekAudioUtil.isSpeaking());
        controller.destroy();
        assertFalse(IflytekAudioUtil.isSpeaking());
    }

    @Test
    public void aReaderClosedBeforeItsTextCameStaysSilent() throws Exception {
        // The latch holds the server's reply until after the reader is destroyed, so the text
        // arrives late. Port 0 picks a free port, and rootUrl is pointed at this server in place
        // of the one ServerTestBase started.
        CountDownLatch closed = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        slow.createContext("/", exchange -> {
            try {
                closed.await();
            } catch (InterruptedException ignored) {
            }
            byte[] text = "道可道".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, text.length);
            exchange.getResponseBody().write(text);
            exchange.close();
        });
        slow.start();
        HttpUtils.rootUrl = "http://localhost:" + slow.getAddress().getPort();
        reader("http://www.bookhost.example/jd/qjj.htm").destroy();
        closed.countDown();
        // Gives the worker thread time to receive the reply; the idle that follows runs any
        // callback it posted. Nothing may be spoken by then.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        slow.stop(0);
        assertTrue(spoken().isEmpty());
        assertFalse(IflytekAudioUtil.isSpeaking());
    }

    @Test
    public void aSecondReaderLoopsOverItsOwnTextOnly() throws Exception {
        // The first reader loops over its text. A link then starts a second reader, and once the
        // second text finishes, it is the second text that repeats, not the first.
        DormeriaEBookAudioActivity first = reader("http://www.bookhost.example/jd/qjj.htm").get();
        waitUntil(() -> spoken().size() == 1);
        assertTrue(spoken().get(0).startsWith("清静经"));

        WebView view = webView(first);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, HttpUtils.replaceUrl + "http://www.bookhost.example/jd/ddj.htm");
        reader(shadowOf(first).getNextStartedActivity().getStringExtra("url"));
        waitUntil(() -> spoken().size() == 2);
        String second = spoken().get(1);
        assertTrue(second.startsWith("道德经"));
        speakFor(second);
        assertEquals(3, spoken().size());
        assertEquals(second, spoken().get(2));
    }

    @Test
    public void j13DownloadsFromTheHomeAndReaderPagesOpenTheirUrl() throws Exception {
        // Both the home WebView and the reader WebView hand downloads to the system: each must
        // start ACTION_VIEW with the download URL as data. The intents are read per activity, so
        // each loop pass consumes its own.
        String apk = "http://www.bookhost.example/app.apk";
        Activity home = DormeriaActivityTest.launch().get();
        Activity reader = reader("http://www.bookhost.example/jd/ddj.htm").get();
        for (Activity activity : new Activity[]{home, reader}) {
            shadowOf(webView(activity)).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(apk), view.getData());
        }
    }
}
