/*
 * Sends one form-encoded POST to the platform and returns the response body decoded as UTF-8. The
 * call blocks until the reply arrives or a connect or read timeout fires.
 */
package com.bravalio.platform.android.config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class XinydNetwork {
    /**
     * Used as both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * POSTs the action and the params (null values left out) as a form to the platform and
     * returns the response body. Call it off the UI thread.
     *
     * @throws IOException when the platform can't be reached or answers an HTTP error
     */
    public static String makeRequest(String url, Map<String, String> params, String action) throws IOException {
        // The action always comes first in the form. Example: action "pay" with params {a=1,
        // b=null} gives "action=pay&a=1". Keys and values are URL-encoded, so a space becomes "+".
        // Entries follow the map's iteration order.
        StringBuilder form = new StringBuilder("action=").append(URLEncoder.encode(action, "UTF-8"));
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                form.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Any status of 400 or above becomes an IOException that names the action, and the
            // body of that reply is not read.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " from " + action);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read returns -1, so the whole body is gathered before it
            // is decoded.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs both on success and on every exception, including the HTTP error path.
            connection.disconnect();
        }
    }
}
