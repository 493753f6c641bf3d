package com.renvevex.ssamplusapp.adapter;

/**
 * Holds the listener, API code, request and error.<br>
 * With these, executes the {@link OnItemActionListener#onItemAction(int, RequestConfig, ApiException) method}.
 *
 */
public class ErrorDispatcher implements Runnable {

    private OnItemActionListener listener;
    private int code;
    private RequestConfig config;
    private ApiException error;

    public ErrorDispatcher(OnItemActionListener l, int c, RequestConfig p, ApiException e) {
        listener = l;
        code = c;
        config = p;
        error = e;
    }

    @Override
    public void run() {
        // A null listener makes this a no-op. Code, request and error reach the listener exactly
        // as constructed.
        if (listener != null) {
            listener.onItemAction(code, config, error);
        }
    }
}
