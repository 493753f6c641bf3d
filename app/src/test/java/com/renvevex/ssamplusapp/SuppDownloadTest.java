package com.renvevex.ssamplusapp;

import static com.renvevex.ssamplusapp.adapter.SiteFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.SiteFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.ixtevio.lib.zoneplayer.popup.PopupPlayerTest;
import stubs.site.SiteServer;

/** The downloaded supplementary lectures: SuppDownloadFragment -> SuppDownloadDetailActivity, the answer check (code 14). */
@RunWith(RobolectricTestRunner.class)
public class SuppDownloadTest {

    private SiteServer site;

    @Before
    public void setUp() throws Exception {
        site = SiteFixture.site();
        LecturesTest.signIn(RuntimeEnvironment.getApplication());
    }

    /** A downloaded supplementary content (its row marked downloaded) plays after the answer check (code 14). */
    @Test
    public void downloadedSupplementAnswerCheckOpensTheTestPlayer() throws Exception {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "UserInfo.db").getWritableDatabase();
        db.execSQL("insert into supplecture_detail(mem_seq, lecture_seq, content_seq, req_date, isdown, filepath) values('10234', 71, 11, '2026-12-02', 1, '10234_71_11.mp4')");
        db.close();
        SuppDownloadFragment downloads = new SuppDownloadFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, downloads).commitNow();
        ListView lectures = downloads.requireView().findViewById(R.id.list2);
        idleUntil(() -> lectures.getAdapter() != null && lectures.getAdapter().getCount() == 1);
        Intent open = LecturesTest.click(host, lectures, 0);
        assertEquals(SuppDownloadDetailActivity.class.getName(), open.getComponent().getClassName());

        SuppDownloadDetailActivity detail = Robolectric.buildActivity(SuppDownloadDetailActivity.class, open).setup().get();
        ListView contents = detail.findViewById(R.id.listview_content);
        idleUntil(() -> contents.getAdapter() != null && contents.getAdapter().getCount() == 1);
        // the player starts when code 14's answer arrives, which may be during the click's own idle or later
        contents.performItemClick(contents.getAdapter().getView(0, null, contents), 0, 0);
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(site.url() + "mobile/test/info_url.php", play.getData().getQueryParameter("info-url"));
        PopupPlayerTest.playing(detail.getApplication(), play).destroy(); // the guest test's content plays
        SiteServer.Request check = site.received("/api/supplement/vod_stream.asp").get(0);
        assertEquals("11", check.param("ContSeq"));
    }
}
