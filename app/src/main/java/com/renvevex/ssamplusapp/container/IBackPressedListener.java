/*
 * Single-method callback for back presses, taking no arguments and returning nothing.
 */
package com.renvevex.ssamplusapp.container;

public interface IBackPressedListener {
    void onBackPressed();
}
