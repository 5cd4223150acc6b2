/*
 * Builds a dialog on Constant.activity with a title, a text and a Close control; showWindow
 * displays it. Closing it through the Close control or the back key runs the one dismiss listener.
 * That listener calls the caller's onOpened.
 */
package com.bravalio.platform.android.pay.vertical;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.pay.PayConstant;
import com.bravalio.platform.android.pay.utils.PayUtils;

/**
 * A window with a tip on a pay method. Closing it calls the listener's onOpened, so the pay
 * window that opened it comes back.
 */
public class PayTipWindow {
    private Dialog mDialog;

    /**
     * listener must not be null, because the dismiss handler calls it without a check.
     * Constant.activity must be set, since the dialog and its views are built on it.
     */
    public PayTipWindow(String title, String content, final PayConstant.onControlWindowListener listener) {
        Activity activity = Constant.activity;
        mDialog = new Dialog(activity);
        mDialog.setTitle(title);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // 40 design units scaled to the screen width. On a 1080-pixel-wide screen that is 40 px;
        // on a 720-pixel one it is round(40 × 720 / 1080) = round(26.67) = 27 px. The same value
        // pads all four sides and the space above Close.
        int padding = PayUtils.getPXWidth(activity, 40);
        layout.setPadding(padding, padding, padding, padding);
        TextView contentView = new TextView(activity);
        contentView.setTextColor(Color.BLACK);
        contentView.setText(content);
        TextView closeView = new TextView(activity);
        closeView.setPadding(0, padding, 0, 0);
        closeView.setTextColor(Color.rgb(51, 138, 236));
        closeView.setText("Close");
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dismisses the dialog instead of calling onOpened itself, so the Close and
                // back-key paths both reach the same dismiss listener.
                mDialog.dismiss();
            }
        });
        layout.addView(contentView);
        layout.addView(closeView);
        mDialog.setContentView(layout);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onOpened();
            }
        });
    }

    /**
     * Setup is done once, in the constructor. Showing the dialog again after a dismiss reuses the
     * same views, and the next dismiss calls onOpened again.
     */
    public void showWindow() {
        mDialog.show();
    }
}
