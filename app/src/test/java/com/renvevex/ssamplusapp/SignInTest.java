/*
 * Checks LoginActivity against the stub site. setUp starts a fresh process and waits for the
 * config request, so the root-check lists are loaded before any sign-in. signIn fills the form and
 * presses the button, and storedUser reads back the userinfo row a login writes as "userid/mno",
 * or null. The tests cover a good login with its root report, a sign-in that lasts only for the
 * run without auto login, a wrong password, the join and find links, and the refusal on a device
 * with a root-management package installed.
 */
package com.renvevex.ssamplusapp;

import static com.renvevex.ssamplusapp.adapter.SiteFixture.follow;
import static com.renvevex.ssamplusapp.adapter.SiteFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.DBmanager;
import com.renvevex.ssamplusapp.adapter.SiteFixture;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.WebViewActivity;
import com.renvevex.ssamplusapp.zoonplayer.ZoonPlayerMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.site.SiteServer;

/** Sign-in (LoginActivity on the older API stack): login (code 1), then the root report with the user (code 20). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Application app;
    private SiteServer site;

    @Before
    public void setUp() throws Exception {
        site = SiteFixture.site();
        app = RuntimeEnvironment.getApplication();
        SiteFixture.startProcess(app);
        // the root-check lists of code 21, as the start requests them
        final boolean[] answered = {false};
        // Sign-in is built only after this callback runs, so the login's root check has the lists
        // it compares against.
        new ApiService().requestConfig(app, (code, result) -> answered[0] = true);
        idleUntil(() -> answered[0]);
    }

    private LoginActivity signIn(String id, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_id)).setText(id);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        // Returns right after the click; the site's answer comes later, so callers wait on
        // finishing, a toast or a dialog.
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    private String storedUser() {
        SQLiteDatabase db = new DBmanager(app, "UserInfo.db").getReadableDatabase();
        try (Cursor c = db.rawQuery("select userid, mno from userinfo", null)) {
            // Only the first row is read; null when no member is stored, as after a failed or
            // refused login.
            return c.moveToFirst() ? c.getString(0) + "/" + c.getString(1) : null;
        } finally {
            db.close();
        }
    }

    @Test
    public void theRightPasswordStoresTheUserAndFinishes() throws Exception {
        LoginActivity activity = signIn("ssam01", "plus2026!");
        idleUntil(activity::isFinishing);

        // 10234 is the member number the stub site answers for this user.
        assertEquals("ssam01/10234", storedUser());
        List<SiteServer.Request> reports = site.received("/zeroroot_app/appcheck_login_v1.php");
        // The last report received is taken as the one this sign-in sent.
        SiteServer.Request report = reports.get(reports.size() - 1);
        assertEquals("ssam01", report.param("userid"));
        // false means the check found no root-management app on the device.
        assertEquals("false", report.param("RootManagementApps_result"));
    }

    @Test
    public void withoutAutoLoginTheMemberStaysSignedInForThisRunOnly() throws Exception {
        ActivityController<WebViewActivity> hub = Robolectric.buildActivity(WebViewActivity.class).setup();
        // The hub is paused while the login screen is in front and resumed afterwards, as when
        // returning from it.
        hub.pause();
        LoginActivity activity = signIn("ssam01", "plus2026!"); // 자동 로그인 left unticked
        idleUntil(activity::isFinishing);
        hub.resume();
        // Right after the sign-in, the hub's lecture page leads to the player list, not to the
        // login.
        assertEquals(ZoonPlayerMainActivity.class.getName(), follow(hub.get(), site.url() + "myclassroom/vod.asp").getComponent().getClassName());

        // the next start: a new process with the files kept, the hub that the start opens
        SiteFixture.startProcess(app);
        // AppConfig.userId is static, so it is emptied by hand to match a new process.
        AppConfig.userId = "";
        WebViewActivity next = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // Without auto login the stored row does not sign the member in on the next start, so both
        // pages lead to LoginActivity.
        assertEquals(LoginActivity.class.getName(), follow(next, site.url() + "myclassroom/vod.asp").getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), follow(next, site.url() + "myclassroom/supplement_list.asp").getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity activity = signIn("ssam01", "plus2027!");
        idleUntil(() -> "비밀번호가 일치하지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));

        // The screen stays open for another try, and no user row is written.
        assertFalse(activity.isFinishing());
        assertEquals(null, storedUser());
    }

    @Test
    public void joinAndFindOpenTheSitesPagesInTheHub() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_join).performClick();
        activity.findViewById(R.id.btn_find).performClick();

        // Read in reverse order of the clicks: the latest start comes back first.
        Intent find = shadowOf(activity).getNextStartedActivity();
        Intent join = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), join.getComponent().getClassName());
        // Both links are built on the stub site's base url; only join's carries snscheck=Y.
        assertEquals(site.url() + "member/join2016/mem_agree.asp?appcheck=ANDROID&vercheck=YES2&playertype=zoneplay&snscheck=Y",
                join.getStringExtra("url"));
        assertEquals(site.url() + "member/join2016/mem_idpw_search.asp?appcheck=ANDROID&vercheck=YES2&playertype=zoneplay",
                find.getStringExtra("url"));
    }

    @Test
    public void onARootedDeviceTheServersRootAnswerEndsTheSignIn() throws Exception {
        // Installing a package the root check lists makes the device count as rooted.
        PackageInfo magisk = new PackageInfo();
        magisk.packageName = "com.topjohnwu.magisk";
        shadowOf(app.getPackageManager()).installPackage(magisk);

        LoginActivity activity = signIn("ssam01", "plus2026!");
        // The alert appears only after the site's root answer, so the test waits for it.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message ends with the code of the check that failed.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("CODE:RootManagementApps"));
        // Pressing the positive button ends the sign-in: the screen finishes and no user is
        // stored.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(null, storedUser());
    }
}
