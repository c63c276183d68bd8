/*
 * Serves as a WebView's DownloadListener: every download is handed to the system as an ACTION_VIEW
 * intent on its url, and the user agent, disposition, type and length are ignored.
 */
package in.dormeria.dormeria.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download from a page to whatever app views its url.
 */
public class WebViewDownLoadListener implements DownloadListener {
    private Context context;

    public WebViewDownLoadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
