/*
 * Runs each pay flow of PayRequestUtils against a PlatformServer that each test starts on a free
 * local port, with Constant.platformURL pointed at its /api address. The flows finish on other
 * threads and report on the main looper. Each test therefore waits with waitFor, then checks the
 * listener results, toasts, the open web page dialog and the third_party_order rows in the app
 * database. Since every test gets a new server, order numbers start at PO10001 in each one.
 */
package com.bravalio.platform.android.pay.utils;

import static com.bravalio.platform.android.TestSdk.balance;
import static com.bravalio.platform.android.TestSdk.list;
import static com.bravalio.platform.android.TestSdk.method;
import static com.bravalio.platform.android.TestSdk.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.TestSdk;
import com.bravalio.platform.android.database.ThirdPartyOrderDBManager;
import com.bravalio.platform.android.pay.PayConstant;
import com.bravalio.platform.android.pay.model.Giftbag;
import com.bravalio.platform.android.pay.model.Invoice;
import com.bravalio.platform.android.pay.model.PayOrder;
import com.bravalio.platform.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Each pay flow through PayRequestUtils against the stand-in platform server. */
@RunWith(RobolectricTestRunner.class)
public class PayRequestUtilsTest {
    /** Robolectric's WebView drops POSTs; this one keeps the last. */
    @Implements(WebView.class)
    public static class ShadowPostingWebView extends ShadowWebView {
        /**
         * These are static, so the test reads them through the class once the POST has happened.
         */
        static String postedUrl;
        static byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    private PlatformServer server;
    private Activity activity;
    /**
     * A thread-safe list, because the test thread polls its size while results may be added from
     * other threads.
     */
    private final List<String> results = new CopyOnWriteArrayList<String>();
    private final PayConstant.onPayResultListener listener = results::add;
    private Giftbag giftbag;

