package upns.client.push.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static upns.client.push.library.PushManagerTest.await;
import static upns.client.push.library.PushManagerTest.awaitCompleted;
import static upns.client.push.library.PushManagerTest.sendMsg;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.client.push.library.utils.PushUtils;
import client.push.library.network.NetworkManager;
import client.push.library.service.PushMessagingService;
import client.push.library.service.UPNSConnectService;
import client.push.library.service.UPNSJobService;
import mpush.eclipse.paho.client.mqttv3.internal.comms.d_2;
import stubs.push.PushServer;

/** The rules the push jobs rest on: duplicate and wake-up FCM messages, auth and server failures, UPNS system messages. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    private static PushServer server;
    private final Application context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = PushServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        PushManagerTest.freshProcess(context, "8c1d5e0f9a3b2746");
        PushUtils.putLocalPaths(".UPNS_MESSAGE_ARRIVED", new ArrayList<>(List.of(PushManagerTest.ArrivalReceiver.class.getName())));
        PushUtils.putLocalPaths(".GCM_MESSAGE_ARRIVED", new ArrayList<>(List.of(PushManagerTest.ArrivalReceiver.class.getName())));
    }

    @After
    public void tearDown() throws Exception {
        PushManagerTest.disconnect();
        server.services.clear();
    }

    private void deliverFcm(String collapseKey, String seqno, String payload) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", payload);
        if (collapseKey != null) {
            builder.setCollapseKey(collapseKey);
        }
        if (seqno != null) {
            builder.addData("SEQNO", seqno);
        }
        Robolectric.buildService(PushMessagingService.class).create().get().onMessageReceived(builder.build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String fcmPayload(String alert, String batch) {
        return "{\"aps\":{\"alert\":\"" + alert + "\"},\"mps\":{\"appid\":\"com.renvevex.ssamplusapp\",\"seqno\":\"1\",\"batch\":\"" + batch + "\"}}";
    }

    @Test
    public void repeatedAndBatchFcmMessagesAreDropped() {
        deliverFcm("c-101", null, fcmPayload("first", "0"));
        deliverFcm("c-101", null, fcmPayload("again", "0"));
        deliverFcm(null, "s-102", fcmPayload("by data seqno", "0"));
        deliverFcm(null, "s-102", fcmPayload("again", "0"));
        deliverFcm("c-103", null, fcmPayload("batch", "1"));
        deliverFcm("c-104", null, "{\"aps\":{\"alert\":\"mps as text\"},\"mps\":\"{\\\"appid\\\":\\\"com.renvevex.ssamplusapp\\\",\\\"seqno\\\":\\\"4\\\"}\"}");

        List<Intent> arrived = PushManagerTest.ArrivalReceiver.received;
        assertEquals(3, arrived.size());
        assertTrue(arrived.get(0).getStringExtra("JSON").contains("first"));
        assertTrue(arrived.get(1).getStringExtra("JSON").contains("by data seqno"));
        assertTrue(arrived.get(2).getStringExtra("JSON").contains("mps as text"));
    }

    @Test
    public void dozeDummyRestartsTheUpnsConnectionUnlessItsMessageCameOverUpns() {
        PushUtils.putBooleanToConfig("UPNS_STOP", true, context);
        PushUtils.addUpnsSeqno(context, "d-201");
        deliverFcm("d-201", null, "DOZ_DUMMY");
        assertNull(shadowOf(context).getNextStartedService());

        deliverFcm("d-202", null, "DOZ_DUMMY");
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(UPNSConnectService.class.getName(), started.getComponent().getClassName());
        assertEquals(".RESTART_PUSHSERVICE", started.getAction());
        assertFalse(PushUtils.getBooleanFromConfig("UPNS_STOP", context, true));
        assertTrue(PushManagerTest.ArrivalReceiver.received.isEmpty());
    }

    @Test
    public void staleAuthKeyIsRenewedOnceAndServerFailuresReachTheCaller() throws Exception {
        PushManager.getInstance().initPushServer(context);
        PushUtils.putStringToMemory(context, "UPNS_AUTHKEY", "issued-by-a-previous-server");
        server.requests.clear();
        PushManager.getInstance().registerServiceAndUser(context, "member07", "Park");
        String registered = awaitCompleted(".REG_SERVICE_AND_USER");
        assertTrue(registered, registered.contains("RESULT_CODE=200"));
        assertEquals(List.of("new_rcv_register_service_and_user.ctl", "asking_authorization.ctl", "new_rcv_register_service_and_user.ctl"),
                server.requests.subList(0, 3));
        assertEquals(server.psidOf("member07"), PushManager.getInstance().getUpnsPsid(context));

        server.services.clear();
        PushManager.getInstance().stopService(context);
        String unregistered = awaitCompleted(".UNREG_PUSHSERVICE");
        assertTrue(unregistered, unregistered.contains("RESULT_CODE=2001"));
        assertFalse(PushManager.getInstance().getUpnsPsid(context).isEmpty());

        // a private certificate is trusted on the push request alone, not by every HTTPS connection of the app
        PushUtils.putBooleanToConfig("KEY_IS_PRIVATE_SSL", true, context);
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            new NetworkManager().postJson("https://localhost:1/", new JSONObject(), context, null);
        } catch (IOException noServer) {
            // nothing listens there
        } finally {
            PushUtils.putBooleanToConfig("KEY_IS_PRIVATE_SSL", false, context);
            d_2.b(false); // the MQTT client keeps the setting it was handed
        }
        assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    @Test
    public void upnsSystemMessagesMoveAndShutDownTheConnectionUntilResumed() throws Exception {
        PushManager.getInstance().initPushServer(context);
        PushManager.getInstance().registerServiceAndUser(context, "member08", "Lee");
        await(() -> server.psidOf("member08") != null && server.isSubscribed(server.psidOf("member08")));
        String psid = server.psidOf("member08");
        String moved = PushUtils.getStringValue("UPNS_SERVER_URL", context).replace("127.0.0.1", "localhost");
        String[] hostPort = moved.substring("tcp://".length()).split(":");

        server.publish(psid, "#SYSMSG_04|" + hostPort[0] + "|" + hostPort[1] + "|Y");
        await(() -> moved.equals(PushUtils.getStringValue("UPNS_SERVER_URL", context))
                && server.subscriptions.getOrDefault(psid, 0) == 2 && server.isSubscribed(psid));
        server.publish(psid, sendMsg(psid, "after the move"));
        await(() -> PushManagerTest.ArrivalReceiver.received.size() == 1);

        server.publish(psid, "#SYSMSG_01");
        await(() -> PushUtils.getBooleanFromConfig("UPNS_STOP", context, false)
                && !UPNSJobService.getInstance().isConnected() && !server.isConnected(psid));
        server.publish(psid, sendMsg(psid, "after shutdown"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PushManagerTest.ArrivalReceiver.received.size());

        PushManager.getInstance().resumeService(context);
        await(() -> server.isSubscribed(psid));
        server.publish(psid, sendMsg(psid, "after resuming"));
        await(() -> PushManagerTest.ArrivalReceiver.received.stream().anyMatch(i -> i.getStringExtra("JSON").contains("after resuming")));

        // a stop while a connect still runs: the device ends disconnected
        UPNSJobService.actionStop();
        UPNSJobService.getInstance().start(context);
        AsyncTask<?, ?, ?> connecting = UPNSJobService.getInstance().connectTask;
        UPNSJobService.actionStop();
        await(() -> connecting.getStatus() == AsyncTask.Status.FINISHED && !server.isConnected(psid));
        assertFalse(UPNSJobService.getInstance().isConnected());
    }
}
