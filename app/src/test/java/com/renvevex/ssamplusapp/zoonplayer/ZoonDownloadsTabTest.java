/*
 * Runs the player screens' download and archive tabs against the class's SiteServer. Downloads are
 * made through the real lecture screens with DownloadFixture.download. ZoonPlayerMainActivity or
 * ZoonPlayerSuppMainActivity is then built and its tabs are selected to list, reorder, open, play
 * and delete what DownloadDatabase holds. setUp forces AppConfig2 and Constants to load after
 * SiteFixture has its server, builds a fresh DownloadFixture and clears the static instances
 * several fragments keep. The helpers wait for fragments and lists to appear, lay out
 * RecyclerViews by hand so view holders exist, and capture the play-local intent a tapped row
 * starts.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.renvevex.ssamplusapp.LectureActivity;
import com.renvevex.ssamplusapp.LecturesTest;
import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.SuppLectureActivity;
import com.renvevex.ssamplusapp.SuppLectureFragment;
import com.renvevex.ssamplusapp.SupplementTest;
import com.renvevex.ssamplusapp.adapter.SiteFixture;
import com.renvevex.ssamplusapp.common.AppConfig2;
import com.renvevex.ssamplusapp.common.Constants;
import com.renvevex.ssamplusapp.common.WebViewActivity;
import com.renvevex.ssamplusapp.zoonplayer.component.LectureAdapter;
import com.renvevex.ssamplusapp.zoonplayer.component.VodListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import kr.ixtevio.lib.zoneplayer.CustomPlayer;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase;
import kr.ixtevio.lib.zoneplayer.interfaces.ContentInfo;

/**
 * The player screens' download tabs: the queue the saved download link opens, and the archive of what the app
 * downloaded (DownloadFragment/DownloadService4), played offline.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoonDownloadsTabTest {
    private DownloadFixture d;

    @Before
    public void setUp() throws Exception {
        SiteFixture.site(); // the app reads its addresses once a process: on the class's server, not a test's
        // Class.forName runs the static initialisers now, once the site exists, so the addresses
        // they read point at it.
        Class.forName(AppConfig2.class.getName());
        Class.forName(Constants.class.getName());
        d = new DownloadFixture();
        // no screen of an earlier test
        for (Class<?> type : new Class<?>[]{SuppLectureFragment.class, SettingsFragment.class, CourseListFragment.class, CourseListFragment2.class}) {
            DownloadFixture.set(type, "instance", null);
        }
        // This class keeps its instance under a different field name.
        DownloadFixture.set(LectureListFragment2.class, "sInstance", null);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void theDownloadLinkOpensTheDownloadsTabWithItsQueue() throws Exception {
        // The same intent the lecture screen builds. Its data string is saved as
        // DownloadRequestActivity would save a browser link.
        Intent link = d.downloadRequest("5501;71;1;content;0;").getParcelable("intent");
        DownloadRequestActivity.saveDownloadUrl(d.app, link.getDataString());
        ZoonPlayerMainActivity main = Robolectric.buildActivity(ZoonPlayerMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ssamplus-player://download"))).setup().get();

        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(DownloadFragment.class, tab.getClass());
        // The download URI selects the third tab, position 2, which holds DownloadFragment.
        assertEquals(2, main.getBottomNavigationBar().getCurrentSelectedPosition());
        ViewGroup rows = tab.getView().findViewById(R.id.layout_ContentView);
        d.until("the queue", () -> rows.getChildCount() == 1);
        assertEquals("1강 교육의 개념", DownloadFixture.text(rows.getChildAt(0), R.id.textView_Cour));
        // The saved link is consumed once read and afterwards reads back as an empty string.
        assertEquals("", DownloadRequestActivity.getSavedUrl(d.app));
    }

    /** ssam01's supplementary contents 11 and 12 (plain), downloaded from the supplementary lecture screen. */
    private ContentInfo[] downloadSupplement() throws Exception {
        LecturesTest.signIn(d.app);
        SuppLectureActivity lecture = SupplementTest.openSupplement();
        // The list's edit button here is btn_bookmark. Rows 0 and 1 are in ascending order, as
        // DownloadFixture.download requires.
        d.download(lecture, lecture.findViewById(R.id.listView), R.id.btn_bookmark, R.id.download_button, 0, 1);
        d.until("both downloads", () -> supplement("11") != null && supplement("12") != null);
        return new ContentInfo[]{supplement("11"), supplement("12")};
    }

    private ContentInfo supplement(String content) {
        // Supplementary downloads are stored under course "901b71" of site "72".
        return DownloadDatabase.getInstance(d.app).findContentInfo("72", "901b71", content);
    }

    private RecyclerView list(FragmentActivity screen, int container, int id) throws Exception {
        d.until("the list", () -> screen.getSupportFragmentManager().findFragmentById(container) != null
                && screen.getSupportFragmentManager().findFragmentById(container).getView() != null
                && screen.getSupportFragmentManager().findFragmentById(container).getView().findViewById(id) != null);
        RecyclerView list = screen.getSupportFragmentManager().findFragmentById(container).getView().findViewById(id);
        // RecyclerView creates view holders only when laid out, so it is measured and laid out by
        // hand at 480 by 1600 before findViewHolderForAdapterPosition is used.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** Taps a row of an archive list and answers the player it started. */
    private Intent play(RecyclerView list, int position) throws Exception {
        // Clearing earlier starts means the wait below sees only the activity the tap starts.
        shadowOf(d.app).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.foreground_view).performClick();
        d.until("the player", () -> shadowOf(d.app).peekNextStartedActivity() != null);
        Intent play = shadowOf(d.app).getNextStartedActivity();
        assertEquals("play-local", play.getData().getHost());
        // The play-local intent must resolve to CustomPlayer through the manifest.
        assertEquals(CustomPlayer.class.getName(), d.app.getPackageManager().resolveActivity(play, 0).activityInfo.name);
        return play;
    }

    @Test
    public void aLecturesDownloadIsInTheArchiveAndPlaysOffline() throws Exception {
        LecturesTest.signIn(d.app);
        LectureActivity lecture = LecturesTest.openLecture();
        // Only row 1 is chosen, and it downloads content 2, the record stored("2") finds.
        d.download(lecture, lecture.findViewById(R.id.list_view), R.id.btn_rightbtn_sec, R.id.button_download, 1);
        d.until("the download", () -> d.stored("2") != null);

        // the archive tab lists the member's downloads; one plays through the DRM library's local server
        ZoonPlayerMainActivity main = Robolectric.buildActivity(ZoonPlayerMainActivity.class).setup().get();
        // Tab 1 is the archive.
        main.onTabSelected(1);
        RecyclerView lectures = list(main, R.id.container, R.id.list);
        VodListAdapter rows = (VodListAdapter) lectures.getAdapter();
        d.until("the archive", () -> rows.getItemCount() == 1);
        // The adapter's saveDir holds the lecture id.
        assertEquals("2", rows.getItem(0).saveDir);
        // The lecture id travels in the decoded query as a JSON pair.
        assertTrue(Uri.decode(play(lectures, 0).getData().getEncodedQuery()).contains("\"lecture-id\":\"2\""));
    }

    /** The supplementary screen as the hub opens it, on its archive tab. */
    private ZoonPlayerSuppMainActivity archive() throws Exception {
        Robolectric.buildActivity(WebViewActivity.class).setup(); // the hub, which opens the screen, reads the member
        DownloadFixture.set(SuppLectureFragment.class, "instance", null); // the list the download began on was another host's
        ZoonPlayerSuppMainActivity supp = Robolectric.buildActivity(ZoonPlayerSuppMainActivity.class).setup().get();
        supp.onTabSelected(1);
        return supp;
    }

    /** Opens an archived course (its licence renewed first where it ended) on its one lecture. */
    private RecyclerView open(ZoonPlayerSuppMainActivity supp, int course) throws Exception {
        list(supp, R.id.fl_main_container, R.id.lecture_list).findViewHolderForAdapterPosition(course).itemView.findViewById(R.id.contentView).performClick();
        d.until("the lectures", () -> supp.getSupportFragmentManager().findFragmentById(R.id.fl_main_container) instanceof CourseListFragment2);
        RecyclerView lectures = list(supp, R.id.fl_main_container, R.id.course_container);
        d.until("the lectures", () -> lectures.getAdapter().getItemCount() == 1);
        return lectures;
    }

    @Test
    public void archivedCoursesAreReorderedOpenOnLecturesThatPlayOrAreRefusedAndAreDeleted() throws Exception {
        ContentInfo[] rows = downloadSupplement();
        // the site lists one supplement a member: content 12's download is filed under a second course
        rows[1].language = "902b71";
        DownloadDatabase.getInstance(d.app).updateContent(rows[1]);
        // content 11 held as protected, its certificate (written here, where the DRM library reads it) ended two days ago
        long twoDaysAgo = System.currentTimeMillis() / 1000 - 2 * 86400;
        // Flag 1 marks the record as protected, with a start time in seconds.
        rows[0].flag = 1;
        rows[0].startTime = twoDaysAgo;
        DownloadDatabase.getInstance(d.app).updateContent(rows[0]);
        // The certificate sits beside the media file, named after its path with ".cert" added.
        Files.writeString(new File(rows[0].checksum + ".cert").toPath(), "create-date=0\nstart-date=0\nend-date=" + twoDaysAgo
                + "\naccess-way=1,1,1,1\nmax-play-count=0\ncur-play-count=0\n");
        ZoonPlayerSuppMainActivity supp = archive();

        // dragged as ItemTouchHelper does it; the order is stored when the tab is left and kept when it is back
        RecyclerView courses = list(supp, R.id.fl_main_container, R.id.lecture_list);
        // Before the drag, course 901b71 comes first.
        assertEquals("901b71", ((LectureAdapter) courses.getAdapter()).getItem(0).courseId);
        LectureListFragment2 tab = (LectureListFragment2) supp.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
        java.lang.reflect.Field callback = LectureListFragment2.class.getDeclaredField("itemTouchCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(tab)).onMove(courses,
                courses.findViewHolderForAdapterPosition(0), courses.findViewHolderForAdapterPosition(1));
        // Leaving for tab 3 stores the order, which getCourses then returns with 902b71 first.
        supp.onTabSelected(3);
        d.until("the order", () -> "902b71".equals(DownloadDatabase.getInstance(d.app).getCourses("72", "ssam01", "b").get(0).courseId));
        supp.onTabSelected(1);
        assertEquals("902b71", ((LectureAdapter) list(supp, R.id.fl_main_container, R.id.lecture_list).getAdapter()).getItem(0).courseId);

        // the plain lecture plays offline, through the DRM library's local server
        assertTrue(Uri.decode(play(open(supp, 0), 0).getData().getEncodedQuery()).contains("\"lecture-id\":\"12\""));

        // the other course's licence is renewed by the site, but its lecture's own certificate ended: refused, no player
        supp.onTabSelected(1);
        // Position 1 is course 901b71. Opening it asks the site's certificate address to renew the
        // licence on behalf of ssam01.
        RecyclerView lectures = open(supp, 1);
        assertEquals("ssam01", d.site.received("/mobile/mimac/test1/request_cert_url.php").get(0).param("user-id"));
        shadowOf(d.app).clearNextStartedActivities();
        lectures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.foreground_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment refused = (DialogFragment) supp.getSupportFragmentManager().findFragmentByTag("ZONEPLAYER_DIALOG");
        // The lecture's own certificate has ended, so a ZONEPLAYER_DIALOG shows the
        // zp_alert_state_20 message and no activity starts.
        assertEquals(d.app.getString(R.string.zp_alert_state_20), shadowOf((AlertDialog) refused.getDialog()).getMessage().toString());
        assertNull(shadowOf(d.app).getNextStartedActivity());

        // deleted: its file and row gone, the site told
        supp.onTabSelected(1);
        RecyclerView again = list(supp, R.id.fl_main_container, R.id.lecture_list);
        // The adapter is captured before the deletion so its count can be watched falling from 2
        // to 1.
        LectureAdapter left = (LectureAdapter) again.getAdapter();
        // A long press on position 0, course 902b71, asks for confirmation first.
        again.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contentView).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) supp.getSupportFragmentManager().findFragmentByTag("ZONEPLAYER_DIALOG");
        ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        d.until("the deletion", () -> left.getItemCount() == 1);
        assertEquals("901b71", left.getItem(0).courseId);
        assertFalse(new File(rows[1].checksum).exists());
        assertTrue(DownloadDatabase.getInstance(d.app).getContents("72", "ssam01", "902b71", "b").isEmpty());
        // The site is told with ext-info "901;71;12" for the deleted content.
        assertEquals("901;71;12", d.site.received("/mobile/mimac/test/delete-url").get(0).param("ext-info"));
    }
}
