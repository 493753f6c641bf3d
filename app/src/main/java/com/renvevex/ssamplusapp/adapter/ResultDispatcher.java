package com.renvevex.ssamplusapp.adapter;

/**
 * Holds the ResultCallback object, API code and result.<br>
 * With these, executes the {@link ResultCallback#onResult(int, Object) method}.
 *
 */
public class ResultDispatcher implements Runnable {

    private ResultCallback callback;
    private int code;
    private Object result;

    public ResultDispatcher(ResultCallback c, int r, Object o) {
        callback = c;
        code = r;
        result = o;
    }

    @Override
    public void run() {
        // A null callback drops the result silently. Otherwise code and result are passed
        // unchanged, including a null result.
        if (callback != null) {
            callback.onResult(code, result);
        }
    }
}
