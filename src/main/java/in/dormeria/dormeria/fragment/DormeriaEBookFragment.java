/*
 * Fetches a list of items from the server's data endpoint on a background thread and shows them in
 * a ListView through DormeriaCategoryEBookAdapter in its e-book mode. onCreateView builds the
 * views, hands the adapter the shared dataList and then calls loadData; a pull-to-refresh gesture
 * calls loadData again. Each successful response replaces the list contents on the UI thread and
 * also updates the static HttpUtils.rootPageUrl from the first item's URL.
 */
package in.dormeria.dormeria.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import in.dormeria.dormeria.R;
import in.dormeria.dormeria.adpater.DormeriaCategoryEBookAdapter;
import in.dormeria.dormeria.component.RefreshLayout;
import in.dormeria.dormeria.model.Lection;
import in.dormeria.dormeria.model.TMsgListResponse;
import in.dormeria.dormeria.util.DialogUtil;
import in.dormeria.dormeria.util.HttpUtils;
import in.dormeria.dormeria.util.JsonUtil;
import in.dormeria.dormeria.view.GifView;

import java.util.ArrayList;
import java.util.List;

public class DormeriaEBookFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    private ListView listView;
    private RefreshLayout refreshLayout;
    private DormeriaCategoryEBookAdapter dormeriaSimpleAdapter;
    private String content;
    /**
     * The adapter holds this same list object, so loadData updates the screen by clearing and
     * refilling it in place and then notifying the adapter; assigning a new list here would leave
     * the adapter showing the old one.
     */
    List<Lection> dataList = new ArrayList<Lection>();

    private int page = 0;

    public DormeriaEBookFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ebook_content, container, false);
        GifView gifView = (GifView) v.findViewById(R.id.gif1);
        gifView.setMovieResource(R.drawable.banner);
        refreshLayout = (RefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) v.findViewById(R.id.listView);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        dormeriaSimpleAdapter = new DormeriaCategoryEBookAdapter(this.getActivity());
        // The New and Old fragments use this adapter class without this call, so only this list is
        // shown in e-book mode.
        dormeriaSimpleAdapter.isEBook(true);
        dormeriaSimpleAdapter.setDataList(dataList);
        listView.setAdapter(dormeriaSimpleAdapter);
        page = 0;
        // This must come after the adapter and refresh layout are assigned, because the UI-thread
        // callback inside loadData uses both.
        loadData();
        return v;
    }

    public void loadData() {
        if (this != null && this.getActivity() != null) {
            DialogUtil.showLoadingDialog(this.getActivity(), "加载中...", true);
        }
        // The HTTP request runs on a new thread so the main thread does not wait on the network,
        // and the parsed result goes back through runOnUiThread because the list and adapter are
        // only changed on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String json = HttpUtils.get(HttpUtils.rootUrl + "/dormeria/get/data?file=" + HttpUtils.dirbook);
                // If the fragment has been detached when the response arrives, getActivity()
                // returns null and the whole response is dropped.
                if (DormeriaEBookFragment.this != null && DormeriaEBookFragment.this.getActivity() != null) {
                    DormeriaEBookFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            TMsgListResponse obj = JsonUtil.toObject2(json);
                            // The rows are cleared only when at least one result arrives, so an
                            // empty or unparsable response keeps the current rows; the refresh
                            // spinner is stopped in both branches.
                            if (obj != null && obj.getResult() != null && obj.getResult().size() > 0) {
                                dataList.clear();
                                // Only the first result is checked: a URL of a/b/index.html sets
                                // the shared HttpUtils.rootPageUrl to a/b. String.replace removes
                                // every occurrence of the suffix, not only the trailing one.
                                if (obj.getResult().get(0).getUrl().endsWith("/index.html")) {
                                    HttpUtils.rootPageUrl = obj.getResult().get(0).getUrl().replace("/index.html", "");
                                }
                                dataList.addAll(obj.getResult());
                                dormeriaSimpleAdapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                            } else {
                                dormeriaSimpleAdapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                            }
                        }

                    });
                    // This runs on the worker thread right after the UI task is queued, so it does
                    // not wait for that task to finish.
                    DialogUtil.closeLoadingDialog();
                }
            }
        }).start();

    }

    @Override
    public void onLoad() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onRefresh() {
        // A Handler created here posts to the current thread's Looper, so loadData runs on a later
        // pass of the message loop rather than inside the refresh callback itself.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }
}
