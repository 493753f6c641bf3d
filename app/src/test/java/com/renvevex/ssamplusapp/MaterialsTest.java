/*
 * Checks the downloading of lecture and supplementary materials against the stub site. A fragment
 * is shown with its arguments in a bare FragmentActivity host, and a row tap opens the detail
 * activity. A tap on the file row either downloads the file into the app's external files folder
 * or opens the saved copy. setUp clears FileProvider's cached roots, starts a fresh process and
 * writes the member row directly instead of signing in. Each download is confirmed by the file on
 * disk, the toast text and the pds_down_save request that counts it.
 */
package com.renvevex.ssamplusapp;

import static com.renvevex.ssamplusapp.adapter.SiteFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.SiteFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.site.SiteServer;

/** A lecture's materials and a supplementary lecture's materials, from their lists to the file on the device. */
@RunWith(RobolectricTestRunner.class)
public class MaterialsTest {

    /**
     * Stub server whose recorded requests show which files were fetched and which downloads were
     * counted.
     */
    private SiteServer site;
    /**
     * Plain host the fragments are attached to; activities the fragments start are recorded on it,
     * so click reads them from here.
     */
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        site = SiteFixture.site();
        // FileProvider keeps the roots it first read for the process; each test has its own data folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Starts the process with the host as context, after the host is built.
        SiteFixture.startProcess(host);
        // signed in as LoginActivity leaves it: the member's row in userinfo
        SQLiteDatabase db = new DatabaseHelper(host, "UserInfo.db").getWritableDatabase();
        // Clearing the table first leaves exactly one row, so the app reads this member whatever
        // earlier tests stored.
        db.execSQL("delete from userinfo");
        db.execSQL("insert into userinfo(mno, userid, nick, pushchk, autochk) values(?, ?, ?, 1, 1)",
                new Object[]{"10234", "ssam01", "김하늘"});
        db.close();
    }

    @Test
    public void lectureMaterialDownloadsAndOpens() throws Exception {
        // LectureActivity's pager hands PdsListFragment the lecture in "lecture_seq"
        ListView materials = show(new PdsListFragment(), "lecture_seq", 71, null).findViewById(R.id.listView);
        idleUntil(() -> materials.getAdapter() != null);
        Intent detail = click(host, materials, 0);
        assertEquals(PdsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // 301 is the seq of the first material in the stub's list for lecture 71.
        assertEquals(301, detail.getIntExtra("ch_lecpds_seq", 0));

        PdsDetailActivity screen = Robolectric.buildActivity(PdsDetailActivity.class, detail).setup().get();
        ListView files = screen.findViewById(R.id.file_list);
        // The detail screen lists the material's files, and this material has exactly one.
        idleUntil(() -> files.getAdapter().getCount() == 1);
        // The first tap on the file downloads it rather than starting an activity, so click
        // answers null.
        assertNull(click(screen, files, 0));
        File file = new File(screen.getExternalFilesDir(null), "week1.pdf");
        // The count request follows the download; its pds_seq 3011 is the file's seq, not the
        // material's 301.
        idleUntil(() -> !site.received("/api/lecture/pds_down_save.asp").isEmpty());
        assertEquals("3011", last("/api/lecture/pds_down_save.asp").param("pds_seq"));
        // A length above zero shows the body was written, not just an empty file created.
        assertTrue(file.length() > 0);

        // Once the file exists, the same row opens it with ACTION_VIEW instead of downloading
        // again.
        Intent open = click(screen, files, 0);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The data Uri comes from FileProvider, so only its ending file name is checked.
        assertTrue(open.getData().toString().endsWith("/week1.pdf"));
    }

    @Test
    public void supplementMaterialDownloads() throws Exception {
        // Downloads the supplement list's row 0 through the helper.
        Activity detail = supplementMaterial(0);
        File file = new File(detail.getExternalFilesDir(null), "supp1.pdf");
        idleUntil(() -> "파일 다운로드 완료".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(file.length() > 0);
        // the download is counted after the toast shows
        idleUntil(() -> site.received("/api/lecture/pds_down_save.asp").stream().anyMatch(q -> "401".equals(q.param("pds_seq"))));
    }

    /** The local copy is found under the name it was saved as, so a second tap opens it instead of using a download. */
    @Test
    public void savedFileWithEncodedNameOpensAndDownloadsAreLimited() throws Exception {
        Activity detail = supplementMaterial(1);
        idleUntil(() -> "파일 다운로드 완료".equals(ShadowToast.getTextOfLatestToast()));
        // The copy is stored under the plain file name, space included.
        assertTrue(new File(detail.getExternalFilesDir(null), "보강 판서.pdf").exists());
        // Counts the fetches of this file so far; opening the saved copy must not add one.
        int fetched = site.received("/upload/supp/보강 판서.pdf").size();
        Intent open = click(detail, detail.findViewById(R.id.file_list), 0);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // An unchanged count proves the open used the local copy.
        assertEquals(fetched, site.received("/upload/supp/보강 판서.pdf").size());

        // the last download was used: the next list shows none left, and the screen refuses it
        new File(detail.getExternalFilesDir(null), "보강 판서.pdf").delete();
        Activity again = supplementMaterial(1);
        // The new list shows no downloads left, so the screen refuses with this toast and fetches
        // nothing.
        assertEquals("이용가능한 자료 다운로드 횟수를 모두 사용하셨습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(fetched, site.received("/upload/supp/보강 판서.pdf").size());
        assertFalse(new File(again.getExternalFilesDir(null), "보강 판서.pdf").exists());

        // a material not offered on mobile ("Y") is never fetched
        supplementMaterial(2);
        // Row 2's material is refused with this toast before any fetch.
        assertEquals("모바일에서 제공되지 않은 자료 입니다. PC를 이용해 주시기 바랍니다.", ShadowToast.getTextOfLatestToast());
    }

    /** A lecture without materials shows the empty view in place of the list. */
    @Test
    public void lectureWithoutMaterialsShowsEmptyView() throws Exception {
        // The stub has no materials for lecture 72.
        android.view.View lecture = show(new PdsListFragment(), "lecture_seq", 72, null);
        idleUntil(() -> lecture.findViewById(R.id.lnEmptyLayout).getVisibility() == android.view.View.VISIBLE);
        // The list is set to GONE, not just left empty, so the empty layout takes its place.
        assertEquals(android.view.View.GONE, lecture.findViewById(R.id.listView).getVisibility());

        // SuppPdsFragment is given the request date as well as the lecture.
        android.view.View supplement = show(new SuppPdsFragment(), "lecture_seq", 72, "2026-12-02");
        idleUntil(() -> supplement.findViewById(R.id.pds_empty).getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.GONE, supplement.findViewById(R.id.list2).getVisibility());
    }

    /** SuppLectureActivity's pager: SuppPdsFragment with the lecture and the request date; the file at index is tapped. */
    private Activity supplementMaterial(int index) throws Exception {
        ListView materials = show(new SuppPdsFragment(), "lecture_seq", 71, "2026-12-02").findViewById(R.id.list2);
        idleUntil(() -> materials.getAdapter() != null);
        // A tap on the supplement row starts SuppPdsDetailActivity, which is recorded on the host.
        Intent intent = click(host, materials, index);
        assertEquals(SuppPdsDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(SuppPdsDetailActivity.class, intent).setup().get();
        // The first tap on the file row downloads it and starts nothing; callers wait for the
        // toast themselves.
        assertNull(click(detail, detail.findViewById(R.id.file_list), 0));
        return detail;
    }

    /**
     * Stores the seq under key and req_date in the arguments, a null date included, then shows the
     * fragment synchronously.
     */
    private android.view.View show(Fragment fragment, String key, int seq, String reqDate) {
        Bundle args = new Bundle();
        args.putInt(key, seq);
        args.putString("req_date", reqDate);
        fragment.setArguments(args);
        // commitNow runs the transaction at once, so requireView does not throw; replace drops the
        // fragment a previous show added.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return fragment.requireView();
    }

    private SiteServer.Request last(String path) {
        java.util.List<SiteServer.Request> all = site.received(path);
        // Answers the newest request to path and throws if none arrived, so callers wait for one
        // first.
        return all.get(all.size() - 1);
    }

    /** Taps a row and answers the activity the tap started, if any. */
    private static Intent click(Activity activity, ListView list, int position) {
        // Builds a detached row view and fires the item listener on it as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // Idles the main looper, so a startActivity posted by the listener is recorded.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Null when the tap started nothing; reading the Intent consumes it.
        return shadowOf(activity).getNextStartedActivity();
    }
}
