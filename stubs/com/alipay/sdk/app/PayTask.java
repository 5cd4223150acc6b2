package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain stand-in for Alipay's PayTask, a billing service that can't be had here. It takes no
 * money: every payment ends as cancelled by the user (resultStatus "6001").
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Blocks like the real flow would, and answers unpaid for the given order string. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "payment cancelled: " + orderInfo);
        return result;
    }
}
