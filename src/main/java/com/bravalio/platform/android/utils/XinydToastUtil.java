package com.bravalio.platform.android.utils;

import android.app.Activity;
import android.widget.Toast;

public class XinydToastUtil {
    public static void showMessage(Activity activity, String msg) {
        showMessage(activity, msg, Toast.LENGTH_SHORT);
    }

    /** Safe from any thread: the toast is shown on the activity's UI thread. */
    public static void showMessage(final Activity activity, final String msg, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, duration).show();
            }
        });
    }
}
