/*
 * Robolectric tests of three pay-method list adapters: the horizontal group list, the
 * default-methods list, and the all-methods list with groups that open into a grid. Each test
 * builds rows through getView with a FrameLayout parent. It reads them by child index and by the
 * resource names of their backgrounds, so a change to a row layout or a drawable name breaks these
 * paths. Tip windows report to windowListener, which keeps the calls in order in windowCalls.
 */
package com.bravalio.platform.android.pay;

import static com.bravalio.platform.android.TestSdk.balance;
import static com.bravalio.platform.android.TestSdk.group;
import static com.bravalio.platform.android.TestSdk.list;
import static com.bravalio.platform.android.TestSdk.method;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.TestSdk;
import com.bravalio.platform.android.pay.horizontal.adapter.PayMethodsAdapter;
import com.bravalio.platform.android.pay.model.PayGroup;
import com.bravalio.platform.android.pay.model.PayMethod;
import com.bravalio.platform.android.pay.vertical.adapter.AllPayMethodsAdapter;
import com.bravalio.platform.android.pay.vertical.adapter.DefaultPayMethodsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PayAdaptersTest {
    private Activity activity;
    private ViewGroup parent;
    /**
     * JUnit builds a new instance for each test, so this list starts empty each time. After a tip
     * is opened and closed, the tests expect onClosed to be recorded before onOpened.
     */
    private final ArrayList<String> windowCalls = new ArrayList<String>();
    private final PayConstant.onControlWindowListener windowListener = new PayConstant.onControlWindowListener() {
        @Override
        public void onOpened() {
            windowCalls.add("opened");
        }

        @Override
        public void onClosed() {
            windowCalls.add("closed");
        }
    };

    @Before
    public void setUp() {
        // This also resets the statics, including currencyAmount, which the horizontal test sets
        // to 0.
        activity = TestSdk.start();
        parent = new FrameLayout(activity);
    }

    private String drawableName(View view) {
        // Maps the resource id that Robolectric noted when the background was loaded back to its
        // entry name, such as "select_pay_method".
        return activity.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
    }

    private static ViewGroup child(View view, int... path) {
        // Follows child indices in turn: child(row, 4, 0) is row.getChildAt(4).getChildAt(0), and
        // with no indices the view itself is cast. Every step must be a ViewGroup, or the cast
        // throws.
        for (int index : path) {
            view = ((ViewGroup) view).getChildAt(index);
        }
        return (ViewGroup) view;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps the tip icon of a row and returns the texts of the tip window that opens. */
    private String tapTip(View tip) {
        tip.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        // The tip's first content child holds the text at index 0 and the close control at index
        // 1. The text is read before the close is clicked.
        String shown = text(child(content, 0).getChildAt(0));
        child(content, 0).getChildAt(1).performClick();
        // Runs the work that the close click posted, before the caller checks windowCalls.
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void horizontalListHighlightsOneGroupAndShowsBonusBadges() throws Exception {
        // A file named cards.png gives the cards group its image, while the atm group gets none.
        // The source path is relative to the working directory.
        File images = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "pay/image");
        images.mkdirs();
        Files.copy(new File("src/main/res/drawable/gc_pay_method_bg.png").toPath(), new File(images, "cards.png").toPath());
        PayMethodsAdapter adapter = new PayMethodsAdapter(list(
                group("cards", "TW", method("1", "visa", "url", 5), method("2", "master", "url", 0)),
                group("atm", "TW", method("3", "atm", "bank", 0))));

        // Row 0 starts selected. Its second child holds the image and a "Bonus" badge, since the
        // cards group has a method with rebate 5 and currencyAmount is 60.
        ViewGroup row = (ViewGroup) adapter.getView(0, null, parent);
        assertEquals("select_pay_method", drawableName(row));
        assertEquals(2, row.getChildCount());
        assertNotNull("group image read from the downloads", child(row, 1).getChildAt(0).getBackground());
        assertEquals("Bonus", text(child(row, 1).getChildAt(1)));
        row = (ViewGroup) adapter.getView(1, null, parent);
        assertEquals("unselect_pay_method", drawableName(row));
        assertNull("no image downloaded for the icon", row.getChildAt(0).getBackground());
        assertEquals(1, child(row, 1).getChildCount());
        assertEquals("Method atm", text(child(row, 1).getChildAt(0)));

        // Selecting row 1 moves the highlight there and turns the text of its third child blue,
        // while row 0 loses the highlight.
        adapter.changeSelected(1);
        row = (ViewGroup) adapter.getView(1, null, parent);
        assertEquals("select_pay_method", drawableName(row));
        assertEquals(Color.rgb(51, 138, 236), ((TextView) child(row, 2).getChildAt(0)).getCurrentTextColor());
        assertEquals("unselect_pay_method", drawableName(adapter.getView(0, null, parent)));

        // With currencyAmount 0, the rebate of 5 no longer shows a badge. changeRegion replaces
        // the groups, and the selection, which was 1, is back on row 0 of the single group.
        PayConstant.currencyAmount = 0;
        adapter.changeRegion(list(group("cards", "TW", method("1", "visa", "url", 5), method("2", "master", "url", 0))));
        row = (ViewGroup) adapter.getView(0, null, parent);
        assertEquals(1, adapter.getCount());
        assertEquals("select_pay_method", drawableName(row));
        assertEquals("no badge without a currency amount", 1, child(row, 1).getChildCount());
    }

    @Test
    public void defaultListShowsBalanceInCurrentCurrencyAndTips() {
        ArrayList<PayMethod> methods = list(method("1", "web_atm", "url", 0, balance("USD", "5"), balance("TWD", "100")),
                method("2", "card", "card", 3),
                method("3", "MyCard_InGame", "url", 0, balance("USD", "3")));
        DefaultPayMethodsAdapter adapter = new DefaultPayMethodsAdapter(methods, "TWD", windowListener);

        // web_atm holds USD 5 and TWD 100, and with TWD current it shows 100. Row 0 starts
        // selected and its tip icon is visible.
        ViewGroup row = (ViewGroup) adapter.getView(0, null, parent);
        assertEquals("Method web_atm\n( Balance: 100 )", text(child(row, 2).getChildAt(0)));
        assertEquals("pay_method_selected", drawableName(row.getChildAt(3)));
        assertEquals(View.VISIBLE, row.getChildAt(0).getVisibility());
        assertEquals("paymthod_tip", drawableName(row.getChildAt(0)));
        // card has no balance and no balance line. Its tip icon is hidden, and its rebate of 3
        // gives a Bonus badge.
        row = (ViewGroup) adapter.getView(1, null, parent);
        assertEquals(View.INVISIBLE, row.getChildAt(0).getVisibility());
        assertEquals("Method card", text(child(row, 2).getChildAt(0)));
        assertEquals("Bonus", text(child(row, 2).getChildAt(1)));
        // MyCard_InGame has only a USD balance, so with no TWD entry its first balance, 3, is
        // shown.
        row = (ViewGroup) adapter.getView(2, null, parent);
        assertEquals("falls back to the first balance", "Method MyCard_InGame\n( Balance: 3 )", text(child(row, 2).getChildAt(0)));
        assertEquals("pay_method_unselected", drawableName(row.getChildAt(3)));

        assertEquals(activity.getString(activity.getResources().getIdentifier("mycard_pay_tip_content", "string", activity.getPackageName())),
                tapTip(row.getChildAt(0)));
        assertEquals(list("closed", "opened"), windowCalls);

        // changePayMethod selects row 2 and makes USD current, so row 0 shows its USD balance of 5
        // and loses the selection.
        adapter.changePayMethod(2, "USD");
        row = (ViewGroup) adapter.getView(0, null, parent);
        assertEquals("Method web_atm\n( Balance: 5 )", text(child(row, 2).getChildAt(0)));
        assertEquals("pay_method_unselected", drawableName(row.getChildAt(3)));
        assertEquals("pay_method_selected", drawableName(child(adapter.getView(2, null, parent)).getChildAt(3)));
        assertTrue(tapTip(row.getChildAt(0)).startsWith("Web ATM"));
    }

    @Test
    public void allMethodsListExpandsGroupIntoGridAndReordersDefaults() {
        PayMethod[] cards = new PayMethod[7];
        for (int i = 0; i < 7; i++) {
            cards[i] = method("c" + i, "card" + i, "card", 0);
        }
        PayMethod atm = method("a", "web_atm", "url", 0, balance("USD", "8"));
        PayMethod paypal = method("p", "paypal", "url", 0);
        // Three groups are in region TW and one is in US, so the TW adapter has three rows. A
        // group with one method shows as that method's own row, as row 1 does for atm.
        ArrayList<PayGroup> groups = list(group("cards", "TW", cards), group("atm", "TW", atm), group("paypal", "US", paypal),
                group("wallets", "TW", method("w1", "wallet1", "url", 0), method("w2", "wallet2", "url", 0)));
        // The adapter reorders defaults in place, and told collects what the callback of
        // changeSelected receives.
        ArrayList<PayMethod> defaults = list(cards[0], cards[1], atm);
        final ArrayList<ArrayList<PayMethod>> told = new ArrayList<ArrayList<PayMethod>>();
        AllPayMethodsAdapter adapter = new AllPayMethodsAdapter(groups, defaults, "TW", windowListener);
        assertEquals(3, adapter.getCount());

        ViewGroup row = (ViewGroup) adapter.getView(0, null, parent);
        assertEquals(2, row.getChildCount());
        assertEquals("new_purchase_more", drawableName(row.getChildAt(1)));
        row = (ViewGroup) adapter.getView(1, null, parent);
        assertEquals("Method web_atm\n( Balance: 8 )", text(child(row, 2).getChildAt(0)));
        assertTrue(tapTip(row.getChildAt(0)).startsWith("Web ATM"));
        assertEquals(list("closed", "opened"), windowCalls);
        adapter.getView(2, null, parent);

        // Selecting a group row toggles it open and passes null to the callback, since no method
        // was chosen.
        adapter.changeSelected(0, told::add);
        assertEquals("toggling the group tells null", 1, told.size());
        assertNull(told.get(0));
        // Once open, the row turns vertical with a down arrow. Seven methods at three per line
        // give lines of 3, 3 and 1.
        row = (ViewGroup) adapter.getView(0, null, parent);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) row).getOrientation());
        assertEquals("group_down", drawableName(child(row, 0).getChildAt(1)));
        assertEquals("title, line and three grid lines", 5, row.getChildCount());
        assertEquals(3, child(row, 2).getChildCount());
        assertEquals(3, child(row, 3).getChildCount());
        assertEquals(1, child(row, 4).getChildCount());
        assertEquals("gc_pay_method_bg", drawableName(child(row, 4, 0)));

        // Clicking cards[6] puts it at the front of defaults and drops the last entry, so the size
        // stays at three: [c0, c1, atm] becomes [c6, c0, c1]. The callback receives the defaults
        // list itself.
        child(row, 4, 0).getChildAt(0).performClick();
        assertEquals(list(cards[6], cards[0], cards[1]), defaults);
        assertSame(defaults, told.get(1));
        // Selecting the single-method atm row moves atm to the front the same way: [c6, c0, c1]
        // becomes [atm, c6, c0].
        adapter.changeSelected(1, told::add);
        assertEquals(list(atm, cards[6], cards[0]), defaults);
        adapter.changeSelected(0, told::add);
        assertEquals("collapsed again", 2, ((ViewGroup) adapter.getView(0, null, parent)).getChildCount());

        // Switching to US keeps only paypal's group, shown as the paypal method row.
        adapter.changePayMethodsByRegion(groups, "US");
        assertEquals(1, adapter.getCount());
        assertEquals("Method paypal", text(child(adapter.getView(0, null, parent), 2).getChildAt(0)));
        adapter.changeSelected(0, told::add);
        assertEquals("a single method is chosen where the group was", list(paypal, atm, cards[6]), defaults);
    }
}
