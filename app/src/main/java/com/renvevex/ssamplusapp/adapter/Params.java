/*
 * Carries one request of the older Adapter stack from the caller to the code that sends it. The
 * constructor fixes the request code, parameters, context, both listeners and the handler. The URI
 * and the answer's type stay null until they are set afterwards, so a request is filled in two
 * steps before it goes out. Nothing is validated or copied here.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;
import android.os.Handler;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

/**
 * One request of the older stack (Adapter): its code and parameters, where its result goes (callback) and
 * its error (alert callback), posted through the handler. AdapterManager adds the URI and the answer's type.
 */
public class Params {

    private final int api;
    /**
     * The caller's own map is kept and returned as it is, so entries the caller changes later are
     * the ones that go out.
     */
    private final Map<String, String> params;
    private final Context context;
    private final OnResponseListener callback;
    private final OnApiAlertListener alertCallback;
    private final Handler handler;
    private String uri;
    private TypeReference<?> valueTypeRef;

    public Params(int api, Map<String, String> params, Context context, OnResponseListener callback,
                  OnApiAlertListener alertCallback, Handler handler) {
        this.api = api;
        this.params = params;
        this.context = context;
        this.callback = callback;
        this.alertCallback = alertCallback;
        this.handler = handler;
    }

    public int getApi() {
        return api;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Context getContext() {
        return context;
    }

    public OnResponseListener getCallback() {
        return callback;
    }

    public OnApiAlertListener getAlertCallback() {
        return alertCallback;
    }

    public Handler getHandler() {
        return handler;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public TypeReference<?> getValueTypeRef() {
        return valueTypeRef;
    }

    public void setValueTypeRef(TypeReference<?> valueTypeRef) {
        this.valueTypeRef = valueTypeRef;
    }
}
