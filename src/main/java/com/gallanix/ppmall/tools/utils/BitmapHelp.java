/*
 * Hands out one shared xUtils BitmapUtils, created on first request from the context given then.
 */
package com.gallanix.ppmall.tools.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {

    private BitmapHelp() {
    }

    private static BitmapUtils bitmapUtils;

    public static BitmapUtils getBitmapUtils(Context appContext) {
        // Once the instance exists, later calls ignore their context argument.
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(appContext);
        }
        return bitmapUtils;
    }
}
