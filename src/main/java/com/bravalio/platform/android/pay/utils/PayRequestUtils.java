/*
 * Turns a chosen pay method and gift bag into a server-side order and then hands it to the
 * matching payment flow: an in-app web page, a form post, card, bank, virtual bank account, Alipay
 * or Google billing. pay fills a PayOrder, marks it to use virtual balance when one covers the
 * price, and dispatches on the method's trigger mode. Most modes then call initialPayOrder, which
 * posts the order on a worker thread and passes the raw response body to a mode-specific callback;
 * those callbacks run on that worker thread, so UI work is moved to Constant.activity with
 * runOnUiThread. The web flows, and Alipay on success, end in afterCloseWebPay, which polls
 * queryOrderStatus until the server reports the order paid. All flows read shared static state
 * from Constant and PayConstant, such as the current user, server id and platform URL.
 */
package com.bravalio.platform.android.pay.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.ThirdPartyOrderDBManager;
import com.bravalio.platform.android.pay.PayConstant;
import com.bravalio.platform.android.pay.model.Giftbag;
import com.bravalio.platform.android.pay.model.Invoice;
import com.bravalio.platform.android.pay.model.PayMethod;
import com.bravalio.platform.android.pay.model.PayOrder;
import com.bravalio.platform.android.pay.model.VirtualBalance;
import com.bravalio.platform.android.pay.widget.WebPayView;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PayRequestUtils {
    /**
     * Callback for initialPayOrder; onComplete gets the raw response body, or an empty string when
     * building or sending the request threw.
     */
    public interface onCreateOrderResultListener{
        public void onComplete(String res);
    }

    /**
     * payAmount is sent as the order amount, while the virtual-balance check below compares
     * against the gift bag's price. A trigger mode with no matching case creates no order and
     * never calls the listener.
     */
    public static void pay(String payAmount, PayMethod method, Giftbag giftbag, String payMethodData, PayConstant.onPayResultListener listener){
        PayOrder order = new PayOrder();
        order.setCurrencyId(giftbag.getCurrencyId());
        order.setGiftbagId(giftbag.getGiftbagId());
        order.setMethodId(method.getMethodId());
        order.setPayAmount(payAmount);
        order.setPayMethodData(payMethodData);
        order.setPayTypeId(method.getPayTypeId());
        order.setGiftbagName(giftbag.getGiftbagName());

        // The flag is set only when a balance in the gift bag's currency is at least its price.
        // For example, a balance of "120.5" against a price of "100" gives 120.5 >= 100 and
        // use_virtual "1", while a balance of "80", or one in another currency, leaves the flag
        // unset. The first match ends the loop. Both strings go through Double.parseDouble, so a
        // non-numeric amount throws NumberFormatException out of pay.
        ArrayList<VirtualBalance> lists = method.getVirtualBalanceList();
        if(lists.size() != 0) {
            for (int i = 0; i < lists.size(); i++) {
                VirtualBalance item = lists.get(i);
                if (item.getCurrencyId().equals(giftbag.getCurrencyId()) && Double.parseDouble(item.getVirtualAmount()) >= Double.parseDouble(giftbag.getGiftbagPrice())) {
                    order.setUseVirtual("1");
                    break;
                }
            }
        }

        // Here google_store always takes the one-time purchase path (isSubscription false). The
        // card and url modes also receive the gift bag name or the method name for display.
        switch (method.getTriggerMode()){
            case "bank":
                bankPayMode(order, listener);
                break;
            case "wechat":

                break;

            case "url":
            case "url_post":
                URLPayMode(order, method.getMethodName(),listener);
                break;

            case "virtual_bank":
                virtualBankPayMode(order,listener);
                break;

            case "card":
                cardPayMode(order, giftbag.getGiftbagName(), listener);
                break;

            case "google_pay":
                googlePayMode(order);
                break;

            case "alipay":
                aliPayMode(order,listener);
                break;

            case "google_store":
                googleStorePayMode(order,false);
                break;
        }
    }

    /**
     * Uses the gift bag's own price as the pay amount, so the amount sent and the amount checked
     * against the virtual balance are the same.
     */
    public static void pay(PayMethod method, Giftbag giftbag, String payMethodData, PayConstant.onPayResultListener listener){
        pay(giftbag.getGiftbagPrice(), method, giftbag, payMethodData,listener);
    }

    /**
     * 检查三次订单信息
     * @param order_sn
     */
    static void afterCloseWebPay(final String order_sn, final PayConstant.onPayResultListener listener) {
        // The loading dialog stays up across all polling. It is hidden only when the order is
        // found paid or on the third and last attempt.
        XinydUtils.showLoadingDialog(PayUtils.getWords("recharge_search"));
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends up to three queries and sleeps 5 seconds after each unpaid or failed
                // answer except the last, so the user waits about 10 seconds plus request time at
                // most. Attempt index 2 is the last one, which is why the branches below test i ==
                // 2.
                for (int i = 0; i < 3; i++) {
                    try {
                        String res = queryOrderStatus(order_sn);
                        JSONObject resJson = new JSONObject(res);
                        // A missing or non-integer error_code reads as -1 and counts as a failed
                        // query. An empty error_msg is replaced by the localized
                        // "search_recharge_failed" word.
                        int error_code = resJson.optInt("error_code", -1);
                        String error_msg = TextUtils.isEmpty(resJson.optString("error_msg", "")) ? PayUtils.getWords("search_recharge_failed") : resJson.optString("error_msg", "");
                        if (error_code == 0) {
                            JSONObject dataJson = resJson.optJSONObject("data");
                            // order_status defaults to false, so a data object without it is
                            // treated as not yet paid.
                            boolean order_status = dataJson.optBoolean("order_status", false);
                            String gift_bag_name = dataJson.optString("giftbag_name", "");
                            if (order_status) {
                                XinydUtils.hideLoadingDialog();
                                // Setting i to 3 makes the loop condition fail after this pass, so
                                // no further query is sent once the order is paid.
                                i = 3;
                                // The listener is called on the UI thread with the gift bag name
                                // from the status response, not with the name on the original
                                // order.
                                Constant.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(listener != null){
                                            listener.onSuccessed(gift_bag_name);
                                        }
                                    }
                                });
                            } else {
                                // The order is not paid yet. The last attempt reports the message;
                                // earlier attempts wait and retry.
                                if (i == 2) {
                                    XinydUtils.hideLoadingDialog();
                                    XinydToastUtil.showMessage(Constant.activity, error_msg);
                                } else {
                                    Thread.sleep(5000);
                                }
                            }
                        } else {
                            // An error answer from the server follows the same retry rule as an
                            // unpaid order.
                            if (i == 2) {
                                XinydUtils.hideLoadingDialog();
                                XinydToastUtil.showMessage(Constant.activity, error_msg);
                            } else {
                                Thread.sleep(5000);
                            }
                        }
                    } catch (Exception e) {
                        // An exception does not stop the loop: like an unpaid answer, it waits 5
                        // seconds, and only the last attempt hides the dialog and shows the message.
                        if (i == 2) {
                            XinydUtils.hideLoadingDialog();
                            XinydToastUtil.showMessage(Constant.activity, e.getMessage());
                        } else {
                            // SystemClock.sleep does not throw InterruptedException, so the wait
                            // cannot raise a new exception inside this catch block.
                            SystemClock.sleep(5000);
                        }
                    }
                }
            }
        });
        task.start();
    }

    /**
     * Posts the order as the "initial_pay_order" action on a new thread and hands the raw body to
     * the listener on that same thread, so callers must move any UI work to the UI thread
     * themselves.
     */
    private static void initialPayOrder(final PayOrder payOrder, final onCreateOrderResultListener listener){
        Thread initialPayOrderTask = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("os_type", "android");
                    params.put("pay_user_id", Constant.currentUser.getUserID());
                    params.put("server_id", PayConstant.serverId);
                    params.put("pay_type_id", payOrder.getPayTypeId());
                    params.put("method_id", payOrder.getMethodId());
                    params.put("pay_method_data", payOrder.getPayMethodData());
                    params.put("use_virtual", payOrder.getUseVirtual());
                    params.put("platform_type", PayConstant.PAY_PLATFORM_TYPE);
                    params.put("pay_amount", payOrder.getPayAmount());
                    params.put("currency_id", payOrder.getCurrencyId());
                    params.put("giftbag_id", payOrder.getGiftbagId());
                    params.put("package_name",Constant.packageName);
                    // extra_data is a JSON string that holds the channel id as sdk_id and, only
                    // when Constant.purchaseExtra is non-empty, that value as extra, e.g.
                    // {"sdk_id":"7","extra":"abc"}.
                    JSONObject extra_data = new JSONObject();
                    try{
                        extra_data.put("sdk_id",String.valueOf(Constant.channelID));
                        if(!TextUtils.isEmpty(Constant.purchaseExtra)){
                            extra_data.put("extra",Constant.purchaseExtra);
                        }
                    }catch (JSONException e){
                        XinydToastUtil.showMessage(Constant.activity,e.getMessage());
                        if(listener!=null){
                            listener.onComplete("");
                        }
                    }
                    params.put("extra_data",extra_data.toString());

                    // The response is only logged here; parsing and error handling are left to
                    // each mode's callback.
                    String res = XinydNetwork.makeRequest(Constant.platformURL, params, "initial_pay_order");
                    XinydUtils.logE("initial_pay_order: " + res);

                    if(listener != null){
                        listener.onComplete(res);
                    }

                } catch (Exception e) {
                    // Any failure, including a network IOException, shows its message and
                    // completes with "". URLPayMode returns early on that value; the other modes
                    // fail to parse it as JSON and fall into their own catch blocks.
                    XinydToastUtil.showMessage(Constant.activity, e.getMessage());
                    if(listener != null){
                        listener.onComplete("");
                    }
                }
            }
        });
        initialPayOrderTask.start();
    }

    /**
     * 查找订单状态
     * @param order_sn
     */
    static String queryOrderStatus(String order_sn){
        // Blocks the calling thread on the request; its only caller here runs it on a worker
        // thread. On IOException the stack trace is printed and "" is returned, and
        // afterCloseWebPay's JSON parsing turns that into an exception counted as a failed
        // attempt.
        Map<String, String> params = new HashMap<String, String>();
        String res = "";
        params.put("uid", Constant.currentUser.getUserID());
        params.put("order_sn", order_sn);
        try {
            res = XinydNetwork.makeRequest(Constant.platformURL, params, "query_order_status");
        } catch (IOException e) {
            e.printStackTrace();
        }
        XinydUtils.logE("query_order_status:  " + res);
        return  res;
    }

    /**
     * Creates the platform order itself instead of using initialPayOrder, because the action and
     * fields differ by case. Subscriptions go to "create_subscription" and one-time purchases to
     * "initial_platform_unique_order".
     */
    public static void googleStorePayMode(final PayOrder order , final boolean isSubscription ) {
        XinydUtils.showLoadingDialog();
        Thread createOrderTask = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Map<String,String> params = new HashMap<String, String>();
                    String res ;
                    if(isSubscription){
                        // In the subscription request, the Google payment id and currency come
                        // from Constant, the sdk_id/extra JSON is sent as game_data, and
                        // extra_data carries only the channel.
                        params.put("uid",Constant.currentUser.getUserID());
                        params.put("server_id",PayConstant.serverId);
                        params.put("payment_id",Constant.googlePaymentID);
                        params.put("currency_name",Constant.googlePaymentCurrency);
                        params.put("package_name",Constant.packageName);
                        params.put("giftbag_id",order.getGiftbagId());
                        JSONObject json = new JSONObject();
                        try{
                            json.put("sdk_id",String.valueOf(Constant.channelID));
                            if(!TextUtils.isEmpty(Constant.purchaseExtra)){
                                json.put("extra",Constant.purchaseExtra);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        params.put("game_data",json.toString());
                        json = new JSONObject();
                        try{
                            json.put("channel", Constant.channel);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        params.put("extra_data", json.toString());
                    }else{
                        // In the one-time purchase request, platform_type is fixed to "google".
                        // The order's method, amount and currency are not sent; only giftbag_id
                        // identifies what is bought.
                        params.put("os_type", "android");
                        params.put("pay_user_id", Constant.currentUser.getUserID());
                        params.put("server_id", PayConstant.serverId);
                        params.put("platform_type", "google");
                        params.put("giftbag_id", order.getGiftbagId());
                        params.put("package_name", Constant.packageName);
                        JSONObject json = new JSONObject();

                        try{
                            json.put("sdk_id",String.valueOf(Constant.channelID));
                            if(!TextUtils.isEmpty(Constant.purchaseExtra)){
                                json.put("extra",Constant.purchaseExtra);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        params.put("extra_data",json.toString());
                    }
                    //获取后台创建Google支付商品信息
                    res = XinydNetwork.makeRequest(Constant.platformURL,params, isSubscription ? "create_subscription" : "initial_platform_unique_order");
                    XinydUtils.logE("doNewGooglePurchase res: " + res);
                    // The dialog is hidden before the body is parsed, so it also goes away when
                    // parsing fails. The catch hides it again, which covers a failure of the
                    // request itself.
                    XinydUtils.hideLoadingDialog();
                    JSONObject resJson = new JSONObject(res);
                    if(resJson.optInt("error_code", -1) == 0) {
                        JSONObject dataJson = resJson.getJSONObject("data");

                        String product_id=dataJson.optString("third_product_id","");//创建订单信息中获取Google支付的product_id
                        String orderSn=dataJson.optString("order_sn","");//创建订单信息中获取平台的订单号
                        // GooglePayHelper.pay is started on yet another thread here, whereas
                        // googlePayMode starts it on the UI thread.
                        Thread thread = new Thread(){
                            @Override
                            public void run() {
                                //调用Google支付
                                GooglePayHelper.getInstance().pay(product_id,orderSn,isSubscription);//google支付函数
                            }
                        };
                        thread.start();

                    }else{
                        // Shows the server's error_msg, or a fixed fallback text when the field is
                        // missing.
                        XinydToastUtil.showMessage(Constant.activity, resJson.optString("error_msg", "創建訂單失敗"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    XinydUtils.hideLoadingDialog();
                    XinydToastUtil.showMessage(Constant.activity, "創建訂單失敗");
                }
            }
        });
        createOrderTask.start();
    }

    /**
     * After the order is created there are two outcomes. With use_virtual "1" no page opens and
     * the order is polled right away. Otherwise a WebPayView shows either a plain URL or a form
     * post, and closing it starts the polling.
     */
    private static void URLPayMode(final PayOrder order, final String payMethodName, final PayConstant.onPayResultListener listener){
        XinydUtils.showLoadingDialog();
        initialPayOrder(order, new onCreateOrderResultListener() {
            @Override
            public void onComplete(String res) {
                XinydUtils.hideLoadingDialog();
                // An empty body means initialPayOrder has already shown the failure, so nothing
                // more is shown.
                if(TextUtils.isEmpty(res)){
                    return;
                }
                try{
                    JSONObject resJson = new JSONObject(res);
                    int errorCode = resJson.optInt("error_code", -1);
                    if (errorCode == 0) {
                        final JSONObject dataJson = resJson.getJSONObject("data");

                        final String orderSN = dataJson.optString("order_sn", "");

                        // WebPayView is built and shown inside this runnable, so the rest of the
                        // flow runs on the UI thread. dataJson is final so the runnable can read
                        // url and pay_infos.
                        Constant.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The order number is stored locally before any page opens, and
                                // only when the server returned one.
                                if(!TextUtils.isEmpty(orderSN)){
                                    ThirdPartyOrderDBManager.insertOrder(orderSN);
                                }
                                if(order.getUseVirtual().equals("1")){
                                    afterCloseWebPay(orderSN,listener);
                                }else{
                                    String url = dataJson.optString("url", "");
                                    JSONObject post_infos = dataJson.optJSONObject("pay_infos");
                                    // Without pay_infos the url is loaded directly. With
                                    // pay_infos, the page instead posts a form to its post_url.
                                    if(post_infos == null){
                                        WebPayView webPayView = new WebPayView(url, payMethodName, new WebPayView.onCloseListener() {
                                            @Override
                                            public void onClose() {
                                                afterCloseWebPay(orderSN,listener);
                                            }
                                        });
                                        webPayView.showWindow();
                                    }else{
                                        String url_post = "";
                                       try {
                                           url_post = post_infos.optString("post_url", "");
                                           Iterator<String> keys = post_infos.keys();
                                           String keyStr = "";
                                           String valueStr = "";
                                           String postData = "";
                                           // Each key except post_url that has a non-empty value
                                           // becomes "&key=value", with the value URL-encoded as
                                           // UTF-8. For {"post_url":"x","amt":"10","memo":"a
                                           // b","tag":""} this gives "&amt=10&memo=a+b", and the
                                           // substring below drops the leading "&" to give
                                           // "amt=10&memo=a+b". Keys appear in the JSONObject's
                                           // iteration order.
                                           while (keys.hasNext()) {
                                               keyStr = keys.next();
                                               valueStr = post_infos.optString(keyStr, "");
                                               if (!keyStr.equals("post_url") && !TextUtils.isEmpty(valueStr)) {
                                                   postData += "&" + keyStr + "=" + URLEncoder.encode(valueStr, "UTF-8");
                                               }
                                           }
                                           postData = postData.substring(1, postData.length());
                                           XinydUtils.logE("postData: " + postData);
                                           // The body is passed to the view as UTF-8 bytes for the
                                           // POST. The same close listener starts polling as in
                                           // the plain URL case.
                                           WebPayView webPayView = new WebPayView(url_post, payMethodName, EncodingUtils.getBytes(postData, "UTF-8"), new WebPayView.onCloseListener() {
                                               @Override
                                               public void onClose() {
                                                   afterCloseWebPay(orderSN,listener);
                                               }
                                           });
                                           webPayView.showWindow();
                                       }catch (Exception e){
                                           // An encoding or view failure only shows its message;
                                           // no status polling starts.
                                           XinydToastUtil.showMessage(Constant.activity,e.getMessage());
                                       }
                                    }
                                }
                            }
                        });
                    } else {
                        XinydToastUtil.showMessage(Constant.activity, resJson.optString("error_msg", ""));
                    }
                }catch (Exception e){
                    XinydToastUtil.showMessage(Constant.activity, e.getMessage());
                }
            }
        });
    }

    /**
     * Sends the invoice fields on a worker thread and shows the server's error_msg whatever the
     * error_code, or the exception's message.
     */
    public static void recordInvoiceInfo(final Invoice invoiceInfo){
        XinydUtils.showLoadingDialog();
        Thread recordInvoiceInfoTask = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Map<String, String> params = new HashMap<String, String>();
                    String res;
                    params.put("os_type", "android");
                    params.put("uid", Constant.currentUser.getUserID());
                    params.put("invoice_type", invoiceInfo.getInvoiceType());
                    params.put("invoice_bank_account", invoiceInfo.getBankAccount());
                    params.put("invoice_name", invoiceInfo.getRealName());
                    params.put("invoice_address", invoiceInfo.getAddress());
                    params.put("invoice_area_code", invoiceInfo.getAreaCode());
                    res = XinydNetwork.makeRequest(Constant.platformURL, params, "record_invoice_info");
                    XinydUtils.logE("record_invoice_info:  " + res);
                    XinydUtils.hideLoadingDialog();
                    JSONObject resJson = new JSONObject(res);
                    String msg = resJson.optString("error_msg");
                    XinydToastUtil.showMessage(Constant.activity, msg);
                }catch (Exception e){
                    e.printStackTrace();
                    XinydUtils.hideLoadingDialog();
                    XinydToastUtil.showMessage(Constant.activity, e.getMessage());
                }
            }
        });
        recordInvoiceInfoTask.start();
    }

    /**
     * Card requests are reported through onSuccessed whatever the outcome. It gets the gift bag
     * name when the server returned a data object, or "" when data is missing or the body cannot
     * be parsed. The message shows which case happened: error_code 0 shows the
     * "gift_request_result" word, and any other code shows the server's error_msg.
     */
    private static void cardPayMode(final PayOrder order, final String giftbagName, final PayConstant.onPayResultListener listener){
        XinydUtils.showLoadingDialog();
        initialPayOrder(order, new onCreateOrderResultListener() {
            @Override
            public void onComplete(String res) {
                XinydUtils.hideLoadingDialog();
                try{
                    JSONObject resJson = new JSONObject(res);
                    int errorCode= resJson.optInt("error_code", -1);
                    String errorMsg = resJson.optString("error_msg", "");
                    JSONObject dataJson =resJson.optJSONObject("data");
                    // A response without data, including an error response, ends here after
                    // error_msg is shown, without switching to the UI thread.
                    if (dataJson == null) {
                        XinydToastUtil.showMessage(Constant.activity, errorMsg);
                        if(listener != null){
                            listener.onSuccessed("");
                        }
                        return;
                    }

                    final String orderSN =dataJson.optString("order_sn", "");
                    Constant.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(errorCode == 0){
                                XinydToastUtil.showMessage(Constant.activity,PayUtils.getWords("gift_request_result"));
                            }else{
                                XinydToastUtil.showMessage(Constant.activity,errorMsg);
                            }

                            if(listener != null){
                                listener.onSuccessed(giftbagName);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    XinydToastUtil.showMessage(Constant.activity, e.getMessage());
                    if(listener != null){
                        listener.onSuccessed("");
                    }
                }
            }
        });
    }

    /**
     * Creates the order through initialPayOrder, then starts GooglePayHelper on the UI thread,
     * passing the sdk_url value in the product position together with the order number. This mode
     * takes no listener.
     */
    private static void googlePayMode(final PayOrder order){
        XinydUtils.showLoadingDialog();

        initialPayOrder(order, new onCreateOrderResultListener() {
            @Override
            public void onComplete(String res) {
                XinydUtils.hideLoadingDialog();
                try{
                    JSONObject resJson = new JSONObject(res);
                    int errorCode = resJson.optInt("error_code", -1);
                    if(errorCode == 0){
                        JSONObject dataJson = resJson.optJSONObject("data");

                        final String orderSN = dataJson.optString("order_sn","");
                        final String sdkURL = dataJson.optString("sdk_url");
                        Constant.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GooglePayHelper.getInstance().pay(sdkURL,orderSN,false);
                            }
                        });
                    }else{
                        XinydToastUtil.showMessage(Constant.activity,resJson.optString("error_msg"));
                    }
                }catch (Exception e){
                    // Failures here are only printed; no message is shown to the user.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * On error_code 0 the order number is stored locally and the listener is called with an empty
     * string. When there is no listener, the server's error_msg is shown as the message instead.
     */
    private static void bankPayMode(final PayOrder order, final PayConstant.onPayResultListener listener){
        XinydUtils.showLoadingDialog();
        initialPayOrder(order, new onCreateOrderResultListener() {
            @Override
            public void onComplete(String res) {
                XinydUtils.hideLoadingDialog();
                try{
                    JSONObject resJson = new JSONObject(res);
                    int errorCode = resJson.optInt("error_code", -1);
                    if(errorCode == 0){
                        JSONObject dataJson = resJson.optJSONObject("data");

                        String tmpOrderSn = dataJson.optString("order_sn", "");
                        if(!TextUtils.isEmpty(tmpOrderSn)){
                            ThirdPartyOrderDBManager.insertOrder(tmpOrderSn);
                        }

                        if(listener == null){
                            XinydToastUtil.showMessage(Constant.activity, resJson.optString("error_msg"));
                        }else{
                            listener.onSuccessed("");
                        }
                    }else{
                        XinydToastUtil.showMessage(Constant.activity, resJson.optString("error_msg"));
                    }
                } catch (Exception e) {
                    // Parse failures, including the "" body from a failed request, are only
                    // printed.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The server's initial_res text is shown to the user and reduced to its digits for the
     * listener, e.g. "Transfer to 0012-3456" gives "00123456". The order number is stored on the
     * UI thread before the message is shown.
     */
    private static void virtualBankPayMode(final PayOrder order, final PayConstant.onPayResultListener listener) {
        XinydUtils.showLoadingDialog();
        initialPayOrder(order, new onCreateOrderResultListener() {
            @Override
            public void onComplete(String res) {
                XinydUtils.hideLoadingDialog();
                try {
                    JSONObject resJson = new JSONObject(res);
                    int errorCode = resJson.optInt("error_code", -1);
                    String errorMsg = resJson.optString("error_msg", "");
                    if (errorCode == 0) {
                        JSONObject dataJson = resJson.getJSONObject("data");
                        final String initialRes = dataJson.optString("initial_res", "");
                        final String orderSN = dataJson.optString("order_sn", "");
                        Constant.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!TextUtils.isEmpty(orderSN)){
                                    ThirdPartyOrderDBManager.insertOrder(orderSN);
                                }
                                XinydToastUtil.showMessage(Constant.activity,initialRes);
                                if(listener != null){
                                    listener.onSuccessed(getVirtualAccount(initialRes));
                                }
                            }
                        });
                    }else{
                        XinydToastUtil.showMessage(Constant.activity,errorMsg,1);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    XinydToastUtil.showMessage(Constant.activity,e.getMessage(),1);
                }
            }
        });
    }

    /**
     * The order string from initial_res is passed to the Alipay SDK's PayTask.payV2, which blocks
     * until the user leaves the Alipay screens, so it runs on its own thread. Only resultStatus
     * "9000" starts status polling. Any other status ends the flow without calling the listener or
     * showing a message.
     */
    private static void aliPayMode(final PayOrder order, final PayConstant.onPayResultListener listener) {
        XinydUtils.showLoadingDialog();
        initialPayOrder(order, new onCreateOrderResultListener() {
            @Override
            public void onComplete(String res) {
                XinydUtils.hideLoadingDialog();
                try {
                    JSONObject resJson = new JSONObject(res);
                    int errorCode = resJson.optInt("error_code", -1);
                    String errorMsg = resJson.optString("error_msg", "");
                    if (errorCode == 0) {
                        JSONObject dataJson = resJson.getJSONObject("data");
                        final String initialRes = dataJson.optString("initial_res", "");
                        final String orderSN = dataJson.optString("order_sn", "");
                        if(!TextUtils.isEmpty(orderSN)){
                            // Unlike the URL and virtual bank modes, this mode stores the order
                            // number on the worker thread, before the Alipay thread starts.
                            ThirdPartyOrderDBManager.insertOrder(orderSN);
                        }
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PayTask payTask = new PayTask(Constant.activity);
                                // The second argument asks the SDK to show its own loading
                                // indicator while it works.
                                Map<String, String> resMap = payTask.payV2(initialRes, true);
                                // The SDK's result map is wrapped to read status, result and memo.
                                // Only the status drives the flow; the other two are just logged.
                                AliPayResult result = new AliPayResult(resMap);

                                // 支付宝返回此次支付结果及加签
                                String resultInfo = result.getResult();

                                String resultStatus = result.getResultStatus();

                                // 判断resultStatus 为9000则代表支付成功
                                XinydUtils.logE("resultStatus: " + resultStatus+",resultInfo: "+ resultInfo);
                                XinydUtils.logE("memo ----> " + result.getMemo());
                                if (resultStatus.equals("9000")) {
                                    afterCloseWebPay(orderSN, listener);
                                }
                            }
                        });
                        thread.start();
                    }else{
                        XinydToastUtil.showMessage(Constant.activity,errorMsg,1);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    XinydToastUtil.showMessage(Constant.activity,e.getMessage(),1);
                }
            }
        });
    }

    /**
     * Removes every character that is not an ASCII digit 0-9. For example, "Acct No: 62-17 88"
     * becomes "621788", and a text with no digits becomes "".
     */
    static String getVirtualAccount(String text){
        String regEx="[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(text);
        return m.replaceAll("").trim();
    }

}
