/*
 * Loads a list of items from the server's data endpoint for the HttpUtils.dirnew file and shows it
 * in a ListView through DormeriaCategoryEBookAdapter. onCreateView wires the views and the refresh
 * and load listeners, gives the adapter the shared dataList and runs the first load. A swipe
 * refresh calls loadData again. Each load fetches the data on a worker thread, then on the UI
 * thread it replaces the list contents, updates the static HttpUtils.rootPageUrl and stops the
 * spinner.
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class DormeriaNewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    private ListView listView;
    private RefreshLayout refreshLayout;
    private DormeriaCategoryEBookAdapter dormeriaSimpleAdapter;
    private String content;

    /**
     * The adapter reads this exact list, so its contents are changed in place on the UI thread and
     * followed by notifyDataSetChanged rather than the list being reassigned.
     */
    List<Lection> dataList = new ArrayList<Lection>();

    private int page = 0;

    public DormeriaNewFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dormeria_new, container, false);
        refreshLayout = (RefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        GifView gifView = (GifView) v.findViewById(R.id.gif1);
        gifView.setMovieResource(R.drawable.banner);
        listView = (ListView) v.findViewById(R.id.listView);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        dormeriaSimpleAdapter = new DormeriaCategoryEBookAdapter(this.getActivity());
        // isEBook is not called here, unlike in the e-book fragment, so the adapter keeps whatever
        // mode it starts in.
        dormeriaSimpleAdapter.setDataList(dataList);
        listView.setAdapter(dormeriaSimpleAdapter);

        // URLEncoder.encode declares UnsupportedEncodingException, hence the try. If it threw, the
        // first loadData call below would be skipped.
        try {
            content = URLEncoder.encode("道德", "utf-8");
            page = 0;
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    public void loadData() {
        if (this != null && this.getActivity() != null) {
            DialogUtil.showLoadingDialog(this.getActivity(), "加载中...", true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The same endpoint serves the other list fragments. Only the file parameter
                // differs: dirnew here, and dirold or dirbook elsewhere.
                final String json = HttpUtils.get(HttpUtils.rootUrl + "/dormeria/get/data?file=" + HttpUtils.dirnew);
                // A detached fragment has no activity, so a response that arrives after detach is
                // not shown.
                if (DormeriaNewFragment.this != null && DormeriaNewFragment.this.getActivity() != null) {
                    DormeriaNewFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TMsgListResponse obj = JsonUtil.toObject2(json);
                            // A null, unparsable or empty result leaves the old rows on screen.
                            // Both branches still notify the adapter and stop the refresh spinner.
                            if (obj != null && obj.getResult() != null && obj.getResult().size() > 0) {
                                dataList.clear();
                                // The first item's URL sets a value shared through a static field.
                                // For example, x/y/index.html becomes x/y. All three list
                                // fragments write it, so the most recent successful response
                                // decides the value.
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
                }
                // This sits outside the activity check, so it runs even when the response is
                // dropped. It runs on the worker thread as soon as the UI task is queued, not
                // after that task has run.
                DialogUtil.closeLoadingDialog();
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
        // Posting through a new Handler on the current thread's Looper defers the reload to a
        // later message instead of running it inside the listener call.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }
}
