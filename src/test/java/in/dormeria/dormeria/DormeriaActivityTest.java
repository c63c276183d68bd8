/*
 * Drives the app from its real launch entry under Robolectric. The launcher activity must open on
 * the home fragment, whose WebView loads the home page through the content server's proxy. It must
 * then switch to the new-items fragment on a tab tap and, on teardown, log once under the
 * self-update tag.
 */
package in.dormeria.dormeria;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import in.dormeria.dormeria.fragment.DormeriaHomeFragment;
import in.dormeria.dormeria.fragment.DormeriaNewFragment;
import in.dormeria.dormeria.util.HttpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DormeriaActivityTest extends ServerTestBase {

    /** Starts the launcher activity the way the launcher does: from the manifest's launch intent. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> launch() throws Exception {
        // Looking the class up from the launch intent, rather than naming it, keeps the test on
        // whichever activity the manifest marks as launcher; the unchecked cast holds because that
        // class is an Activity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("in.dormeria.dormeria");
        Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the first fragment and its
        // WebView exist when launch returns.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    @Test
    public void startsOnTheHomeTabSwitchesTabsAndTearsDown() throws Exception {
        ActivityController<Activity> controller = launch();
        Activity activity = controller.get();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frameLayout) instanceof DormeriaHomeFragment);
        WebView webView = activity.findViewById(R.id.webView);
        // The expected url is the proxy prefix with the home page appended, the same form
        // DormeriaHtmlTextFragment.pageUrl builds.
        assertEquals(HttpUtils.rootUrl + "/dormeria/get/html?source=0&path=https://www.homepage.example/",
                shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.lineraLayout3).performClick();
        waitUntil(() -> activity.getFragmentManager().findFragmentById(R.id.frameLayout) instanceof DormeriaNewFragment);

        controller.destroy();
        // Destroying the activity must leave exactly one log entry under that tag.
        assertEquals(1, ShadowLog.getLogsForTag("TMSelfUpdateManager").size());
    }
}
