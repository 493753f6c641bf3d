/*
 * Gives each older-stack screen its own Adapter instance in _api, created together with the
 * activity.
 */
package com.renvevex.ssamplusapp.common;

import com.renvevex.ssamplusapp.adapter.Adapter;

/**
 * Base of the screens on the older API stack: BaseActivity2 (cookieManager, getDeviceID, logout, onClick) with
 * the older stack's requests in _api.
 */
public class IntentModelActivity extends BaseActivity2 {
    protected Adapter _api = new Adapter();
}
