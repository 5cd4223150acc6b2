package com.bravalio.platform.android.pay.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.bravalio.platform.android.Constant;

public class PayUtils {
    /** The pay windows are laid out in units of a 1080 x 1920 design screen. */
    private static final float DESIGN_WIDTH = 1080f;
    private static final float DESIGN_HEIGHT = 1920f;

    public static int getPXWidth(Activity activity, int designWidth) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return Math.round(designWidth * metrics.widthPixels / DESIGN_WIDTH);
    }

    public static int getPXHeight(Activity activity, int designHeight) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return Math.round(designHeight * metrics.heightPixels / DESIGN_HEIGHT);
    }

    /** The text of the string resource named key. */
    public static String getWords(String key) {
        Activity activity = Constant.activity;
        return activity.getString(activity.getResources().getIdentifier(key, "string", activity.getPackageName()));
    }
}
