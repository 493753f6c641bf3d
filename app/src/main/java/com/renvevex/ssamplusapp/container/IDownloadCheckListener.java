/*
 * Single-method callback that hands an integer request code to whoever handles a download check.
 */
package com.renvevex.ssamplusapp.container;

public interface IDownloadCheckListener {
    void onCheck(int requestCode);
}
