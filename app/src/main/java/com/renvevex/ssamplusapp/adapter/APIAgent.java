/*
 * Sends HTTP GET and form POST requests through one shared DefaultHttpClient and returns each
 * response body as a UTF-8 string. A caller passes either a full URL, or a path with %s
 * placeholders that buildURL encodes and joins to the test or live base URL before requestWithURL
 * fetches it. Failures never reach the caller as exceptions from inside the request bodies; both
 * request methods return a short error string instead, so callers must inspect the returned text.
 * Because every request uses the same client, cookies from one response stay in its store and go
 * out with later requests until clearCookie empties it.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.StrictMode;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.common.CUser;
import com.renvevex.ssamplusapp.common.Constants;
import com.renvevex.ssamplusapp.common.Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class APIAgent {
	public static String BASE_URL_FORMAT = "http://api.lecture-service.example/%s/%s/";

	private final Context context;
	private DefaultHttpClient client;
	private Thread worker;
	private Runnable completeCallback;
	private boolean stopFlag;
	private Handler handler;
	
	public APIAgent(Context context) {
        this.context = context;
		//Set up HTTPClient
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// Allowing every operation on the calling thread lets the blocking requests below run on
		// the thread that built this agent, even the main thread, without StrictMode stopping
		// them.
		StrictMode.setThreadPolicy(policy);
        client = new DefaultHttpClient();
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 1000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 1000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    }

	public String requestWithPath(String path, Object... params) throws IOException {
		String url = buildURL(path, params);
        return requestWithURL(url);
    }

	public String requestWithURL(String strURL) throws IOException, ClientProtocolException {
		// Every space is removed, even inside query values; arguments encoded by buildURL contain
		// none, so this only touches raw text in the URL.
		String new_url = strURL.replaceAll(" ", "");
		try {

			HttpGet get = new HttpGet(new_url);

            HttpResponse response = client.execute(get);

			Util.debug( new_url );

            ByteArrayOutputStream out = new ByteArrayOutputStream();

			InputStream instream = response.getEntity().getContent();
			long contentLength = response.getEntity().getContentLength();

			byte[] buf = new byte[8192];
			int readBytes;

			while((readBytes = instream.read(buf)) > 0){
				out.write(buf, 0, readBytes);
			}

			instream.close();
			out.flush();
			out.close();

			Util.debug(out.toString("UTF-8"));
			return out.toString("UTF-8");

		} catch (Exception e) {
			Util.debug(e.toString());

			// Any failure inside the try, such as a bad URL or a timeout, is mapped to a return
			// value by matching text in the exception: "Socket closed" gives "Socket error",
			// "Request aborted" gives "Request error", and anything else gives the localized alert
			// text.
			if (e.toString().contains("Socket closed")) {
				return "Socket error";
			} else if (e.toString().contains("Request aborted")) {
				return "Request error";
			} else {
				return String.format("%s", context.getText(R.string.api_http_alert));
			}
		}
	}

	/**
	 * Each argument is encoded in place in the same array, so a caller's own array is changed and
	 * a null argument throws; "a b" becomes "a+b", so path "lec/%s" yields the base URL plus
	 * "lec/a+b".
	 */
	public String buildURL(String path, Object... params) {
		try {
			// Encode all parameter string value
			for (int i=0; i<params.length; i++) {
				params[i] = URLEncoder.encode(params[i].toString(), "UTF-8");
			}

			String strURL = null;
            //테스트 서버와 리얼 서버
			if(CUser.test_mode == 0) {
				strURL = Constants.baseUrl_test + String.format(path, params);
			} else {
				strURL = Constants.baseUrl + String.format(path, params);
			}

			return strURL;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public String requestPostWithURL(String strURL, String... params) throws IOException, ClientProtocolException {

		try {

			HttpPost post = new HttpPost(strURL);

			// params holds alternating name/value pairs
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Names sit at even indexes and values at the next one, so ("mid","a","mpwd","b")
			// posts mid=a&mpwd=b; an odd count fails at params[i+1] and lands in the catch.
			for( int i=0; i<params.length; i+=2 ){
				nameValuePairs.add(new BasicNameValuePair(params[i], params[i+1]));
			}
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

			HttpResponse response = client.execute(post);

			/*Checking response */
			InputStream in = response.getEntity().getContent(); //Get the data in the entity

			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Lines are rejoined with \n whatever endings the server used, so a non-empty body
				// always ends in a newline.
				sb.append(line + "\n");
			}
			in.close();

			return sb.toString();
		} catch(Exception e) {
			e.printStackTrace();
			return String.format("%s", context.getText(R.string.api_http_alert));
		}
	}

    public List<Cookie> getCookies() {
        return client.getCookieStore().getCookies();
    }

    public void clearCookie() {
        client.getCookieStore().clear();
    }
}
