/*
 * Lazily creates one shared instance on first request and answers display width and dp-to-px
 * conversions from that instance's resources.
 */
package com.gallanix.ppmall.tools.view.ninegridlayout;

import android.content.Context;

/**
 * 屏幕尺寸工具：屏幕宽度和dp到px的换算。
 */
public class ScreenTools {

    private static ScreenTools mScreenTools;
    private Context context;

    private ScreenTools(Context context) {
        // Only the application context is kept, and later calls to instance reuse it whatever
        // context they pass.
        this.context = context.getApplicationContext();
    }

    public static ScreenTools instance(Context context) {
        if (mScreenTools == null) {
            mScreenTools = new ScreenTools(context);
        }
        return mScreenTools;
    }

    /** 屏幕宽度（px） */
    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** dp换算成px */
    public int dip2px(float dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5 =
        // 28.
        return (int) (dipValue * density + 0.5f);
    }
}
