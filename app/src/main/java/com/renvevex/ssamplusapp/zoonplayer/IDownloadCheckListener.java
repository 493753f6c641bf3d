/*
 * One-method callback that hands implementers an integer result of a download check.
 */
package com.renvevex.ssamplusapp.zoonplayer;

public interface IDownloadCheckListener {
    void onCheck(int result);
}
