/*
 * Stand-in for the Tencent self-update SDK's reporter, which can't be had here: a report is only
 * logged.
 */
package com.tencent.tmselfupdatesdk.util;

import android.util.Log;

import java.util.Arrays;

public class a {
    public static void a(String event, boolean realtime, String[] params) {
        Log.i("TMSelfUpdateReport", event + " " + realtime + " " + Arrays.toString(params));
    }
}
