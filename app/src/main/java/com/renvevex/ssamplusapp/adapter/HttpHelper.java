/*
 * Wraps one OkHttp client for form POST and GET calls and mirrors session cookies into the WebView
 * CookieManager. init(context) must run first to store the application context; getInstance then
 * lazily builds the shared instance, whose constructor sets timeouts and attaches a
 * PersistentCookieJar. get and postForm pass through request, which builds the OkHttp Request, and
 * then executeRequest. After each call, executeRequest copies the jar's cookies for that URL into
 * CookieManager and decodes a LOGIN_PARAM cookie into AppConfig.loginParam. requestGet and
 * requestPost turn the answer into an Apache HttpResponse for callers of that older API.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;
import android.webkit.CookieManager;

import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

public class HttpHelper {

    // ---- 앱 이벤트 타입 ----
    public static final String EVENT_HTTP_RESPONSE = "HTTP_RESPONSE";
    /**
     * Event names for app code; nothing in this class sends them.
     */
    public static final String EVENT_HTTP_RESPONSE_ERROR = "HTTP_RESPONSE_ERROR";

    // ---- Content-Type 상수 ----
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    public static final String CONTENT_TYPE_TEXT = "text/plain";

    // ---- 내부 상수 ----
    private static final int TYPE_POST = 1;
    /**
     * request() treats any value other than TYPE_POST as a GET.
     */
    private static final int TYPE_GET  = 2;

    // ---- 싱글톤 ----
    private static HttpHelper instance;
    /**
     * Static so both the constructor and getInstance can refuse to run before init; holding the
     * application context keeps no Activity alive.
     */
    private static Context appContext;

    private final OkHttpClient client;
    private final PersistentCookieJar cookieStore;
    /**
     * The process-wide WebView cookie store, looked up once when the helper is built.
     */
    private final CookieManager cookieManager = CookieManager.getInstance();

    /**
     * Only usable after init(context). The jar is built from the stored application context; every jar keeps
     * its cookies in the same store, so the helpers the older stack builds share the session.
     */
    public HttpHelper() {
        if (appContext == null) {
            throw new IllegalStateException("HttpHelper.init(context) 먼저 호출해야 함1");
        }
        cookieStore = new PersistentCookieJar(appContext);
        // Connect waits up to 60 seconds, and read and write each up to 90. The jar attached here
        // makes OkHttp store the Set-Cookie headers of every response and send them on later
        // requests.
        client = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(90L, TimeUnit.SECONDS)
                .writeTimeout(90L, TimeUnit.SECONDS)
                .cookieJar(cookieStore)
                .build();
    }

    /** 요청 실행 후 쿠키를 WebView CookieManager로 동기화 */
    private synchronized Response executeRequest(Request request) throws IOException {
        // 요청 실행
        Response response = client.newCall(request).execute();

        // 응답 후 쿠키 확인 및 CookieManager 동기화
        List<Cookie> cookies = cookieStore.loadForRequest(request.url());

        // The cookies read back are the ones the jar would send to this same URL, so a cookie set
        // for another host or path is not copied. Because the method is synchronized, calls on one
        // instance run one at a time, network wait included.
        if (!cookies.isEmpty()) {
            for (Cookie cookie : cookies) {
                // Builds a Set-Cookie style string from name, value, path and domain only; expiry,
                // Secure and HttpOnly are left out, so the WebView holds these as session cookies.
                String cookieString = cookie.name() + "=" + cookie.value() +
                        "; path=" + cookie.path() +
                        "; domain=" + cookie.domain();
                // 쿠키 값은 로그에 남기지 않음
                AppUtils.debugLog("httphelper.javja-line:109-cookieString =" + cookie.name() + "=***" +
                        "; path=" + cookie.path() +
                        "; domain=" + cookie.domain());

                // LOGIN_PARAM 쿠키면 AppConfig.loginParam에 저장
                if ("LOGIN_PARAM".equals(cookie.name())) {
                    try {
                        // The cookie value is URL-encoded, so for example "%3D" becomes "="; if
                        // decoding fails, the previous loginParam stays.
                        AppConfig.loginParam = URLDecoder.decode(cookie.value(), "UTF-8");
                    } catch (Exception e) {
                    }
                }

                // Flushing after each cookie writes it to persistent storage, so a WebView opened
                // right after the request already sees it.
                cookieManager.setCookie(cookie.domain(), cookieString);
                cookieManager.flush();
            }
        }

        // The response is returned still open; the caller must read or close its body, which
        // toHttpResponse does.
        return response;
    }

    /** 싱글톤 인스턴스 반환 */
    public static synchronized HttpHelper getInstance() {
        // Synchronized lazy creation ensures that only one instance is built even when threads
        // call this at the same time.
        if (instance == null) {
            AppUtils.debugLog("httphelper -- new-httpHelper");
            if (appContext == null) {
                throw new IllegalStateException("HttpHelper.init(context) 먼저 호출해야 함2");
            }
            instance = new HttpHelper();
        }
        return instance;
    }

    /** 요청 생성 후 실행 */
    private Response request(String contentType, String url, Map<String, String> params, int methodType) throws IOException {
        Request request;
        if (methodType == TYPE_POST) {
            // Each map entry becomes one form field; null or empty params send an empty form.
            // FormBody sets the form content type itself, so the contentType argument does not
            // change the request.
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
            request = new Request.Builder()
                    .url(url)
                    .post(builder.build())
                    .build();
        } else { // GET
            // A GET sends no params; any query string must already be in the url.
            request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
        }
        // 응답 처리는 executeRequest에서
        return executeRequest(request);
    }


    /** INIT */
    public static void init(Context context) {
        // Must run before the first getInstance or constructor call; calling it again swaps the
        // stored context but leaves an already built instance as it is.
        appContext = context.getApplicationContext();
    }

    /** 쿠키 초기화 */
    public void clearCookies() {
        // Empties only the OkHttp jar; the copies already pushed to the WebView CookieManager
        // remain.
        cookieStore.clear();
    }

    /**
     * 쿠키 디버깅용 로그 출력
     */
    public void logCookies() {
        // Values are masked, and an expiry of 0 or less prints as a session cookie.
        List<Cookie> cookies = getCookies(); // 전체 쿠키 가져오기
        AppUtils.debugLog("============== [ 쿠키 디버그 시작 ] ==============");
        AppUtils.debugLog("총 쿠키 수: " + cookies.size());

        for (Cookie cookie : cookies) {
            AppUtils.debugLog("이름: " + cookie.name() +
                    ", 값: " + "***" +
                    ", 도메인: " + cookie.domain() +
                    ", 경로: " + cookie.path() +
                    ", 유효기간: " + (cookie.expiresAt() > 0L ? cookie.expiresAt() : "세션"));
        }
        AppUtils.debugLog("============== [ 쿠키 디버그 끝 ] ================");
    }
    /** OkHttp Client 반환 */
    public OkHttpClient getClient() {
        return client;
    }

    /** 현재 저장된 쿠키 반환 */
    public List<Cookie> getCookies() {
        return cookieStore.getAllCookies();
    }

    /** 로그인 쿠키를 CookieStore에 삽입 */
    public void syncLoginCookie() {
        String id = AppConfig.userId;
        // Without a stored user id, no cookie is set; otherwise LOGIN_PARAM is written with
        // AppConfig.loginParam, which executeRequest fills from earlier responses.
        if (id == null || id.isEmpty()) return;

        boolean isSubAccount = "1".equals(AppConfig.serverType);
        String loginParam = AppConfig.loginParam;
        setLoginCookie("LOGIN_PARAM", loginParam);
    }

    /** GET 요청 */
    public Response get(String url) throws IOException {
        return request(null, url, null, TYPE_GET);
    }

    /** POST(Form) – x-www-form-urlencoded */
    public Response postForm(String url, Map<String, String> form) throws IOException {
        return request(CONTENT_TYPE_FORM, url, form, TYPE_POST);
    }

    public void release() {
    }

    /** GET for the older stack (AsyncSender): the answer as an Apache HttpResponse. */
    public HttpResponse requestGet(String url) throws IOException {
        return toHttpResponse(get(url));
    }

    /** POST(Form) for the older stack (AsyncSender): the answer as an Apache HttpResponse. */
    public HttpResponse requestPost(String url, Map<String, String> form) throws IOException {
        return toHttpResponse(postForm(url, form));
    }

    private static HttpResponse toHttpResponse(Response response) throws IOException {
        // Try-with-resources closes the OkHttp response once the body is copied into a byte array,
        // so the returned entity holds the whole body in memory and no longer needs the
        // connection. Only the status code, reason phrase and content type are carried over, not
        // other headers.
        try (Response r = response) {
            BasicHttpResponse result = new BasicHttpResponse(HttpVersion.HTTP_1_1, r.code(), r.message());
            ByteArrayEntity entity = new ByteArrayEntity(r.body().bytes());
            MediaType type = r.body().contentType();
            if (type != null) {
                entity.setContentType(type.toString());
            }
            result.setEntity(entity);
            return result;
        }
    }

    /** Closes the idle connections. */
    public void shutdownConnectionManager() {
        // Evicts only idle pooled connections; running calls and the client itself stay usable.
        client.connectionPool().evictAll();
    }

    /** 쿠키 저장 */
    public void setLoginCookie(String name, String value) {
        // AppConfig.serverType picks the cookie host: 0 gives the first host and anything else the
        // second; path "/" makes the cookie go with every path on that host.
        String host = AppConfig.serverType == 0 ? "app-one.site.example" : "app-two.site.example";
        cookieStore.addCookie(name, value, host, "/");

    }

}
