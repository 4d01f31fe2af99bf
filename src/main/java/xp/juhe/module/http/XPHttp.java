/*
 * Runs each GET on a new thread and reports through XPChannelCallback: HTTP_REQUEST_SUCCESS with
 * the parsed JSON body, or HTTP_REQUEST_FAIL with null. The callback runs on that worker thread,
 * so callers that touch views must post to the main thread themselves.
 */
package xp.juhe.module.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import xp.juhe.base.callback.XPChannelCallback;
import xp.juhe.base.util.XPUtil;

/**
 * 网络请求
 */
public class XPHttp {

    /**
     * GET url?params on a thread of its own; the callback runs on that thread.
     */
    public void sendGet(final String url, final String params, final XPChannelCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject body;
                try {
                    // params is appended after the question mark exactly as given, so it must
                    // already be encoded.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url + "?" + params).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("http status " + connection.getResponseCode());
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // A status other than 200, an I/O error and a body that is not a JSON object
                    // all end in the same failure callback.
                    body = new JSONObject(out.toString("UTF-8"));
                } catch (Exception e) {
                    XPUtil.xpLog("XP_SDK", "XPHttp " + url + " error====>>>>" + e);
                    callback.result("HTTP_REQUEST_FAIL", null);
                    return;
                }
                // Sits outside the try, so an exception thrown by the callback is not reported as
                // a second, failed result.
                callback.result("HTTP_REQUEST_SUCCESS", body);
            }
        }).start();
    }
}
