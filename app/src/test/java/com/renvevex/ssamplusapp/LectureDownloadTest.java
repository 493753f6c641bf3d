/*
 * Walks one lecture's download flow for a signed-in user: edit mode, choose all, download, then
 * check the stored rows and the file, the row icon, and deletion. DownloadFixture holds the app
 * and the download state; its until waits for a named condition, and it is stopped after each
 * test.
 */
package com.renvevex.ssamplusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.SiteFixture;
import com.renvevex.ssamplusapp.zoonplayer.DownloadFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A lecture's chosen contents download through DownloadFragment/DownloadService4, show as downloaded, and are deleted. */
@RunWith(RobolectricTestRunner.class)
public class LectureDownloadTest {
    private DownloadFixture d;

    @Before
    public void setUp() throws Exception {
        d = new DownloadFixture();
        LecturesTest.signIn(d.app);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void chosenContentsDownloadShowAsDownloadedAndDelete() throws Exception {
        LectureActivity lecture = LecturesTest.openLecture();
        ListView contents = lecture.findViewById(R.id.list_view);
        // The three contents arrive asynchronously, so the test waits for the adapter to hold all
        // of them.
        d.until("the contents", () -> contents.getAdapter() != null && contents.getAdapter().getCount() == 3);

        // the bookmark button switches the list to edit mode; all are chosen, the third has no downloads left and
        // the first (DRM protected) is refused its certificate by the DRM server
        lecture.findViewById(R.id.btn_rightbtn_sec).performClick();
        lecture.findViewById(R.id.button_select_all).performClick();
        lecture.findViewById(R.id.button_download).performClick();
        confirm();
        // This toast is for the third content, whose download count is used up.
        assertTrue(ShadowToast.showedToast("다운로드 횟수를 초과하였습니다."));
        // Runs the download service that the fragment asked for.
        d.serviceStarted();
        d.until("the download", () -> d.stored("2") != null);
        // The stored row's checksum field holds the downloaded file's path.
        File plain = new File(d.stored("2").checksum);
        assertTrue(plain.length() > 0);
        // Neither the refused first content nor the exhausted third gets a stored row.
        assertNull(d.stored("1"));
        assertNull(d.stored("3"));

        // back on the screen the row shows the downloaded icon
        lecture.findViewById(R.id.btn_rightbtn_sec).performClick();
        // Leaving edit mode refreshes the list; idling lets that refresh run before the row is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.icon_download, icon(contents, 1));

        // delete it
        lecture.findViewById(R.id.btn_rightbtn_sec).performClick();
        // In edit mode, a tap on row 1 chooses the downloaded content for deletion.
        LecturesTest.click(lecture, contents, 1);
        lecture.findViewById(R.id.button_delete).performClick();
        confirm();
        assertNull(d.stored("2"));
        // Deleting removes both the stored row and the file.
        assertFalse(plain.exists());
    }

    private static int icon(ListView list, int position) {
        // A fresh row view from the adapter shows its current data, not a recycled view's.
        ImageView icon = list.getAdapter().getView(position, null, list).findViewById(R.id.downloadStatusIcon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static void confirm() {
        // Clicks OK only when a dialog is still showing, so it does nothing if none was raised;
        // the idle that follows runs the click's work.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
