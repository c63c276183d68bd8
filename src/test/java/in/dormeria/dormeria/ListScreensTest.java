/*
 * Walks the main screens end to end against ServerTestBase's content server. It covers search from
 * home; the old, new and home tabs; the e-book library with its sliding category menu; the
 * category menu screen with its page menu; rows that open pages or sub-lists; and the book
 * directory fragment. Each next activity is built through start from the intent the previous
 * screen fired, so every step checks the routing as well as the screen.
 */
package in.dormeria.dormeria;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import in.dormeria.dormeria.activity.DormeriaCategoryMenuActivity;
import in.dormeria.dormeria.activity.DormeriaEBookActivity;
import in.dormeria.dormeria.activity.DormeriaEBookListActivity;
import in.dormeria.dormeria.activity.DormeriaHtmlViewActivity;
import in.dormeria.dormeria.activity.DormeriaSearchActivity;
import in.dormeria.dormeria.component.RefreshLayout;
import in.dormeria.dormeria.fragment.DormeriaEBookFragment;
import in.dormeria.dormeria.fragment.DormeriaHomeFragment;
import in.dormeria.dormeria.fragment.DormeriaOldFragment;
import in.dormeria.dormeria.util.HttpUtils;
import in.dormeria.dormeria.view.SlidingMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest extends ServerTestBase {

    /**
     * The fragment the activity's tabs place in its frame.
     */
    private static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails if the intent targets another activity, so a wrong route is caught before the
        // screen is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a side-menu entry through the menu's own adapter. */
    private static void tapMenu(ListView menu, int position) {
        // Relies on the menu adapter attaching the tap listener in getView, as
        // DormeriaEBookAdapter does, so a freshly built row acts like the one on screen.
        menu.getAdapter().getView(position, null, menu).findViewById(R.id.itemLinear).performClick();
    }

    @Test
    public void j3SearchFromHomeListsMatchesAndPages() throws Exception {
        Activity home = DormeriaActivityTest.launch().get();
        EditText input = home.findViewById(R.id.search_et_input);
        input.setText("道德");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The home screen answers a search by starting the search screen with the query as
        // searchContent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("道德", intent.getStringExtra("searchContent"));

        DormeriaSearchActivity search = start(DormeriaSearchActivity.class, intent);
        ListView list = search.findViewById(R.id.listView);
        // First page: ten matches, the query kept in the search box, a footer for the rest, and
        // the loading dialog created and already closed.
        waitUntil(() -> titles(list).size() == 10);
        assertEquals("道德", ((EditText) search.findViewById(R.id.editText)).getText().toString());
        assertEquals("道德经第一章注", titles(list).get(0));
        assertEquals(1, list.getFooterViewsCount());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("加载中...", shadowOf((android.app.ProgressDialog) loading).getMessage());
        assertFalse(loading.isShowing());

        pullUp(search.findViewById(R.id.swipeRefreshLayout), list);
        // The second page adds the last three matches, 13 in all, and the footer goes because
        // nothing remains.
        waitUntil(() -> titles(list).size() == 13);
        assertEquals("道德经注释", titles(list).get(12));
        assertEquals(0, list.getFooterViewsCount());

        ((RefreshLayout) search.findViewById(R.id.swipeRefreshLayout)).setRefreshing(true);
        // With the layout marked refreshing, as a pull-down leaves it, onRefresh reloads from the
        // first page and the list drops back to ten rows.
        search.onRefresh();
        waitUntil(() -> titles(list).size() == 10);

        EditText editText = search.findViewById(R.id.editText);
        editText.setText("清静");
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A new query replaces the rows with its own single match.
        waitUntil(() -> titles(list).equals(Arrays.asList("清静经")));
    }

    @Test
    public void j4TabsOldNewAndHome() throws Exception {
        Activity activity = DormeriaActivityTest.launch().get();

        // Tab one is the old-items list, two rows from its data file; after the file is rewritten,
        // a refresh shows three.
        activity.findViewById(R.id.lineraLayout1).performClick();
        waitUntil(() -> shown(activity) instanceof DormeriaOldFragment
                && titles(activity.findViewById(R.id.listView)).size() == 2);
        assertEquals(Arrays.asList("清静经", "道德经"), titles(activity.findViewById(R.id.listView)));
        writeData("files/dirold.tsv", "往期一\t/wz/1.htm", "往期二\t/wz/2.htm", "往期三\t/wz/3.htm");
        ((DormeriaOldFragment) shown(activity)).onRefresh();
        waitUntil(() -> titles(activity.findViewById(R.id.listView)).size() == 3);

        // Clearing rootPageUrl lets the last assertion show that opening the new-items tab sets it
        // again from its data.
        HttpUtils.rootPageUrl = "";
        activity.findViewById(R.id.lineraLayout3).performClick();
        waitUntil(() -> titles(activity.findViewById(R.id.listView)).size() == 3);
        assertEquals(Arrays.asList("本站首页", "道德经", "遗教三经"), titles(activity.findViewById(R.id.listView)));
        assertEquals("http://www.bookhost.example", HttpUtils.rootPageUrl);

        // Tab four goes back to the home fragment.
        activity.findViewById(R.id.lineraLayout4).performClick();
        waitUntil(() -> shown(activity) instanceof DormeriaHomeFragment);
    }

    @Test
    public void j5EBookLibraryPagesAndSwitchesCategory() throws Exception {
        Activity home = DormeriaActivityTest.launch().get();
        // Tab two starts the library activity with type zjjdsrsj rather than swapping a fragment.
        home.findViewById(R.id.lineraLayout2).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("zjjdsrsj", intent.getStringExtra("type"));

        DormeriaEBookActivity books = start(DormeriaEBookActivity.class, intent);
        ListView list = books.findViewById(R.id.listView);
        // Rows are numbered in order: 1 to 10 on the first page, 11 onward after a pull-up.
        waitUntil(() -> titles(list).size() == 10);
        assertEquals("1、道德经", titles(list).get(0));
        assertEquals("10、论语", titles(list).get(9));

        pullUp(books.findViewById(R.id.swipeRefreshLayout), list);
        waitUntil(() -> titles(list).size() == 13);
        assertEquals("11、大学", titles(list).get(10));

        SlidingMenu menu = books.findViewById(R.id.id_menu);
        // Closed, the menu sits scrolled by its own width, so the closed position is nonzero.
        int closed = menu.getScrollX();
        assertNotEquals(0, closed);
        // The menu button, in the content column above the list (menu rows carry the same id).
        ((View) books.findViewById(R.id.gif1).getParent()).findViewById(R.id.itemLinear).performClick();
        // Opening the menu slides it to scroll 0.
        settle(menu);
        assertEquals(0, menu.getScrollX());

        ListView categories = books.findViewById(R.id.listView1);
        // The library menu offers 15 entries. Entry 1 replaces the list with three rows of another
        // type and closes the menu again.
        assertEquals(15, categories.getCount());
        tapMenu(categories, 1);
        waitUntil(() -> titles(list).equals(Arrays.asList("1、佛遗教经", "2、四十二章经", "3、八大人觉经")));
        settle(menu);
        assertEquals(closed, menu.getScrollX());
    }

    @Test
    public void j5WithNoTypeTheLibraryWaitsForTheMenu() throws Exception {
        // Without a type extra, the library loads nothing until a menu entry names a type.
        DormeriaEBookActivity books = Robolectric.buildActivity(DormeriaEBookActivity.class).setup().get();
        ListView list = books.findViewById(R.id.listView);
        assertTrue(titles(list).isEmpty());
        tapMenu(books.findViewById(R.id.listView1), 1);
        waitUntil(() -> titles(list).size() == 3);
    }

    /** Lets the menu's slide run to its end. */
    private static void settle(SlidingMenu menu) {
        // Moves the main looper clock a second ahead, past the slide's duration, then lets
        // computeScroll apply the scroller's final position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.computeScroll();
    }

    @Test
    public void j6CategoryMenuRoutesAndReloads() throws Exception {
        Activity home = DormeriaActivityTest.launch().get();
        // Tab five starts the category menu screen, whose first list shows ten rows.
        home.findViewById(R.id.lineraLayout5).performClick();
        DormeriaCategoryMenuActivity menuActivity = start(DormeriaCategoryMenuActivity.class, shadowOf(home).getNextStartedActivity());
        ListView list = menuActivity.findViewById(R.id.listView);
        waitUntil(() -> titles(list).size() == 10);
        assertEquals("1、道德经", titles(list).get(0));

        String[] many = new String[185];
        for (int i = 0; i < many.length; i++) {
            many[i] = "和谐" + (i + 1) + "\t/wz/hx" + (i + 1) + ".htm";
        }
        // 185 rows for the type behind menu entry 0.
        writeData("lists/book/ddyhx.tsv", many);
        ListView categories = menuActivity.findViewById(R.id.listView1);
        assertEquals(22, categories.getCount());
        tapMenu(categories, 0);
        // Entry 0 loads the first page of those rows.
        waitUntil(() -> titles(list).size() == 10 && titles(list).get(0).equals("1、和谐1"));

        menuActivity.findViewById(R.id.pageLinear).performClick();
        // The page button reveals a second menu of page entries.
        assertEquals(View.VISIBLE, menuActivity.findViewById(R.id.listLinear2).getVisibility());
        ListView pages = menuActivity.findViewById(R.id.listView2);
        assertEquals(17, pages.getCount());
        tapMenu(pages, 0);
        // Its first entry lists rows 181 to 185, since 185 rows leave five after 18 full pages of
        // ten.
        waitUntil(() -> titles(list).size() == 5 && titles(list).get(0).equals("181、和谐181"));

        // Entry 15 opens a fixed page in DormeriaHtmlViewActivity rather than loading a list.
        tapMenu(categories, 15);
        Intent fixed = shadowOf(menuActivity).getNextStartedActivity();
        assertEquals(DormeriaHtmlViewActivity.class.getName(), fixed.getComponent().getClassName());
        assertEquals("http://www.bookhost.example/pbook/index.html", fixed.getStringExtra("url"));

        // Entry 6 routes to the library activity with its type.
        tapMenu(categories, 6);
        Intent books = shadowOf(menuActivity).getNextStartedActivity();
        assertEquals(DormeriaEBookActivity.class.getName(), books.getComponent().getClassName());
        assertEquals("zjjdsrsj", books.getStringExtra("type"));
    }

    @Test
    public void j7RowsOpenPagesOrSubLists() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DormeriaEBookActivity.class);
        intent.putExtra("type", "zjjdsrsj");
        DormeriaEBookActivity books = Robolectric.buildActivity(DormeriaEBookActivity.class, intent).setup().get();
        ListView list = books.findViewById(R.id.listView);
        waitUntil(() -> titles(list).size() == 10);

        // A row whose url is a page opens DormeriaHtmlViewActivity, passing the same path as both
        // url and path.
        list.getAdapter().getView(0, null, list).findViewById(R.id.itemLinear).performClick();
        Intent page = shadowOf(books).getNextStartedActivity();
        assertEquals(DormeriaHtmlViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("/jd/ddj.htm", page.getStringExtra("url"));
        assertEquals("/jd/ddj.htm", page.getStringExtra("path"));

        pullUp(books.findViewById(R.id.swipeRefreshLayout), list);
        waitUntil(() -> titles(list).size() == 13);
        // Row 13 names a sub-list: tapping it starts DormeriaEBookListActivity with that type.
        list.getAdapter().getView(12, null, list).findViewById(R.id.itemLinear).performClick();
        Intent subList = shadowOf(books).getNextStartedActivity();
        assertEquals("ddjzs", subList.getStringExtra("type"));

        DormeriaEBookListActivity sub = start(DormeriaEBookListActivity.class, subList);
        ListView subRows = sub.findViewById(R.id.listView);
        // The sub-list holds eleven rows: ten with a footer, then one more row after a pull-up,
        // with no footer.
        waitUntil(() -> titles(subRows).size() == 10);
        assertEquals("1、道德经第一章注", titles(subRows).get(0));
        assertEquals(1, subRows.getFooterViewsCount());
        pullUp(sub.findViewById(R.id.swipeRefreshLayout), subRows);
        waitUntil(() -> titles(subRows).size() == 11);
        assertEquals("11、道德经第十一章注", titles(subRows).get(10));
        assertEquals(0, subRows.getFooterViewsCount());
    }

    @Test
    public void j12EBookFragmentListsTheBookDirectory() throws Exception {
        Activity activity = DormeriaActivityTest.launch().get();
        // Cleared so the last assertion shows the fragment resetting it from its data.
        HttpUtils.rootPageUrl = "";
        DormeriaEBookFragment fragment = new DormeriaEBookFragment();
        activity.getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
        // The book directory fragment, placed directly in the frame, lists four rows.
        waitUntil(() -> shown(activity) == fragment && titles(activity.findViewById(R.id.listView)).size() == 4);
        assertEquals("道德经注释", titles(activity.findViewById(R.id.listView)).get(3));
        assertEquals("http://www.bookhost.example", HttpUtils.rootPageUrl);

        writeData("files/dirbook.tsv", "书库首页\thttp://www.bookhost.example/index.html", "道德经\t/jd/ddj.htm");
        // After the directory file is rewritten with two rows, a refresh shows those two.
        fragment.onRefresh();
        waitUntil(() -> titles(activity.findViewById(R.id.listView)).size() == 2);
    }
}
