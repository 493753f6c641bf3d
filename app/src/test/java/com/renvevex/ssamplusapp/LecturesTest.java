package com.renvevex.ssamplusapp;

import static com.renvevex.ssamplusapp.adapter.SiteFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.model.BasketItem;

import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.SiteFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.ixtevio.lib.zoneplayer.CustomPlayer;
import kr.ixtevio.lib.zoneplayer.popup.PopupPlayerTest;
import stubs.site.SiteServer;

/** My lectures: the list (code 2), a lecture's contents with progress (3) and study time (18), streaming, "last watched". */
@RunWith(RobolectricTestRunner.class)
public class LecturesTest {

    private SiteServer site;

    @Before
    public void setUp() throws Exception {
        site = SiteFixture.site();
        signIn(RuntimeEnvironment.getApplication());
    }

    /** Signs the member in with LoginActivity (the user row and the site's login cookie), after the start's code 21. */
    public static void signIn(android.app.Application app) throws Exception {
        SiteFixture.startProcess(app);
        boolean[] config = {false};
        new com.renvevex.ssamplusapp.adapter.ApiService().requestConfig(app, (code, result) -> config[0] = true);
        idleUntil(() -> config[0]);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.edit_id)).setText("ssam01");
        ((android.widget.EditText) login.findViewById(R.id.edit_password)).setText("plus2026!");
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(login::isFinishing);
    }

    @Test
    public void membersLecturesListAndOpen() throws Exception {
        ClassMainActivity main = Robolectric.buildActivity(ClassMainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // the second page asks for lecture 0's contents on opening: none, and no error
        idleUntil(() -> "수강중인 강의가 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", site.received("/api/lecture/my_lecture_detail.asp").get(0).param("lec_seq"));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof AlertDialog));

        // cached in the lecture table under the member number, with the professor's name
        SQLiteDatabase db = new DatabaseHelper(main, "UserInfo.db").getReadableDatabase();
        try (Cursor c = db.rawQuery("select prof_name from lecture where mno=? and lecture_seq=71", new String[]{"10234"})) {
            assertTrue(c.moveToFirst());
            assertEquals("이서준", c.getString(0));
        }
        db.close();

        Intent lecture = click(main, list, 0);
        assertEquals(LectureActivity.class.getName(), lecture.getComponent().getClassName());
        assertEquals(71, lecture.getIntExtra("lec_seq", 0));
        assertEquals(5501, lecture.getIntExtra("lec_basket_seq", 0));
    }

    /** The list's answer (empty, or none at all) that comes after the member has left the screen is dropped quietly. */
    @Test
    public void listAnswerAfterLeavingTheScreen() throws Exception {
        ActivityController<ClassMainActivity> screen = Robolectric.buildActivity(ClassMainActivity.class).setup();
        LectureListFragment list = (LectureListFragment) screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof LectureListFragment).findFirst().get();
        screen.pause().stop().destroy();
        list.onResult(2, new ArrayList<BasketItem>());
        list.onResult(2, null);
    }

    @Test
    public void lectureContentsWithProgressStreamAndLastWatched() throws Exception {
        LectureActivity lecture = openLecture();
        ListView contents = lecture.findViewById(R.id.list_view);
        idleUntil(() -> contents.getAdapter() != null && contents.getAdapter().getCount() == 3);
        View first = contents.getAdapter().getView(0, null, contents);
        assertEquals("100%", ((TextView) first.findViewById(R.id.progressText)).getText().toString());
        idleUntil(() -> ((TextView) lecture.findViewById(R.id.time_text)).getText().length() > 0);
        assertEquals("150", ((TextView) lecture.findViewById(R.id.time_text)).getText().toString());

        Intent play = click(lecture, contents, 1);
        Uri uri = play.getData();
        assertEquals("5501;71;2;content;0;", uri.getQueryParameter("data"));
        assertTrue(uri.getQueryParameter("cookie").startsWith("kgeduone=1"));
        assertEquals(site.url() + "api/lecture/zoneplay_lecture.vodplayer_ver1.asp", uri.getQueryParameter("info-url"));
        // the player plays it in the popup, the site finding it among the signed-in member's lectures
        PopupPlayerTest.playing(lecture.getApplication(), play).destroy();

        // "last watched" on the lecture hub opens the same content
        ClassMainActivity main = Robolectric.buildActivity(ClassMainActivity.class).setup().get();
        main.findViewById(R.id.btn_last).performClick();
        Intent last = shadowOf(main).getNextStartedActivity();
        assertEquals("5501;71;2;content;0;", last.getData().getQueryParameter("data"));
        assertEquals(CustomPlayer.class.getName(), main.getPackageManager().resolveActivity(last, 0).activityInfo.name);
    }

    /** A content not offered on mobile (mobile_yn N) is refused on tap: no player opens. */
    @Test
    public void contentNotOfferedOnMobileIsRefused() throws Exception {
        LectureActivity lecture = openLecture();
        ListView contents = lecture.findViewById(R.id.list_view);
        idleUntil(() -> contents.getAdapter() != null && contents.getAdapter().getCount() == 3);
        assertNull(click(lecture, contents, 2));
        assertEquals("서비스 준비 중입니다.", ShadowToast.getTextOfLatestToast());
    }

    /** LectureListFragment's tap, as from the list. */
    public static LectureActivity openLecture() throws Exception {
        ClassMainActivity main = Robolectric.buildActivity(ClassMainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter() != null);
        return Robolectric.buildActivity(LectureActivity.class, click(main, list, 0)).setup().get();
    }

    /** Taps a row and answers the activity the tap started, if any. */
    public static Intent click(Activity activity, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
