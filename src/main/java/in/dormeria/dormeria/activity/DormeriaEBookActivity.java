/*
 * Shows a menu of e-book categories beside a paged list of the chosen category's entries, fetched
 * from the server. A category comes from the "type" extra or from loadByType, loadByType2 or
 * loadByPage, which reset the list and call onLoad or onRefresh. Those post their work to the
 * calling thread's message loop, set page and call loadData. loadData fetches on a worker thread
 * and hands the JSON back to the UI thread, where the rows are appended to the list shared with
 * the category adapter. The fields page, content, refeshPage and requestRound carry the state
 * between these calls.
 */
package in.dormeria.dormeria.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.dormeria.dormeria.R;
import in.dormeria.dormeria.adpater.DormeriaCategoryEBookAdapter;
import in.dormeria.dormeria.adpater.DormeriaEBookAdapter;
import in.dormeria.dormeria.component.RefreshLayout;
import in.dormeria.dormeria.model.CategoryBean;
import in.dormeria.dormeria.model.Lection;
import in.dormeria.dormeria.model.TMsgResponse;
import in.dormeria.dormeria.util.DialogUtil;
import in.dormeria.dormeria.util.HttpUtils;
import in.dormeria.dormeria.util.JsonUtil;
import in.dormeria.dormeria.view.GifView;
import in.dormeria.dormeria.view.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class DormeriaEBookActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    private LinearLayout itemLinear;
    private LinearLayout listLinear1;
    private DormeriaEBookAdapter dormeriaEBookAdapter1;
    private DormeriaCategoryEBookAdapter dormeriaCategoryAdapter;
    private ListView listView;
    private ListView listView1;
    private SlidingMenu mMenu;
    /**
     * Category code sent as the type query parameter of every page request.
     */
    private String content;
    /**
     * Shared with dormeriaCategoryAdapter. Pages are appended to it in place, and it is cleared on
     * each new category or refresh.
     */
    List<Lection> dataList=new ArrayList<Lection>();
    /**
     * Zero-based page index of the latest request. It is set to -1 before onLoad so that onLoad's
     * increment asks for page 0, and it is lowered by one when a reply brings no rows.
     */
    private int page=0;
    private TextView pullToRefreshLoadmoreText;
    private boolean hasFoot=false;
    private RefreshLayout refreshLayout;
    /**
     * Page that onRefresh reloads from: 0 after a category change, or the number given to
     * loadByPage.
     */
    private int refeshPage=0;
    /**
     * Raised each time dataList is cleared. A response to a request sent before that is dropped.
     */
    private int requestRound=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dormeria_ebook);
        GifView gf1 = (GifView) findViewById(R.id.gif1);
        gf1.setMovieResource(R.drawable.banner);
        mMenu=(SlidingMenu)findViewById(R.id.id_menu);
        refreshLayout=(RefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        dormeriaCategoryAdapter = new DormeriaCategoryEBookAdapter(this);
        dormeriaCategoryAdapter.setDataList(dataList);
        dormeriaEBookAdapter1=new DormeriaEBookAdapter(this);
        dormeriaEBookAdapter1.setDataList(getDataList1());
        itemLinear = (LinearLayout) this.findViewById(R.id.itemLinear);
        listLinear1 = (LinearLayout) this.findViewById(R.id.listLinear1);
        itemLinear.setOnClickListener(this);
        listView = (ListView) this.findViewById(R.id.listView);
        listView1 = (ListView) this.findViewById(R.id.listView1);
        listView.setAdapter(dormeriaCategoryAdapter);
        listView1.setAdapter(dormeriaEBookAdapter1);
        // Only a nonblank "type" extra starts a load. Otherwise, with no extras at all too, the list
        // stays empty until a category is picked from the menu.
        String type= getIntent().getStringExtra("type");
        if(type!=null&&!"".equals(type.trim())) {
            content=type;
            dataList.clear();
            refeshPage = 0;
            // The value -1 makes onLoad's increment request page 0. With refeshPage at 0, a later
            // pull-down restarts there too.
            page = -1;
            onLoad();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.itemLinear:
                // Only itemLinear is handled, and it toggles the sliding menu.
                mMenu.toggle();
                break;
        }
    }
    /**
     * Sends one request for the current page and content. The round is captured before the worker
     * starts. page is read on the worker thread when the URL is built, so the request uses its
     * value at that moment, not at the call.
     */
    public void loadData(){
        final int round=requestRound;
        Thread t1=(new Thread(new Runnable() {
            private String json;

            @Override
            public void run() {
                // The call returns the reply string, so it waits on this worker thread. The string
                // is parsed only on the UI thread.
                json=HttpUtils.get(HttpUtils.rootUrl + "/dormeria/get/file?page="+page+ "&dir=" + HttpUtils.index + "&type="+ content);
                if (null != DormeriaEBookActivity.this) {
                    //使用runOnUiThread()方法去执行
                    DormeriaEBookActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: a request sent in round 3 whose reply lands after
                            // loadByType raised requestRound to 4 is dropped. Old rows therefore
                            // never join the new category's list, and page is left as the reset
                            // set it.
                            if (round != requestRound) {
                                return;
                            }
                            TMsgResponse response = JsonUtil.toObject(json);
                            // Only a reply with at least one row counts as a page. A null parse, a
                            // missing result or an empty list falls to the else branch.
                            if (response!= null  && response.getResult() != null && response.getResult().getDataList() != null&& response.getResult().getDataList().size() > 0){
                                // Rows are added before their titles get a prefix. The list holds
                                // the same Lection objects, so the new titles still show.
                                dataList.addAll(response.getResult().getDataList());
                                for(int i=0;i<response.getResult().getDataList().size();i++){
                                    Lection lection = response.getResult().getDataList().get(i);
                                    // Prefixes a running number derived from the page. For
                                    // example, currPage 2 and the third row (i = 2) give 2*10+1+2
                                    // = 23.
                                    lection.setTitle((response.getResult().getCurrPage()*10+1+i)+"、"+ lection.getTitle());
                                }
                                // The adapter gets the page number the server reports, not the one
                                // requested.
                                dormeriaCategoryAdapter.setCureentPage(response.getResult().getCurrPage());
                                dormeriaCategoryAdapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);

                            } else {
                                // The page did not come, so the next pull-up asks for it again.
                                page=page-1;
                            }
                        }

                    });
                }
                // Runs on the worker thread after the UI work is queued, whether or not the reply
                // was used.
                DialogUtil.closeLoadingDialog();
            }
        }));
        t1.start();
    }


    @Override
    public void onLoad() {
        // Handles a pull-up and also starts a category. new Handler() binds to the calling
        // thread's looper, so the work runs on a later turn of it; when called from onCreate, that
        // is after onCreate returns. Each call moves page forward by one and appends that page.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                DialogUtil.showLoadingDialog(DormeriaEBookActivity.this, "加载中...", true);
                page=page+1;
                loadData();
            }
        });

    }

    @Override
    public void onRefresh() {
        // Restarts from refeshPage. It empties the list, raises requestRound so that replies still
        // in flight are dropped, and then loads refeshPage directly, without onLoad's increment.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                DialogUtil.showLoadingDialog(DormeriaEBookActivity.this, "刷新中...", true);
                dataList.clear();
                requestRound++;
                dormeriaCategoryAdapter.notifyDataSetChanged();
                page=refeshPage;
                loadData();
            }
        });

    }
    /**
     * Switches to a category. It toggles the menu, empties the list, drops pending replies, resets
     * the refresh page to 0 and loads page 0 through onLoad.
     */
    public void loadByType(String type){
        mMenu.toggle();
        dataList.clear();
        requestRound++;
        dormeriaCategoryAdapter.notifyDataSetChanged();
        refeshPage=0;
        content=type;
        page=-1;
        onLoad();
    }
    /**
     * Performs the same steps as loadByType.
     */
    public void loadByType2(String type){
        mMenu.toggle();
        dataList.clear();
        requestRound++;
        dormeriaCategoryAdapter.notifyDataSetChanged();
        refeshPage=0;
        content=type;
        page=-1;
        onLoad();
    }
    /**
     * Reloads the current category from page refeshNum. refeshPage keeps that number, so later
     * pull-downs also restart there, while pull-ups continue from refeshNum+1.
     */
    public void loadByPage(int refeshNum){
        mMenu.toggle();
        refeshPage=refeshNum;
        onRefresh();
    }
    /**
     * Builds a new list of 15 fixed categories for listView1 on every call. Each entry has a code,
     * a label and 1 as its third argument. The local dataList hides the field of the same name.
     */
    public List<CategoryBean> getDataList1(){
        List<CategoryBean> dataList=new ArrayList<CategoryBean>();
        CategoryBean lectionCategory1=new CategoryBean("zjjdsrsj","宗教经典·圣人书籍",1);
        CategoryBean lectionCategory2=new CategoryBean("yjsj","遗教三经",1);
        CategoryBean lectionCategory3=new CategoryBean("fjdyj","佛教单译经",1);
        CategoryBean lectionCategory4=new CategoryBean("sjyl","四家语录",1);
        CategoryBean lectionCategory5=new CategoryBean("mzjdzcfj","密宗经典·藏传佛教",1);
        CategoryBean lectionCategory6=new CategoryBean("zjdgzdcz","传记典故·指道阐真",1);
        CategoryBean lectionCategory7=new CategoryBean("wsjd","唯识经典",1);
        CategoryBean lectionCategory8=new CategoryBean("lspswj","龙树菩萨文集",1);
        CategoryBean lectionCategory9=new CategoryBean("qtjd","其它经典",1);
        CategoryBean lectionCategory10=new CategoryBean("djmz","道教名著",1);
        CategoryBean lectionCategory12=new CategoryBean("qmjyjddd","启蒙教育·经典导读",1);
        CategoryBean lectionCategory13=new CategoryBean("jyqybmqz","戒淫去欲·保命全真",1);
        CategoryBean lectionCategory14=new CategoryBean("gzmyxxyg","改造命运·相信因果",1);
        CategoryBean lectionCategory15=new CategoryBean("ysts","养生调摄",1);
        CategoryBean lectionCategory16=new CategoryBean("xsyxcjmy","修身养性·禅机妙语",1);


        dataList.add(lectionCategory1);
        dataList.add(lectionCategory2);
        dataList.add(lectionCategory3);
        dataList.add(lectionCategory4);
        dataList.add(lectionCategory5);
        dataList.add(lectionCategory6);
        dataList.add(lectionCategory7);
        dataList.add(lectionCategory8);
        dataList.add(lectionCategory9);
        dataList.add(lectionCategory10);
        dataList.add(lectionCategory12);
        dataList.add(lectionCategory13);
        dataList.add(lectionCategory14);
        dataList.add(lectionCategory15);
        dataList.add(lectionCategory16);
        return dataList;
    }
}
