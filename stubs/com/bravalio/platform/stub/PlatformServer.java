/*
 * Serves a local HTTP platform API whose orders never take real money, on 127.0.0.1. Requests to
 * /api have their query and form body merged into one field map, with a body field replacing a
 * query field of the same name. The request is dispatched on "action" and answered as JSON with
 * error_code 0 on success or 1 on a missing field, unknown order or unknown action. Orders are
 * numbered "PO" plus a counter starting at 10001 and kept in a concurrent map shared by /api and
 * /pay. An order becomes paid only when initial_pay_order gets use_virtual=1, and
 * query_order_status then reports it as paid. /pay only renders an order's name and amount, and
 * answers 404 for an unknown order_sn.
 */
package com.bravalio.platform.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A stand-in for the platform server, a game's server that can't be had here. It runs on
 * 127.0.0.1, takes the form POSTs that XinydNetwork sends to /api and answers
 * {"error_code", "error_msg", "data"}, computed from the request; orders live in memory. It takes
 * no money: only an order paid from the virtual balance (use_virtual=1) is ever paid.
 *
 * What initial_pay_order adds to data, by method_id:
 * 1 bank, 5 card: nothing more; 2 url: url, a page of the order; 3 url_post: pay_infos, post_url
 * and the order's fields; 4 virtual_bank: initial_res, a text with an account number made from
 * the order; 6 google_pay: sdk_url, the product; 7 alipay: initial_res, an order string.
 */
public class PlatformServer {
    private static class Order {
        String orderSn;
        String uid;
        String giftbagName;
        String amount;
        String currencyId;
        String virtualAmount = "0";
        boolean paid;
    }

    private final HttpServer server;
    private final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    private final AtomicInteger nextOrder = new AtomicInteger(10001);

    /** Starts listening; port 0 takes any free port. */
    public PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api", exchange -> reply(exchange, 200, "application/json", api(form(exchange)).toString()));
        server.createContext("/pay", exchange -> page(exchange));
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The address for Constant.platformURL. */
    public String url() {
        return base() + "/api";
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves on the port of the system property "port", or any free port. */
    public static void main(String[] args) throws IOException {
        PlatformServer server = new PlatformServer(Integer.getInteger("port", 0));
        System.out.println("platform stand-in listening at " + server.url());
    }

    private JSONObject api(Map<String, String> p) {
        String action = String.valueOf(p.get("action"));
        switch (action) {
            case "initial_pay_order":
                return initialPayOrder(p);
            case "query_order_status": {
                String missing = missing(p, "uid", "order_sn");
                Order order = orders.get(String.valueOf(p.get("order_sn")));
                if (missing != null) {
                    return error(missing);
                } else if (order == null || !order.uid.equals(p.get("uid"))) {
                    return error("order " + p.get("order_sn") + " not found");
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("order_status", order.paid);
                data.put("virtual_amount", order.virtualAmount);
                data.put("giftbag_name", order.giftbagName);
                return answer(order.paid ? "" : "order " + p.get("order_sn") + " is not paid", data);
            }
            case "initial_platform_unique_order":
            case "create_subscription": {
                boolean subscription = action.equals("create_subscription");
                String missing = missing(p, subscription ? "uid" : "pay_user_id", "giftbag_id");
                if (missing != null) {
                    return error(missing);
                }
                Order order = newOrder(p.get(subscription ? "uid" : "pay_user_id"), p.get("giftbag_id"), null, null);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("order_sn", order.orderSn);
                data.put("third_product_id", (subscription ? "sub_giftbag_" : "giftbag_") + p.get("giftbag_id"));
                return answer("", data);
            }
            case "record_invoice_info": {
                String missing = missing(p, "uid", "invoice_type", "invoice_name", "invoice_address", "invoice_area_code", "invoice_bank_account");
                return missing != null ? error(missing) : answer("invoice of " + p.get("invoice_name") + " recorded", null);
            }
            default:
                return error("unknown action " + action);
        }
    }

    private JSONObject initialPayOrder(Map<String, String> p) {
        String missing = missing(p, "pay_user_id", "giftbag_id", "method_id", "pay_amount");
        if (missing != null) {
            return error(missing);
        }
        String methodId = p.get("method_id");
        if (!methodId.matches("[1-7]")) {
            return error("unknown method_id " + methodId);
        }
        Order order = newOrder(p.get("pay_user_id"), p.get("giftbag_id"), p.get("pay_amount"), p.get("currency_id"));
        String orderSn = order.orderSn;
        if ("1".equals(p.get("use_virtual"))) {
            order.paid = true;
            order.virtualAmount = order.amount;
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("order_sn", orderSn);
        data.put("virtual_amount", order.virtualAmount);
        switch (methodId) {
            case "2":
                data.put("url", base() + "/pay?order_sn=" + orderSn);
                break;
            case "3":
                Map<String, Object> payInfos = new LinkedHashMap<String, Object>();
                payInfos.put("post_url", base() + "/pay");
                payInfos.put("order_sn", orderSn);
                payInfos.put("amount", order.amount);
                payInfos.put("currency_id", order.currencyId == null ? "" : order.currencyId);
                payInfos.put("item_name", order.giftbagName);
                data.put("pay_infos", new JSONObject(payInfos));
                break;
            case "4":
                data.put("initial_res", String.format("Please transfer to virtual account 9527-%010d", Integer.parseInt(orderSn.substring(2))));
                break;
            case "6":
                data.put("sdk_url", "giftbag_" + p.get("giftbag_id"));
                break;
            case "7":
                data.put("initial_res", "out_trade_no=" + orderSn + "&total_amount=" + order.amount
                        + "&subject=" + URLEncoder.encode(order.giftbagName, StandardCharsets.UTF_8));
                break;
        }
        return answer("order " + orderSn + " created", data);
    }

    /** Stores a new unpaid order under a new number. */
    private Order newOrder(String uid, String giftbagId, String amount, String currencyId) {
        Order order = new Order();
        order.orderSn = "PO" + nextOrder.getAndIncrement();
        order.uid = uid;
        order.giftbagName = "Gift bag " + giftbagId;
        order.amount = amount;
        order.currencyId = currencyId;
        orders.put(order.orderSn, order);
        return order;
    }

    private static String missing(Map<String, String> p, String... names) {
        for (String name : names) {
            if (p.get(name) == null || p.get(name).isEmpty()) {
                return name + " is missing";
            }
        }
        return null;
    }

    private static JSONObject answer(String message, Map<String, Object> data) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("error_code", 0);
        body.put("error_msg", message);
        if (data != null) {
            body.put("data", new JSONObject(data));
        }
        return new JSONObject(body);
    }

    private static JSONObject error(String message) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("error_code", 1);
        body.put("error_msg", message);
        return new JSONObject(body);
    }

    /** The pay page of an order, for GET ?order_sn= or a POSTed form. */
    private void page(HttpExchange exchange) throws IOException {
        Map<String, String> p = form(exchange);
        Order order = orders.get(String.valueOf(p.get("order_sn")));
        if (order == null) {
            reply(exchange, 404, "text/html", "<p>No such order</p>");
        } else {
            reply(exchange, 200, "text/html; charset=UTF-8", "<h1>" + order.giftbagName + "</h1><p>" + order.amount + " "
                    + order.currencyId + "</p><p>This stand-in takes no money: close the page.</p>");
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
