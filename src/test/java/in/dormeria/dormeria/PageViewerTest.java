/*
 * Robolectric tests of DormeriaHtmlViewActivity, which opens the page named by its "url" extra in
 * two fragments that each show a WebView: a normal one loading the page itself and a text one
 * loading it through HttpUtils.replaceUrl. The eBook and normal buttons swap which fragment is
 * hidden and recolor themselves. A link followed in either WebView rebuilds the fragments on the
 * new URL. The audio button starts DormeriaEBookAudioActivity with the current URL. The helpers
 * re-read the fragment manager on each call because navigation replaces fragment instances.
 */
package in.dormeria.dormeria;

import android.app.Fragment;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import in.dormeria.dormeria.activity.DormeriaEBookAudioActivity;
import in.dormeria.dormeria.activity.DormeriaHtmlViewActivity;
import in.dormeria.dormeria.fragment.DormeriaHtmlNormalFragment;
import in.dormeria.dormeria.fragment.DormeriaHtmlTextFragment;
import in.dormeria.dormeria.util.HttpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageViewerTest extends ServerTestBase {

    /**
     * Matches on the exact class, so a subclass would not be found, and fails the test with an
     * AssertionError instead of returning null. Callers look fragments up again after every link
     * follow, because the old instance is replaced and a cached one would show stale state.
     */
    private static Fragment fragment(DormeriaHtmlViewActivity activity, Class<?> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String loaded(Fragment f) {
        // The fragment's root view must be a WebView, or the cast throws; the result is whatever
        // URL the shadow WebView last recorded, null if nothing was loaded.
        return shadowOf((WebView) f.getView()).getLastLoadedUrl();
    }

    private static int color(DormeriaHtmlViewActivity activity, int button) {
        return ((Button) activity.findViewById(button)).getCurrentTextColor();
    }

    @Test
    public void j8ShowsThePageSwapsViewsFollowsLinksAndOpensTheReader() throws Exception {
        // A static that later tests in the same JVM also see; here it lets the relative path in
        // the intent resolve, so "/jd/ddj.htm" becomes the root page URL followed by that path, as
        // the next assertion checks.
        HttpUtils.rootPageUrl = "http://www.bookhost.example";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DormeriaHtmlViewActivity.class);
        intent.putExtra("url", "/jd/ddj.htm");
        ActivityController<DormeriaHtmlViewActivity> controller = Robolectric.buildActivity(DormeriaHtmlViewActivity.class, intent).setup();
        DormeriaHtmlViewActivity activity = controller.get();
        String page = "http://www.bookhost.example/jd/ddj.htm";
        assertEquals(page, activity.getUrl());

        Fragment normal = fragment(activity, DormeriaHtmlNormalFragment.class);
        Fragment text = fragment(activity, DormeriaHtmlTextFragment.class);
        assertEquals(page, loaded(normal));
        // The text fragment loads the same page through the server's conversion endpoint:
        // replaceUrl followed by the full page URL.
        assertEquals(HttpUtils.replaceUrl + page, loaded(text));
        assertFalse(normal.isHidden());
        assertTrue(text.isHidden());

        // fontColor1 marks the button whose view is shown and fontColor4 the other one; each click
        // must swap both colors.
        int chosen = activity.getResources().getColor(R.color.fontColor1);
        int other = activity.getResources().getColor(R.color.fontColor4);
        activity.findViewById(R.id.eBookButton).performClick();
        // The swap may happen in posted work, so the test pumps the main looper until both hidden
        // states flip, not just one.
        waitUntil(() -> normal.isHidden() && !text.isHidden());
        assertEquals(chosen, color(activity, R.id.eBookButton));
        assertEquals(other, color(activity, R.id.normalButton));
        activity.findViewById(R.id.normalButton).performClick();
        waitUntil(() -> !normal.isHidden() && text.isHidden());
        assertEquals(chosen, color(activity, R.id.normalButton));
        assertEquals(other, color(activity, R.id.eBookButton));

        String next = "http://www.bookhost.example/jd/qjj.htm";
        WebView textView = (WebView) text.getView();
        // A link from the text view arrives prefixed with replaceUrl; returning true means the
        // activity handles it itself. It strips the prefix (getUrl is the bare URL) and builds new
        // fragments, which the identity check on the next line waits for.
        assertTrue(shadowOf(textView).getWebViewClient().shouldOverrideUrlLoading(textView, HttpUtils.replaceUrl + next));
        waitUntil(() -> fragment(activity, DormeriaHtmlNormalFragment.class) != normal);
        assertEquals(next, activity.getUrl());
        assertEquals(next, loaded(fragment(activity, DormeriaHtmlNormalFragment.class)));
        assertEquals(HttpUtils.replaceUrl + next, loaded(fragment(activity, DormeriaHtmlTextFragment.class)));

        WebView normalView = (WebView) fragment(activity, DormeriaHtmlNormalFragment.class).getView();
        // A link from the normal view comes as a plain URL. Here the test waits only on the loaded
        // URL, not on a new fragment instance.
        assertTrue(shadowOf(normalView).getWebViewClient().shouldOverrideUrlLoading(normalView, page));
        waitUntil(() -> page.equals(loaded(fragment(activity, DormeriaHtmlNormalFragment.class))));

        activity.findViewById(R.id.audioOffLineButton).performClick();
        // getNextStartedActivity consumes the recorded intent; the reader must get the page
        // navigated back to, not the one visited in between.
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(DormeriaEBookAudioActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(page, reader.getStringExtra("url"));

        controller.destroy();
    }

    @Test
    public void aLinkFollowedInTheTextViewKeepsTheTextViewShown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DormeriaHtmlViewActivity.class);
        intent.putExtra("url", "http://www.bookhost.example/jd/ddj.htm");
        DormeriaHtmlViewActivity activity = Robolectric.buildActivity(DormeriaHtmlViewActivity.class, intent).setup().get();
        activity.findViewById(R.id.eBookButton).performClick();
        Fragment text = fragment(activity, DormeriaHtmlTextFragment.class);
        waitUntil(() -> !text.isHidden());

        WebView textView = (WebView) text.getView();
        shadowOf(textView).getWebViewClient().shouldOverrideUrlLoading(textView, HttpUtils.replaceUrl + "http://www.bookhost.example/jd/qjj.htm");
        waitUntil(() -> fragment(activity, DormeriaHtmlTextFragment.class) != text);
        assertFalse(fragment(activity, DormeriaHtmlTextFragment.class).isHidden());
        assertTrue(fragment(activity, DormeriaHtmlNormalFragment.class).isHidden());
    }
}
