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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Process-wide HTTP client. It keeps cookies in PersistentCookieJar and copies them into the
 * WebView CookieManager after each request.
 */
public class HttpHelper {

    // ---- 앱 이벤트 타입 ----
    public static final String EVENT_HTTP_RESPONSE = "HTTP_RESPONSE";
    public static final String EVENT_HTTP_RESPONSE_ERROR = "HTTP_RESPONSE_ERROR";

    // ---- Content-Type 상수 ----
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    public static final String CONTENT_TYPE_TEXT = "text/plain";

    // ---- 내부 상수 ----
    private static final int TYPE_POST = 1;
    private static final int TYPE_GET  = 2;

    // ---- 싱글톤 ----
    private static HttpHelper instance;
    private static Context appContext;

    private final OkHttpClient client;
    private final PersistentCookieJar cookieStore;
    private final CookieManager cookieManager = CookieManager.getInstance();

    /**
     * Only reachable after init(context). The jar is built from the stored application context.
     */
    private HttpHelper() {
        if (appContext == null) {
            throw new IllegalStateException("HttpHelper.init(context) 먼저 호출해야 함1");
        }
        cookieStore = new PersistentCookieJar(appContext);
        client = new OkHttpClient.Builder()
                .k(60L, TimeUnit.SECONDS)
                .j0(90L, TimeUnit.SECONDS)
                .R0(90L, TimeUnit.SECONDS)
                .cookieJar(cookieStore)
                .f();
    }

    /** 요청 실행 후 쿠키를 WebView CookieManager로 동기화 */
    private synchronized Response executeRequest(Request request) throws IOException {
        // 요청 실행
        Response response = client.newCall(request).u();

        // 응답 후 쿠키 확인 및 CookieManager 동기화
        List<Cookie> cookies = cookieStore.loadForRequest(request.q());

        // After each call, the cookies the jar returns for this request are pushed to the WebView.
        // The method is synchronized, so requests through this helper run one at a time.
        if (!cookies.isEmpty()) {
            for (Cookie cookie : cookies) {
                // Written in Set-Cookie form so CookieManager stores it under the same path and
                // domain as the jar.
                String cookieString = cookie.s() + "=" + cookie.z() +
                        "; path=" + cookie.v() +
                        "; domain=" + cookie.n();
                // 쿠키 값은 로그에 남기지 않음
                AppUtils.debugLog("httphelper.javja-line:109-cookieString =" + cookie.s() + "=***" +
                        "; path=" + cookie.v() +
                        "; domain=" + cookie.n());

                // LOGIN_PARAM 쿠키면 AppConfig.loginParam에 저장
                if ("LOGIN_PARAM".equals(cookie.s())) {
                    // If decoding fails, the exception is swallowed and AppConfig.loginParam keeps
                    // its previous value.
                    try {
                        AppConfig.loginParam = URLDecoder.decode(cookie.z(), "UTF-8");
                    } catch (Exception e) {
                    }
                }

                // flush runs after every cookie, so each one reaches persistent storage before the
                // next is set.
                cookieManager.setCookie(cookie.n(), cookieString);
                cookieManager.flush();
            }
        }

        return response;
    }

    /** 싱글톤 인스턴스 반환 */
    public static synchronized HttpHelper getInstance() {
        // Synchronized so concurrent first calls create only one instance. Throws until init has
        // run.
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
        // Any method type other than TYPE_POST is sent as a GET.
        if (methodType == TYPE_POST) {
            FormBody.Builder builder = new FormBody.Builder();
            // Null or empty params still produce a POST, with an empty form body.
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.a(entry.getKey(), entry.getValue());
                }
            }
            request = new Request.Builder()
                    .B(url)
                    .r(builder.c())
                    .b();
        } else { // GET
            request = new Request.Builder()
                    .B(url)
                    .g()
                    .b();
        }
        // 응답 처리는 executeRequest에서
        return executeRequest(request);
    }


    /** INIT */
    public static void init(Context context) {
        // Must run before the first getInstance. Only the application context is kept, so the
        // static field never holds an Activity.
        appContext = context.getApplicationContext();
    }

    /** 쿠키 초기화 */
    public void clearCookies() {
        cookieStore.clear();
    }

    /**
     * 쿠키 디버깅용 로그 출력
     */
    public void logCookies() {
        List<Cookie> cookies = getCookies(); // 전체 쿠키 가져오기
        AppUtils.debugLog("============== [ 쿠키 디버그 시작 ] ==============");
        AppUtils.debugLog("총 쿠키 수: " + cookies.size());

        for (Cookie cookie : cookies) {
            AppUtils.debugLog("이름: " + cookie.s() +
                    ", 값: " + "***" +
                    ", 도메인: " + cookie.n() +
                    ", 경로: " + cookie.v() +
                    ", 유효기간: " + (cookie.o() > 0L ? cookie.o() : "세션"));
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
        // Does nothing without a user id. Otherwise the stored loginParam is passed through as is.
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

    /** 쿠키 저장 */
    public void setLoginCookie(String name, String value) {
        // A serverType of 0 selects the first host; any other value selects the second.
        String host = AppConfig.serverType == 0 ? "app-one.site.example" : "app-two.site.example";
        cookieStore.addCookie(name, value, host, "/");

    }

}
