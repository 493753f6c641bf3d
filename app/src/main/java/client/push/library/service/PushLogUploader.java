/*
 * Builds a JSON diagnostic record from device and push-configuration values and posts it to a
 * configured log server with Volley, retrying failed uploads. getInstance creates the singleton
 * and its request queue once, and stores the caller's context on every call. uploadLog reads that
 * static context, so getInstance must be called before logError. The request helpers report back
 * through a RequestCallback. uploadLog's callback uses the static retryCount to send up to
 * maxRetries more attempts 200 ms apart, then resets the counter.
 */
package client.push.library.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.client.push.library.common.ClientConfig;
import com.client.push.library.common.Logger;

import upns.client.push.library.PushManager;

import app.client.push.library.utils.PushUtils;

public class PushLogUploader
{
    /**
     * One instance for the process. requestQueue is created at the same moment from the first
     * caller's context, and both are kept afterwards.
     */
    static PushLogUploader instance;
    static RequestQueue requestQueue;
    /**
     * Overwritten on every getInstance call, so uploads use the context of the most recent caller.
     */
    static Context appContext;
    /**
     * Retry counter shared by every upload rather than kept per message. It is reset to 0 on
     * success or once maxRetries is reached.
     */
    static int retryCount;


    /**
     * The order of checks matters: NoConnectionError is a Volley subclass of NetworkError, so it
     * must be tested first to get its own label. Error types not listed here are not logged at
     * all.
     */
    static void logVolleyError(VolleyError volleyError)
    {
        if(volleyError instanceof TimeoutError)
        {
            Logger.verbose("TimeOutError");
        }else if(volleyError instanceof NoConnectionError)
        {
            Logger.verbose("NoConnectionError");
        }else if(volleyError instanceof AuthFailureError)
        {
            Logger.verbose("AuthFailureError");
        }else if(volleyError instanceof ServerError)
        {
            Logger.verbose("ServerError");
        }else if(volleyError instanceof NetworkError)
        {
            Logger.verbose("NetworkError");
        }else if(volleyError instanceof ParseError)
        {
            Logger.verbose("ParseError");
        }
    }

    /**
     * Uses the same mapping as logVolleyError but returns the label. A plain VolleyError or any
     * other subtype gives "unknown".
     */
    static String describeVolleyError(VolleyError volleyError)
    {
        if(volleyError instanceof TimeoutError)
        {
            return "TimeOutError";
        }else if(volleyError instanceof NoConnectionError)
        {
            return "NoConnectionError";
        }else if(volleyError instanceof AuthFailureError)
        {
            return "AuthFailureError";
        }else if(volleyError instanceof ServerError)
        {
            return "ServerError";
        }else if(volleyError instanceof NetworkError)
        {
            return "NetworkError";
        }else if(volleyError instanceof ParseError)
        {
            return "ParseError";
        }
        return "unknown";
    }

    /**
     * The queue is created only on the first call. Later calls replace appContext but reuse the
     * existing queue.
     */
    public static PushLogUploader getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new PushLogUploader();
            requestQueue = Volley.newRequestQueue(context);
        }

        appContext = context;
        return instance;
    }

    /**
     * Caps retries, not attempts. With 2, a message that keeps failing is sent three times:
     * counter 0→1 and retry, 1→2 and retry, then 2 < 2 is false and the counter is reset.
     */
    final int maxRetries = 2;
    /**
     * The retryCount parameter hides the static field and is only written into the record. The
     * retry decision in the callback reads the static field.
     */
    private void uploadLog(final String message, int retryCount)
    {
        HashMap<String, String> logHashMap = new HashMap<String, String>();
        JSONObject logObj = new JSONObject();
        try
        {
            ClientConfig config = PushManager.getInstance().getPushConfig(appContext);
            Date date = new Date(System.currentTimeMillis());
            // Formats with the device's default locale and time zone.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");
            logObj.put("lib-version", "5.1.2.10, (2024.05.14)");
            logObj.put("deviceid", PushUtils.getDeviceId(appContext));
            logObj.put("cuid", PushManager.getInstance().getPushSessionId(appContext));
            logObj.put("psid", PushManager.getInstance().getUpnsPsid(appContext));
            logObj.put("pushtype", config.getServerUrl());
            logObj.put("policy", config.getUserType());
            logObj.put("model", Build.MODEL);
            logObj.put("OS-version", Build.VERSION.SDK_INT);
            logObj.put("time", formatter.format(date).toString());
            logObj.put("retry count :", ""+ retryCount);
            // Concatenating with an empty string turns a null message into the text "null" instead
            // of failing.
            logObj.put("error", "" + message);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }finally
        {
            try
            {
                // Indents the JSON by one space. If serialisation fails, the map has no "log"
                // entry but the request is still sent.
                logHashMap.put("log", logObj.toString(1));
            }catch (Exception e){}

            // A missing or empty LOG_SERVER_URL turns off uploading entirely, including retries.
            final String serverAddr = PushUtils.getStringWithDefault("LOG_SERVER_URL", appContext, "");
            if(!TextUtils.isEmpty(serverAddr)) {
                RequestCallback callback = new RequestCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if(success)
                        {
                            PushLogUploader.retryCount = 0;
                        }else
                        {
                            // Only failures lead to another attempt, and a success resets the
                            // shared counter for the next message.
                            if(PushLogUploader.retryCount < maxRetries)
                            {
                                try {
                                    // Blocks the thread that delivers the Volley callback for 200
                                    // ms before retrying.
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                PushLogUploader.retryCount += 1;
                                // Rebuilds the whole record, so the retry carries a fresh
                                // timestamp and the increased count.
                                uploadLog(message, PushLogUploader.retryCount);
                            }else
                            {
                                PushLogUploader.retryCount = 0;
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response) {

                    }
                };
                // The endpoint is appended directly, so the stored server address must already end
                // with the path separator.
                sendPostRequest(serverAddr + "putAppLog.ctl", logHashMap, callback);
            }
        }
    }

    /**
     * getParams is appended after "?" as given, with no encoding. Only onResult is called here.
     * The request keeps Volley's default retry policy and needs requestQueue, which exists only
     * after getInstance.
     */
    public void sendGetRequest(String api, String getParams, RequestCallback callback) {
        Logger.info("" + api + getParams);
        StringRequest geVolleyRequest = new StringRequest(Request.Method.GET, api + "?" + getParams,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.info(response);
                        callback.onResult(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                logVolleyError(volleyError);
                callback.onResult(false);
            }
        });

        requestQueue.add(geVolleyRequest);
    }

    /**
     * Sends sendData as form parameters through the getParams override. On success the callback
     * gets onResult(true) then the body; on failure it gets onResult(false) then the error label.
     */
    public void sendPostRequest(String api, final HashMap<String, String> sendData, final RequestCallback callback) {
        Logger.info("" + api + sendData.toString());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.warn(response);
                callback.onResult(true);
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logVolleyError(error);
                callback.onResult(false);
                callback.onResponse(describeVolleyError(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return sendData;
            }
        };
        // Sets a 60 s timeout and zero Volley-level retries, so repeated attempts come only from
        // uploadLog's callback.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    /**
     * Starts a new record at count 0. Whether it is retried still depends on the static counter,
     * which may be non-zero while another upload is retrying.
     */
    public void logError(String message) {
        uploadLog(message, 0);
    }
}
