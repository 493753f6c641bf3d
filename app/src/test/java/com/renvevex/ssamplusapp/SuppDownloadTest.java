/*
 * Drives a supplementary lecture from download to playback. It opens the lecture through
 * SupplementTest and downloads its first content with the fixture. It then hosts
 * SuppDownloadFragment in a bare FragmentActivity, follows the box's single row into
 * SuppDownloadDetailActivity and taps the downloaded content. Adapters fill and the download
 * finishes after the calls that start them return, so every step waits on d.until with a named
 * condition before going on.
 */
package com.renvevex.ssamplusapp;

import static com.renvevex.ssamplusapp.adapter.SiteFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.renvevex.ssamplusapp.zoonplayer.DownloadFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase;
import kr.ixtevio.lib.zoneplayer.popup.PopupPlayerTest;
import stubs.site.SiteServer;

/** The downloaded supplementary lectures: SuppDownloadFragment -> SuppDownloadDetailActivity, the answer check (code 14). */
@RunWith(RobolectricTestRunner.class)
public class SuppDownloadTest {
    /**
     * Built fresh in setUp for each test; its app and site are used by every step below.
     */
    private DownloadFixture d;

    @Before
    public void setUp() throws Exception {
        d = new DownloadFixture();
        // Signs in on the fixture's application before any lecture screen asks the site for its
        // lists.
        LecturesTest.signIn(d.app);
    }

    @After
    public void tearDown() {
        // Runs after every test whether it passed or failed, so the fixture is always stopped.
        d.stop();
    }

    /** A supplementary content downloaded in the app (11, not DRM-protected) is listed in the box and plays after the answer check. */
    @Test
    public void downloadedSupplementIsListedAndPlaysAfterTheAnswerCheck() throws Exception {
        SuppLectureActivity lecture = SupplementTest.openSupplement();
        ListView list = lecture.findViewById(R.id.listView);
        // The lecture has two contents, 11 and 12; clicking before both rows exist would miss the
        // row.
        d.until("the contents", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Enters edit mode with the header button, chooses row 0 and downloads it, so only content
        // 11 is stored.
        d.download(lecture, list, R.id.btn_bookmark, R.id.download_button, 0);
        // The database entry for lecture 72, value 901b71 and content 11 appears once the download
        // is stored.
        d.until("the download", () -> DownloadDatabase.getInstance(d.app).findContentInfo("72", "901b71", "11") != null);
        // back on the lecture screen its list (code 13) is refreshed
        ListView again = SupplementTest.openSupplement().findViewById(R.id.listView);
        // Waiting for the refreshed list lets its request finish before the box is opened.
        d.until("the contents", () -> again.getAdapter() != null && again.getAdapter().getCount() == 2);

        SuppDownloadFragment downloads = new SuppDownloadFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so requireView works on the next line.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, downloads).commitNow();
        ListView lectures = downloads.requireView().findViewById(R.id.list2);
        // Only the one downloaded lecture is in the box.
        d.until("the box", () -> lectures.getAdapter() != null && lectures.getAdapter().getCount() == 1);
        // LecturesTest.click returns the Intent the tap started, which must name the detail
        // screen.
        Intent open = LecturesTest.click(host, lectures, 0);
        assertEquals(SuppDownloadDetailActivity.class.getName(), open.getComponent().getClassName());

        SuppDownloadDetailActivity detail = Robolectric.buildActivity(SuppDownloadDetailActivity.class, open).setup().get();
        ListView contents = detail.findViewById(R.id.listview_content);
        // One content was downloaded, so the detail list settles at one row.
        d.until("the downloaded", () -> contents.getAdapter() != null && contents.getAdapter().getCount() == 1);
        // the player starts when code 14's answer arrives, which may be during the click's own idle or later
        contents.performItemClick(contents.getAdapter().getView(0, null, contents), 0, 0);
        // Peeking leaves the Intent in place, so getNextStartedActivity below still returns the
        // player's.
        d.until("the player", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent play = shadowOf(detail).getNextStartedActivity();
        // A downloaded content's player takes its info from info_url.php, not the streaming path
        // that SupplementTest checks.
        assertEquals(d.site.url() + "mobile/test/info_url.php", play.getData().getQueryParameter("info-url"));
        // the download service's starts are done with, and the player loads on Android's own executor
        shadowOf(d.app).clearStartedServices();
        // Sends AsyncTask work to the platform thread pool instead of Robolectric's paused looper.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        PopupPlayerTest.playing(detail.getApplication(), play).destroy(); // the guest test's content plays
        // The answer check is code 14; its first request must name content 11, the one downloaded.
        SiteServer.Request check = d.site.received("/api/supplement/vod_stream.asp").get(0);
        assertEquals("11", check.param("ContSeq"));
    }
}
