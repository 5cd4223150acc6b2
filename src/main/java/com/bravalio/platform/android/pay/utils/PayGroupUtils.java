/*
 * Filters a list of pay groups by region and keeps their original order.
 */
package com.bravalio.platform.android.pay.utils;

import com.bravalio.platform.android.pay.model.PayGroup;

import java.util.ArrayList;

public class PayGroupUtils {
    /** The groups offered in the region, in their given order. */
    public static ArrayList<PayGroup> getPayGroupsByRegion(ArrayList<PayGroup> payGroups, String regionCode) {
        ArrayList<PayGroup> result = new ArrayList<PayGroup>();
        for (PayGroup payGroup : payGroups) {
            // Every group must have a regionCode set, since equals is called on it. A null
            // regionCode argument matches no group. An empty input or no match gives an empty
            // list, not null.
            if (payGroup.getRegionCode().equals(regionCode)) {
                result.add(payGroup);
            }
        }
        return result;
    }
}
