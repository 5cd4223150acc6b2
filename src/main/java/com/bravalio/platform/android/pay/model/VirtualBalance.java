/*
 * Pairs a currency id with an amount kept as text, as in the example's wallet balance of "500" in
 * TWD.
 */
package com.bravalio.platform.android.pay.model;

public class VirtualBalance {
    private String currencyId;
    private String virtualAmount;

    public String getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public String getVirtualAmount() {
        return virtualAmount;
    }

    public void setVirtualAmount(String virtualAmount) {
        this.virtualAmount = virtualAmount;
    }
}
