/*
 * Single-method callback contract that a caller invokes to pass on a home request.
 */
package com.renvevex.ssamplusapp.zoonplayer;

public interface HomeRequestListener {
    void onHomeRequested();
}
