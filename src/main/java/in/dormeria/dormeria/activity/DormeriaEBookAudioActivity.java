/*
 * Shows one e-book page in a WebView and reads its text aloud. onCreate rewrites two hosts in the
 * passed "url" to a third. It then fetches the page's plain text on a worker thread and loads the
 * page's rendered HTML from the server into the WebView. The text collects in speakText and is
 * spoken when it arrives, unless the screen is already destroyed; the play, pause and stop buttons
 * then steer that speech through IflytekAudioUtil. Following an .htm or .html link stops the
 * reading and opens a new instance of this screen for that page.
 */
package in.dormeria.dormeria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import in.dormeria.dormeria.R;
import in.dormeria.dormeria.audio.AudioUtils;
import in.dormeria.dormeria.component.RefreshLayout;
import in.dormeria.dormeria.listener.WebViewDownLoadListener;
import in.dormeria.dormeria.util.HttpUtils;
import in.dormeria.dormeria.util.IflytekAudioUtil;

public class DormeriaEBookAudioActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG = "DormeRia";
    private RefreshLayout refreshLayout;
    private LinearLayout playButtonLinear;
    private LinearLayout stopButtonLinear;
    private LinearLayout pauseButtonLinear;
    private ProgressBar bar;
    private WebView webView;
    private StringBuffer speakText=new StringBuffer("");
    private String url="";
    /**
     * Set in onDestroy and read on the UI thread, so a text reply that lands after the screen
     * closes does not start speech.
     */
    private boolean destroyed=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dormeria_ebook_audio);
        Bundle bundle=getIntent().getExtras();
        // Expects the launching intent to carry extras with a "url" string, which is appended to
        // the empty starting value.
        url=this.url+bundle.getString("url");
        url=url.replace("www.archive-one.example","www.archive-main.example");
        url=url.replace("www.archive-two.example","www.archive-main.example");
        AudioUtils.getInstall();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // The fetch waits on this worker thread, and its whole result is appended to
                // speakText.
                speakText.append(HttpUtils.get(HttpUtils.rootUrl + "/dormeria/get/html/text?path=" + url));
                // Speaks on the UI thread, and only while the screen is alive: a screen closed
                // before the text came stays silent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            start();
                        }
                    }
                });
            }
        })).start();
        refreshLayout=(RefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        bar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView=(WebView) findViewById(R.id.webView);
        webSetting(webView);
        // Loads the rendered page for the same rewritten path that the text request uses.
        webView.loadUrl(HttpUtils.rootUrl + "/dormeria/get/html?source=0&path=" + url);
        playButtonLinear=(LinearLayout)findViewById(R.id.playButtonLinear);
        stopButtonLinear=(LinearLayout)findViewById(R.id.stopButtonLinear);
        pauseButtonLinear=(LinearLayout)findViewById(R.id.pauseButtonLinear);
        playButtonLinear.setOnClickListener(this);
        stopButtonLinear.setOnClickListener(this);
        pauseButtonLinear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.playButtonLinear:
                // Play resumes a paused reading and starts a new one only when nothing is
                // speaking, so pressing it during speech does nothing.
                if(IflytekAudioUtil.isPuse()){
                    IflytekAudioUtil.resumeSpeaking();
                }else if(!IflytekAudioUtil.isSpeaking()){
                    start();
                }
                break;
            case R.id.stopButtonLinear:
                // Stop acts only while speaking, and pause only when not already paused.
                if(IflytekAudioUtil.isSpeaking()){
                    IflytekAudioUtil.stop();
                }
                break;
            case R.id.pauseButtonLinear:
                if(!IflytekAudioUtil.isPuse()){
                    IflytekAudioUtil.pauseSpeaking();
                }
                break;

        }
    }
    /**
     * Speaks whatever speakText holds at the moment of the call, which is the fetched text once
     * the worker has appended it.
     */
    public void start(){
        IflytekAudioUtil.speak(this,speakText.toString());
    }

    /**
     * Configures the WebView. Downloads go to WebViewDownLoadListener, JavaScript and DOM storage
     * are enabled, and pinch zoom works without on-screen zoom buttons. It also installs the
     * progress callback and the link handling.
     */
    public void webSetting(WebView webView) {
        webView.setDownloadListener(new WebViewDownLoadListener(this));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);    //支持缩放
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setBuiltInZoomControls(true); //显示放大缩小 controler
        webSettings.setDisplayZoomControls(false); //隐藏webview缩放按钮
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Any lower value shows it again and sets its progress, so
                // each new load brings the bar back.
                if (newProgress == 100) {
                    bar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            //重写WebViewClient的shouldOverrideUrlLoading()方法，以取得webview要加载的URL开头字串
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // 不要在这里调用view.loadUrl()这个方法加载
                // 应该返回true或false，如果是false就交给webvlew加载
                if (link.endsWith(".htm") || link.endsWith(".html")) {
                    // Strips the HttpUtils.replaceUrl part, so the new screen builds its server
                    // requests from the remaining path.
                    final String pageUrl = link.replace(HttpUtils.replaceUrl, "");
                    DormeriaEBookAudioActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stops the current reading through the stop button's handler, which
                            // acts only while speaking.
                            stopButtonLinear.performClick();
                        }
                    });

                    Intent intent= new Intent(DormeriaEBookAudioActivity.this,DormeriaEBookAudioActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("url",pageUrl);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    Log.i("test", pageUrl);
                }
                // Returns true for every link, so the WebView itself never navigates. Links that
                // end in neither .htm nor .html do nothing.
                return true;
            }
        });
    }
    @Override
    public void onRefresh() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A pull-down reloads only the WebView; the spoken text is not fetched again.
                webView.reload();
                refreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * 退出时停止朗读
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before stopping, so a text reply that arrives later does not start
        // speech. An exception from stop is only printed.
        destroyed=true;
        try {
            IflytekAudioUtil.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
