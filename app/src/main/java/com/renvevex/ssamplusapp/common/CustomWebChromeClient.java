/*
 * A WebChromeClient that keeps the activity it was made for and overrides none of the base class's
 * callbacks.
 */
package com.renvevex.ssamplusapp.common;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * The chrome client of the player screens' banner pages, made for the activity that shows them.
 */
public class CustomWebChromeClient extends WebChromeClient {
    private final Activity activity;

    public CustomWebChromeClient(Activity activity) {
        this.activity = activity;
    }
}
