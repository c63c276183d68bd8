/*
 * Stand-in for the iFlytek analytics collector, which can't be had here: it only logs each event.
 */
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

public class FlowerCollector {
    public static void onEvent(Context context, String eventId) {
        Log.i("FlowerCollector", eventId);
    }
}
