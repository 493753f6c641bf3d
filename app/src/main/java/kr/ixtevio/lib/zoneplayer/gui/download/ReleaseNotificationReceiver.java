/*
 * Cancels the notification numbered NOTIFICATION_ID (1024) whenever a broadcast arrives; the
 * intent is not inspected, so which broadcasts reach it depends on how the receiver is registered.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.ixtevio.lib.zoneplayer.data.ZonePlayerConstants;

public class ReleaseNotificationReceiver extends BroadcastReceiver implements ZonePlayerConstants {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
