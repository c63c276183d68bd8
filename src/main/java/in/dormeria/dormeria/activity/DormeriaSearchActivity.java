/*
 * Runs a paged keyword search and lists the matching lections, with the paging math assuming ten
 * per page. A query comes either from the "searchContent" extra at start or from an editor action.
 * Either way the list is cleared, page goes back to 0, and loadData fetches on a worker thread and
 * appends the results on the UI thread. Pulling up fetches the next page and pulling down starts
 * over. dataList is shared by reference with the adapter, and requestRound lets a new search throw
 * away answers to an older one.
 */
package in.dormeria.dormeria.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import in.dormeria.dormeria.R;
import in.dormeria.dormeria.adpater.DormeriaCategoryEBookAdapter;
import in.dormeria.dormeria.component.RefreshLayout;
import in.dormeria.dormeria.model.Lection;
import in.dormeria.dormeria.model.TMsgResponse;
import in.dormeria.dormeria.util.DialogUtil;
import in.dormeria.dormeria.util.HttpUtils;
import in.dormeria.dormeria.util.JsonUtil;
import in.dormeria.dormeria.view.GifView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DormeriaSearchActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener, TextView.OnEditorActionListener {
    /**
     * The adapter holds this same list object, so it is changed in place and never reassigned.
     */
    List<Lection> dataList = new ArrayList<Lection>();
    private DormeriaCategoryEBookAdapter dormeriaSearchContentAdapter;
    private View listViewFooter;
    private ListView listView;
    /**
     * Zero-based page index sent to the server; loadData reads it only when its thread runs.
     */
    private int page = 0;
    /**
     * Already URL-encoded as UTF-8 before loadData puts it into the query string.
     */
    private String content;
    private RefreshLayout refreshLayout;
    private TextView pullToRefreshLoadmoreText;
    private EditText editText;
    /**
     * Tracks whether listViewFooter is attached, so it is never added twice.
     */
    private boolean hasFoot = false;
    /**
     * Raised each time dataList is cleared. A response to a request sent before that is dropped.
     */
    private int requestRound = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dormeria_search);

        GifView gf1 = (GifView) findViewById(R.id.gif1);
        gf1.setMovieResource(R.drawable.banner);

        editText = (EditText) findViewById(R.id.editText);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        dormeriaSearchContentAdapter = new DormeriaCategoryEBookAdapter(this);
        dormeriaSearchContentAdapter.setDataList(dataList);

        listViewFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null, false);
        pullToRefreshLoadmoreText = (TextView) listViewFooter.findViewById(R.id.pull_to_refresh_loadmore_text);
        listView = (ListView) findViewById(R.id.listView);
        // The footer is added before setAdapter and removed right after. This lets later
        // addFooterView calls work on platform versions that only allowed footers to be added
        // before an adapter was set.
        listView.addFooterView(listViewFooter);
        listView.setAdapter(dormeriaSearchContentAdapter);
        listView.removeFooterView(listViewFooter);

        loadInitData();
    }

    public void loadInitData() {
        try {
            Bundle bundle1 = getIntent().getExtras();
            // With no extras, the lookup throws and the empty catch ends the method silently. An
            // empty or missing query leaves the list empty and sends no request.
            content = bundle1.getString("searchContent");
            if (null == content || "".equals(content)) {
                return;
            }
            editText.setText(content);
            // The box shows the raw words, while the request gets the escaped form.
            content = URLEncoder.encode(content, "utf-8");
            dataList.clear();
            page = 0;
            if (this != null) {
                DialogUtil.showLoadingDialog(this, "加载中...", true);
            }
            loadData();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action starts a new search, not only the search key; returning true marks the
        // action as handled.
        try {
            content = URLEncoder.encode(v.getText().toString(), "utf-8");
            dataList.clear();
            // Raised together with the clear, so a page still in flight for the old query is
            // dropped when it arrives.
            requestRound++;
            dormeriaSearchContentAdapter.notifyDataSetChanged();
            page = 0;
            if (this != null) {
                DialogUtil.showLoadingDialog(this, "加载中...", true);
            }
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void loadData() {
        // Captured on the calling thread; the UI callback compares it with the live counter to
        // spot a newer search.
        final int round = requestRound;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // page and content are read here on the worker thread, at request time, not at the
                // moment loadData was called.
                final String json = HttpUtils.get(HttpUtils.rootUrl + "/dormeria/query?type=1&page=" + page + "&dir=" + HttpUtils.index + "&content=" + content);
                if (DormeriaSearchActivity.this != null) {
                    //需要在主线程中处理的代码
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (round != requestRound) {
                                return;
                            }
                            TMsgResponse tMsgResponse = JsonUtil.toObject(json);
                            // A failed or empty page keeps the rows already shown, drops the
                            // footer, and is asked for again by the next pull-up.
                            if (null == tMsgResponse || null == tMsgResponse.getResult() || null == tMsgResponse.getResult().getDataList() || tMsgResponse.getResult().getDataList().size() <= 0) {
                                page--;
                                if (hasFoot) {
                                    listView.removeFooterView(listViewFooter);
                                    hasFoot = false;
                                }
                            } else {
                                dataList.addAll(tMsgResponse.getResult().getDataList());
                                dormeriaSearchContentAdapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                                // maxPage is the last zero-based page index at ten rows per page.
                                // A totalNum of 25 gives 25 / 10 = 2 (pages 0 to 2), and 30
                                // divides evenly, so 30 / 10 - 1 = 2 as well.
                                int maxPage = 0;
                                if (tMsgResponse.getResult().getTotalNum() % 10 == 0)
                                    maxPage = tMsgResponse.getResult().getTotalNum() / 10 - 1;
                                else
                                    maxPage = tMsgResponse.getResult().getTotalNum() / 10;
                                // The footer is added while more pages remain and removed once
                                // currPage reaches maxPage. If it is already attached and pages
                                // remain, it stays.
                                if (!hasFoot &
                                        tMsgResponse.getResult().getCurrPage() < maxPage) {
                                    listView.addFooterView(listViewFooter);
                                    hasFoot = true;
                                } else if (tMsgResponse.getResult().getCurrPage() >= maxPage) {
                                    listView.removeFooterView(listViewFooter);
                                    hasFoot = false;
                                }
                            }
                        }
                    });
                }
                // Runs on the worker thread right after posting the UI work, so the dialog closes
                // whether the page arrived, failed or was discarded.
                DialogUtil.closeLoadingDialog();
            }
        }).start();
    }

    @Override
    public void onLoad() {
        // For a pull-up, page is raised before fetching, and loadData lowers it again if that page
        // comes back empty.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                if (DormeriaSearchActivity.this != null) {
                    DialogUtil.showLoadingDialog(DormeriaSearchActivity.this, "加载中...", true);
                }
                page++;
                loadData();
            }
        });
    }

    @Override
    public void onRefresh() {
        // For a pull-down, the search restarts at page 0, and requestRound is raised so that late
        // answers for the old pages are ignored.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                if (DormeriaSearchActivity.this != null) {
                    DialogUtil.showLoadingDialog(DormeriaSearchActivity.this, "刷新中...", true);
                }
                dataList.clear();
                requestRound++;
                dormeriaSearchContentAdapter.notifyDataSetChanged();
                page = 0;
                loadData();
            }
        });
    }
}
