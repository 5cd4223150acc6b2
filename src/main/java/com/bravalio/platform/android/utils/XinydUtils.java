/*
 * Keeps one shared loading dialog and a log tag. Show and hide each post their work to the UI
 * thread of Constant.activity, so they run in the order they were posted. A new show replaces any
 * dialog already on screen.
 */
package com.bravalio.platform.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.bravalio.platform.android.Constant;

public class XinydUtils {
    private static final String TAG = "XinydSDK";
    /**
     * Read and written only inside runnables on the UI thread, so all access to it stays on one
     * thread.
     */
    private static ProgressDialog loadingDialog;

    public static void showLoadingDialog() {
        showLoadingDialog(null);
    }

    /** Safe from any thread: the dialog is shown on the UI thread of Constant.activity. */
    public static void showLoadingDialog(final String message) {
        final Activity activity = Constant.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second show dismisses the first dialog before it makes a new one, so at most
                // one dialog is showing. Shows do not stack, so a single hide clears it.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Built on the activity read when show was called, not on whatever
                // Constant.activity holds when the runnable runs.
                loadingDialog = new ProgressDialog(activity);
                // With the no-argument show, the message is null.
                loadingDialog.setMessage(message);
                loadingDialog.show();
            }
        });
    }

    public static void hideLoadingDialog() {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    // Clearing the field makes a second hide do nothing.
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Logs at error level under the tag XinydSDK.
     */
    public static void logE(String msg) {
        Log.e(TAG, msg);
    }
}
