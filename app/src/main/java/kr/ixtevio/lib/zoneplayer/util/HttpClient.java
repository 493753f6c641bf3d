/*
 * Builds a GET URL by appending caller parameters, then opens an HttpURLConnection with fixed
 * timeouts, headers and an optional cookie. It wraps status, body and header fields in
 * HttpResponseData. request blocks its calling thread, while requestAsync runs it on a new thread
 * and reports through a Handler message. The single instance keeps no per-request state.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * GET requests of the player library. Parameter values go into the query as the caller gives them,
 * so a caller encodes the values that need it (ext-info, data).
 */
public class HttpClient {
    public static final String ASYNC_RESULT = "http-util.async.result";
    private static final int TIMEOUT_MS = 15000;
    private static HttpClient instance;

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Sends the request and returns status, body and headers, or null when no answer came.
     */
    public HttpResponseData request(String url, Map<String, String> headers, Map<String, String> params, String cookie) {
        HttpURLConnection connection = null;
        try {
            StringBuilder query = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Null values are dropped entirely, key included.
                    if (param.getValue() == null) continue;
                    // Keys and values are joined raw with = and &, in the map's own iteration
                    // order.
                    query.append(query.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
                }
            }
            // Example: url x?a=1 with params b=2 and c=null becomes x?a=1&b=2. With no usable
            // params the url is used unchanged.
            String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
            connection = (HttpURLConnection) new URL(fullUrl).openConnection();
            // 15 seconds each for connecting and for reading, so a stalled server ends in an
            // IOException and a null result.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (StringUtils.hasText(cookie)) {
                connection.setRequestProperty("Cookie", cookie);
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above have their body on the error stream, which may be null;
            // the next line then falls back to an empty body.
            InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            byte[] body = in != null ? HttpResponseData.readStream(in) : new byte[0];
            return new HttpResponseData(status, body, connection.getHeaderFields());
        } catch (IOException | IllegalArgumentException e) {
            Logger.log("http request fail: " + url + " " + e);
            return null;
        } finally {
            // Runs on every path, after the body and headers have already been read into the
            // response.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The same request on its own thread; the handler gets the status in arg1 (-1 without an
     * answer) and the answer under {@link #ASYNC_RESULT} in the message's data.
     */
    public void requestAsync(final Handler handler, final String url, final Map<String, String> headers,
                             final Map<String, String> params, final String cookie) {
        // Each call starts a fresh thread; the handler's own looper thread receives the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponseData response = request(url, headers, params, cookie);
                Message msg = handler.obtainMessage();
                msg.arg1 = response != null ? response.getStatusCode() : -1;
                Bundle data = new Bundle();
                // Stored even when null, so a receiver must check arg1 or the value before using
                // it.
                data.putParcelable(ASYNC_RESULT, response);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
