/*
 * Wraps one OkHttpClient that shares a persistent cookie jar, so cookies set by one response go
 * out with later calls, and it turns server replies into plain strings. buildUrl URL-encodes the
 * arguments and prefixes the base URL chosen by server mode, fetchFormatted passes that URL to
 * fetchUrl for a GET, and postForm sends form fields by POST. Every request runs synchronously on
 * the calling thread. Failures come back as a text string rather than an exception, so callers
 * must tell an error text from a real body by its content.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;
import android.os.StrictMode;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppConfig2;
import com.renvevex.ssamplusapp.common.AppUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiClient {

	private final Context appContext;
	private OkHttpClient httpClient;
	private PersistentCookieJar cookieStore;

	public static String apiUrlFormat = "http://api.service.example/%s/%s/";

	/**
	 * Keeps the application context rather than the caller's, since the client holds it for the
	 * lifetime of the object to read error text.
	 */
	public ApiClient(Context context) {
		this.appContext = context.getApplicationContext();

		// close thread security
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// Replaces the calling thread's StrictMode policy with one that permits everything, so the
		// blocking execute() calls below are not flagged on that thread.
		StrictMode.setThreadPolicy(policy);

		cookieStore = new PersistentCookieJar(appContext);  // 생성은 여기서 !!
		// Connect timeout is 30 s, and read and write timeouts are 45 s each; the same cookie jar
		// instance backs clearCookies and getCookies, so they see exactly what requests send and
		// receive.
		this.httpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(45, TimeUnit.SECONDS)
				.writeTimeout(45, TimeUnit.SECONDS).cookieJar(cookieStore)  // 쿠키를 설정한다.
				.build();
	}

	/**
	 * Each argument is replaced in the caller's own array by its URLEncoder form before
	 * formatting, e.g. format "%s/list?q=%s" with ("a b", 5) yields "a+b/list?q=5" after the base
	 * URL. serverType 0 picks primaryApiUrl and any other value picks mobileApiUrl. A null
	 * argument or a bad format surfaces as a RuntimeException.
	 */
	public String buildUrl(String format, Object ... args) {
		try {
			for (int i = 0; i < args.length; i++) {
				args[i] = URLEncoder.encode(args[i].toString(), "UTF-8");
			}
			// 서버 모드에 따라 url이 달라짐
			if ( AppConfig.serverType == 0 ) {
				return AppConfig2.primaryApiUrl + String.format(format, args);
			} else {
				return AppConfig2.mobileApiUrl + String.format(format, args);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void clearCookies() {
		cookieStore.clear();
	}

	public List<Cookie> getCookies() {
		return cookieStore.getAllCookies();
	}

	/**
	 * params are read as name/value pairs in order, e.g. ("id", "7", "pw", "x") gives fields id=7
	 * and pw=x; an odd count throws inside the loop and ends in the network error text.
	 */
	public String postForm(String url, String ... params) {
		try {
			FormBody.Builder formBuilder = new FormBody.Builder();

			for (int i = 0; i < params.length; i += 2) {
				formBuilder.add(params[i], params[i + 1]);
			}

			Request request = new Request.Builder().url(url).post(formBuilder.build()).build();
			Response response = httpClient.newCall(request).execute();
			// Any non-2xx status returns the localized network error text instead of the body.
			if (!response.isSuccessful()) {
				AppUtils.log("HTTP Error: " + response.message());
				return String.format("%s", appContext.getText(R.string.text_network_error));
			}
			return response.body().string();

		} catch (Exception e) {
			e.printStackTrace();

			return String.format("%s", appContext.getText(R.string.text_network_error));
		}
	}

	public String fetchFormatted(String format, Object ... args) throws IOException {
		return fetchUrl(buildUrl(format, args));
	}

	public String fetchUrl(String url) {
		try {
			// Every space is stripped before the request is built; buildUrl has already turned
			// spaces inside arguments into plus signs, so only literal spaces in the format are
			// removed here.
			url = url.replaceAll(" ", "");
			Request request = new Request.Builder().url(url).build();
			Response response = httpClient.newCall(request).execute();
			if (!response.isSuccessful()) {
				AppUtils.log("HTTP Error: " + response.message());
				return String.format("%s", appContext.getText(R.string.text_network_error));
			}

			String result = response.body().string();
			AppUtils.log(url);
			AppUtils.log(result);
			return result;

		} catch (Exception e) {
			AppUtils.log(e.toString());

			// Known exception messages map to short fixed strings, so callers can tell a closed
			// socket or an aborted request apart from a general network failure.
			if (e.toString().contains("Socket closed")) {
				return "Socket error";
			} else if (e.toString().contains("Request aborted")) {
				return "Request error";
			} else {
				return String.format("%s", appContext.getText(R.string.text_network_error));
			}
		}
	}
}
