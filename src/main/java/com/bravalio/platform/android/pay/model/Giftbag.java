/*
 * Holds the item being bought: id, name, price and currency, all as unchecked strings.
 * ExampleGameActivity sets all four before passing the bag to a pay call.
 */
package com.bravalio.platform.android.pay.model;

public class Giftbag {
    private String currencyId;
    private String giftbagId;
    private String giftbagName;
    /**
     * Text such as "90", not a number, so any arithmetic on it must parse it first.
     */
    private String giftbagPrice;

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

    public String getGiftbagPrice() {
        return giftbagPrice;
    }

    public void setGiftbagPrice(String giftbagPrice) {
        this.giftbagPrice = giftbagPrice;
    }
}
