/*
 * Sets up the static state the pay code reads: a Robolectric activity, language, user, package
 * name, server id and currency amount. It also builds pay models whose fields are derived from
 * short codes, and pumps the main looper while a test waits on work from other threads. Tests call
 * start in setUp, before they build any adapter or start any payment.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bravalio.platform.android.model.UserInfo;
import com.bravalio.platform.android.pay.PayConstant;
import com.bravalio.platform.android.pay.model.PayGroup;
import com.bravalio.platform.android.pay.model.PayMethod;
import com.bravalio.platform.android.pay.model.VirtualBalance;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** What the host game does before it opens a pay window, and the models the tests pay with. */
public class TestSdk {
    /**
     * Every field set here is static, so each call also undoes what an earlier test changed, such
     * as currencyAmount set to 0.
     */
    public static Activity start() {
        Constant.activity = Robolectric.buildActivity(Activity.class).setup().get();
        Constant.language = "en_EN";
        Constant.currentUser = new UserInfo("u42");
        Constant.packageName = "com.example.game";
        PayConstant.serverId = "s1";
        PayConstant.currencyAmount = 60;
        return Constant.activity;
    }

    /**
     * The other fields come from id and code: id "1" with code "visa" gives pay type "t1", name
     * "Method visa", icon "icon_visa" and unique id "u_visa". The adapter tests match row texts
     * against these names.
     */
    public static PayMethod method(String id, String code, String triggerMode, double rebateRate, VirtualBalance... balances) {
        PayMethod method = new PayMethod();
        method.setMethodId(id);
        method.setPayTypeId("t" + id);
        method.setMethodCode(code);
        method.setMethodName("Method " + code);
        method.setMethodIcon("icon_" + code);
        method.setTriggerMode(triggerMode);
        method.setRebateRate(rebateRate);
        method.setPaymentUniqueId("u_" + code);
        method.getVirtualBalanceList().addAll(Arrays.asList(balances));
        return method;
    }

    public static VirtualBalance balance(String currencyId, String amount) {
        VirtualBalance balance = new VirtualBalance();
        balance.setCurrencyId(currencyId);
        balance.setVirtualAmount(amount);
        return balance;
    }

    public static PayGroup group(String code, String region, PayMethod... methods) {
        PayGroup group = new PayGroup();
        group.setGroupCode(code);
        group.setRegionCode(region);
        group.getMethods().addAll(Arrays.asList(methods));
        return group;
    }

    /**
     * The items are copied into an ArrayList because Arrays.asList is fixed-size, and the adapters
     * reorder the defaults list in place.
     */
    public static <T> ArrayList<T> list(T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }

    /** Runs the main looper until the condition holds, as the UI thread would while workers run. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The condition is checked before each sleep, so a condition that already holds returns at
        // once. After the deadline, fail throws and ends the loop.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            // Idling the main looper runs callbacks that workers posted to it, such as toasts and
            // dialogs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
