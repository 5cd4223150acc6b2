/*
 * Opens a full-screen dialog on Constant.activity with a blue title bar, holding the title and
 * Close, above a WebView. The WebView loads the payment URL by GET, or POSTs raw bytes to it. The
 * short constructor passes null post data to the long one, which builds everything; showWindow
 * only shows the dialog. Every dismissal is reported to the caller through onClose.
 */
package com.bravalio.platform.android.pay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.pay.utils.PayUtils;

/**
 * A full-screen window with a title bar and the payment page of a method.
 */
public class WebPayView {
    /**
     * Callers learn through onClose that the window went away, whichever way it was closed.
     */
    public interface onCloseListener {
        public void onClose();
    }

    private Dialog mDialog;

    /** Loads url with GET. */
    public WebPayView(String url, String title, onCloseListener listener) {
        // Delegates with null postData, which the long constructor turns into a GET.
        this(url, title, null, listener);
    }

    /** POSTs postData to url, or loads it with GET when postData is null. */
    public WebPayView(String url, String title, byte[] postData, final onCloseListener listener) {
        Activity activity = Constant.activity;
        // The full-screen theme has no title, so the custom bar built below is the only title the
        // dialog has.
        mDialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(activity);
        // The bar height is 120 design units scaled by screen width, not height. On a
        // 1080-pixel-wide screen it is 120 px; on a 720-pixel one it is 120 × 720 / 1080 = 80 px.
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PayUtils.getPXWidth(activity, 120)));
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(Color.rgb(51, 138, 236));
        TextView titleView = new TextView(activity);
        // Zero width with weight 1 gives the title all the space that Close leaves, which pushes
        // Close to the right end.
        titleView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleView.setPadding(PayUtils.getPXWidth(activity, 30), 0, 0, 0);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(title);
        TextView closeView = new TextView(activity);
        closeView.setPadding(PayUtils.getPXWidth(activity, 30), 0, PayUtils.getPXWidth(activity, 30), 0);
        closeView.setTextColor(Color.WHITE);
        closeView.setText("Close");
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        titleBar.addView(titleView);
        titleBar.addView(closeView);

        WebView webView = new WebView(activity);
        // Zero height with weight 1 gives the page all the height below the title bar.
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to a browser app.
        webView.setWebViewClient(new WebViewClient());
        // postUrl sends postData as the request body as it is, so the caller must encode it, for
        // example as form data.
        if (postData == null) {
            webView.loadUrl(url);
        } else {
            webView.postUrl(url, postData);
        }

        layout.addView(titleBar);
        layout.addView(webView);
        mDialog.setContentView(layout);
        // The close control and the back key both end here.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // listener is not checked for null, so every caller of the constructor must pass
                // one.
                listener.onClose();
            }
        });
    }

    /**
     * All setup happens in the constructor; call this on the UI thread.
     */
    public void showWindow() {
        mDialog.show();
    }
}
