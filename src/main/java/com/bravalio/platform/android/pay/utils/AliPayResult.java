/*
 * Copies the three keys from the raw map once, in the constructor; the getters return only those
 * copies. For a map that returns null for absent keys, a missing key leaves its field null.
 */
package com.bravalio.platform.android.pay.utils;

import java.util.Map;

/**
 * The map that PayTask.payV2 returns: resultStatus ("9000" is paid), result and memo.
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
