/*
 * Stand-in for a Tencent self-update SDK class, which can't be had here: builds the settings key of
 * a patch request.
 */
package com.tencent.tmselfupdatesdk.b;

class f {
    static String access$1400(f owner, String g, String h) {
        return g + "_" + h;
    }
}
