/*
 * Shows a page loaded through the app's server inside a WebView and lets the user start a search
 * from a text box. onCreateView starts the banner and logo animations and points the WebView at
 * the server's html endpoint with a fixed start address. It then applies the WebView settings. A
 * search action from the keyboard opens DormeriaSearchActivity with the typed text.
 */
package in.dormeria.dormeria.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import in.dormeria.dormeria.R;
import in.dormeria.dormeria.activity.DormeriaActivity;
import in.dormeria.dormeria.activity.DormeriaSearchActivity;
import in.dormeria.dormeria.listener.WebViewDownLoadListener;
import in.dormeria.dormeria.util.HttpUtils;
import in.dormeria.dormeria.view.GifView;

public class DormeriaHomeFragment extends Fragment implements TextView.OnEditorActionListener {
    private WebView webView;
    private EditText editText;
    private String mParam1;
    private View view;
    private DormeriaActivity activity = null;

    public void setActivity(DormeriaActivity activity) {
        this.activity = activity;
    }

    public DormeriaHomeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dormeria_home, container, false);
        GifView gifView = (GifView) view.findViewById(R.id.gif1);

        GifView gif = (GifView) view.findViewById(R.id.logo);
        webView = (WebView) view.findViewById(R.id.webView);
        editText = (EditText) view.findViewById(R.id.search_et_input);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(this);

        gifView.setMovieResource(R.drawable.banner);

        gif.setMovieResource(R.drawable.logo);

        // The start address is appended as is as the path query parameter, with source=0. loadUrl
        // is called before webSetting, so the download listener, settings and client are attached
        // after the first load has started.
        loadData("https://www.homepage.example/");
        webSetting(webView);
        return view;
    }

    public void loadData(String path) {
        // Public so that other code can send the WebView to a different page through the same
        // endpoint; it needs the webView assigned in onCreateView first.
        webView.loadUrl(HttpUtils.rootUrl + "/dormeria/get/html?source=0&path=" + path);
    }

    public void webSetting(WebView wb) {
        wb.setDownloadListener(new WebViewDownLoadListener(this.getActivity()));
        wb.setBackgroundColor(getResources().getColor(R.color.mainBackground));
        WebSettings settings = wb.getSettings();
        // JavaScript is enabled for the loaded pages. Pinch zoom works through the built-in
        // controls, while their on-screen buttons stay hidden.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(false);

        wb.setWebViewClient(new WebViewClient() {
            // Loading the URL here and returning true keeps every link click inside this WebView
            // instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }


    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // A hardware Enter calls this for its key-down and key-up: only one of them searches.
        if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
        // Any failure while building or starting the intent, such as getActivity() returning null
        // after a detach, is printed and swallowed. The action is reported as handled either way.
        try {
            String key = textView.getText().toString();
            Intent intent = new Intent(this.getActivity(), DormeriaSearchActivity.class);
            // The query travels under the extra key searchContent, so the receiving activity has
            // to read that same key. An empty box still starts a search with an empty string.
            intent.putExtra("searchContent", key);
            this.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
