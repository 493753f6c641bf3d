/*
 * Drives the hub web activity, the sign-in screen and the player main activity under Robolectric
 * against a stub site. It checks that hub links go to sign-in or to the player screens depending
 * on whether a member is signed in, and that the lectures tab fills from the site. It also checks
 * that the banner's JavaScript bridge either hides the banner or hands a link back to the hub.
 * Every test starts from a fresh stub site and process with no member, no cached singletons and
 * the config already answered. signIn is the shared step run before any screen that needs a
 * member.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import static com.renvevex.ssamplusapp.adapter.SiteFixture.follow;
import static com.renvevex.ssamplusapp.adapter.SiteFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.renvevex.ssamplusapp.LoginActivity;
import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.SiteFixture;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase;
import java.time.Duration;

import stubs.site.SiteServer;

/** The player screens as the hub opens them: its routes, the lectures tab, the banner bridge (the archive: ZoonDownloadsTabTest). */
@RunWith(RobolectricTestRunner.class)
public class ZoonScreensTest {

    private Application app;
    private SiteServer site;

    @Before
    public void setUp() throws Exception {
        site = SiteFixture.site();
        app = RuntimeEnvironment.getApplication();
        SiteFixture.startProcess(app);
        // AppConfig.userId is static and outlives a test, and the routing read below depends on it
        // being empty for a signed-out start.
        AppConfig.userId = ""; // no member signed in in this process yet
        // nor a screen or download store of an earlier test
        for (Class<?> type : new Class<?>[]{com.renvevex.ssamplusapp.LectureListFragment.class, DownloadDatabase.class}) {
            // Each class keeps a static field named instance, and nulling it makes the next
            // getInstance build a new object instead of reusing one from an earlier test.
            DownloadFixture.set(type, "instance", null);
        }
        // A one-element array lets the callback set a flag that the polling lambda reads, since
        // captured locals must be effectively final.
        boolean[] config = {false};
        new ApiService().requestConfig(app, (code, result) -> config[0] = true);
        // Polls until the config answer has been handled, so no test runs against a half-loaded
        // config.
        idleUntil(() -> config[0]);
    }

    private void signIn() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_id)).setText("ssam01");
        ((EditText) login.findViewById(R.id.edit_password)).setText("plus2026!");
        login.findViewById(R.id.btn_login).performClick();
        // Sign-in completes asynchronously, and this helper treats the login screen finishing
        // itself as the sign that it has completed.
        idleUntil(login::isFinishing);
    }

    @Test
    public void theHubRoutesItsLinks() throws Exception {
        // Built while signed out; the same instance keeps being used for follow after sign-in.
        WebViewActivity hub = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // signed out: the lectures ask for sign-in first
        assertEquals(LoginActivity.class.getName(), follow(hub, site.url() + "myclassroom/vod.asp").getComponent().getClassName());

        signIn();
        // Drops the activities started during sign-in from Robolectric's record, so they are not
        // confused with what the hub links start next.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(WebViewActivity.class).setup(); // the hub back on screen reads the member
        assertEquals("ssam01", AppConfig.userId);
        // Once a member is set, the lecture link opens ZoonPlayerMainActivity instead of the
        // sign-in screen, and the supplement list opens the supplement player.
        assertEquals(ZoonPlayerMainActivity.class.getName(), follow(hub, site.url() + "myclassroom/vod.asp").getComponent().getClassName());
        assertEquals(ZoonPlayerSuppMainActivity.class.getName(), follow(hub, site.url() + "myclassroom/supplement_list.asp").getComponent().getClassName());
        // A non-web scheme is handed on as a plain ACTION_VIEW intent with its URI unchanged.
        Intent call = follow(hub, "tel:025550100");
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals(Uri.parse("tel:025550100"), call.getData());

        // The logout link must clear both the static member id and every row of the stored member
        // table.
        follow(hub, site.url() + "member/logout_proc.asp");
        assertEquals("", AppConfig.userId);
        // Opens the database through a new helper to read what is on disk, not what a cached
        // object holds.
        SQLiteDatabase db = new DatabaseHelper(app, "UserInfo.db").getReadableDatabase();
        try (Cursor c = db.rawQuery("select * from userinfo", null)) {
            assertEquals(0, c.getCount());
        }
        db.close();
    }

    @Test
    public void theLecturesTabShowsTheMembersLectures() throws Exception {
        signIn();
        ZoonPlayerMainActivity main = Robolectric.buildActivity(ZoonPlayerMainActivity.class).setup().get();
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(com.renvevex.ssamplusapp.LectureListFragment.class, tab.getClass());
        ListView list = tab.getView().findViewById(R.id.listView);
        // The list adapter fills asynchronously from the stub site, so the test waits until it
        // holds the two lectures served there.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @Test
    public void theBannerBridgeClosesTheBannerOrHandsTheHubALink() throws Exception {
        // The hub is built first because the link handed over by the banner must land in this
        // hub's web view.
        WebViewActivity hub = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        ZoonPlayerMainActivity main = Robolectric.buildActivity(ZoonPlayerMainActivity.class).setup().get();
        WebView banner = main.findViewById(R.id.webView);
        // The bridge is registered under this JavaScript name, and its methods are reached through
        // reflection because the test only holds it as Object.
        Object bridge = shadowOf(banner).getJavascriptInterface("banner_android");
        java.lang.reflect.Method close = bridge.getClass().getDeclaredMethod("banner_close");
        java.lang.reflect.Method go = bridge.getClass().getDeclaredMethod("banner_gourl", String.class, String.class);
        close.setAccessible(true);
        go.setAccessible(true);

        close.invoke(bridge);
        // The close request is posted to the main looper, so the banner is hidden only after the
        // looper runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
        go.invoke(bridge, site.url() + "event/view.asp?no=3", "");
        // Advances the clock by 600 ms, so work the bridge posted with a delay of up to that much
        // has run before the hub is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The hub's WebView is the first child of its content frame.
        WebView page = (WebView) ((ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(site.url() + "event/view.asp?no=3", shadowOf(page).getLastLoadedUrl());
        // Handing a link to the hub also finishes the player screen.
        assertTrue(main.isFinishing());
    }
}
