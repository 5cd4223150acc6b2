package com.bravalio.platform.android.pay.utils;

import com.android.billingclient.api.BillingClient;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydToastUtil;

/**
 * Starts Google Play purchases for platform orders.
 */
public class GooglePayHelper {
    private static GooglePayHelper instance;

    public static synchronized GooglePayHelper getInstance() {
        if (instance == null) {
            instance = new GooglePayHelper();
        }
        return instance;
    }

    /**
     * Buys the product for the platform order; the order number travels with the purchase so the
     * platform can match them. Tells the user when the purchase is not paid.
     */
    public void pay(String productId, String orderSn, boolean isSubscription) {
        int response = BillingClient.launchPurchase(Constant.activity, productId, orderSn, isSubscription);
        if (response != BillingClient.OK) {
            XinydToastUtil.showMessage(Constant.activity, "Google Play: " + productId + " not paid (" + response + ")");
        }
    }
}
