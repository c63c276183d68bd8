/*
 * Keeps at most one progress dialog in a static field: each show first dismisses the previous one.
 * The close call posts its dismissal to the main thread, so a worker thread can end the dialog.
 * promotionDialog is separate and asks before opening a url.
 */
package in.dormeria.dormeria.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * The one loading dialog shared by every list, and the update prompt.
 */
public class DialogUtil {
    private static ProgressDialog loadingDialog;

    public static void showLoadingDialog(Context context, String message, boolean cancelable) {
        dismissLoadingDialog();
        loadingDialog = ProgressDialog.show(context, null, message, true, cancelable);
    }

    /**
     * May be called from a worker thread: the dialog is closed on the main thread.
     */
    public static void closeLoadingDialog() {
        // The post runs later, so a dialog shown on the main thread before it runs is the one that
        // gets dismissed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    private static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes a second dismissal a no-op.
            loadingDialog = null;
        }
    }

    /**
     * Asks with message; the confirm button opens url.
     */
    public static void promotionDialog(final Activity activity, final String url, String message) {
        // The negative button has no listener and only closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
