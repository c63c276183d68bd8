package in.dormeria.dormeria;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import in.dormeria.dormeria.util.HttpUtils;
import server.DormeriaServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in content server on a free port and points the app at it.
 */
public abstract class ServerTestBase {
    protected HttpServer server;

    /** The data folder the server answers from. */
    protected Path dataFolder() {
        return Paths.get("stubs/server/data");
    }

    @Before
    public void startServer() throws Exception {
        server = DormeriaServer.start(0, dataFolder());
        HttpUtils.rootUrl = "http://localhost:" + server.getAddress().getPort();
        HttpUtils.replaceUrl = HttpUtils.rootUrl + "/dormeria/get/html?source=0&path=";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, while worker threads do their requests. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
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
}
