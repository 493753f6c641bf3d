/*
 * Single-method callback that reports a menu click on the item at an int position.
 */
package com.renvevex.ssamplusapp.zoonplayer;

public interface ItemMenuListener {

    void onItemMenuClick(int position);
}
