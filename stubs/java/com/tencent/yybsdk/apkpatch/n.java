/*
 * Stand-in for a Tencent APK patch SDK class, which can't be had here: one patch work item.
 */
package com.tencent.yybsdk.apkpatch;

class n {
}
