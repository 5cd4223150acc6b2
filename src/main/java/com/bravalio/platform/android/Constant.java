package com.bravalio.platform.android;

import android.app.Activity;

import com.bravalio.platform.android.model.UserInfo;

/**
 * Values the host game hands to the SDK before it opens a pay window.
 */
public class Constant {
    public static Activity activity;
    /** "zh_TW", "zh_CN" or "en_EN"; the adapters switch on it, so it must be set. */
    public static String language;
    public static UserInfo currentUser;
    public static String platformURL;
    public static String packageName;
    public static int channelID;
    public static String channel;
    public static String purchaseExtra;
    public static String googlePaymentID;
    public static String googlePaymentCurrency;
}
