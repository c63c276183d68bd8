/*
 * Stand-in for the Tencent self-update SDK's manager, which can't be had here. It reports no
 * update; destroy only logs its teardown.
 */
package com.tencent.tmselfupdatesdk;

import android.util.Log;

public class TMSelfUpdateManager {
    private static final TMSelfUpdateManager INSTANCE = new TMSelfUpdateManager();

    public static TMSelfUpdateManager getInstance() {
        return INSTANCE;
    }

    public void destroy() {
        Log.i("TMSelfUpdateManager", "destroyed, no update pending");
    }
}
