/*
 * Loads the page through the content server's proxy path, so links inside it come back under the
 * proxy prefix that the parent strips. A followed link rebuilds the viewer through
 * replaceEBookFragment instead of replaceNormalFragment.
 */
package in.dormeria.dormeria.fragment;

import in.dormeria.dormeria.activity.DormeriaHtmlViewActivity;
import in.dormeria.dormeria.util.HttpUtils;

/**
 * The server's reading copy of the page, whose links come back through the server's proxy.
 */
public class DormeriaHtmlTextFragment extends DormeriaHtmlNormalFragment {

    public static DormeriaHtmlTextFragment newInstance(String url, DormeriaHtmlViewActivity activity) {
        DormeriaHtmlTextFragment fragment = new DormeriaHtmlTextFragment();
        fragment.url = url;
        fragment.activity = activity;
        return fragment;
    }

    @Override
    protected String pageUrl() {
        // The url is appended as it is, without encoding.
        return HttpUtils.rootUrl + "/dormeria/get/html?source=0&path=" + url;
    }

    @Override
    protected void replaceFragments() {
        activity.replaceEBookFragment();
    }
}
