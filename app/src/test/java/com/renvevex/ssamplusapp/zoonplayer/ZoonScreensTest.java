package com.renvevex.ssamplusapp.zoonplayer;

import static com.renvevex.ssamplusapp.adapter.SiteFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.renvevex.ssamplusapp.LoginActivity;
import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.SuppLectureFragment;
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

import androidx.recyclerview.widget.RecyclerView;

import com.renvevex.ssamplusapp.zoonplayer.component.LectureAdapter;
import com.renvevex.ssamplusapp.zoonplayer.component.VodListAdapter;

import kr.ixtevio.lib.zoneplayer.CustomPlayer;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase;
import kr.ixtevio.lib.zoneplayer.interfaces.MediaInfo;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.site.SiteServer;

/** The player screens as the hub opens them: its routes, the lectures tab, the archive, the banner bridge. */
@RunWith(RobolectricTestRunner.class)
public class ZoonScreensTest {

    private Application app;
    private SiteServer site;

    @Before
    public void setUp() throws Exception {
        site = SiteFixture.site();
        app = RuntimeEnvironment.getApplication();
        SiteFixture.startProcess(app);
        AppConfig.userId = ""; // no member signed in in this process yet
        // nor a screen or download store of an earlier test
        for (Class<?> type : new Class<?>[]{com.renvevex.ssamplusapp.LectureListFragment.class, SuppLectureFragment.class,
                SettingsFragment.class, CourseListFragment2.class, DownloadDatabase.class}) {
            DownloadFixture.set(type, "instance", null);
        }
        DownloadFixture.set(LectureListFragment2.class, "sInstance", null);
        boolean[] config = {false};
        new ApiService().requestConfig(app, (code, result) -> config[0] = true);
        idleUntil(() -> config[0]);
    }

