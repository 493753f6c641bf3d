/*
 * Exercises the push library's public PushManager calls against a local PushServer under
 * Robolectric. Registration, tags, campaign and log requests go over HTTP, messages come over the
 * UPNS connection, and FCM messages are fed to the messaging service directly. Results arrive
 * asynchronously: as ACTION_COMPLETED broadcasts collected in completed, as arrival broadcasts
 * collected by ArrivalReceiver, or through a ResponseHandler, so every check polls with await.
 * freshProcess resets the library's static state before each test and disconnect ends the
 * connection after it. PushRulesTest reuses these helpers, which is why they are static and
 * package-visible.
 */
package upns.client.push.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import client.push.library.network.ResponseHandler;
import client.push.library.service.PushLogUploader;
import client.push.library.service.PushMessagingService;
import client.push.library.service.UPNSJobService;
import stubs.push.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    /** The caller's receiver of the library's arrival broadcasts, named to it by class. */
    public static class ArrivalReceiver extends BroadcastReceiver {
        /**
         * Static because the library creates this receiver itself from its class name, so the test
         * has no instance to read; freshProcess empties it.
         */
        static final List<Intent> received = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    }

    /** The library's ACTION_COMPLETED broadcasts (each registrar call's result), as the app receives them. */
    static final List<Intent> completed = Collections.synchronizedList(new ArrayList<>());
    /**
     * Started once for the class and shared by all its tests.
     */
    private static PushServer server;
    private final Context context = RuntimeEnvironment.getApplication();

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
        freshProcess(context, "3f2a9c41d07b5e68");
    }

    /**
     * Each test is a fresh start of the app's process (Robolectric gives each test a new Application):
     * the library's singletons, its cached auth keys and the receivers it bound to the old one start over.
     */
    static void freshProcess(Context context, String androidId) throws Exception {
        // Nulls each singleton's static instance by reflection, so the next getInstance builds a
        // fresh one on the new Application instead of reusing one bound to the previous test's.
        for (Class<?> singleton : new Class<?>[] {PushManager.class, UPNSJobService.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // LocalBroadcastManager also caches one instance with the Application it was first given,
        // so it is cleared too; otherwise local broadcasts would reach receivers of an earlier
        // test.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        PushRegistrar.getInstance().reset();
        PushUtils.memoryCache.clear();
        PushUtils.getLocalReceiverMap().clear();
        for (String action : new String[] {".UPNS_MESSAGE_ARRIVED", ".GCM_MESSAGE_ARRIVED", ".ACTION_COMPLETED"}) {
            PushUtils.putLocalReceivers(action, null);
        }
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        ArrivalReceiver.received.clear();
        completed.clear();
        // This receiver is registered on the current Application, which is why each fresh start
        // registers it again. Newer Android targets require an export flag on runtime receivers.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                completed.add(intent);
            }
        }, new IntentFilter(context.getPackageName() + ".ACTION_COMPLETED"), Context.RECEIVER_EXPORTED);
    }

    /** The RESULT of the first completion broadcast for bundle (e.g. ".REG_GROUP"), once it has come. */
    static String awaitCompleted(String bundle) throws InterruptedException {
        // Returns the RESULT of the first matching broadcast only, so a test that calls the same
        // bundle twice sees the earlier result; freshProcess empties completed for each test.
        await(() -> completed.stream().anyMatch(i -> bundle.equals(i.getStringExtra("BUNDLE"))));
        return completed.stream().filter(i -> bundle.equals(i.getStringExtra("BUNDLE"))).findFirst().get().getStringExtra("RESULT");
    }

    @After
    public void tearDown() throws Exception {
        disconnect();
    }

    /** Ends the test's UPNS connection after any connect still running, which would otherwise outlive the test. */
    static void disconnect() throws Exception {
        // The task is read once, so a connect started after this point is not awaited; a null task
        // means no connect was ever started.
        AsyncTask<?, ?, ?> connecting = UPNSJobService.getInstance().connectTask;
        await(() -> connecting == null || connecting.getStatus() == AsyncTask.Status.FINISHED);
        UPNSJobService.disconnectMqtt();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // A 15 s limit for each wait; idling the looper between checks lets posted callbacks
            // and broadcasts run.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static String sendMsg(String psid, String message) throws Exception {
        // SEQNO comes from nanoTime, so each call builds a message with a new sequence number.
        JSONObject body = new JSONObject().put("APPID", "com.renvevex.ssamplusapp").put("PSID", psid)
                .put("SEQNO", String.valueOf(System.nanoTime())).put("MESSAGE", message).put("EXT", "");
        // A SENDMSG envelope as the server publishes it to a PSID: HEADER holds the action, and
        // BODY holds the app id, PSID, sequence number, text and an empty EXT.
        return new JSONObject().put("HEADER", new JSONObject().put("ACTION", "SENDMSG")).put("BODY", body).toString();
    }

    @Test
    public void registeredUserGetsTagsAndConfirmsMessagesUntilUnregistered() throws Exception {
        // Routes the library's UPNS arrival broadcast to ArrivalReceiver by class name.
        PushUtils.putLocalPaths(".UPNS_MESSAGE_ARRIVED", new ArrayList<>(List.of(ArrivalReceiver.class.getName())));
        PushManager push = PushManager.getInstance();
        push.initPushServer(context);
        push.registerServiceAndUser(context, "member01", "Kim");

        // Registration counts as done once the server has a PSID for the member and that PSID is
        // subscribed on the UPNS connection.
        await(() -> server.psidOf("member01") != null && server.isSubscribed(server.psidOf("member01")));
        String psid = server.psidOf("member01");
        assertEquals(psid, push.getUpnsPsid(context));

        push.setTags(context, "notice,math");
        awaitCompleted(".REG_GROUP");
        push.setPushOption(context, "math");
        // After the tags notice and math are set, setPushOption with math completes as
        // .UNREG_GROUP, and its result still lists the notice group.
        String tags = awaitCompleted(".UNREG_GROUP");
        assertTrue(tags, tags.contains("\"GROUPSEQ\":\"notice\""));

        push.sendAlertWithCuid(context, "lecture opens", "LMS", "member01", "0001");
        await(() -> ArrivalReceiver.received.size() == 1);
        Intent arrived = ArrivalReceiver.received.get(0);
        assertEquals("com.renvevex.ssamplusapp.UPNS_MESSAGE_ARRIVED", arrived.getAction());
        assertEquals("lecture opens", new JSONObject(arrived.getStringExtra("JSON")).getString("MESSAGE"));
        // Handing the arrived JSON back to receiveMessage makes the library send a read
        // confirmation, whose result carries READ Y.
        push.receiveMessage(context, arrived.getStringExtra("JSON"));
        String read = awaitCompleted(".READ_CONFIRM");
        assertTrue(read, read.contains("\"READ\":\"Y\""));

        push.stopService(context);
        // Unregistering empties the server's services and ends the connection, and the stored PSID
        // becomes empty.
        await(() -> server.services.isEmpty() && !UPNSJobService.getInstance().isConnected());
        assertEquals("", push.getUpnsPsid(context));
        server.publish(psid, sendMsg(psid, "too late"));
        // 500 ms of real time plus an idle would be enough for a delivery, so the count staying at
        // one shows the message published after stop never arrived.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ArrivalReceiver.received.size());
    }

    @Test
    public void fcmMessageArrivesAsGcmBroadcast() throws Exception {
        PushUtils.putLocalPaths(".GCM_MESSAGE_ARRIVED", new ArrayList<>(List.of(ArrivalReceiver.class.getName())));
        // The whole payload travels in the data field named message and is rebroadcast as the JSON
        // extra under the GCM arrival action.
        String payload = "{\"aps\":{\"alert\":\"new lecture\"},\"mps\":{\"appid\":\"com.renvevex.ssamplusapp\",\"seqno\":\"7\"}}";
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m1")
                .addData("message", payload).build();

        // onMessageReceived is called directly, as FCM would call it on delivery; the arrival
        // broadcast lands during the idle that follows.
        Robolectric.buildService(PushMessagingService.class).create().get().onMessageReceived(message);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ArrivalReceiver.received.size());
        Intent arrived = ArrivalReceiver.received.get(0);
        assertEquals("com.renvevex.ssamplusapp.GCM_MESSAGE_ARRIVED", arrived.getAction());
        assertEquals("new lecture", new JSONObject(arrived.getStringExtra("JSON")).getJSONObject("aps").getString("alert"));
    }

    @Test
    public void campaignPurchaseBecomesTheUsersLastSession() throws Exception {
        List<JSONObject> answers = Collections.synchronizedList(new ArrayList<>());
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                answers.add(response);
            }
        };
        PushManager push = PushManager.getInstance();
        push.initPushServer(context);
        push.requestPurchase(context, "spring-01", "member01", handler);
        // Waiting for the first answer before sending the second makes the purchase already
        // recorded when the last session is asked for.
        await(() -> answers.size() == 1);
        push.requestLastSession(context, "member01", handler);
        await(() -> answers.size() == 2);

        assertEquals(200, answers.get(0).getInt("code"));
        assertEquals("spring-01", answers.get(1).getString("campaign"));
    }

    @Test
    public void pushLogUploadsToTheLogServer() throws Exception {
        PushManager.getInstance().initPushServer(context);
        PushLogUploader.getInstance(context).logError("connect failed");

        // The log request goes out asynchronously, so the test waits for the server to record an
        // entry before reading it.
        await(() -> !server.logs.isEmpty());
        JSONObject log = new JSONObject(server.logs.get(0));
        assertEquals("connect failed", log.getString("error"));
        assertEquals("UPNS", log.getString("pushtype"));
    }
}
