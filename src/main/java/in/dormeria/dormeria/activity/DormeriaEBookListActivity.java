/*
 * Shows one category's e-book entries as a list that grows page by page. The "type" extra picks
 * the category. onLoad fetches the next page, and onRefresh empties the list and starts again from
 * page 0. Both go through loadData, which fetches on a worker thread and appends the rows on the
 * UI thread. A footer row stays attached while the received page is below the server's last page,
 * and it is removed at the last page or when a page brings no rows.
 */
package in.dormeria.dormeria.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.ArrayList;
import java.util.List;

public class DormeriaEBookListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener{
    private RefreshLayout refreshLayout;
    private DormeriaCategoryEBookAdapter dormeriaSimpleAdapter;
    private ListView listView;
    private View listViewFooter;
    private String content;
    List<Lection> dataList=new ArrayList<Lection>();
    private int page=0;
    private TextView pullToRefreshLoadmoreText;
    /**
     * Tracks whether listViewFooter is attached, so the footer is not added twice.
     */
    private boolean hasFoot=false;
    /**
     * Raised each time dataList is cleared. A response to a request sent before that is dropped.
     */
    private int requestRound=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dormeria_ebook_list);
        refreshLayout=(RefreshLayout) findViewById(R.id.swipeRefreshLayout);
        GifView gf1 = (GifView) findViewById(R.id.gif1);
        gf1.setMovieResource(R.drawable.banner);
        listView = (ListView) this.findViewById(R.id.listView);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        listViewFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null, false);
        pullToRefreshLoadmoreText = (TextView) listViewFooter.findViewById(R.id.pull_to_refresh_loadmore_text);
        dormeriaSimpleAdapter = new DormeriaCategoryEBookAdapter(this);
        dormeriaSimpleAdapter.setDataList(dataList);
        listView.addFooterView(listViewFooter);
        listView.setAdapter(dormeriaSimpleAdapter);
        // Adding the footer before setAdapter and removing it right after lets addFooterView be
        // called later while the adapter is already set. The list starts without a footer.
        listView.removeFooterView(listViewFooter);
        String type= getIntent().getStringExtra("type");
        // Only a nonblank type starts the first load. The value -1 makes onLoad's increment
        // request page 0.
        if(type!=null&&!"".equals(type.trim())) {
            content=type;
            dataList.clear();
            page = -1;
            onLoad();
        }

    }
    public void loadData(){
        // Captures the round before the worker starts. page and content are read when the URL is
        // built on the worker thread.
        final int round=requestRound;
        Thread t1=(new Thread(new Runnable() {
            private String json;

            @Override
            public void run() {
                json=HttpUtils.get(HttpUtils.rootUrl + "/dormeria/get/file?page="+page+ "&dir=" + HttpUtils.index + "&type="+ content);
                DormeriaEBookListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply to a request sent before the latest refresh is dropped,
                            // leaving the list and the footer untouched.
                            if (round != requestRound) {
                                return;
                            }
                            TMsgResponse response = JsonUtil.toObject(json);
                            if (response!= null  && response.getResult() != null && response.getResult().getDataList() != null&& response.getResult().getDataList().size() > 0){
                                dataList.addAll(response.getResult().getDataList());
                                for(int i=0;i<response.getResult().getDataList().size();i++){
                                    Lection lection = response.getResult().getDataList().get(i);
                                    // Numbers rows across pages. For example, currPage 1 and the
                                    // first row (i = 0) give 1*10+1+0 = 11.
                                    lection.setTitle((response.getResult().getCurrPage()*10+1+i)+"、"+ lection.getTitle());
                                }
                                dormeriaSimpleAdapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                                int totalPage = 0;
                                // Last zero-based page index from totalNum at ten per page. For
                                // example, 25 gives 2 and 20 gives 1.
                                if(response.getResult().getTotalNum()%10==0)
                                    totalPage =response.getResult().getTotalNum()/10-1;
                                else
                                    totalPage =response.getResult().getTotalNum()/10;
                                // Example with totalNum 25: after page 0 or 1 the footer is added
                                // once, and after page 2 it is removed.
                                if(!hasFoot&(response.getResult().getCurrPage()<totalPage)) {
                                    listView.addFooterView(listViewFooter);
                                    hasFoot=true;
                                }else if(response.getResult().getCurrPage()>=totalPage) {
                                    listView.removeFooterView(listViewFooter);
                                    hasFoot=false;
                                }
                            }else {
                                // The page did not come, so the next pull-up asks for it again.
                                page=page-1;
                                // An empty or failed page also takes the footer away, if one is
                                // attached.
                                if(hasFoot) {
                                    listView.removeFooterView(listViewFooter);
                                    hasFoot=false;
                                }
                            }
                        }
                });
                // Runs on the worker thread after the UI work is queued, whether or not the reply
                // was used.
                DialogUtil.closeLoadingDialog();
            }
        }));
        t1.start();
    }


    @Override
    public void onLoad() {
        // new Handler() posts to the calling thread's looper, so when called from onCreate the
        // first load starts after onCreate returns. Each call moves page forward by one and
        // appends that page.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                DialogUtil.showLoadingDialog(DormeriaEBookListActivity.this, "加载中...", true);
                page=page+1;
                loadData();
            }
        });

    }

    @Override
    public void onRefresh() {
        // Always restarts at page 0 with an empty list. Raising requestRound drops replies still
        // in flight, and the footer is left for the new reply to set.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                DialogUtil.showLoadingDialog(DormeriaEBookListActivity.this, "刷新中...", true);
                dataList.clear();
                requestRound++;
                dormeriaSimpleAdapter.notifyDataSetChanged();
                page=0;
                loadData();
            }
        });

    }
}
