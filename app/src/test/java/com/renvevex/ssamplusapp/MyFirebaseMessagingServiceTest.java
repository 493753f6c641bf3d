/*
 * Exercises MyFirebaseMessagingService directly: Robolectric builds the service and the tests call
 * its FCM callbacks by hand. onNewToken is checked end to end, since the token must reach both the
 * stub site's deviceInfoAct request and the device table in UserInfo.db. onMessageReceived is
 * checked through the shadowed NotificationManager and the PendingIntent the notification carries.
 */
package com.renvevex.ssamplusapp;

import static com.renvevex.ssamplusapp.adapter.SiteFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.messaging.RemoteMessage;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.SiteFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.site.SiteServer;

/** The app's own FCM: a new token registers the device (code 9), a message shows a notification. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private SiteServer site;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        site = SiteFixture.site();
        SiteFixture.startProcess(RuntimeEnvironment.getApplication());
        // create() runs onCreate, so the service's context and system services are ready before
        // its callbacks are called.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void aNewTokenIsStoredAndRegistersTheDevice() throws Exception {
        service.onNewToken("fcm-token-0001");
        // Polls until a deviceInfoAct request carries this token.
        idleUntil(() -> site.received("/api/member/deviceInfoAct.asp").stream()
                .anyMatch(r -> "fcm-token-0001".equals(r.param("device_token"))));

        SQLiteDatabase db = new DatabaseHelper(service, "UserInfo.db").getReadableDatabase();
        // The token is stored locally as well as sent to the site.
        try (Cursor c = db.rawQuery("select device_token from device", null)) {
            c.moveToFirst();
            assertEquals("fcm-token-0001", c.getString(0));
        }
        db.close();
    }

    @Test
    public void aDataMessageShowsANotificationThatOpensTheClassScreen() {
        // A data-only message whose message value becomes the notification's text.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("message", "새 강의 자료가 올라왔습니다.").build());

        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1000 is the id the service posts its notification under; the shadow looks it up by that
        // id.
        Notification notification = shadowOf(nm).getNotification(1000);
        assertEquals("새 강의 자료가 올라왔습니다.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the Intent wrapped in the PendingIntent, which a tap on the
        // notification would start.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.renvevex.ssamplusapp.ClassMainActivity", opens.getComponent().getClassName());
    }
}
