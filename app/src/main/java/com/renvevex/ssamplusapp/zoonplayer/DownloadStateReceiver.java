/*
 * Broadcast receiver for the download-state action; it reads the string extra under EXTRA_DATA
 * from each incoming intent.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadStateReceiver extends BroadcastReceiver {
    /**
     * Senders must use this action, with their payload under EXTRA_DATA.
     */
    public static final String ACTION_DOWNLOAD_STATE = "kr.ixtevio.lib.DownloadStateReceiver";
    public static final String EXTRA_DATA = "data";

    @Override
    public void onReceive(Context context, Intent intent) {

        intent.getStringExtra(EXTRA_DATA);
    }
}
