/*
 * Collects pay methods under a group code and a region code; PayGroupUtils selects groups by that
 * region code.
 */
package com.bravalio.platform.android.pay.model;

import java.util.ArrayList;

public class PayGroup {
    private String groupCode;
    private String regionCode;
    /**
     * Starts as an empty list, so getMethods().addAll works without calling the setter first. The
     * getter returns this live list, so changes made through it show in the group.
     */
    private ArrayList<PayMethod> methods = new ArrayList<PayMethod>();

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public ArrayList<PayMethod> getMethods() {
        return methods;
    }

    public void setMethods(ArrayList<PayMethod> methods) {
        this.methods = methods;
    }
}
