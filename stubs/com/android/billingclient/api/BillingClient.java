package com.android.billingclient.api;

import android.app.Activity;

/**
 * A plain stand-in for Google Play billing, which can't be had here. It takes no money: every
 * purchase ends as cancelled by the user.
 */
public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    /** Returns OK when the product is paid, else the reason; here always USER_CANCELED. */
    public static int launchPurchase(Activity activity, String productId, String accountId, boolean isSubscription) {
        return USER_CANCELED;
    }
}
