/*
 * Callback that receives a request code and an untyped response, which the receiver must cast.
 */
package com.renvevex.ssamplusapp.adapter;

public interface ResultCallback {
    void onResult(int requestCode, Object response);
}
