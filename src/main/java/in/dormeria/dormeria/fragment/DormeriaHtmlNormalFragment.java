/*
 * Shows a page in a WebView with JavaScript on and catches taps on links ending in .htm or .html.
 * Such a link, stripped of the server's proxy prefix, goes to the DormeriaHtmlViewActivity, and
 * replaceFragments asks the activity to rebuild its views. Subclasses change only pageUrl and
 * replaceFragments, so this link handling is shared.
 */
package in.dormeria.dormeria.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.dormeria.dormeria.activity.DormeriaHtmlViewActivity;
import in.dormeria.dormeria.util.HttpUtils;

/**
 * The page itself in a WebView. A .htm/.html link moves the viewer to that page.
 */
public class DormeriaHtmlNormalFragment extends Fragment {
    protected String url;
    protected DormeriaHtmlViewActivity activity;
    private WebView webView;

    public static DormeriaHtmlNormalFragment newInstance(String url, DormeriaHtmlViewActivity activity) {
        DormeriaHtmlNormalFragment fragment = new DormeriaHtmlNormalFragment();
        fragment.url = url;
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Example: a proxied link ending in path=/p/1.htm is stored as /p/1.htm. Returning
                // true keeps the WebView from loading it; any other link returns false, so the
                // WebView loads it itself.
                if (link.endsWith(".htm") || link.endsWith(".html")) {
                    activity.setUrl(link.replace(HttpUtils.replaceUrl, ""));
                    replaceFragments();
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(pageUrl());
        return webView;
    }

    /**
     * The address this view loads.
     */
    protected String pageUrl() {
        return url;
    }

    /**
     * Rebuilds the viewer's views on its new url.
     */
    protected void replaceFragments() {
        activity.replaceNormalFragment();
    }

    /**
     * Does nothing before onCreateView has made the view.
     */
    public void stop() {
        if (webView != null) {
            webView.stopLoading();
        }
    }
}
