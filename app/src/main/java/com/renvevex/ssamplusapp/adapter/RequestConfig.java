/*
 * Carries one request of the ApiService stack to RequestTask. The constructor fixes the code,
 * parameters, context, listeners and handler. The URL and the answer's type are set afterwards,
 * and RequestTask reads them when it runs. Nothing is validated or copied here.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;
import android.os.Handler;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

/**
 * One request of ApiService: its code and parameters, where its result goes (callback) and its error
 * (listener), posted through the handler. RequestManager adds the URL (tag) and the answer's type.
 */
public class RequestConfig {

    private final int code;
    /**
     * The caller's own map, kept as passed; RequestTask skips entries whose value is null.
     */
    private final Map<String, String> params;
    private final Context context;
    private final ResultCallback callback;
    private final OnItemActionListener listener;
    private final Handler handler;
    private String tag;
    /**
     * Null means no typed answer: RequestTask.parse then hands the callback null, as it does for
     * code 21.
     */
    private TypeReference<?> typeRef;

    public RequestConfig(int code, Map<String, String> params, Context context, ResultCallback callback,
                         OnItemActionListener listener, Handler handler) {
        this.code = code;
        this.params = params;
        this.context = context;
        this.callback = callback;
        this.listener = listener;
        this.handler = handler;
    }

    public int getCode() {
        return code;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Context getContext() {
        return context;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public OnItemActionListener getListener() {
        return listener;
    }

    public Handler getHandler() {
        return handler;
    }

    /** The request's URL. */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public TypeReference<?> getTypeRef() {
        return typeRef;
    }

    public void setTypeRef(TypeReference<?> typeRef) {
        this.typeRef = typeRef;
    }
}
