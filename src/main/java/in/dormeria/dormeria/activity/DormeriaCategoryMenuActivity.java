/*
 * Category browser: a sliding menu holds two fixed pickers (categories and page jumps), and the
 * main list shows server entries ten to a page. onLoad (pull-up) advances page by one, while
 * onRefresh (pull-down) clears the list and reloads from refeshPage. Both paths end in loadData,
 * which fetches on a worker thread and appends to dataList on the UI thread. dataList is the same
 * list object the main adapter displays. requestRound is raised on every clear, and each response
 * is checked against the round captured when it was sent, so a late reply from an old category or
 * page is dropped.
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
import in.dormeria.dormeria.adpater.DormeriaCategoryMenuAdapter;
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

public class DormeriaCategoryMenuActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener{

    /**
     * Toggled after every menu choice and once at the end of onCreate.
     */
    private SlidingMenu mMenu;
    private LinearLayout itemLinear;
    private LinearLayout pageLinear;
    /**
     * listLinear1 holds the category picker and listLinear2 the page picker; onClick keeps exactly
     * one of them visible.
     */
    private LinearLayout listLinear1;
    private LinearLayout listLinear2;

    private DormeriaCategoryEBookAdapter dormeriaCategoryAdapter;
    private DormeriaCategoryMenuAdapter dormeriaCategoryMenuAdapter1;
    private DormeriaCategoryMenuAdapter dormeriaCategoryMenuAdapter2;
    private ListView listView;
    private ListView listView1;
    private ListView listView2;

    /**
     * Shared by reference with dormeriaCategoryAdapter, so every clear or addAll here must be
     * followed by notifyDataSetChanged.
     */
    List<Lection> dataList = new ArrayList<>();
    /**
     * Number of the page last requested. It is set to -1 before a fresh load so that onLoad's
     * increment asks for page 0.
     */
    private int page = 0;

    private boolean hasFoot = false;
    /**
     * Category key sent as the "type" query parameter.
     */
    private String content;

    private RefreshLayout refreshLayout;

    /**
     * Page that onRefresh restarts from; loadByType sets it to 0 and loadByPage sets it to the
     * chosen page.
     */
    private int refeshPage = 0;
    /**
     * Raised each time dataList is cleared. A response to a request sent before that is dropped.
     */
    private int requestRound = 0;
    private TextView pullToRefreshLoadmoreText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        setContentView(R.layout.activity_dormeria_category_menu);

        GifView gifView1 = (GifView)findViewById(R.id.gif1);
        /* 设置要显示的gif图片 */
        final int sourceId = R.drawable.banner;
        gifView1.setMovieResource(sourceId);
        mMenu = (SlidingMenu)findViewById(R.id.id_menu);

        refreshLayout = (RefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        dormeriaCategoryAdapter = new DormeriaCategoryEBookAdapter(this);
        // The adapter gets the field's list itself, not a copy built here, so later changes to
        // dataList show up after a notify.
        dormeriaCategoryAdapter.setDataList(dataList);

        dormeriaCategoryMenuAdapter1 = new DormeriaCategoryMenuAdapter(this);
        dormeriaCategoryMenuAdapter1.setDataList(getDataList1());

        dormeriaCategoryMenuAdapter2 = new DormeriaCategoryMenuAdapter(this);
        dormeriaCategoryMenuAdapter2.setDataList(getDataList2());

        itemLinear = (LinearLayout)findViewById(R.id.itemLinear);
        pageLinear = (LinearLayout)findViewById(R.id.pageLinear);
        listLinear1 = (LinearLayout)findViewById(R.id.listLinear1);
        listLinear2 = (LinearLayout)findViewById(R.id.listLinear2);

        itemLinear.setOnClickListener(this);
        pageLinear.setOnClickListener(this);

        listView = (ListView)findViewById(R.id.listView);
        listView1 = (ListView)findViewById(R.id.listView1);
        listView2 = (ListView)findViewById(R.id.listView2);

        listView.setAdapter(dormeriaCategoryAdapter);
        listView1.setAdapter(dormeriaCategoryMenuAdapter1);
        listView2.setAdapter(dormeriaCategoryMenuAdapter2);



        // The category comes from the launching intent. A blank or missing "type" leaves the list
        // empty until a category is picked from the menu.
        String type = getIntent().getExtras().getString("type");
        if(type!=null&&!"".equals(type.trim())){
            content = type;
            //先清空
            dataList.clear();
            //设置默认页
            this.refeshPage = 0;
            //设置规定页
            this.page = -1;
            onLoad();
        }


        mMenu.toggle();

    }


    @Override
    public void onClick(View v) {
        // Each header shows its own picker, hides the other one and toggles the menu.
        switch (v.getId()){
            case R.id.itemLinear:
                listLinear1.setVisibility(View.VISIBLE);
                listLinear2.setVisibility(View.GONE);
                mMenu.toggle();
                break;
            case R.id.pageLinear:
                listLinear1.setVisibility(View.GONE);
                listLinear2.setVisibility(View.VISIBLE);
                mMenu.toggle();
                break;
        }
    }

    /**
     * 获取刷新分页，将请求结果压入或替换至dataList
     */
    public void loadData(){
        // Captures the current round so the UI-thread callback can tell whether the list has been
        // cleared since this request was sent.
        final int round = requestRound;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // page and content are read here on the worker thread, so they hold whatever
                // values they had when the thread ran.
                final String result = HttpUtils.get(HttpUtils.rootUrl+"/dormeria/get/file?page="+page+"&dir="+HttpUtils.index+"&type="+content);
                if(DormeriaCategoryMenuActivity.this==null){
                    return;
                }
                DormeriaCategoryMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stale reply: the list was cleared by a refresh or category switch after
                        // this request left, so it is ignored without touching page.
                        if (round != requestRound) {
                            return;
                        }
                        TMsgResponse  response = JsonUtil.toObject(result);
                        // A null or empty result leaves the list and the refresh indicator as they
                        // were, and the next pull-up asks for that page again.
                        boolean loaded = false;
                        if(response!=null&&response.getResult()!=null&& response.getResult().getDataList()!=null) {
                            if (response.getResult().getDataList().size()>0) {
                                loaded = true;
                                dataList.addAll(response.getResult().getDataList());
                                // Numbers entries across pages. For example, with currPage 2 the
                                // first item becomes "21、title", because the integer sum
                                // currPage*10+1+i is computed before it is joined to the string.
                                // The items were already added to dataList, so renaming these same
                                // objects changes what the list shows.
                                for(int i=0;i<response.getResult().getDataList().size();i++){
                                    Lection lection = response.getResult().getDataList().get(i);
                                    lection.setTitle(response.getResult().getCurrPage()*10+1+i+"、"+lection.getTitle());

                                }
                                dormeriaCategoryAdapter.setCureentPage(response.getResult().getCurrPage());
                                dormeriaCategoryAdapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                                int num = 0;
                                if(response.getResult().getTotalNum()%10==0){
                                     num = response.getResult().getTotalNum()/10-1;
                                }else{
                                     num = response.getResult().getTotalNum()/10;
                                }
                            }
                        }
                        // After a failed refresh, page drops to refeshPage-1, so the next pull-up
                        // asks for refeshPage again. For example, a failed refresh at 18 leaves
                        // page at 17, and onLoad requests 18.
                        if (!loaded) {
                            DormeriaCategoryMenuActivity.this.page -= 1;
                        }
                    }
                });
                // Runs right after the UI update is posted and whether or not anything loaded, so
                // the dialog may close before the list changes.
                DialogUtil.closeLoadingDialog();
            }
        }).start();
    }


    /**
     * 上拉获取分页
     */
    @Override
    public void onLoad() {
        // The Handler posts to the calling thread's looper, so the page change and the call to
        // loadData happen after the current event finishes. page is increased before loadData,
        // which then requests that new page.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Hides the swipe spinner because the modal loading dialog takes its place.
                DormeriaCategoryMenuActivity.this.refreshLayout.setRefreshing(false);
                DialogUtil.showLoadingDialog(DormeriaCategoryMenuActivity.this,"加载中...",true);
                DormeriaCategoryMenuActivity.this.page+=1;

                loadData();
            }
        });
    }

    /**
     * 下拉更新
     */
    @Override
    public void onRefresh() {
        // Unlike onLoad, this sets page straight to refeshPage without adding one, then clears the
        // list. It also raises requestRound so any reply still in flight for the old contents is
        // dropped.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                DormeriaCategoryMenuActivity.this.refreshLayout.setRefreshing(false);
                DialogUtil.showLoadingDialog(DormeriaCategoryMenuActivity.this,"刷新中...",true);
                DormeriaCategoryMenuActivity.this.dataList.clear();
                DormeriaCategoryMenuActivity.this.requestRound++;
                dormeriaCategoryAdapter.notifyDataSetChanged();
                DormeriaCategoryMenuActivity.this.page = DormeriaCategoryMenuActivity.this.refeshPage;
                loadData();
            }
        });
    }


    /**
     * Switches category: clears the list, raises the round to drop any reply for the old category,
     * then starts again from page 0 via the -1 plus onLoad increment.
     */
    public void loadByType(String type){
        mMenu.toggle();
        //先清空
        dataList.clear();
        requestRound++;
        dormeriaCategoryAdapter.notifyDataSetChanged();
        //设置默认页
        this.refeshPage = 0;
        content = type;
        //设置规定页
        this.page = -1;
        onLoad();
    }

    /**
     * Jumps to a given page by making it the refresh start and running the normal refresh path,
     * which clears the list and loads only that page.
     */
    public void loadByPage(int page){
        mMenu.toggle();
        this.refeshPage = page;
        onRefresh();

    }

    /**
     * Builds the 22 fixed category entries in display order, each with a key, a label and a third
     * argument of 1 (getDataList2 passes 0).
     */
    public List<CategoryBean> getDataList1(){
        List<CategoryBean> dataList = new ArrayList<>();
        CategoryBean categoryBean1 = new CategoryBean("ddyhx","道德与和谐",1);
        CategoryBean categoryBean2 = new CategoryBean("ddyrs","道德与人生",1);
        CategoryBean categoryBean3 = new CategoryBean("ddyzj","道德与宗教",1);
        CategoryBean categoryBean4 = new CategoryBean("xdbw","修道百问",1);
        CategoryBean categoryBean5 = new CategoryBean("ztls","专题论述",1);
        CategoryBean categoryBean6 = new CategoryBean("video","影音下载",1);
        CategoryBean categoryBean7 = new CategoryBean("rdbook","道德书籍",1);
        CategoryBean categoryBean8 = new CategoryBean("sxfy","圣贤法语",1);
        CategoryBean categoryBean9 = new CategoryBean("jwsx","佳文赏析",1);
        CategoryBean categoryBean10 = new CategoryBean("myvideo","林远山视频讲座",1);
        CategoryBean categoryBean11 = new CategoryBean("mybook","林远山的著作",1);
        CategoryBean categoryBean12 = new CategoryBean("jiyu","林远山偈语集",1);
        CategoryBean categoryBean13 = new CategoryBean("ydl","林远山言道录",1);
        CategoryBean categoryBean14 = new CategoryBean("xyj","林远山心语集",1);
        CategoryBean categoryBean15 = new CategoryBean("cyj","林远山禅语集",1);
        CategoryBean categoryBean16 = new CategoryBean("zsss","赠送善书",1);
        CategoryBean categoryBean17 = new CategoryBean("jzbz","捐助本站",1);
        CategoryBean categoryBean18 = new CategoryBean("dzlx","读者来信",1);
        CategoryBean categoryBean19 = new CategoryBean("nbzl","内部资料",1);
        CategoryBean categoryBean20 = new CategoryBean("gybz","关于本站",1);
        CategoryBean categoryBean21 = new CategoryBean("bzsm","本站声明",1);
        CategoryBean categoryBean22 = new CategoryBean("mypic","林远山相册",1);


        dataList.add(categoryBean1);
        dataList.add(categoryBean2);
        dataList.add(categoryBean3);
        dataList.add(categoryBean4);
        dataList.add(categoryBean5);
        dataList.add(categoryBean6);
        dataList.add(categoryBean7);
        dataList.add(categoryBean8);
        dataList.add(categoryBean9);
        dataList.add(categoryBean10);
        dataList.add(categoryBean11);
        dataList.add(categoryBean12);
        dataList.add(categoryBean13);
        dataList.add(categoryBean14);
        dataList.add(categoryBean15);
        dataList.add(categoryBean16);
        dataList.add(categoryBean17);
        dataList.add(categoryBean18);
        dataList.add(categoryBean19);
        dataList.add(categoryBean20);
        dataList.add(categoryBean21);
        dataList.add(categoryBean22);

        return dataList;
    }

    /**
     * Builds 17 page-jump entries from 18 to 306 in steps of 18, each labelled "第N页" and given a
     * third argument of 0.
     */
    public List<CategoryBean> getDataList2(){
        List<CategoryBean> dataList = new ArrayList<>();

        CategoryBean categoryBean1 = new CategoryBean(18,"第18页",0);
        CategoryBean categoryBean2 = new CategoryBean(36,"第36页",0);
        CategoryBean categoryBean3 = new CategoryBean(54,"第54页",0);
        CategoryBean categoryBean4 = new CategoryBean(72,"第72页",0);
        CategoryBean categoryBean5 = new CategoryBean(90,"第90页",0);
        CategoryBean categoryBean6 = new CategoryBean(108,"第108页",0);
        CategoryBean categoryBean7 = new CategoryBean(126,"第126页",0);
        CategoryBean categoryBean8 = new CategoryBean(144,"第144页",0);
        CategoryBean categoryBean9 = new CategoryBean(162,"第162页",0);
        CategoryBean categoryBean10 = new CategoryBean(180,"第180页",0);
        CategoryBean categoryBean11 = new CategoryBean(198,"第198页",0);
        CategoryBean categoryBean12 = new CategoryBean(216,"第216页",0);
        CategoryBean categoryBean13 = new CategoryBean(234,"第234页",0);
        CategoryBean categoryBean14 = new CategoryBean(252,"第252页",0);
        CategoryBean categoryBean15 = new CategoryBean(270,"第270页",0);
        CategoryBean categoryBean16 = new CategoryBean(288,"第288页",0);
        CategoryBean categoryBean17 = new CategoryBean(306,"第306页",0);

        dataList.add(categoryBean1);
        dataList.add(categoryBean2);
        dataList.add(categoryBean3);
        dataList.add(categoryBean4);
        dataList.add(categoryBean5);
        dataList.add(categoryBean6);
        dataList.add(categoryBean7);
        dataList.add(categoryBean8);
        dataList.add(categoryBean9);
        dataList.add(categoryBean10);
        dataList.add(categoryBean11);
        dataList.add(categoryBean12);
        dataList.add(categoryBean13);
        dataList.add(categoryBean14);
        dataList.add(categoryBean15);
        dataList.add(categoryBean16);
        dataList.add(categoryBean17);
        return dataList;
    }
}
