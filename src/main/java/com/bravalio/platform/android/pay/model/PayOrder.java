/*
 * Holds one order's fields as strings: currency, gift bag id and name, method id, amount, method
 * data, pay type id and the useVirtual value.
 */
package com.bravalio.platform.android.pay.model;

public class PayOrder {
    private String currencyId;
    private String giftbagId;
    private String giftbagName;
    private String methodId;
    /**
     * Kept as a string, like Giftbag's price, so nothing here checks that it is a number.
     */
    private String payAmount;
    private String payMethodData;
    private String payTypeId;
    /**
     * The only field with a default, the string "0", so an order built without setUseVirtual still
     * carries a value. All other fields stay null until they are set.
     */
    private String useVirtual = "0";

    public String getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public String getGiftbagId() {
        return giftbagId;
    }

    public void setGiftbagId(String giftbagId) {
        this.giftbagId = giftbagId;
    }

    public String getGiftbagName() {
        return giftbagName;
    }

    public void setGiftbagName(String giftbagName) {
        this.giftbagName = giftbagName;
    }

    public String getMethodId() {
        return methodId;
    }

    public void setMethodId(String methodId) {
        this.methodId = methodId;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayMethodData() {
        return payMethodData;
    }

    public void setPayMethodData(String payMethodData) {
        this.payMethodData = payMethodData;
    }

    public String getPayTypeId() {
        return payTypeId;
    }

    public void setPayTypeId(String payTypeId) {
        this.payTypeId = payTypeId;
    }

    public String getUseVirtual() {
        return useVirtual;
    }

    public void setUseVirtual(String useVirtual) {
        this.useVirtual = useVirtual;
    }
}
