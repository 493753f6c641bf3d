/*
 * Drives IntroActivity against the stub site server and checks each start path two ways: by the
 * requests the server logged and by the activity started next. setUp resets the process, the
 * static login fields and the request mark, and sent filters the server's log from that mark by
 * path. signIn and savedUser build a remembered user through LoginActivity and the local database.
 * started advances the looper until a given request has been sent and the intro screen has
 * finished. Any edit to the site's platform answer is undone after each test.
 */
package com.renvevex.ssamplusapp;

import static com.renvevex.ssamplusapp.adapter.SiteFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.SiteFixture;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.WebViewActivity;
import com.renvevex.ssamplusapp.zoonplayer.ZoonPlayerMainActivity;
import com.zalvedor.permission.provider.MCorePermissionProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.site.SiteServer;

/**
 * The start: IntroActivity from the launcher (or its deep link) with the manifest's Application: version check
 * (code 0), config (21), app key, root report (19), auto-login (1) and its root report (20), then the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private Application app;
    private SiteServer site;
    private ObjectNode platform;
    /**
     * The count of site requests already logged when the current step began; sent ignores
     * everything before it, so the mark is moved before each launch whose requests a test checks.
     */
    private int seen;

    @Before
    public void setUp() {
        site = SiteFixture.site();
        app = RuntimeEnvironment.getApplication();
        SiteFixture.startProcess(app);
        // Android creates the manifest's providers before the Application; Robolectric leaves that to the test
        Robolectric.setupContentProvider(MCorePermissionProvider.class, "com.renvevex.ssamplusapp.mcorepermission");
        // AppConfig keeps the login in static fields that outlive a single activity, so they are
        // cleared for each test.
        AppConfig.userId = "";
        AppConfig.autoLogin = 0;
        // A deep copy taken before any test edits the platform answer, so restorePlatform can put
        // the original node back.
        platform = ((ObjectNode) site.data.get("platform")).deepCopy();
        seen = site.received().size();
        // Granted in advance so the start is not held up asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void restorePlatform() {
        site.data.set("platform", platform);
    }

    /** The requests on a path since the test (or its last launch) began. */
    private List<SiteServer.Request> sent(String path) {
        List<SiteServer.Request> all = new ArrayList<>(site.received());
        // subList drops whatever was logged before seen; removeIf then keeps only the requests on
        // path, in the order they arrived.
        all = all.subList(seen, all.size());
        all.removeIf(r -> !r.path.equals(path));
        return all;
    }

    private IntroActivity launch(Intent intent) {
        // setup() takes the activity up to resumed and visible before the test drives the looper.
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    private IntroActivity launch() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Signs in through LoginActivity with auto-login on (the start's root-check lists already fetched). */
    private void signIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_id)).setText("ssam01");
        ((EditText) login.findViewById(R.id.edit_password)).setText("plus2026!");
        ((CheckBox) login.findViewById(R.id.chk_autologin)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        // Waits until LoginActivity finishes itself, which the test takes as sign-in done.
        idleUntil(login::isFinishing);
        // Moves the mark past the login's own requests, so later sent calls see only what follows.
        seen = site.received().size();
    }

    /** A user signed in with auto-login on an earlier run (its version already seen: no splash). */
    private void savedUser() throws Exception {
        // A one-element array, because the lambda cannot assign to a local variable.
        final boolean[] answered = {false};
        new ApiService().requestConfig(app, (code, result) -> answered[0] = true);
        idleUntil(() -> answered[0]);
        signIn();
        SQLiteDatabase db = new DatabaseHelper(app, "UserInfo.db").getWritableDatabase();
        // 2.44 is the version the update dialog later reports as current, so this row matches the
        // app and no first-run dialog appears.
        db.execSQL("insert into appinfo (version) values (?)", new Object[]{"2.44"});
        db.close();
    }

    /** Runs the start (its 2 s pause included) until the screen has made its request on path and finished. */
    private Intent started(IntroActivity activity, String path) throws Exception {
        idleUntil(() -> {
            // Each poll moves the looper 500 ms, so the 2 s pause is passed after four polls;
            // polling goes on until the request is logged and the screen is finishing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !sent(path).isEmpty() && activity.isFinishing();
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunChecksVersionConfigAndRootThenOpensTheHubAndSignInReportsItsKey() throws Exception {
        IntroActivity activity = launch();
        // With no stored version, the first run shows a dialog; closing it lets the start go on.
        ShadowDialog.getLatestDialog().findViewById(R.id.closebutton2).performClick();

        Intent hub = started(activity, "/zeroroot_app/appcheck_intro_v1.php");
        assertEquals(WebViewActivity.class.getName(), hub.getComponent().getClassName());
        // Each earlier step is checked to have sent exactly one request.
        assertEquals(1, sent("/app/version_check.php").size());
        assertEquals(1, sent("/zeroroot_app/appcheck_db_v1.php").size());
        SiteServer.Request report = sent("/zeroroot_app/appcheck_intro_v1.php").get(0);
        // The reported key has this prefix and is the same one AppConfig.appKey holds.
        assertTrue(report.param("appkeyid").startsWith("android_demoapps_"));
        assertEquals(AppConfig.appKey, report.param("appkeyid"));

        // signing in afterwards reports the same key with the user (code 20)
        signIn();
        // sent would miss these requests, because signIn moved the mark past them, so the full log
        // is read and its last login report is taken.
        List<SiteServer.Request> logins = site.received("/zeroroot_app/appcheck_login_v1.php");
        assertEquals(AppConfig.appKey, logins.get(logins.size() - 1).param("appkeyid"));
    }

    @Test
    public void aSavedUserIsSignedInThenTheHubOpens() throws Exception {
        savedUser();
        // A second process start over the same database, which now holds the saved user and the
        // version row.
        SiteFixture.startProcess(app); // the next start
        // Cleared so that the user id must come from the stored auto-login, not from the earlier
        // sign-in.
        AppConfig.userId = "";
        IntroActivity activity = launch();

        Intent hub = started(activity, "/zeroroot_app/appcheck_login_v1.php");
        assertEquals(WebViewActivity.class.getName(), hub.getComponent().getClassName());
        // The user data from the auto-login answer reaches AppConfig.
        assertEquals("10234", AppConfig.mno);
        assertEquals("ssam01", sent("/zeroroot_app/appcheck_login_v1.php").get(0).param("userid"));
        WebViewActivity shown = Robolectric.buildActivity(WebViewActivity.class, hub).setup().get();
        // Following the classroom VOD link in the hub's page leads to the player activity.
        assertEquals(ZoonPlayerMainActivity.class.getName(),
                SiteFixture.follow(shown, site.url() + "myclassroom/vod.asp").getComponent().getClassName());
    }

    @Test
    public void theClassLinksOpenTheClassScreensOfTheSignedInUser() throws Exception {
        savedUser();
        // The query names the user whose class screen opens once the login check request has been
        // sent.
        IntroActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("ssamplus://intro?myclass=ssam01")));
        assertEquals(ClassMainActivity.class.getName(), started(activity, "/api/member/login_check.asp").getComponent().getClassName());

        // Reset so the next started call waits on this launch's login check, not on the previous
        // launch's.
        seen = site.received().size();
        activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("ssamplus://intro?mysupplementclass=ssam01")));
        assertEquals(ClassSuppActivity.class.getName(), started(activity, "/api/member/login_check.asp").getComponent().getClassName());

        // a link without a query starts as the launcher does
        seen = site.received().size();
        activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("ssamplus://intro")));
        assertEquals(WebViewActivity.class.getName(), started(activity, "/zeroroot_app/appcheck_login_v1.php").getComponent().getClassName());
    }

    @Test
    public void maintenanceAndNewerVersionAnswersShowTheirDialogs() throws Exception {
        savedUser();
        ((ObjectNode) site.data.get("platform")).put("servercheck", 1).put("serverstr", "정기 점검 중입니다.");
        // With servercheck set, the start shows serverstr in an alert instead of going on.
        IntroActivity activity = launch();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("정기 점검 중입니다.", shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Clears the remembered alert, so the wait below sees only the update dialog.
        ShadowAlertDialog.reset();
        ((ObjectNode) site.data.get("platform")).put("servercheck", 0).put("version", "2.50").put("new", "새 기능");
        // A site version of 2.50 against the stored 2.44 counts as newer, and the message lists
        // both versions and the new text.
        activity = launch();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("현재버전: 2.44\n최신버전: 2.50\n\n- What's New -\n새 기능", shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the update opens the app's store page through a market URI.
        assertEquals("market://details?id=com.renvevex.ssamplusapp",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void onARootedDeviceTheServersAnswerIsShownAndTheAppStops() throws Exception {
        savedUser();
        PackageInfo magisk = new PackageInfo();
        magisk.packageName = "com.topjohnwu.magisk";
        // Installs a package that the root check looks for, so the device reads as rooted.
        shadowOf(app.getPackageManager()).installPackage(magisk);

        IntroActivity activity = launch();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message ends with the reason code taken from the server's answer.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("CODE:RootManagementApps"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // The app stops before any auto-login request is made.
        assertTrue(sent("/api/member/login_check.asp").isEmpty());
    }
}