    private void signIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_id)).setText("ssam01");
        ((EditText) login.findViewById(R.id.edit_password)).setText("plus2026!");
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(login::isFinishing);
    }

    private Intent follow(WebViewActivity hub, String url) {
        WebView view = (WebView) ((ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0);
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, url));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theHubRoutesItsLinks() throws Exception {
        WebViewActivity hub = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // signed out: the lectures ask for sign-in first
        assertEquals(LoginActivity.class.getName(), follow(hub, site.url() + "myclassroom/vod.asp").getComponent().getClassName());

        signIn();
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(WebViewActivity.class).setup(); // the hub back on screen reads the member
        assertEquals("ssam01", AppConfig.userId);
        assertEquals(ZoonPlayerMainActivity.class.getName(), follow(hub, site.url() + "myclassroom/vod.asp").getComponent().getClassName());
        assertEquals(ZoonPlayerSuppMainActivity.class.getName(), follow(hub, site.url() + "myclassroom/supplement_list.asp").getComponent().getClassName());
        Intent call = follow(hub, "tel:025550100");
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals(Uri.parse("tel:025550100"), call.getData());

        follow(hub, site.url() + "member/logout_proc.asp");
        assertEquals("", AppConfig.userId);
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
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    /**
     * A downloaded lecture's row as DownloadService4 stores it (its file, licence end, the supplementary list "b",
     * ext-info naming ssam01's lecture 5501/71 content).
     */
    private MediaInfo download(String course, String lecture, byte flag, long certEnd) throws Exception {
        MediaInfo info = new MediaInfo();
        info.contentId = "72";
        info.contentPath = "ssam01";
        info.language = course;
        info.publisher = "수학 " + course;
        info.genre = "김선생";
        info.saveDir = lecture;
        info.savePath = "강의 " + lecture;
        info.author = "b";
        info.flag = flag;
        info.startTime = certEnd;
        info.description = "5501;71;" + Integer.parseInt(lecture);
        java.io.File file = new java.io.File(app.getFilesDir(), course + "_" + lecture + ".mp4");
        java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});
        info.filePath = file.getPath();
        java.nio.file.Files.writeString(new java.io.File(file.getPath() + ".cert").toPath(),
                "create-date=0\nstart-date=0\nend-date=" + certEnd + "\naccess-way=1,1,1,1\nmax-play-count=0\ncur-play-count=0\n");
        DownloadDatabase.getInstance(app).insertContent(info);
        return info;
    }

    private RecyclerView list(ZoonPlayerSuppMainActivity supp, int id) throws Exception {
        idleUntil(() -> supp.getSupportFragmentManager().findFragmentById(R.id.fl_main_container) != null
                && supp.getSupportFragmentManager().findFragmentById(R.id.fl_main_container).getView() != null
                && supp.getSupportFragmentManager().findFragmentById(R.id.fl_main_container).getView().findViewById(id) != null);
        RecyclerView list = supp.getSupportFragmentManager().findFragmentById(R.id.fl_main_container).getView().findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** The supplementary screen as the hub opens it, on its archive tab. */
    private ZoonPlayerSuppMainActivity archive() throws Exception {
        Robolectric.buildActivity(WebViewActivity.class).setup(); // the hub, which opens the screen, reads the member
        ZoonPlayerSuppMainActivity supp = Robolectric.buildActivity(ZoonPlayerSuppMainActivity.class).setup().get();
        supp.onTabSelected(1);
        return supp;
    }

    private void idleFor(BooleanSupplier condition) throws Exception {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // pages shown a moment later
            return condition.getAsBoolean();
        });
    }

    private void confirm(ZoonPlayerSuppMainActivity supp) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) supp.getSupportFragmentManager().findFragmentByTag("ZONEPLAYER_DIALOG");
        ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theArchiveListsCoursesThenLecturesThatPlayOffline() throws Exception {
        signIn();
        long inTenDays = System.currentTimeMillis() / 1000 + 10 * 86400;
        download("c1", "01", (byte) 0, inTenDays);
        download("c1", "02", (byte) 0, inTenDays);
        download("c2", "01", (byte) 1, System.currentTimeMillis() / 1000 - 2 * 86400);
        ZoonPlayerSuppMainActivity supp = archive();
        RecyclerView courses = list(supp, R.id.lecture_list);
        LectureAdapter courseRows = (LectureAdapter) courses.getAdapter();
        assertEquals(2, courseRows.getItemCount());
        assertEquals("c1", courseRows.getItem(0).courseId);

        // a course opens its lectures, in their order; reordered and deleted rows stay so
        courses.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contentView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the page is shown a moment later
        idleUntil(() -> supp.getSupportFragmentManager().findFragmentById(R.id.fl_main_container) instanceof CourseListFragment2);
        RecyclerView lectures = list(supp, R.id.course_container);
        VodListAdapter lectureRows = (VodListAdapter) lectures.getAdapter();
        idleUntil(() -> lectureRows.getItemCount() == 2);
        assertEquals("02", lectureRows.getItem(1).saveDir);

        // played offline: the local-play URI to the player, through the DRM library's local server
        lectures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.foreground_view).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals("play-local", play.getData().getHost());
        assertEquals(app.getPackageName(), play.getPackage());
        assertEquals(CustomPlayer.class.getName(), app.getPackageManager().resolveActivity(play, 0).activityInfo.name);
        assertTrue(Uri.decode(play.getData().getEncodedQuery()).contains("\"lecture-id\":\"01\""));
    }

    @Test
    public void aLectureWhoseLicenceEndedBeforeTodayIsRefused() throws Exception {
        signIn();
        download("c2", "01", (byte) 1, System.currentTimeMillis() / 1000 - 2 * 86400);
        ZoonPlayerSuppMainActivity supp = archive();
        // the course's licence is renewed by the site, then its lectures open
        list(supp, R.id.lecture_list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contentView).performClick();
        idleFor(() -> supp.getSupportFragmentManager().findFragmentById(R.id.fl_main_container) instanceof CourseListFragment2);
        assertEquals("ssam01", site.received("/mobile/mimac/test1/request_cert_url.php").get(0).param("user-id"));
        RecyclerView lectures = list(supp, R.id.course_container);
        idleUntil(() -> lectures.getAdapter().getItemCount() == 1);

        // the lecture's own certificate ended two days ago: refused, no player
        shadowOf(app).clearNextStartedActivities();
        lectures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.foreground_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment refused = (DialogFragment) supp.getSupportFragmentManager().findFragmentByTag("ZONEPLAYER_DIALOG");
        assertEquals(app.getString(R.string.zp_alert_state_20), shadowOf((AlertDialog) refused.getDialog()).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void archivedCoursesAreReorderedAndDeleted() throws Exception {
        signIn();
        long inTenDays = System.currentTimeMillis() / 1000 + 10 * 86400;
        download("c1", "01", (byte) 0, inTenDays);
        MediaInfo second = download("c2", "02", (byte) 0, inTenDays);
        ZoonPlayerSuppMainActivity supp = archive();
        RecyclerView courses = list(supp, R.id.lecture_list);
        LectureListFragment2 tab = (LectureListFragment2) supp.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
        java.lang.reflect.Field callback = LectureListFragment2.class.getDeclaredField("itemTouchCallback");
        callback.setAccessible(true);
        // dragged as ItemTouchHelper does it; the order is stored when the tab is left and kept when it is back
        ((ItemTouchHelper.Callback) callback.get(tab)).onMove(courses,
                courses.findViewHolderForAdapterPosition(0), courses.findViewHolderForAdapterPosition(1));
        supp.onTabSelected(3);
        idleUntil(() -> "c2".equals(DownloadDatabase.getInstance(app).getCourses("72", "ssam01", "b").get(0).courseId));
        supp.onTabSelected(1);
        RecyclerView again = list(supp, R.id.lecture_list);
        LectureAdapter rows = (LectureAdapter) again.getAdapter();
        assertEquals("c2", rows.getItem(0).courseId);

        // deleted: its file and row gone, the site told
        again.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contentView).performLongClick();
        confirm(supp);
        idleUntil(() -> rows.getItemCount() == 1);
        assertEquals("c1", rows.getItem(0).courseId);
        assertFalse(new java.io.File(second.filePath).exists());
        assertTrue(DownloadDatabase.getInstance(app).getContents("72", "ssam01", "c2", "b").isEmpty());
        assertEquals("5501;71;2", site.received("/mobile/mimac/test/delete-url").get(0).param("ext-info"));
    }

    @Test
    public void theBannerBridgeClosesTheBannerOrHandsTheHubALink() throws Exception {
        WebViewActivity hub = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        ZoonPlayerMainActivity main = Robolectric.buildActivity(ZoonPlayerMainActivity.class).setup().get();
        WebView banner = main.findViewById(R.id.webView);
        Object bridge = shadowOf(banner).getJavascriptInterface("banner_android");
        java.lang.reflect.Method close = bridge.getClass().getDeclaredMethod("banner_close");
        java.lang.reflect.Method go = bridge.getClass().getDeclaredMethod("banner_gourl", String.class, String.class);
        close.setAccessible(true);
        go.setAccessible(true);

        close.invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
        go.invoke(bridge, site.url() + "event/view.asp?no=3", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        WebView page = (WebView) ((ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(site.url() + "event/view.asp?no=3", shadowOf(page).getLastLoadedUrl());
        assertTrue(main.isFinishing());
    }
}
