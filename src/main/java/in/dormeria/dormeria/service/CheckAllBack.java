/*
 * Callback pair that receives an UpdateAppInfo on success or a bare error notice.
 */
package in.dormeria.dormeria.service;

import in.dormeria.dormeria.model.UpdateAppInfo;

public interface CheckAllBack {
    void onSuccess(UpdateAppInfo updateAppInfo);

    void onError();
}
