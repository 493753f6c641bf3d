/*
 * Runs one HTTP API call on its own thread and hands the outcome back through a Handler. run shows
 * a shared wait dialog (except for api 8) and calls execute to fetch the body by POST or GET.
 * requestHttp then maps that body to an object with Jackson, and a CallbackContainer carrying it
 * is posted; if an ApiException escapes, an AlertCallbackContainer is posted instead. The dialog
 * is hidden last. The dialog and its count are static, so all senders share one dialog that stays
 * up until the last counted call ends. For the appcheck_db_v1.php endpoint the body is also read
 * with org.json, and its lists are passed to AdapterRootItem.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.common.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncSender extends Thread {
	
	private Params _params;
	
	private HttpHelper _httpHelper;
	
	private ObjectMapper _objectMapper;
	
	private Handler _handler;
	
	/**
	 * Shared by every sender and only touched inside Runnables posted to a sender's Handler.
	 */
	protected static WaitDialog dialog;
	
	/**
	 * Number of counted senders between showDialog and hideDialog; the dialog is created on the 0
	 * to 1 step and dismissed on the 1 to 0 step.
	 */
	protected static int dialogCount = 0;
	
	/**
	 * Static, so the version and update strings last parsed from an appcheck db response are seen
	 * by every instance; requestHttp sets them.
	 */
	public static String json_appcheckdbupdate ="";
	public static String json_appcheckdbversion ="";
	public static String json_response = "";
	

	private  List<String> JSONDATA_LIST = new ArrayList<String>();
	
	/**
	 * Key names of the appcheck db response, in the same spelling that requestHttp reads.
	 */
	public static String[] JSONDATA_NAME={"appcheckdbversion", "appcheckdbupdate",
		"knownRootAppsPackages","knownDangerousAppsPackages","knownRootCloakingPackages", "suPaths","pathsThatShouldNotBeWrtiable" };
	
		public JSONObject json_knownRootAppsPackages; 
		public JSONArray json_knownDangerousAppsPackages;
		public JSONArray json_knownRootCloakingPackages;
		public JSONArray json_suPaths;
		public JSONArray json_pathsThatShouldNotBeWrtiable;
	
	/**
	 * The Handler comes from params, so the dialog work and both callbacks run on the thread that
	 * owns that Handler's looper.
	 */
	public AsyncSender(HttpHelper httpHelper, ObjectMapper objectMapper, Params params) {
		_httpHelper = httpHelper;
		_objectMapper = objectMapper;
		_params = params;
		_handler = _params.getHandler();
	}
	
	/**
	 * Order matters: the show is posted before the blocking request and the hide after it, so the
	 * count rises and falls once per call; api 8 does neither and never touches the dialog.
	 */
	public void run() {
		if (_params.getApi() != 8) {
			showDialog();
		}
		callback();
		if (_params.getApi() != 8) {
			hideDialog();
		}
	}

	
	private void showDialog() {
		try {
			_handler.postDelayed(new Runnable() {
				public void run() {
					try {
						// Post-increment tests the old value: of two overlapping senders, the
						// first sees 0 and opens the dialog, the second sees 1 and reuses it.
						if ((dialogCount++) == 0) {
							if (dialog != null) {
								dialog.dismiss();
							}
							dialog = WaitDialog.show(_params.getContext(), "", "");
						}
					} catch ( Exception e ) {
					}
				}
			}, 0);
		} catch (Exception e) {		
			e.printStackTrace();
		}
	}
	
	private void callback() {
		try {
			// An ApiException from the network step becomes an alert callback instead of a
			// response callback; other exceptions are not caught here.
			apiCallback();
		} catch (ApiException e) {
			alertCallback(e);
		}
	}
	
	private void hideDialog() {
		try {
			_handler.post(new Runnable() {
				public void run() {
					try {
						// Post-decrement tests the old value: going from 2 to 1 keeps the dialog,
						// going from 1 to 0 dismisses it and clears the reference so the next show
						// starts fresh.
						if ((dialogCount--) == 1) {
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
						}
					} catch ( Exception e ) {
					}
				}
			});
		} catch (Exception e) {		
			e.printStackTrace();
		}
	}
	
	private synchronized void apiCallback() throws ApiException {
		int api = _params.getApi();
		// The result may be null when the body could not be read or mapped; the listener is still
		// called with that null.
		Object json_response = requestHttp(_params.getContext(), _params.getUri(), _params.getParams());
		CallbackContainer container = new CallbackContainer(_params.getCallback(), api, json_response);
		Log.d("qwer123456", "보즈아1233333:"+api+"//"+json_response+"//"+_params.getUri()+"//"+_params.getParams());
			_handler.post(container); // 데이타 곧바로 보냄
	}

	private void alertCallback(ApiException e) {
		try {
			int api = _params.getApi();

			// The original params travel with the exception, so the alert listener can tell which
			// request failed.
			AlertCallbackContainer container = new AlertCallbackContainer(_params.getAlertCallback(), api, _params, e);
			_handler.post(container);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Gets the body from execute, then maps it with Jackson to the type from
	 * params.getValueTypeRef(). Any parse or mapping failure is logged and yields null rather than
	 * an exception; only an ApiException from execute propagates.
	 */
	private Object requestHttp(Context context, String uri, Map<String, String> params) throws ApiException {
		Object valueTypeRef = null;
		Log.d("qwer123456", "왜 안나와"+uri+"//"+params);
		String jsonValue = execute(context, uri, params);
		Util.debug(">>> HTTP Response = " + jsonValue);
		
		
		try {
			
			// Reads five lists and two strings with org.json. A missing key throws JSONException
			// at that line, which is logged and skips every AdapterRootItem call, while the
			// Jackson mapping below still runs.
			if(uri.endsWith("/zeroroot_app/appcheck_db_v1.php")){
				
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(jsonValue);
					
					JSONArray knownRootAppsPackages = jsonObj.getJSONArray("knownRootAppsPackages");
					JSONArray knownDangerousAppsPackages = jsonObj.getJSONArray("knownDangerousAppsPackages");
					JSONArray knownRootCloakingPackages = jsonObj.getJSONArray("knownRootCloakingPackages");
					JSONArray suPaths = jsonObj.getJSONArray("suPaths");
					JSONArray pathsThatShouldNotBeWrtiable = jsonObj.getJSONArray("pathsThatShouldNotBeWrtiable");
					json_appcheckdbversion = jsonObj.getString("appcheckdbversion");
					json_appcheckdbupdate = jsonObj.getString("appcheckdbupdate");
					
				
					
					AdapterRootItem.AddAppCheckDBList(json_appcheckdbversion,json_appcheckdbupdate);
					AdapterRootItem.AddRootList(knownRootAppsPackages);
					AdapterRootItem.AddDangerList(knownDangerousAppsPackages);
					AdapterRootItem.AddCloakingList(knownRootCloakingPackages);
					AdapterRootItem.AddSuList(suPaths);
					AdapterRootItem.AddWrtiableList(pathsThatShouldNotBeWrtiable);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
			// Drops CR and LF, and rewrites '/' as the JSON escape backslash-slash, which decodes
			// back to '/'; a value a/b reaches Jackson as a\/b and is read back as a/b.
			jsonValue = jsonValue.replace("\r", "").replace("\n", "").replace("/", "\\/");
		
			 Log.d("qwer123456", "받아오긴하는겨??"+jsonValue+"//"+_params.getValueTypeRef());
			 
			if (jsonValue != null) {
				
				valueTypeRef = _objectMapper.readValue(jsonValue, _params.getValueTypeRef());
			
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return valueTypeRef;
	}

	
	/**
	 * Returns the body on status 200. Returns null when that body cannot be read or the status is
	 * not in httpAlert's list. Throws ApiException carrying the status for listed codes, 1001 for
	 * protocol errors and 1002 for other I/O errors.
	 */
	private synchronized String execute(Context context, String uri, Map<String, String> params) throws ApiException {
		String result = null;
		try {
			Util.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			Util.debug(">>> HTTP Request Url = " + uri);

			HashMap<String, String> produtListData = new HashMap<String, String>();
			
			// URIs containing one of these markers are sent as POST with the params map; all
			// others become a GET with a query string.
			if (uri.contains("communityApi.php") || uri.contains("deviceInfoAct") || uri.contains("login"))
			{	
				String request_url = uri + "?";
						
				// Values here are trimmed without a null check, so a null value throws
				// NullPointerException, which this method does not catch.
				for (Map.Entry<String, String> entry : params.entrySet()) {
					Util.debug(">>> HTTP Request Post Param = " + entry.getKey() + " = " + entry.getValue());
					request_url = request_url + entry.getKey() + "=" + URLEncoder.encode(entry.getValue().trim(), "UTF-8") + "&";
				}
				Util.debug("request_url_1 :" + request_url);
				
				HttpResponse response = _httpHelper.requestPost(uri, params);
				int status = response.getStatusLine().getStatusCode();
				Util.debug(">>> HTTP Response status = " + Integer.toString((status)));
				if (status == HttpStatus.SC_OK) {
					try {
						result = EntityUtils.toString(response.getEntity());
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (httpAlert(status)) {
					throw new ApiException(status, context.getString(R.string.api_http_alert));
				}// end of if (status == HttpStatus.SC_OK)
			}
			else
			{	
				String request_url = uri + "?";
				// Null values are skipped; each kept pair is appended as
				// key=encoded-trimmed-value&, so params {q:" a b"} on list.php give
				// list.php?q=a+b& with the trailing & kept.
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (entry.getValue() != null) {
						Util.debug(">>> HTTP Request Param = " + entry.getKey() + " = " + URLEncoder.encode(entry.getValue().trim(), "UTF-8"));
						request_url = request_url + entry.getKey() + "=" + URLEncoder.encode(entry.getValue().trim(), "UTF-8") + "&";
					}
				}
				Util.debug("request url_2 :" + request_url);

				HttpResponse response = _httpHelper.requestGet(request_url);
				int status = response.getStatusLine().getStatusCode();
				Util.debug(">>> HTTP Response status = " + Integer.toString((status)));
				if (status == HttpStatus.SC_OK) {
					try {
						result = EntityUtils.toString(response.getEntity());
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (httpAlert(status)) {
					throw new ApiException(status, context.getString(R.string.api_http_alert));
				}// end of if (status == HttpStatus.SC_OK)
			}
			
		} catch ( ClientProtocolException e ) {
			e.printStackTrace();
			throw new ApiException(1001, context.getString(R.string.api_http_alert));
		} catch ( IOException e ) {
			e.printStackTrace();
			throw new ApiException(1002, context.getString(R.string.api_http_alert));
		}
		return result;
	}
	
	/**
	 * True for the listed 1xx, non-200 2xx, 3xx, 4xx and 5xx codes; any unlisted status returns
	 * false, and execute then returns null without throwing.
	 */
	private boolean httpAlert(int status) {
		boolean err = false;
		switch (status) {
			case HttpStatus.SC_CONTINUE:
			case HttpStatus.SC_SWITCHING_PROTOCOLS:
			case HttpStatus.SC_PROCESSING:
			case HttpStatus.SC_CREATED:
			case HttpStatus.SC_ACCEPTED:
			case HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION:
			case HttpStatus.SC_NO_CONTENT:
			case HttpStatus.SC_RESET_CONTENT:
			case HttpStatus.SC_PARTIAL_CONTENT:
			case HttpStatus.SC_MULTI_STATUS:
			case HttpStatus.SC_MULTIPLE_CHOICES:
			case HttpStatus.SC_MOVED_PERMANENTLY:
			case HttpStatus.SC_MOVED_TEMPORARILY:
			case HttpStatus.SC_SEE_OTHER:
			case HttpStatus.SC_NOT_MODIFIED:
			case HttpStatus.SC_USE_PROXY:
			case HttpStatus.SC_TEMPORARY_REDIRECT:
			case HttpStatus.SC_BAD_REQUEST:
			case HttpStatus.SC_UNAUTHORIZED:
			case HttpStatus.SC_PAYMENT_REQUIRED:
			case HttpStatus.SC_FORBIDDEN:
			case HttpStatus.SC_NOT_FOUND:
			case HttpStatus.SC_METHOD_NOT_ALLOWED:
			case HttpStatus.SC_NOT_ACCEPTABLE:
			case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
			case HttpStatus.SC_REQUEST_TIMEOUT:
			case HttpStatus.SC_CONFLICT:
			case HttpStatus.SC_GONE:
			case HttpStatus.SC_LENGTH_REQUIRED:
			case HttpStatus.SC_PRECONDITION_FAILED:
			case HttpStatus.SC_REQUEST_TOO_LONG:
			case HttpStatus.SC_REQUEST_URI_TOO_LONG:
			case HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE:
			case HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE:
			case HttpStatus.SC_EXPECTATION_FAILED:
			case HttpStatus.SC_METHOD_FAILURE:
			case HttpStatus.SC_UNPROCESSABLE_ENTITY:
			case HttpStatus.SC_LOCKED:
			case HttpStatus.SC_FAILED_DEPENDENCY:
			case HttpStatus.SC_INSUFFICIENT_STORAGE:
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			case HttpStatus.SC_NOT_IMPLEMENTED:
			case HttpStatus.SC_BAD_GATEWAY:
			case HttpStatus.SC_SERVICE_UNAVAILABLE:
			case HttpStatus.SC_GATEWAY_TIMEOUT:
			case HttpStatus.SC_HTTP_VERSION_NOT_SUPPORTED:
			case HttpStatus.SC_INSUFFICIENT_SPACE_ON_RESOURCE:
				err = true;
		}
		return err;
	}

}