    @Before
    public void setUp() throws Exception {
        activity = TestSdk.start();
        server = new PlatformServer(0);
        Constant.platformURL = server.url();
        // The server names the order "Gift bag 7" from this id. Some flows report that name and
        // others the giftbag's own "Starter pack". The price is 30 TWD.
        giftbag = new Giftbag();
        giftbag.setGiftbagId("7");
        giftbag.setGiftbagName("Starter pack");
        giftbag.setGiftbagPrice("30");
        giftbag.setCurrencyId("TWD");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<String> storedOrders() {
        // openDatabase throws if no order was ever stored, which is why the error test checks that
        // the file does not exist instead.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath(ThirdPartyOrderDBManager.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT order_sn FROM third_party_order", null);
        List<String> orders = new ArrayList<String>();
        while (cursor.moveToNext()) {
            orders.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return orders;
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Searches depth-first and returns the first WebView found under the view, or null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page of the WebPayView that is open, or null. */
    private static WebView openPage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null while no dialog has been shown or once the latest one is dismissed.
        return dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView()) : null;
    }

    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void bankStoresOrderAndTellsListenerOrShowsMessage() throws Exception {
        // A bank order gives the listener an empty string. With no listener, the second pay shows
        // the server's message instead, and both orders are stored, numbered in turn.
        PayRequestUtils.pay(method("1", "bank", "bank", 0), giftbag, "card=1", listener);
        waitFor(() -> results.size() == 1, 5000);
        assertEquals("", results.get(0));
        PayRequestUtils.pay(method("1", "bank", "bank", 0), giftbag, null, null);
        waitForToast("order PO10002 created");
        assertEquals(list("PO10001", "PO10002"), storedOrders());
    }

    @Test
    public void urlPageOpensThenOrderIsPolledThreeTimesOnClose() throws Exception {
        PayRequestUtils.pay(method("2", "web", "url", 0), giftbag, null, listener);
        waitFor(() -> openPage() != null, 5000);
        // The dialog's WebView loads the page address that the server returned for the order, and
        // that order is stored.
        assertEquals(server.base() + "/pay?order_sn=PO10001", shadowOf(openPage()).getLastLoadedUrl());
        assertEquals(list("PO10001"), storedOrders());

        ((ViewGroup) ((ViewGroup) openPage().getParent()).getChildAt(0)).getChildAt(1).performClick();
        // Closing the page polls the order. The long timeout covers the repeated queries before
        // the server's unpaid message shows, and no result is given.
        waitFor(() -> "order PO10001 is not paid".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertTrue("no pay result while unpaid", results.isEmpty());
    }

    @Test
    @Config(shadows = ShadowPostingWebView.class)
    public void urlPostPagePostsPayInfosWithoutEmptyFields() throws Exception {
        // With no currency, the server sends currency_id as an empty string, which the posted form
        // leaves out along with post_url. The amount of 25 is the first argument of pay.
        giftbag.setCurrencyId(null);
        PayRequestUtils.pay("25", method("3", "web_post", "url_post", 0), giftbag, null, listener);
        waitFor(() -> ShadowPostingWebView.postedData != null, 5000);
        assertEquals(server.base() + "/pay", ShadowPostingWebView.postedUrl);
        assertEquals("order_sn=PO10001&amount=25&item_name=Gift+bag+7", new String(ShadowPostingWebView.postedData, StandardCharsets.UTF_8));
    }

    @Test
    public void virtualBalanceInGiftbagCurrencyCoveringPricePaysWithoutPage() throws Exception {
        // The TWD balance of 29.9 is below the 30 TWD price, and the USD balance is in another
        // currency, so this payment goes through the page.
        PayRequestUtils.pay("1", method("2", "web", "url", 0, balance("USD", "100"), balance("TWD", "29.9")), giftbag, null, listener);
        waitFor(() -> openPage() != null, 5000);
        // Clears the dialogs, so openPage below sees only a dialog from the second payment.
        ShadowDialog.reset();

        // TWD 30 covers the price, so the order is paid from the balance: the server marks it
        // paid, and the listener gets the server's name for the giftbag.
        PayRequestUtils.pay(method("2", "web", "url", 0, balance("USD", "1"), balance("TWD", "30")), giftbag, null, listener);
        waitFor(() -> results.size() == 1, 5000);
        assertEquals("Gift bag 7", results.get(0));
        assertNull("no page for a virtual payment", openPage());
    }

    @Test
    public void virtualBankShowsAccountAndGivesItsDigits() throws Exception {
        PayRequestUtils.pay(method("4", "atm", "virtual_bank", 0), giftbag, null, listener);
        waitFor(() -> results.size() == 1, 5000);
        // The server's text holds account 9527-0000010001, and the listener gets its digits with
        // the dash removed.
        assertEquals("Please transfer to virtual account 9527-0000010001", ShadowToast.getTextOfLatestToast());
        assertEquals("95270000010001", results.get(0));
        assertEquals(list("PO10001"), storedOrders());
        // A text with no digits gives an empty account.
        assertEquals("", PayRequestUtils.getVirtualAccount("no account yet"));
    }

    @Test
    public void cardShowsRequestResultAndGivesGiftbagName() throws Exception {
        PayRequestUtils.pay(method("5", "card", "card", 0), giftbag, "pin=1", listener);
        waitFor(() -> results.size() == 1, 5000);
        // Unlike the virtual payment, the card flow reports the giftbag's own name.
        assertEquals("Starter pack", results.get(0));
        assertEquals(PayUtils.getWords("gift_request_result"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googlePayAndGoogleStoreHandProductsToGooglePlay() throws Exception {
        PayRequestUtils.pay(method("6", "gp", "google_pay", 0), giftbag, null, listener);
        // The BillingClient stub always answers USER_CANCELED, which is 1, so each Google flow
        // ends with this not-paid message naming the product the server sent.
        waitForToast("Google Play: giftbag_7 not paid (1)");
        ShadowToast.reset();
        PayRequestUtils.pay(method("6", "gs", "google_store", 0), giftbag, null, listener);
        waitForToast("Google Play: giftbag_7 not paid (1)");
        PayOrder order = new PayOrder();
        order.setGiftbagId("7");
        // true takes the subscription path, whose product id carries the sub_ prefix.
        PayRequestUtils.googleStorePayMode(order, true);
        waitForToast("Google Play: sub_giftbag_7 not paid (1)");
        assertTrue(results.isEmpty());
    }

    @Test
    public void alipayStoresOrderAndHandsOrderStringToPayTask() throws Exception {
        PayRequestUtils.pay(method("7", "ali", "alipay", 0), giftbag, null, listener);
        // The PayTask stub cancels every payment and echoes the server's order string in its memo,
        // which appears in the log under this tag.
        waitFor(() -> ShadowLog.getLogsForTag("XinydSDK").stream().anyMatch(log -> log.msg.startsWith("memo")), 5000);
        assertTrue(ShadowLog.getLogsForTag("XinydSDK").stream().anyMatch(log ->
                log.msg.equals("memo ----> payment cancelled: out_trade_no=PO10001&total_amount=30&subject=Gift+bag+7")));
        assertEquals(list("PO10001"), storedOrders());
        assertTrue("a cancelled payment is not polled", results.isEmpty());
    }

    @Test
    public void recordInvoiceInfoShowsServerMessage() throws Exception {
        Invoice invoice = new Invoice();
        invoice.setInvoiceType("2");
        invoice.setRealName("Ann Lee");
        invoice.setAreaCode("100");
        invoice.setBankAccount("0123");
        // The invoice has no address yet, and the server reports the first missing field.
        PayRequestUtils.recordInvoiceInfo(invoice);
        waitForToast("invoice_address is missing");
        invoice.setAddress("1 Main St");
        PayRequestUtils.recordInvoiceInfo(invoice);
        waitForToast("invoice of Ann Lee recorded");
    }

    @Test
    public void serverErrorsAndUnreachableServerEndWithMessageOnly() throws Exception {
        // The server accepts method ids 1 to 7 only.
        PayRequestUtils.pay(method("9", "bank", "bank", 0), giftbag, null, listener);
        waitForToast("unknown method_id 9");
        PayRequestUtils.pay(method("1", "we", "wechat", 0), giftbag, null, listener);
        server.stop();
        ShadowToast.reset();
        PayRequestUtils.pay(method("2", "web", "url", 0), giftbag, null, listener);
        // The reset cleared the count, so a single toast is the report of the failed connection.
        waitFor(() -> ShadowToast.shownToastCount() == 1, 5000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("refused"));
        // Gives late callbacks time to post, then runs them, before checking that nothing else
        // happened.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(openPage());
        assertTrue(results.isEmpty());
        // No payment in this test stored an order, so the database was never created.
        assertFalse(activity.getDatabasePath(ThirdPartyOrderDBManager.DB_NAME).exists());

        PayRequestUtils.googleStorePayMode(new PayOrder(), false);
        waitForToast("創建訂單失敗");
        assertFalse("loading dialog hidden", ShadowDialog.getLatestDialog().isShowing());
        PayRequestUtils.recordInvoiceInfo(new Invoice());
        // This is the third toast since the reset: after the refused connection and the order
        // failure comes the failed invoice request.
        waitFor(() -> ShadowToast.shownToastCount() == 3, 5000);
        assertFalse("loading dialog hidden", ShadowDialog.getLatestDialog().isShowing());
    }
}
