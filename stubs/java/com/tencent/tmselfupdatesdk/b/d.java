/*
 * Stand-in for a Tencent self-update SDK class, which can't be had here: a patch request with the
 * two parts of its settings key.
 */
package com.tencent.tmselfupdatesdk.b;

class d {
    String g;
    String h;
}
