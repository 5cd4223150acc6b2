/*
 * Sets up a pay screen for a host game with two lists, the default methods above and all methods
 * below. onCreate first fills the static Constant and PayConstant fields. It then builds three
 * sample methods, three groups and a gift bag, and binds a ListView to each adapter. A tap in the
 * upper list calls changePayMethod with that row and pays the gift bag with the method at the same
 * index of defaults. A tap in the lower list goes through changeSelected and pays with the first
 * method its callback hands back. Pay callbacks add their strings to results, which a test reads.
 */
package com.bravalio.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.model.UserInfo;
import com.bravalio.platform.android.pay.PayConstant;
import com.bravalio.platform.android.pay.model.Giftbag;
import com.bravalio.platform.android.pay.model.PayGroup;
import com.bravalio.platform.android.pay.model.PayMethod;
import com.bravalio.platform.android.pay.model.VirtualBalance;
import com.bravalio.platform.android.pay.utils.PayRequestUtils;
import com.bravalio.platform.android.pay.vertical.adapter.AllPayMethodsAdapter;
import com.bravalio.platform.android.pay.vertical.adapter.DefaultPayMethodsAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The host game's part: it sets up the SDK, shows the default and all pay methods, and pays a
 * gift bag with the method that the player taps. Method ids follow the stand-in server's table.
 */
public class ExampleGameActivity extends Activity {
    /**
     * Public, like allList, so a test can read the rows and tap them; both are set in onCreate.
     */
    public ListView defaultList;
    public ListView allList;
    /**
     * Receives the strings handed to the pay callbacks. A test compares its size before and after
     * a tap to see whether a payment reported back.
     */
    public final ArrayList<String> results = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These statics must be set before any adapter or pay call, because SDK classes read them;
        // the dialogs and toasts, for instance, are built on Constant.activity. platformURL is
        // null when the launching intent has no such extra.
        Constant.activity = this;
        Constant.language = "en_EN";
        Constant.currentUser = new UserInfo("player-1");
        Constant.platformURL = getIntent().getStringExtra("platformURL");
        Constant.packageName = getPackageName();
        PayConstant.serverId = "1";
        PayConstant.currencyAmount = 300;

        // Only the wallet gets a balance: "500" in TWD. The other methods are built with no
        // balances, so their lists stay empty.
        VirtualBalance balance = new VirtualBalance();
        balance.setCurrencyId("TWD");
        balance.setVirtualAmount("500");
        PayMethod wallet = method("2", "wallet", "Game wallet", "url", balance);
        PayMethod card = method("5", "card", "Gift card", "card");
        PayMethod atm = method("4", "web_atm", "Bank transfer", "virtual_bank");
        // Final because the upper list's click handler indexes into it.
        final ArrayList<PayMethod> defaults = new ArrayList<PayMethod>(Arrays.asList(wallet, card, atm));
        // Three groups, and only the cards group holds more than one method: the card plus two
        // methods made inline. The wallet and atm groups reuse the same PayMethod objects as
        // defaults, so both lists refer to the same instances.
        ArrayList<PayGroup> groups = new ArrayList<PayGroup>(Arrays.asList(group("wallet", wallet), group("atm", atm),
                group("cards", card, method("1", "visa", "Visa", "bank"), method("7", "alipay", "Alipay", "alipay"))));

        // Price and currency are kept as strings, as Giftbag stores them.
        final Giftbag giftbag = new Giftbag();
        giftbag.setGiftbagId("101");
        giftbag.setGiftbagName("300 gems");
        giftbag.setGiftbagPrice("90");
        giftbag.setCurrencyId("TWD");

        final DefaultPayMethodsAdapter defaultAdapter = new DefaultPayMethodsAdapter(defaults, "TWD", null);
        final AllPayMethodsAdapter allAdapter = new AllPayMethodsAdapter(groups, defaults, "TW", null);
        defaultList = new ListView(this);
        defaultList.setAdapter(defaultAdapter);
        // position is used directly as an index into defaults. This holds only while the adapter
        // shows defaults in list order with no extra rows.
        defaultList.setOnItemClickListener((parent, view, position, id) -> {
            defaultAdapter.changePayMethod(position, "TWD");
            PayRequestUtils.pay(defaults.get(position), giftbag, null, results::add);
        });
        allList = new ListView(this);
        allList.setAdapter(allAdapter);
        // A null list from the callback is skipped; by the listener's contract it means the row
        // only expanded or collapsed a group. Otherwise row 0 of the default list is changed, and
        // then the first method passed back is paid for.
        allList.setOnItemClickListener((parent, view, position, id) -> allAdapter.changeSelected(position, payMethods -> {
            if (payMethods != null) {
                defaultAdapter.changePayMethod(0, "TWD");
                PayRequestUtils.pay(payMethods.get(0), giftbag, null, results::add);
            }
        }));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Both lists get zero height and weight 1, so they split the screen height equally.
        layout.addView(defaultList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(allList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    /**
     * Builds a PayMethod whose method id and pay type id are both id, and whose code also serves
     * as icon name and payment unique id. Only the code "card" gets a rebate rate of 10:
     * method("5", "card", ...) yields 10, while method("4", "web_atm", ...) yields 0. The balances
     * are added to the method's own list, so a call with none leaves it empty.
     */
    private static PayMethod method(String id, String code, String name, String triggerMode, VirtualBalance... balances) {
        PayMethod method = new PayMethod();
        method.setMethodId(id);
        method.setPayTypeId(id);
        method.setMethodCode(code);
        method.setMethodName(name);
        method.setMethodIcon(code);
        method.setTriggerMode(triggerMode);
        method.setRebateRate(code.equals("card") ? 10 : 0);
        method.setPaymentUniqueId(code);
        method.getVirtualBalanceList().addAll(Arrays.asList(balances));
        return method;
    }

    /**
     * Every group built here has region TW, matching the region passed to the all-methods adapter.
     * Methods are added in argument order.
     */
    private static PayGroup group(String code, PayMethod... methods) {
        PayGroup group = new PayGroup();
        group.setGroupCode(code);
        group.setRegionCode("TW");
        group.getMethods().addAll(Arrays.asList(methods));
        return group;
    }
}
