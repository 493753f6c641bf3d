/*
 * Covers the supplementary-lecture path from the list (code 12) into one lecture's contents (code
 * 13) and on to streaming. openSupplement is static and shared with the download tests. It hosts
 * SuppLectureFragment in a bare FragmentActivity, taps its one row and builds SuppLectureActivity
 * from the Intent that tap produced. setUp must run first, so that the shared site server exists
 * and the member is signed in.
 */
package com.renvevex.ssamplusapp;

import static com.renvevex.ssamplusapp.adapter.SiteFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.renvevex.ssamplusapp.adapter.SiteFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.ixtevio.lib.zoneplayer.popup.PopupPlayerTest;
import stubs.site.SiteServer;

/** Supplementary lectures: the list (code 12), a lecture's contents (13), streaming. */
@RunWith(RobolectricTestRunner.class)
public class SupplementTest {

    /**
     * The shared server, kept to build the expected info-url.
     */
    private SiteServer site;

    @Before
    public void setUp() throws Exception {
        site = SiteFixture.site();
        LecturesTest.signIn(RuntimeEnvironment.getApplication());
    }

    /** SuppLectureFragment as ZoonPlayerSuppMainActivity hosts it; its tap opens SuppLectureActivity. */
    public static SuppLectureActivity openSupplement() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SuppLectureFragment list = SuppLectureFragment.getInstance();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, list).commitNow();
        ListView lectures = list.requireView().findViewById(R.id.list2);
        // The member has one supplementary lecture, so the list settles at a single row.
        idleUntil(() -> lectures.getAdapter() != null && lectures.getAdapter().getCount() == 1);
        Intent open = LecturesTest.click(host, lectures, 0);
        assertEquals(SuppLectureActivity.class.getName(), open.getComponent().getClassName());
        // The tap passes request number 901 as req_seq; the default 0 would mean the extra was
        // missing.
        assertEquals(901, open.getIntExtra("req_seq", 0));
        return Robolectric.buildActivity(SuppLectureActivity.class, open).setup().get();
    }

    @Test
    public void supplementContentsStream() throws Exception {
        SuppLectureActivity lecture = openSupplement();
        ListView contents = lecture.findViewById(R.id.listView);
        // Two contents, 11 and 12, come back for this lecture.
        idleUntil(() -> contents.getAdapter() != null && contents.getAdapter().getCount() == 2);
        TextView info = contents.getAdapter().getView(0, null, contents).findViewById(R.id.item_info);
        // The row text joins the content number, its title and its length in minutes.
        assertEquals("11. 보강 1강 교육의 개념 (30분)", info.getText().toString());

        // Tapping row 1, content 12, starts the player.
        Intent play = LecturesTest.click(lecture, contents, 1);
        Uri uri = play.getData();
        // data holds 901, lecture 71, content 12 and 1, each followed by a semicolon.
        assertEquals("901;71;12;1;", uri.getQueryParameter("data"));
        assertEquals(site.url() + "api/supplement/zoneplay_supplement.vodplayer_ver1.asp", uri.getQueryParameter("info-url"));
        PopupPlayerTest.playing(lecture.getApplication(), play).destroy(); // found among the member's supplements
    }
}
