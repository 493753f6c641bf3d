/*
 * A Runnable posted to a Handler that passes an API id and its result to a listener on the
 * handler's thread; it does nothing when the listener is null.
 */
package com.renvevex.ssamplusapp.adapter;

public class CallbackContainer implements Runnable {
	
	private OnResponseListener _callback;
	
	private int _api;
	
	private Object _result;
	
	public CallbackContainer(OnResponseListener callback, int api, Object result) {
		_callback = callback;
		_api = api;
		_result = result;
	}
	
	@Override
	public void run() {
		if (_callback != null) {
			_callback.onResponseReceived(_api, _result); // 리스너에 연결시켜 주는 역활
		}
	}

}
