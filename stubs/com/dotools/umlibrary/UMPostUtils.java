package com.dotools.umlibrary;

import android.content.Context;
import android.util.Log;

/** Stand-in for the analytics service (not rebuilt here): logs each event. */
public class UMPostUtils {
    public static void onEvent(Context context, String event) {
        Log.d("UMPostUtils", event);
    }
}
