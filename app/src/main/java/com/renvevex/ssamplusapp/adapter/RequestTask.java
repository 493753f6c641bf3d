/*
 * Sends one configured request on a worker thread and hands the outcome back through the request's
 * handler, so the callbacks run on the handler's thread. run sends the request, fills the
 * root-check lists first when the code is 21, then posts either the parsed answer or the
 * ApiException. No other exception type is caught here.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.common.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Runs one request of RequestManager on its pool, as AsyncSender does for the older stack: the login and
 * device requests go as a POST form, the others as a GET with the parameters in the query. The JSON answer
 * is read into the request's type and posted to its callback (ResultDispatcher); an HTTP error or a failed
 * connection is posted to its listener (ErrorDispatcher). The answer of code 21 also fills the root-check
 * lists (JsonCacheParser).
 */
public class RequestTask implements Runnable {

    private final HttpHelper httpHelper;
    private final ObjectMapper mapper;
    private final RequestConfig config;

    public RequestTask(HttpHelper httpHelper, ObjectMapper mapper, RequestConfig config) {
        this.httpHelper = httpHelper;
        this.mapper = mapper;
        this.config = config;
    }

    @Override
    public void run() {
        try {
            String body = send(config.getTag(), config.getParams());
            // The lists are loaded before the result is posted, so the callback of a code-21
            // request finds them filled. A malformed answer leaves them partly loaded.
            if (config.getCode() == 21) {
                cacheRootLists(body);
            }
            config.getHandler().post(new ResultDispatcher(config.getCallback(), config.getCode(), parse(body)));
        } catch (ApiException e) {
            config.getHandler().post(new ErrorDispatcher(config.getListener(), config.getCode(), config, e));
        }
    }

    private String send(String url, Map<String, String> params) throws ApiException {
        Context context = config.getContext();
        AppUtils.debugLog(">>> HTTP Request Url = " + url);
        try {
            Response response;
            // A substring test on the whole URL, so any address that contains either word anywhere
            // goes as a POST.
            if (url.contains("deviceInfoAct") || url.contains("login")) {
                Map<String, String> form = new HashMap<>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        form.put(entry.getKey(), entry.getValue());
                    }
                }
                response = httpHelper.postForm(url, form);
            } else {
                // Each non-null value is trimmed and UTF-8 form-encoded, while keys go in as they
                // are: {a:" x y", b:null} on url gives url?a=x+y&.
                StringBuilder query = new StringBuilder(url).append('?');
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        query.append(entry.getKey()).append('=')
                                .append(URLEncoder.encode(entry.getValue().trim(), "UTF-8")).append('&');
                    }
                }
                response = httpHelper.get(query.toString());
            }
            // Closes the response on every path, including the non-200 case that throws.
            try (Response r = response) {
                if (r.code() != HttpURLConnection.HTTP_OK) {
                    throw new ApiException(r.code(), context.getString(R.string.api_http_alert));
                }
                return r.body().string();
            }
        } catch (IOException e) {
            // Any I/O failure, from connecting to reading the body, becomes code 1002 with the
            // same message as an HTTP error.
            throw new ApiException(1002, context.getString(R.string.api_http_alert));
        }
    }

    /** The answer in the request's type; null for a request without one (code 21) or an answer that won't read. */
    private Object parse(String body) {
        TypeReference<?> type = config.getTypeRef();
        if (type == null) {
            return null;
        }
        try {
            // Jackson's parse errors are IOExceptions, so a body that doesn't match the type
            // reaches the callback as null, not as an error.
            return mapper.readValue(body, type);
        } catch (IOException e) {
            AppUtils.log(">>> HTTP Response not read: " + e);
            return null;
        }
    }

    /**
     * A missing key or a wrong type stops the loading there and leaves only a log line; the loads
     * before it have already run, and the caller still posts the result.
     */
    private static void cacheRootLists(String body) {
        try {
            JSONObject json = new JSONObject(body);
            JsonCacheParser.loadSummary(json.getString("appcheckdbversion"), json.getString("appcheckdbupdate"));
            JsonCacheParser.loadTypeList(json.getJSONArray("knownRootAppsPackages"));
            JsonCacheParser.loadCategoryList(json.getJSONArray("knownDangerousAppsPackages"));
            JsonCacheParser.loadSubjectList(json.getJSONArray("knownRootCloakingPackages"));
            JsonCacheParser.loadLevelList(json.getJSONArray("suPaths"));
            JsonCacheParser.loadTeacherList(json.getJSONArray("pathsThatShouldNotBeWrtiable"));
        } catch (JSONException e) {
            AppUtils.log(">>> root-check lists not read: " + e);
        }
    }
}
