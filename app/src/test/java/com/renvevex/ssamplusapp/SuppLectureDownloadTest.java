/*
 * Downloads both contents of a supplementary lecture and checks they are stored with non-empty
 * files and then shown with the downloaded icon. The screen is driven in a fixed order: the header
 * button enters edit mode, select-all and the download button start the download, a confirmation
 * is accepted if one shows, and the fixture checks the service was started. The test then waits
 * for both database entries and presses the header button again to leave edit mode. A fresh
 * fixture and sign-in come from setUp, and tearDown stops the fixture.
 */
package com.renvevex.ssamplusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renvevex.ssamplusapp.zoonplayer.DownloadFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase;
import kr.ixtevio.lib.zoneplayer.interfaces.ContentInfo;

/** A supplementary lecture's chosen contents download through DownloadFragment/DownloadService4 and show as downloaded. */
@RunWith(RobolectricTestRunner.class)
public class SuppLectureDownloadTest {
    /**
     * Built fresh per test; stored() reads the download database through its app.
     */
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
    public void chosenSupplementContentsDownloadAndShowAsDownloaded() throws Exception {
        SuppLectureActivity lecture = SupplementTest.openSupplement();
        ListView contents = lecture.findViewById(R.id.listView);
        d.until("the contents", () -> contents.getAdapter() != null && contents.getAdapter().getCount() == 2);

        // the header's download button switches the list to edit mode; both are chosen and downloaded (off Wi-Fi: confirmed)
        lecture.findViewById(R.id.btn_bookmark).performClick();
        lecture.findViewById(R.id.select_all_button).performClick();
        lecture.findViewById(R.id.download_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A null or dismissed dialog means no confirmation was asked, so the download goes on
        // without a click.
        if (dialog != null && dialog.isShowing()) dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted click handling so the service start has happened before serviceStarted
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
        d.serviceStarted();
        // Waits until both contents have entries in the download database.
        d.until("both downloads", () -> stored("11") != null && stored("12") != null);
        // The stored ContentInfo's checksum field is opened as a file path here, and each file
        // must hold bytes.
        assertTrue(new File(stored("11").checksum).length() > 0 && new File(stored("12").checksum).length() > 0);

        // back out of edit mode the rows show the downloaded icon
        lecture.findViewById(R.id.btn_bookmark).performClick();
        // Lets the list redraw with the new state before rows are built.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 2; i++) {
            // Each row is built afresh from the adapter, so it reflects the current download
            // state.
            ImageView icon = contents.getAdapter().getView(i, null, contents).findViewById(R.id.statusIcon);
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertEquals(R.drawable.ico_download_normal, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Looks a content up under lecture 72 and value 901b71, the keys the download stores it under;
     * null until stored.
     */
    private ContentInfo stored(String content) {
        return DownloadDatabase.getInstance(d.app).findContentInfo("72", "901b71", content);
    }
}
