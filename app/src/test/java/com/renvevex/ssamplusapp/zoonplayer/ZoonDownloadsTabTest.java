package com.renvevex.ssamplusapp.zoonplayer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renvevex.ssamplusapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The player screen's downloads tab, opened by the download link DownloadRequestActivity saved. */
@RunWith(RobolectricTestRunner.class)
public class ZoonDownloadsTabTest {
    private DownloadFixture d;

    @Before
    public void setUp() throws Exception {
        d = new DownloadFixture();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void theDownloadLinkOpensTheDownloadsTabWithItsQueue() throws Exception {
        Intent link = d.downloadRequest("5501;71;1;content;0;").getParcelable("intent");
        DownloadRequestActivity.saveDownloadUrl(d.app, link.getDataString());
        ZoonPlayerMainActivity main = Robolectric.buildActivity(ZoonPlayerMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ssamplus-player://download"))).setup().get();

        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(DownloadFragment.class, tab.getClass());
        assertEquals(2, main.getBottomNavigationBar().getCurrentSelectedPosition());
        ViewGroup rows = tab.getView().findViewById(R.id.layout_ContentView);
        d.until("the queue", () -> rows.getChildCount() == 1);
        assertEquals("1강 교육의 개념", DownloadFixture.text(rows.getChildAt(0), R.id.textView_Cour));
        assertEquals("", DownloadRequestActivity.getSavedUrl(d.app));
    }
}
