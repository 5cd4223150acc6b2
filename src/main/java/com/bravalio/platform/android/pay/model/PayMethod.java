/*
 * Holds one pay method: its ids, code, display name, icon name, trigger mode, rebate rate, payment
 * unique id and its virtual balances.
 */
package com.bravalio.platform.android.pay.model;

import java.util.ArrayList;

public class PayMethod {
    private String methodId;
    /**
     * ExampleGameActivity gives this the same value as methodId, but the two are stored
     * separately.
     */
    private String payTypeId;
    private String methodCode;
    private String methodName;
    /**
     * An icon name, not an image; the example stores the method code here.
     */
    private String methodIcon;
    private String triggerMode;
    /**
     * A double; ExampleGameActivity sets 10 for the card method and 0 for every other method.
     */
    private double rebateRate;
    private String paymentUniqueId;
    /**
     * Starts as an empty list; it is null only if setVirtualBalanceList passes null. The getter
     * returns the live list, which the example fills with addAll.
     */
    private ArrayList<VirtualBalance> virtualBalanceList = new ArrayList<VirtualBalance>();

    public String getMethodId() {
        return methodId;
    }

    public void setMethodId(String methodId) {
        this.methodId = methodId;
    }

    public String getPayTypeId() {
        return payTypeId;
    }

    public void setPayTypeId(String payTypeId) {
        this.payTypeId = payTypeId;
    }

    public String getMethodCode() {
        return methodCode;
    }

    public void setMethodCode(String methodCode) {
        this.methodCode = methodCode;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodIcon() {
        return methodIcon;
    }

    public void setMethodIcon(String methodIcon) {
        this.methodIcon = methodIcon;
    }

    public String getTriggerMode() {
        return triggerMode;
    }

    public void setTriggerMode(String triggerMode) {
        this.triggerMode = triggerMode;
    }

    public double getRebateRate() {
        return rebateRate;
    }

    public void setRebateRate(double rebateRate) {
        this.rebateRate = rebateRate;
    }

    public String getPaymentUniqueId() {
        return paymentUniqueId;
    }

    public void setPaymentUniqueId(String paymentUniqueId) {
        this.paymentUniqueId = paymentUniqueId;
    }

    public ArrayList<VirtualBalance> getVirtualBalanceList() {
        return virtualBalanceList;
    }

    public void setVirtualBalanceList(ArrayList<VirtualBalance> virtualBalanceList) {
        this.virtualBalanceList = virtualBalanceList;
    }
}
