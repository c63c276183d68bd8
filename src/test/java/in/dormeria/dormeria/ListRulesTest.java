/*
 * Checks the list screens' paging and failure rules against ServerTestBase's content server,
 * changing its data files between steps. Covered are: pages of ten rows, a footer shown only while
 * rows remain, RefreshLayout's pull-up rule, missing or bad answers, a retried page, a search
 * replaced by a newer one and an empty search. Rows on the e-book lists show their number before
 * the title.
 */
package in.dormeria.dormeria;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import in.dormeria.dormeria.activity.DormeriaEBookActivity;
import in.dormeria.dormeria.activity.DormeriaEBookListActivity;
import in.dormeria.dormeria.activity.DormeriaSearchActivity;
import in.dormeria.dormeria.component.RefreshLayout;
import in.dormeria.dormeria.fragment.DormeriaOldFragment;
import in.dormeria.dormeria.util.JsonUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListRulesTest extends ServerTestBase {

    /**
     * Writes the given number of title-tab-path lines for type and opens the sub-list screen on
     * it. Then it checks the first page of ten with its footer, pulls up once and checks the list
     * grows to at most 20 rows, with row 11 numbered 11.
     */
    private ListView openSubList(String type, int rows) throws Exception {
        String[] lines = new String[rows];
        for (int i = 0; i < rows; i++) {
            lines[i] = "篇" + (i + 1) + "\t/p/" + (i + 1) + ".htm";
        }
        writeData("lists/book/" + type + ".tsv", lines);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DormeriaEBookListActivity.class);
        intent.putExtra("type", type);
        DormeriaEBookListActivity activity = Robolectric.buildActivity(DormeriaEBookListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        waitUntil(() -> titles(list).size() == 10);
        assertEquals(1, list.getFooterViewsCount());
        pullUp(activity.findViewById(R.id.swipeRefreshLayout), list);
        // Example: 20 rows end at 20 after the second page; 21 rows also stop at 20, with one row
        // still on the server.
        waitUntil(() -> titles(list).size() == Math.min(rows, 20));
        assertEquals("11、篇11", titles(list).get(10));
        return list;
    }

    @Test
    public void footerStaysOnlyWhileAPageRemains() throws Exception {
        // 20 rows fill exactly two pages, so nothing remains and the footer is gone; 21 leave one
        // row for a third page and keep it.
        assertEquals(0, openSubList("twenty", 20).getFooterViewsCount());
        assertEquals(1, openSubList("twentyone", 21).getFooterViewsCount());
    }

    @Test
    public void pullUpLoadsOnceAtTheBottomOnlyAndNotWhileRefreshing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare RefreshLayout holding a ListView, outside any screen, isolates the gesture rule.
        RefreshLayout refreshLayout = new RefreshLayout(activity, null);
        ListView listView = new ListView(activity);
        refreshLayout.addView(listView);
        List<String> items = new ArrayList<>(Collections.nCopies(3, "row"));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
        activity.setContentView(refreshLayout);
        int[] loads = {0};
        refreshLayout.setOnLoadListener(() -> loads[0]++);
        // Idling the main looper lets the list lay out its rows, so its last visible position is
        // known.
        shadowOf(Looper.getMainLooper()).idle();

        // Three rows fit on screen, so the last row is visible and one upward swipe loads once.
        swipeUp(refreshLayout);
        assertEquals(1, loads[0]);

        // While a refresh runs, the same swipe calls nothing.
        refreshLayout.setRefreshing(true);
        swipeUp(refreshLayout);
        assertEquals(1, loads[0]);
        refreshLayout.setRefreshing(false);

        // With 203 rows and the list back at the top, the last row is out of view, so the swipe
        // again loads nothing.
        adapter.addAll(Collections.nCopies(200, "row"));
        listView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        swipeUp(refreshLayout);
        assertEquals(1, loads[0]);
    }

    @Test
    public void badOrMissingAnswersLeaveTheRowsAsTheyWere() throws Exception {
        // Empty text, truncated JSON and text that is not JSON all parse to null rather than
        // throw.
        assertNull(JsonUtil.toObject(""));
        assertNull(JsonUtil.toObject("{\"result\":"));
        assertNull(JsonUtil.toObject2("not json"));

        Activity activity = DormeriaActivityTest.launch().get();
        // The first tab shows the old-items list, two rows from its data file.
        activity.findViewById(R.id.lineraLayout1).performClick();
        waitUntil(() -> titles(activity.findViewById(R.id.listView)).size() == 2);
        DormeriaOldFragment old = (DormeriaOldFragment) activity.getFragmentManager().findFragmentById(R.id.frameLayout);

        // With that file removed, the refresh gets no usable answer and must keep the two rows
        // already shown once the loading dialog closes.
        Files.delete(data.resolve("files/dirold.tsv"));
        old.onRefresh();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, titles(activity.findViewById(R.id.listView)).size());
    }

    @Test
    public void aFailedRefreshEmptiesTheListAndTheNextPullUpAsksForPageZero() throws Exception {
        writeData("lists/book/few.tsv", "篇一\t/p/1.htm", "篇二\t/p/2.htm");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DormeriaEBookListActivity.class);
        intent.putExtra("type", "few");
        DormeriaEBookListActivity activity = Robolectric.buildActivity(DormeriaEBookListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        waitUntil(() -> list.getCount() == 2);

        byte[] rows = Files.readAllBytes(data.resolve("lists/book/few.tsv"));
        Files.delete(data.resolve("lists/book/few.tsv"));
        // Unlike the old-items tab, a failed refresh on this screen clears the list.
        activity.onRefresh();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list.getCount());

        Files.write(data.resolve("lists/book/few.tsv"), rows);
        // After the emptied refresh, a pull-up asks for the first page again, so numbering
        // restarts at row 1.
        pullUp(activity.findViewById(R.id.swipeRefreshLayout), list);
        waitUntil(() -> titles(list).size() == 2);
        assertEquals("1、篇一", titles(list).get(0));
    }

    @Test
    public void aPageThatDidNotComeIsAskedForAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DormeriaEBookActivity.class);
        intent.putExtra("type", "zjjdsrsj");
        DormeriaEBookActivity books = Robolectric.buildActivity(DormeriaEBookActivity.class, intent).setup().get();
        ListView list = books.findViewById(R.id.listView);
        waitUntil(() -> titles(list).size() == 10);

        byte[] rows = Files.readAllBytes(data.resolve("lists/book/zjjdsrsj.tsv"));
        // Removing the file makes the second page fail.
        Files.delete(data.resolve("lists/book/zjjdsrsj.tsv"));
        pullUp(books.findViewById(R.id.swipeRefreshLayout), list);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        Files.write(data.resolve("lists/book/zjjdsrsj.tsv"), rows);
        // The retry must ask for that same page again: the list grows from 10 to 13 and row 11
        // carries number 11.
        pullUp(books.findViewById(R.id.swipeRefreshLayout), list);
        waitUntil(() -> titles(list).size() == 13);
        assertEquals("11、大学", titles(list).get(10));
    }

    @Test
    public void aNewSearchDropsTheAnswerToTheOldOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DormeriaSearchActivity.class);
        intent.putExtra("searchContent", "");
        DormeriaSearchActivity search = Robolectric.buildActivity(DormeriaSearchActivity.class, intent).setup().get();
        EditText editText = search.findViewById(R.id.editText);
        // Two searches run back to back, and only the answer to the later query may reach the
        // list; the sleep gives the earlier answer time to arrive first.
        for (String query : new String[]{"道德", "清静"}) {
            editText.setText(query);
            editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        Thread.sleep(500);
        ListView list = search.findViewById(R.id.listView);
        waitUntil(() -> titles(list).contains("清静经"));
        // Exactly one title means the earlier query's rows were dropped.
        assertEquals(Collections.singletonList("清静经"), titles(list));
    }

    @Test
    public void emptySearchSendsNothingAndListsNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DormeriaSearchActivity.class);
        intent.putExtra("searchContent", "");
        DormeriaSearchActivity search = Robolectric.buildActivity(DormeriaSearchActivity.class, intent).setup().get();
        // An empty starting query never creates the loading dialog, so the screen sent nothing.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(titles(search.findViewById(R.id.listView)).isEmpty());
    }
}
