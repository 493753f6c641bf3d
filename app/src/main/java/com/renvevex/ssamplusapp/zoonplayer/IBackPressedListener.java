/*
 * One-method callback that implementers fill with their response to a back press.
 */
package com.renvevex.ssamplusapp.zoonplayer;

public interface IBackPressedListener {
    void onBackPressed();
}
