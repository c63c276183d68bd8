/*
 * Stand-in for the Tencent APK patch SDK's patcher, which can't be had here: there is never a
 * patch to apply, so an item is only logged.
 */
package com.tencent.yybsdk.apkpatch;

import android.util.Log;

class j {
    static void access$1300(j owner, n item) {
        Log.i("ApkPatch", "no patch to apply for " + item);
    }
}
