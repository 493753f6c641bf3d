/*
 * Sends form-encoded or JSON POST requests over HTTP or HTTPS and returns the response body as a
 * string. postForm passes a null context to postFormWithSsl. Both postFormWithSsl and postJson
 * build the body bytes, log the request, open a connection chosen by URL scheme, write the body
 * and read the reply through readResponseBody. readResponseBody relies on getResponseStream to
 * follow redirects by hand and to turn error replies into a readable stream. For HTTPS, settings
 * read through PushUtils can install the socket factory from configureSsl and a host-list
 * verifier. The shared timeout field applies to every request and is changed with setTimeout.
 */
package client.push.library.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.client.push.library.common.Logger;
import com.client.push.library.common.PushLog;
import app.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http 통신 모듈
 */
public class NetworkManager {

    private static final String TAG = "c";

    /**
     * Connect timeout in milliseconds used for every connection opened by postFormWithSsl and
     * postJson. It is not applied as a read timeout, and only setTimeout changes it.
     */
    private int timeout = 10000;

    /**
     * post 호출 후 응답으로 받은 inputStream 반환
     * (redirect 는 최대 5회까지 직접 처리)
     */
    private InputStream getResponseStream(URLConnection connection) throws IOException {
        // Each pass of the loop reads the current connection. If the reply is a redirect it
        // handles, the loop opens a connection to the Location target and runs again. The stream
        // from the last pass is what the caller receives.
        InputStream responseStream = null;
        int redirectCount = 0;
        boolean redirected;
        do {
            boolean isHttp = connection instanceof HttpURLConnection;
            if (isHttp) {
                HttpURLConnection localHttpURLConnection = (HttpURLConnection) connection;
                // Automatic following is turned off so that the loop itself sees each 3xx code and
                // can cap the hop count and check the target scheme.
                localHttpURLConnection.setInstanceFollowRedirects(false);
            }
            try {
                // HttpURLConnection throws here for error statuses such as 404 or 500. The catch
                // block then builds the returned stream from the error body, so callers still get
                // text.
                responseStream = connection.getInputStream();
            } catch (Exception localException) {
                StringBuffer buffer = new StringBuffer();
                // The error path casts to HttpURLConnection unconditionally, so it reads the
                // status code, message and error body from the same connection.
                HttpURLConnection localHttpURLConnection = (HttpURLConnection) connection;
                int statusCode = localHttpURLConnection.getResponseCode();
                String statusMessage = localHttpURLConnection.getResponseMessage();
                try {
                    InputStream errorStream = ((HttpURLConnection) connection).getErrorStream();
                    if (null != errorStream) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));
                        String line = "";
                        for (; (line = reader.readLine()) != null; ) {
                            buffer.append(line);
                        }
                        reader.close();
                    }
                    // Error body lines are joined with no separators. If there is no error stream,
                    // the buffer stays empty, and an empty stream is returned instead of null.
                    responseStream = new ByteArrayInputStream(buffer.toString().getBytes());
                } catch (NullPointerException localNullPointerException) {
                }
                Logger.verbose("status code : " + statusCode);
                Logger.verbose("message  : " + statusMessage);
                Logger.verbose("detatil : " + buffer);
            }
            // Reset on every pass so that only a redirect handled below repeats the loop. A
            // continue in a do-while jumps to the condition, which then ends the loop.
            redirected = false;
            if (!isHttp) {
                continue;
            }
            HttpURLConnection localHttpURLConnection = (HttpURLConnection) connection;
            int responseCode = localHttpURLConnection.getResponseCode();
            // Codes below 300 or above 307, plus 306 and 304, are final. For example, 200 or 404
            // ends the loop, while 301, 302, 303, 305 and 307 go on to redirect handling.
            if ((responseCode < HttpURLConnection.HTTP_MULT_CHOICE) || (responseCode > 307)
                    || (responseCode == 306) || (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)) {
                continue;
            }
            URL currentUrl = localHttpURLConnection.getURL();
            if (responseCode == 307) {
                localHttpURLConnection.setRequestMethod("POST");
            }
            String location = localHttpURLConnection.getHeaderField("Location");
            URL redirectUrl = null;
            if (location != null) {
                redirectUrl = new URL(currentUrl, location);
            }
            // The old connection is released before any check, so it is closed even when the
            // redirect is then refused.
            localHttpURLConnection.disconnect();
            // A missing Location, a target scheme other than http or https, or five hops already
            // taken all raise SecurityException. redirectCount starts at 0 and grows after each
            // hop, so the sixth redirect reply throws.
            if ((null == redirectUrl)
                    || (!redirectUrl.getProtocol().equals("http")) && (!redirectUrl.getProtocol().equals("https"))
                    || (redirectCount >= 5)) {
                throw new SecurityException("illegal URL redirect");
            }
            // The new connection is opened with default settings and is read on the next pass of
            // the loop.
            if (redirectUrl.getProtocol().equals("https")) {
                connection = (HttpsURLConnection) redirectUrl.openConnection();
            } else {
                connection = (HttpURLConnection) redirectUrl.openConnection();
            }
            redirectCount++;
            redirected = true;
        }
        while (redirected);

        // For a connection that is not HTTP the loop runs once, and this is simply the stream from
        // getInputStream.
        return responseStream;
    }

    /**
     * post 호출 후 응답으로 받은 message 반환
     *
     */
    private String readResponse(HttpURLConnection connection) throws IOException {
        // Decodes the resolved response stream as UTF-8 and concatenates its lines, dropping the
        // line breaks. Unlike readResponseBody, it does not handle a null stream.
        StringBuffer localStringBuffer = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(getResponseStream(connection), "UTF-8"));
        String line = "";
        for (; ; ) {
            if ((line = reader.readLine()) == null) {
                reader.close();
                return localStringBuffer.toString();
            }
            localStringBuffer.append(line);
        }
    }

    /**
     * post 호출 후 응답으로 받은 message 반환
     */
    private String readResponseBody(HttpURLConnection connection, String requestMethod) throws IOException {
        // Reads the body the same way as readResponse, but replaces a missing stream with a fixed
        // JSON object. The requestMethod argument is not read.
        StringBuffer localStringBuffer = new StringBuffer();
        InputStream responseStream = getResponseStream(connection);
        // getResponseStream returns an empty stream, not null, for an error reply without a body.
        // In that case this method returns "" rather than the fallback JSON.
        if (null != responseStream) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
            String line = "";
            for (; ; ) {
                if ((line = reader.readLine()) == null) {
                    reader.close();
                    return localStringBuffer.toString();
                }
                localStringBuffer.append(line);
            }
        }
        else {
            // The fallback body carries code "0000" and message "invalid_result", so callers that
            // parse JSON still receive an object.
            JSONObject localJSONObject = new JSONObject();
            try {
                localJSONObject.put("code", "0000");
                localJSONObject.put("message", "invalid_result");
                localJSONObject.toString();
                localStringBuffer.append(localJSONObject);
                return localStringBuffer.toString();
            } catch (JSONException localJSONException) {
                // put with string values is not expected to fail here. Any JSONException is
                // wrapped as unchecked, so the method's signature lists only IOException.
                throw new RuntimeException(localJSONException);
            }
        }
    }

    /**
     * Builds a TLS socket factory around one custom X509TrustManager. When the flag is true, both
     * checks return at once without looking at the chain. When it is false, they check only each
     * certificate's validity dates.
     */
    private SSLSocketFactory configureSsl(final boolean paramBoolean) {
        TrustManager[] arrayOfTrustManager = {new X509TrustManager() {

            @Override
            public void checkClientTrusted(X509Certificate[] paramArrayOfX509Certificate,
                                           String paramString) throws CertificateException {
                try {

                    if (paramBoolean) {
                        return ;
                    }
                    // checkValidity compares every certificate in the chain with the current time.
                    // An expired certificate becomes a CertificateException with a fixed message,
                    // and a not-yet-valid one keeps its original message.
                    for (X509Certificate certificate : paramArrayOfX509Certificate) {
                        certificate.checkValidity();
                    }

                }catch (CertificateExpiredException localCertificateExpiredException) {
                    throw new CertificateException("Certificate not valid or trusted.");
                }
                catch (CertificateNotYetValidException localCertificateNotYetValidException){
                    throw new CertificateException(localCertificateNotYetValidException.getMessage());
                }
            }

            @Override
            public void checkServerTrusted(X509Certificate[] paramArrayOfX509Certificate,
                                           String paramString) throws CertificateException {
                try {

                    if (paramBoolean) {
                        return;
                    }
                    // The server-side check uses the same date-only test as the client-side check
                    // above.
                    for (X509Certificate certificate : paramArrayOfX509Certificate) {
                        certificate.checkValidity();
                    }

                } catch (CertificateExpiredException localCertificateExpiredException) {
                    throw new CertificateException("Certificate not valid or trusted.");
                } catch (CertificateNotYetValidException localCertificateNotYetValidException) {
                    throw new CertificateException(localCertificateNotYetValidException.getMessage());
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // Returns an empty issuer list, so no certificate authority is named as accepted.
                X509Certificate[] paramBoolean = new X509Certificate[0];
                return paramBoolean;
            }
        }};

        try {
            SSLContext localSSLContext = SSLContext.getInstance("TLS");
            // Passing null key managers means no client certificate is offered. The custom trust
            // manager above takes the place of the default one.
            localSSLContext.init(null, arrayOfTrustManager, new SecureRandom());
            return localSSLContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any setup failure is printed and null is returned. The callers then keep the
        // connection's default socket factory, because they install the factory only when it is
        // non-null.
        return null;
    }

    /**
     * 응답 charset 변경 테스트
     */
    public String logCharsetConversions(String logMessage) {
        // The result reinterprets the text as KSC5601. It takes the ISO-8859-1 bytes of the input,
        // which suits text where each character holds one byte as Latin-1 decoding produces, and
        // decodes them again. Characters outside Latin-1 become '?' when encoded.
        String str = logMessage;

        try {
             str = new String(logMessage.getBytes("iso-8859-1"), "ksc5601");

            // Logs every encode/decode pairing among five charsets so a readable one can be
            // spotted. None of these lines affects the returned value.
            Logger.info("utf-8 -> euc-kr        : " + new String(logMessage.getBytes("utf-8"), "euc-kr"));
            Logger.info("utf-8 -> ksc5601       : " + new String(logMessage.getBytes("utf-8"), "ksc5601"));
            Logger.info("utf-8 -> x-windows-949 : " + new String(logMessage.getBytes("utf-8"), "x-windows-949"));
            Logger.info("utf-8 -> iso-8859-1    : " + new String(logMessage.getBytes("utf-8"), "iso-8859-1"));

            Logger.info("iso-8859-1 -> euc-kr        : " + new String(logMessage.getBytes("iso-8859-1"), "euc-kr"));
            Logger.info("iso-8859-1 -> ksc5601       : " + new String(logMessage.getBytes("iso-8859-1"), "ksc5601"));
            Logger.info("iso-8859-1 -> x-windows-949 : " + new String(logMessage.getBytes("iso-8859-1"), "x-windows-949"));
            Logger.info("iso-8859-1 -> utf-8         : " + new String(logMessage.getBytes("iso-8859-1"), "utf-8"));

            Logger.info("euc-kr -> utf-8         : " + new String(logMessage.getBytes("euc-kr"), "utf-8"));
            Logger.info("euc-kr -> ksc5601       : " + new String(logMessage.getBytes("euc-kr"), "ksc5601"));
            Logger.info("euc-kr -> x-windows-949 : " + new String(logMessage.getBytes("euc-kr"), "x-windows-949"));
            Logger.info("euc-kr -> iso-8859-1    : " + new String(logMessage.getBytes("euc-kr"), "iso-8859-1"));

            Logger.info("ksc5601 -> euc-kr        : " + new String(logMessage.getBytes("ksc5601"), "euc-kr"));
            Logger.info("ksc5601 -> utf-8         : " + new String(logMessage.getBytes("ksc5601"), "utf-8"));
            Logger.info("ksc5601 -> x-windows-949 : " + new String(logMessage.getBytes("ksc5601"), "x-windows-949"));
            Logger.info("ksc5601 -> iso-8859-1    : " + new String(logMessage.getBytes("ksc5601"), "iso-8859-1"));

            Logger.info("x-windows-949 -> euc-kr     : " + new String(logMessage.getBytes("x-windows-949"), "euc-kr"));
            Logger.info("x-windows-949 -> utf-8      : " + new String(logMessage.getBytes("x-windows-949"), "utf-8"));
            Logger.info("x-windows-949 -> ksc5601    : " + new String(logMessage.getBytes("x-windows-949"), "ksc5601"));
            Logger.info("x-windows-949 -> iso-8859-1 : " + new String(logMessage.getBytes("x-windows-949"), "iso-8859-1"));

        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name only prints a stack trace. If the first conversion
            // failed, the method returns the input unchanged.
            e.printStackTrace();
        }

        return str;
    }

    /**
     * network without private ssl settings
     * @param url url
     * @param paramMap post url parameter
     * @return String message
     */
    public String postForm(String url, Map<String, String> paramMap) throws IOException {
        // Because the context is null, the HTTPS branch skips the private-SSL configuration
        // lookup.
        return postFormWithSsl(url, paramMap, null);
    }

    /**
     *  network with ssl support
     * @param url url
     * @param paramMap post url parameter
     * @param context  pref
     * @return String message
     */
    public String postFormWithSsl(String url,           // HOST_URL
                                  Map<String, String> paramMap,
                                  Context context) throws IOException {

        // A fixed build label is logged with the device model and API level before each request.
        String version = "5.1.2.10 | 2024.05.14";

        PushLog.logVerbose("VERSION ", "[ " + version + " | " + Build.MODEL + " | LEVEL = " + Build.VERSION.SDK_INT + " ]");

        String response = "";
        URL localURL = null;
        byte[] arrayOfByte = null;
        try {
            localURL = new URL(url);
            StringBuilder localStringBuilder = new StringBuilder();
            // The body is key=value pairs in the map's iteration order, and values are appended
            // without URL encoding. An empty map gives an empty body of length 0.
            Iterator<Map.Entry<String, String>> iterator = paramMap.entrySet().iterator();
            boolean hasNext = false;
            for (; ; ) {
                if (!iterator.hasNext()) {
                    String requestBody = localStringBuilder.toString();
                    try {
                        System.out.print("\n");
                        PushLog.logInfo("REQ", "\n---------------------------------------------REQUEST START-----------------------------------------------------");
                        // The request is logged as the parameter map pretty-printed as JSON. If
                        // that fails, the raw body string is logged instead.
                        Logger.infoInternal(true, new JSONObject(paramMap).toString(2) + "' to " + localURL + " timeout " + timeout);
                        PushLog.logInfo("REQ", "\n---------------------------------------------REQUEST END ------------------------------------------------------");
                    } catch (JSONException localJSONException) {
                        Logger.info(requestBody + "to " + localURL + " timeout " + timeout);
                    }
                    // Encodes the body with the platform default charset, while the Content-Type
                    // header below declares UTF-8.
                    arrayOfByte = requestBody.getBytes();
                    break;
                }
                Map.Entry<String, String> localEntry = iterator.next();
                localStringBuilder.append(localEntry.getKey());
                localStringBuilder.append('=');
                localStringBuilder.append(localEntry.getValue());
                // hasNext is never changed from false, so the test skips the '&' only after the
                // last entry. For example, {a=1, b=2} gives "a=1&b=2".
                if (hasNext == iterator.hasNext()) {
                    continue;
                }
                localStringBuilder.append('&');
            }
        } catch (MalformedURLException localMalformedURLException) {
            // A malformed URL is rethrown as an unchecked IllegalArgumentException naming the URL.
            throw new IllegalArgumentException("[PushNetworkManager] INVALID URL:: " + url);
        }
        // Chooses the branch by scheme. A scheme that is neither http nor https sends nothing, and
        // the method returns "".
        if (localURL.getProtocol().equals("http")) {

            int code = 0;
            HttpURLConnection localHttpURLConnection = null;
            try {
                localHttpURLConnection = (HttpURLConnection) localURL.openConnection();
                localHttpURLConnection.setDoOutput(true);
                localHttpURLConnection.setUseCaches(false);
                localHttpURLConnection.setConnectTimeout(timeout);
                // Fixed-length streaming requires exactly this many bytes to be written. It must
                // be set before getOutputStream is called.
                localHttpURLConnection.setFixedLengthStreamingMode(arrayOfByte.length);
                localHttpURLConnection.setRequestMethod("POST");
                localHttpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                // Asks the server to close the connection after this exchange, so it is not kept
                // for reuse.
                localHttpURLConnection.setRequestProperty("Connection", "close");
                OutputStream localOutputStream = localHttpURLConnection.getOutputStream();
                localOutputStream.write(arrayOfByte);
                localOutputStream.close();
                // The status code is read first so that the IOException below can report it. A
                // body-read failure then still carries the code.
                code = localHttpURLConnection.getResponseCode();
                try {
                    // readResponseBody, through getResponseStream, follows redirects and turns
                    // error bodies into text, so an error reply usually arrives here as a string.
                    response = readResponseBody(localHttpURLConnection, "POST");
                    System.out.print("\n");
                    PushLog.logDebug("RES", "\n---------------------------------------------RESPONSE START------------------------------------------------------");
                    Logger.warnInternal(true,  url);
                    // A response that is not JSON throws JSONException here. The handler below
                    // only logs the raw text, and the response is still returned.
                    Logger.warnInternal(true, new JSONObject(response).toString(1));
                    PushLog.logDebug("RES", "\n---------------------------------------------RESPONSE END  ------------------------------------------------------");

                } catch (IOException localIOException2) {
                    // Any read failure is rethrown as an IOException that keeps the status code
                    // and drops the original cause.
                    throw new IOException("[PushNetworkManager] Post failed with error code " + code);
                } catch (JSONException localJSONException2) {
                    PushLog.logInfo(TAG, "[PushNetworkManager] Receive DATA: " + response);
                }
            } finally {
                // Disconnects on success and on failure alike. The finally block also runs after
                // the IOException above is thrown.
                if (null != localHttpURLConnection)
                    localHttpURLConnection.disconnect();
            }

        } else if (localURL.getProtocol().equalsIgnoreCase("https")) {
            HttpsURLConnection localHttpsURLConnection = null;
            int code;
            try {
                // 개인인증서 또는 직접입력 호스트 정보 있을시 ssl 설정
                SSLSocketFactory privateSsl = null;
                // The private-SSL flag is read only when a context is given, and it defaults to
                // false.
                if (context != null) {
                    boolean boo =  PushUtils.getBooleanFromConfig("KEY_IS_PRIVATE_SSL", context, false);
                    mpush.eclipse.paho.client.mqttv3.internal.comms.d_2.b(boo);
                    if (boo)
                        privateSsl = configureSsl(boo);
                }

                localHttpsURLConnection = (HttpsURLConnection) localURL.openConnection();
                if (privateSsl != null)
                    localHttpsURLConnection.setSSLSocketFactory(privateSsl);
                // The host list is read even when the context is null. An empty result leaves the
                // default hostname verifier in place.
                String str4 = PushUtils.getStringWithDefault("KEY_OPENSSL_HOSTNAME", context,"");
                // A custom verifier is installed only when the list is non-empty and contains the
                // URL's host as a substring. For example, the list "a.com,b.com" with host "b.com"
                // qualifies.
                if ((!TextUtils.isEmpty(str4)) && (str4.contains(localURL.getHost()))) {

                    localHttpsURLConnection.setHostnameVerifier(new HostnameVerifier() {

                        @Override
                        public boolean verify(String host, SSLSession paramAnonymousSSLSession) {
                            // Splits the list on commas and accepts the session host if it equals
                            // any trimmed entry, ignoring case. For example, "api.x.com,
                            // cdn.x.com" accepts "CDN.X.COM". The logged contains result does not
                            // affect the decision.
                            String[] host_list = str4.trim().split(",");
                            for (int i = 0; i < host_list.length; i++) {
                                try {
                                    Logger.info("check host : " + host + "vs " + host_list[i] + " = " + (host.contains(host_list[i])));
                                    if (host.equalsIgnoreCase(host_list[i].trim())) {
                                        return true;
                                    }
                                } catch (Exception localException) {
                                }
                            }
                            // Returning false when no entry matches makes the connection reject
                            // the handshake.
                            return false;
                        }
                    });
                }
                localHttpsURLConnection.setDoOutput(true);
                localHttpsURLConnection.setUseCaches(false);
                localHttpsURLConnection.setConnectTimeout(timeout);
                // The connection setup mirrors the HTTP branch: a fixed body length, POST, a form
                // Content-Type and Connection: close.
                localHttpsURLConnection.setFixedLengthStreamingMode(arrayOfByte.length);
                localHttpsURLConnection.setRequestMethod("POST");
                localHttpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                localHttpsURLConnection.setRequestProperty("Connection", "close");
                OutputStream localOutputStream = localHttpsURLConnection.getOutputStream();
                localOutputStream.write(arrayOfByte);
                localOutputStream.close();
                code = localHttpsURLConnection.getResponseCode();

                try {
                    // Read failures become an IOException with the status code, as in the HTTP
                    // branch.
                    response = readResponseBody(localHttpsURLConnection, "POST");
                } catch (IOException localIOException3) {
                    throw new IOException("[PushNetworkManager] Post failed with error code " + code);
                }
                try {
                    // The response is parsed only to pretty-print it for the log. Parse failures
                    // log the raw text, and the string is returned unchanged.
                    JSONObject localJSONObject2 = new JSONObject(response);

                    PushLog.logInfo(TAG, "[PushNetworkManager] Receive DATA: " + localJSONObject2.toString(1));

                } catch (Exception localJSONException3) {
                    Logger.info("Receive DATA: " + response);
                }

                return response;

            } finally {
                if (localHttpsURLConnection != null)
                    localHttpsURLConnection.disconnect();
            }
        }

        // Reached after the HTTP branch, or with "" for any other scheme.
        return response;
    }


    public String postJson(String url,// HOST_URL
                                  JSONObject jsonParam,
                                  Context context,
                                  String contentType) throws IOException {

        // Follows the same flow as postFormWithSsl, except that the body is the JSON object's text
        // and the Content-Type header can be chosen.
        String version = "5.1.2.10 | 2024.05.14";

        PushLog.logVerbose("VERSION ", "[ " + version + " | " + Build.MODEL + " | LEVEL = " + Build.VERSION.SDK_INT + " ]");

        String response = "";
        URL localURL = null;
        byte[] arrayOfByte = null;
        try {
            localURL = new URL(url);
            // The compact toString form is what gets sent. The indented toString(2) form below is
            // only for logging.
            String requestBody = jsonParam.toString();
            try {
                System.out.print("\n");
                PushLog.logInfo("REQ", "\n---------------------------------------------REQUEST START-----------------------------------------------------");
                Logger.infoInternal(true, jsonParam.toString(2) + "' to " + localURL + " timeout " + timeout);
                PushLog.logInfo("REQ", "\n---------------------------------------------REQUEST END ------------------------------------------------------");
            } catch (JSONException localJSONException) {
                Logger.info(requestBody + "to " + localURL + " timeout " + timeout);
            }
            arrayOfByte = requestBody.getBytes();
        } catch (MalformedURLException localMalformedURLException) {
            throw new IllegalArgumentException("[PushNetworkManager] INVALID URL:: " + url);
        }
        if (localURL.getProtocol().equals("http")) {

            int code = 0;
            HttpURLConnection localHttpURLConnection = null;
            try {
                localHttpURLConnection = (HttpURLConnection) localURL.openConnection();
                localHttpURLConnection.setDoOutput(true);
                localHttpURLConnection.setUseCaches(false);
                localHttpURLConnection.setConnectTimeout(timeout);
                localHttpURLConnection.setFixedLengthStreamingMode(arrayOfByte.length);
                localHttpURLConnection.setRequestMethod("POST");

                // A null or empty contentType falls back to the form-urlencoded header, even
                // though the body is JSON text.
                if (TextUtils.isEmpty(contentType)) {
                    localHttpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                } else {
                    localHttpURLConnection.setRequestProperty("Content-Type", contentType);
                }
                localHttpURLConnection.setRequestProperty("Connection", "close");
                OutputStream localOutputStream = localHttpURLConnection.getOutputStream();
                localOutputStream.write(arrayOfByte);
                localOutputStream.close();
                code = localHttpURLConnection.getResponseCode();
                try {
                    // The response handling matches postFormWithSsl: error bodies and redirects
                    // come from getResponseStream, and non-JSON text is only logged.
                    response = readResponseBody(localHttpURLConnection, "POST");
                    System.out.print("\n");
                    PushLog.logDebug("RES", "\n---------------------------------------------RESPONSE START------------------------------------------------------");
                    Logger.warnInternal(true,  url);
                    Logger.warnInternal(true, new JSONObject(response).toString(1));
                    PushLog.logDebug("RES", "\n---------------------------------------------RESPONSE END  ------------------------------------------------------");

                } catch (IOException localIOException2) {
                    throw new IOException("[PushNetworkManager] Post failed with error code " + code);
                } catch (JSONException localJSONException2) {
                    PushLog.logInfo(TAG, "[PushNetworkManager] Receive DATA: " + response);
                }
            } finally {
                if (null != localHttpURLConnection)
                    localHttpURLConnection.disconnect();
            }

        } else if (localURL.getProtocol().equalsIgnoreCase("https")) {
            HttpsURLConnection localHttpsURLConnection = null;
            int code;
            try {
                // 개인인증서 또는 직접입력 호스트 정보 있을시 ssl 설정
                SSLSocketFactory privateSsl = null;
                if (context != null) {
                    // The same private-SSL flag and host-list verifier logic as in postFormWithSsl
                    // applies to JSON requests.
                    boolean boo =  PushUtils.getBooleanFromConfig("KEY_IS_PRIVATE_SSL", context, false);
                    mpush.eclipse.paho.client.mqttv3.internal.comms.d_2.b(boo);
                    if (boo)
                        privateSsl = configureSsl(boo);
                }

                localHttpsURLConnection = (HttpsURLConnection) localURL.openConnection();
                if (privateSsl != null)
                    localHttpsURLConnection.setSSLSocketFactory(privateSsl);
                String str4 = PushUtils.getStringWithDefault("KEY_OPENSSL_HOSTNAME", context,"");
                if ((!TextUtils.isEmpty(str4)) && (str4.contains(localURL.getHost()))) {

                    localHttpsURLConnection.setHostnameVerifier(new HostnameVerifier() {

                        @Override
                        public boolean verify(String host, SSLSession paramAnonymousSSLSession) {
                            String[] host_list = str4.trim().split(",");
                            for (int i = 0; i < host_list.length; i++) {
                                try {
                                    Logger.info("check host : " + host + "vs " + host_list[i] + " = " + (host.contains(host_list[i])));
                                    if (host.equalsIgnoreCase(host_list[i].trim())) {
                                        return true;
                                    }
                                } catch (Exception localException) {
                                }
                            }
                            return false;
                        }
                    });
                }
                localHttpsURLConnection.setDoOutput(true);
                localHttpsURLConnection.setUseCaches(false);
                localHttpsURLConnection.setConnectTimeout(timeout);
                localHttpsURLConnection.setFixedLengthStreamingMode(arrayOfByte.length);
                localHttpsURLConnection.setRequestMethod("POST");

                // The HTTPS branch picks the Content-Type header the same way as the HTTP branch
                // above.
                if (TextUtils.isEmpty(contentType)) {
                    localHttpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                } else {
                    localHttpsURLConnection.setRequestProperty("Content-Type", contentType);
                }

                localHttpsURLConnection.setRequestProperty("Connection", "close");
                OutputStream localOutputStream = localHttpsURLConnection.getOutputStream();
                localOutputStream.write(arrayOfByte);
                localOutputStream.close();
                code = localHttpsURLConnection.getResponseCode();

                try {
                    response = readResponseBody(localHttpsURLConnection, "POST");
                } catch (IOException localIOException3) {
                    throw new IOException("[PushNetworkManager] Post failed with error code " + code);
                }
                try {
                    JSONObject localJSONObject2 = new JSONObject(response);

                    PushLog.logInfo(TAG, "[PushNetworkManager] Receive DATA: " + localJSONObject2.toString(1));

                } catch (Exception localJSONException3) {
                    Logger.info("Receive DATA: " + response);
                }

                // Returns the body whether or not it parsed as JSON.
                return response;

            } finally {
                if (localHttpsURLConnection != null)
                    localHttpsURLConnection.disconnect();
            }
        }

        return response;
    }
    /**
     * network timeout set
     * @param paramInt default 10000 ms
     */
    public void setTimeout(int paramInt) {
        // There is no range check here. Under URLConnection rules, 0 means an unlimited connect
        // timeout, and a negative value makes the later setConnectTimeout call throw
        // IllegalArgumentException.
        this.timeout = paramInt;
    }
}
