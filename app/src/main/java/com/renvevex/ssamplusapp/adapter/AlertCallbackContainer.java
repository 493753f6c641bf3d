/*
 * Holds the arguments of one onApiAlert call so the call can run later as a Runnable; run()
 * forwards them unchanged and does nothing when no listener was given.
 */
package com.renvevex.ssamplusapp.adapter;

public class AlertCallbackContainer implements Runnable {

    private OnApiAlertListener _alertCallback;
    private int _api;
    private Params _params;
    private ApiException _e;

    public AlertCallbackContainer(OnApiAlertListener listener, int api, Params params, ApiException e){
        _alertCallback = listener;
        _api = api;
        _params = params;
        _e = e;
    }

    public void run(){
        if(_alertCallback != null){
            _alertCallback.onApiAlert(_api, _params, _e);
        }
    }

}
