/*
 * Base class for the app's Robolectric tests. Before each test it copies stubs/server/data into a
 * fresh JUnit temporary folder, starts DormeriaServer over that copy on a free port, and points
 * the static HttpUtils.rootUrl and replaceUrl at it; after each test it stops the server.
 * Subclasses edit the copy through data or writeData without touching the shipped files. waitUntil
 * pumps the main looper while worker threads make requests, and the list and touch helpers drive
 * list screens.
 */
package in.dormeria.dormeria;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import in.dormeria.dormeria.component.RefreshLayout;
import in.dormeria.dormeria.model.Lection;
import in.dormeria.dormeria.util.HttpUtils;
import server.DormeriaServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in content server on a free port, on a copy of its data folder that a test may
 * change, and points the app at it.
 */
public abstract class ServerTestBase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected Path data;
    protected HttpServer server;

    @Before
    public void startServer() throws Exception {
        // A relative path resolved against the working directory, so tests must run from the
        // folder that contains stubs.
        Path shipped = Paths.get("stubs/server/data");
        data = temp.getRoot().toPath().resolve("data");
        try (Stream<Path> files = Files.walk(shipped)) {
            // Files.walk yields the root first and every parent before its children, so
            // directories exist before files are copied into them. The root itself relativizes to
            // an empty path and maps onto data.
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(shipped.relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    // Copied without REPLACE_EXISTING; the temporary folder is new for each test,
                    // so nothing collides.
                    Files.copy(from, to);
                }
            }
        }
        // Port 0 lets the system choose a free port; the real one is read back from the server
        // address.
        server = DormeriaServer.start(0, data);
        HttpUtils.rootUrl = "http://localhost:" + server.getAddress().getPort();
        // Derived from rootUrl, so it must be set after it. A test that later changes only rootUrl
        // leaves this pointing at this server.
        HttpUtils.replaceUrl = HttpUtils.rootUrl + "/dormeria/get/html?source=0&path=";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Writes a data file of the server: title<TAB>url a line. */
    protected void writeData(String name, String... lines) throws Exception {
        // Lines are joined with \n and have no trailing newline; an existing file is truncated and
        // overwritten.
        Files.write(data.resolve(name), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, while worker threads do their requests. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // A 10-second limit. idle runs only work already due on the main looper without moving its
        // clock, and the 10 ms sleep lets worker threads progress. fail throws, which ends the
        // loop.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(10);
        }
    }

    /** The titles a list shows, footer left out. */
    protected static List<String> titles(ListView listView) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows that are not Lection objects, such as the footer, are skipped.
            if (adapter.getItem(i) instanceof Lection) {
                titles.add(((Lection) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** A finger that scrolls a list to its end, then pulls up on it. */
    protected static void pullUp(RefreshLayout refreshLayout, ListView listView) {
        // Selects the last row, then advances 100 ms of looper time so the list settles before the
        // gesture starts.
        listView.setSelection(listView.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        swipeUp(refreshLayout);
    }

    /** A finger that moves up by 150 pixels near the bottom of the view. */
    protected static void swipeUp(RefreshLayout refreshLayout) {
        // All three events share the down time t. The finger starts 10 pixels above the bottom at
        // the horizontal center, moves up 150 pixels and lifts there, 50 ms per step.
        long t = SystemClock.uptimeMillis();
        float x = refreshLayout.getWidth() / 2f;
        float bottom = refreshLayout.getHeight() - 10;
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, bottom - 150, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, bottom - 150, 0));
    }
}
