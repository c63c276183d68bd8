/*
 * Main tabbed screen with five bottom tabs. Three of the tabs swap a newly created fragment into
 * frameLayout, and the other two start separate activities with the "type" extra set to
 * "zjjdsrsj". onCreate wires the tab listeners, shows the home fragment, starts a background
 * version check and starts PhoneService. The version check only shows an update dialog, posted
 * back to the UI thread, when the server reports a number above HttpUtils.ver. onDestroy tears
 * down the shared self-update manager instance.
 */
package in.dormeria.dormeria.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;

import in.dormeria.dormeria.R;
import in.dormeria.dormeria.fragment.DormeriaEBookFragment;
import in.dormeria.dormeria.fragment.DormeriaEBookWebviewFragment;
import in.dormeria.dormeria.fragment.DormeriaHomeFragment;
import in.dormeria.dormeria.fragment.DormeriaNewFragment;
import in.dormeria.dormeria.fragment.DormeriaOldFragment;
import in.dormeria.dormeria.model.Lection;
import in.dormeria.dormeria.model.TMsgListResponse;
import in.dormeria.dormeria.service.PhoneService;
import in.dormeria.dormeria.util.DialogUtil;
import in.dormeria.dormeria.util.HttpUtils;

public class DormeriaActivity extends AppCompatActivity implements View.OnClickListener{

    private DormeriaHomeFragment dormeriaHomeFragment;

    private DormeriaOldFragment dormeriaOldFragment;

    private DormeriaNewFragment dormeriaNewFragment;

    private DormeriaEBookFragment dormeriaEBookFragment;

    private DormeriaEBookWebviewFragment dormeriaEBookWebviewFragment;

    private LinearLayout linearLayout1;
    private LinearLayout linearLayout2;
    private LinearLayout linearLayout3;
    private LinearLayout linearLayout4;
    private LinearLayout linearLayout5;


    /**
     * Log tag for the raw version-check response.
     */
    private String Tag = "dormeria";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dormeria);

        linearLayout1 = (LinearLayout)findViewById(R.id.lineraLayout1);

        linearLayout2 = (LinearLayout) findViewById(R.id.lineraLayout2);

        linearLayout3 = (LinearLayout) findViewById(R.id.lineraLayout3);

        linearLayout4 = (LinearLayout) findViewById(R.id.lineraLayout4);

        linearLayout5 = (LinearLayout) findViewById(R.id.lineraLayout5);

        linearLayout1.setOnClickListener(this);

        linearLayout2.setOnClickListener(this);

        linearLayout3.setOnClickListener(this);

        linearLayout4.setOnClickListener(this);

        linearLayout5.setOnClickListener(this);

        setDefaultFragment();
        checkAppVersion();
        startService(new Intent(this, PhoneService.class));
    }


    /**
     * Runs the request on a new thread so the network call stays off the UI thread. The response
     * is parsed with fastjson into TMsgListResponse, and the first Lection's title is read as an
     * integer version. For example, a title of "12" with HttpUtils.ver at 11 shows the dialog,
     * while 11 or lower does nothing. A null body, an empty result list or a non-numeric title
     * throws inside the try block and is only printed, so no dialog appears.
     */
    private void checkAppVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtils.get(HttpUtils.rootUrl+"/dormeria/get/data?file="+HttpUtils.version);
                Log.i(Tag,result);
                try {
                    TMsgListResponse response = JSONObject.parseObject(result,TMsgListResponse.class);
                    // Declared final so the UI-thread Runnable below can read its url.
                    final Lection lection = response.getResult().get(0);
                    int ver = Integer.parseInt(lection.getTitle());
                    if(ver>HttpUtils.ver){
                        // The dialog touches views, so it is posted to the UI thread rather than
                        // built on this worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.promotionDialog(DormeriaActivity.this, lection.getUrl(), "发现新版本，是否立即更新？");
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Puts a new home fragment into frameLayout at startup. Unlike the tab-4 click, it does not
     * call setActivity on that fragment.
     */
    private void setDefaultFragment()
    {
        //得到Fragment管理器
        FragmentManager fm = this.getFragmentManager();
        //开启事务
        FragmentTransaction transaction = fm.beginTransaction();
        dormeriaHomeFragment = new DormeriaHomeFragment();
        transaction.replace(R.id.frameLayout, dormeriaHomeFragment);
        transaction.commit();
    }

    /**
     * A transaction is begun on every click and committed at the end, even for the tabs that only
     * start an activity, which leaves that transaction empty. Each fragment tab builds a new
     * instance that replaces whatever frameLayout held, so the fields only keep the latest
     * instance.
     */
    @Override
    public void onClick(View v) {
        //得到Fragment管理器
        FragmentManager fm = this.getFragmentManager();
        //开启事务
        FragmentTransaction transaction = fm.beginTransaction();

        switch (v.getId()) {
            case R.id.lineraLayout4:
                dormeriaHomeFragment = new DormeriaHomeFragment();
                dormeriaHomeFragment.setActivity(this);
                transaction.replace(R.id.frameLayout, dormeriaHomeFragment);
                break;
            case R.id.lineraLayout3:
                dormeriaNewFragment = new DormeriaNewFragment();
                transaction.replace(R.id.frameLayout, dormeriaNewFragment);
                break;
            // Tabs 2 and 5 hand the same "type" key to the next activity.
            // DormeriaCategoryMenuActivity reads this key in onCreate to choose which category to
            // load first.
            case R.id.lineraLayout2:
                Intent intent = new Intent(DormeriaActivity.this, DormeriaEBookActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "zjjdsrsj");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.lineraLayout5:
                Intent intent2 = new Intent(DormeriaActivity.this, DormeriaCategoryMenuActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("type", "zjjdsrsj");
                intent2.putExtras(bundle2);
                startActivity(intent2);
                break;
            case R.id.lineraLayout1:
                dormeriaOldFragment = new DormeriaOldFragment();
                transaction.replace(R.id.frameLayout,dormeriaOldFragment);
                break;
        }
        transaction.commit();
    }

    /**
     * Destroys the self-update manager singleton together with this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TMSelfUpdateManager.getInstance().destroy();
    }
}
