/*
 * Drives DownloadFragment end to end through DownloadFixture. Each test opens the fragment with a
 * playlist and lets the fixture deliver the service start. It then pumps tasks and the looper
 * until the outcome shows in the row views, DownloadDatabase, files on disk, toasts, service stops
 * or requests recorded by SiteServer. The tests cover a protected item refused, cancel, stop and
 * restart from a row, progress shown mid-transfer, a Range request for a partly present file, and
 * the browser link handed on by DownloadRequestActivity. A fresh fixture per test keeps static
 * state and the server from carrying over.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kr.ixtevio.lib.zoneplayer.ZonePlayerApplication;
import kr.ixtevio.lib.zoneplayer.data.RecordInfo;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadService4;
import kr.ixtevio.lib.zoneplayer.interfaces.ContentInfo;
import stubs.site.SiteServer;

/**
 * Downloads as the lecture screen asks for them: DownloadFragment, shown with the screen's Bundle, queues the
 * site's download list and has DownloadService4 fetch each file over its binder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZonePlayerApplication.class)
public class DownloadFragmentTest {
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
    public void listIsQueuedTheProtectedFileRefusedAndThePlainOneDownloadedWithItsSubtitlesAndImage() throws Exception {
        // Two entries, contents 1 and 2. Both rows and both database items exist before the
        // service is started.
        ViewGroup rows = d.open("5501;71;1;content;0;:::::5501;71;2;content;0;");
        View first = rows.getChildAt(0);
        assertEquals("교육학 기본 이론", DownloadFixture.text(first, com.renvevex.ssamplusapp.R.id.textView_Title));
        assertEquals("1강 교육의 개념", DownloadFixture.text(first, com.renvevex.ssamplusapp.R.id.textView_Cour));
        assertEquals(2, DownloadDatabase.getInstance(d.app).getAllItems().size());
        // Robolectric only records the fragment's startService, so nothing is fetched until this
        // delivers the command.
        d.serviceStarted();

        // 1 is DRM protected: the DRM server (a licence server's stand-in) refuses its certificate, and it stays queued
        d.until("the plain download", () -> d.stored("2") != null && rows.getChildCount() == 1);
        // The first row is content 1. It stays in the queue showing the error text, while the
        // completed row for content 2 is removed, which brings the count down to 1.
        assertEquals("센터오류: (3070)", DownloadFixture.text(first, com.renvevex.ssamplusapp.R.id.textView_ProgressPercent_StartOrResume));
        assertNull(d.stored("1"));
        assertEquals(1, DownloadDatabase.getInstance(d.app).getAllItems().size());

        // 2 is a plain file
        ContentInfo plain = d.stored("2");
        // Flag 0 is the plain case. ZoonDownloadsTabTest sets 1 to make a record protected.
        assertEquals(0, plain.flag);
        // As the code fills ContentInfo, checksum holds the saved media path, savePath holds the
        // lecture title and note holds the course image path.
        assertTrue(plain.checksum.endsWith("/.zoneplayer/72_ssam01/5501a71/2_H.mp4"));
        assertTrue(Arrays.equals(DownloadFixture.MEDIA, Files.readAllBytes(new File(plain.checksum).toPath())));
        assertEquals(DownloadFixture.MEDIA.length, plain.fileSize);
        assertEquals("2강 교육의 목적", plain.savePath);

        // the lecture's subtitles and the course image beside it
        RecordInfo smi = plain.pages.get(0);
        assertTrue(Arrays.equals(DownloadFixture.resource("/site/media/lecture.smi"), Files.readAllBytes(new File(smi.path).toPath())));
        assertTrue(Arrays.equals(DownloadFixture.resource("/site/media/course71.png"), Files.readAllBytes(new File(plain.note).toPath())));

        // its completion reported to the site, which counts it off the lecture's downloads
        d.until("the callback", () -> d.site.received(DownloadFixture.COMPLETE).size() == 1);
        // The reported ext-info is the first three fields of the playlist entry:
        // "5501;71;2;content;0;" becomes "5501;71;2".
        assertEquals("5501;71;2", d.site.received(DownloadFixture.COMPLETE).get(0).param("ext-info"));
        // Index 1 under course 71 is the second lecture, whose count the site raised on the
        // report.
        assertEquals(2, d.site.data.path("contents").path("71").get(1).path("down_cnt").asInt());
        assertEquals("다운로드가 완료되었습니다. 다운로드 보관함으로 이동해주세요.", ShadowToast.getTextOfLatestToast());
        // With the queue emptied, the service is stopped.
        assertEquals(DownloadService4.class.getName(), shadowOf(d.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pauseResumeAndCancelDoWhatTheySay() throws Exception {
        // Content 2 is row 0 and content 1 is row 1 here, the reverse of the first test.
        ViewGroup rows = d.open("5501;71;2;content;0;:::::5501;71;1;content;0;");
        View first = rows.getChildAt(0), second = rows.getChildAt(1);

        // cancel the second: its long press asks, yes removes it from the queue
        second.performLongClick();
        // The confirmation is a DialogFragment, which appears only once the looper runs its
        // transaction.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) d.activity.getSupportFragmentManager().findFragmentByTag("ZONEPLAYER_DIALOG");
        ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getChildCount());
        // Cancelling removes the database row as well as the view.
        assertNull(DownloadDatabase.getInstance(d.app).findMedia("72", "5501a71", "1"));

        // the first starts; its button stops it before a byte is fetched
        d.serviceStarted();
        // idleUntil leaves the task queued, so the stop press comes before the download task has
        // run at all.
        d.idleUntil("the task to run", () -> d.tasks.hasQueuedTasks());
        first.findViewById(com.renvevex.ssamplusapp.R.id.imageView_StartOrResume).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        d.until("the stop", () -> "다운로드가 중지 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(DownloadService4.class.getName(), shadowOf(d.app).getNextStoppedService().getComponent().getClassName());
        // A stopped item is not stored as complete but remains the one queued item.
        assertNull(d.stored("2"));
        assertEquals(1, DownloadDatabase.getInstance(d.app).getAllItems().size());

        // a second press, once the buttons take presses again, starts it anew and it completes
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        first.findViewById(com.renvevex.ssamplusapp.R.id.imageView_StartOrResume).performClick();
        // Restarting records a new service start, which must be delivered again.
        d.serviceStarted();
        d.until("the download", () -> d.stored("2") != null);
        assertTrue(Arrays.equals(DownloadFixture.MEDIA, Files.readAllBytes(new File(d.stored("2").checksum).toPath())));
        assertNull(d.stored("1"));
    }

    @Test
    public void rowShowsHowMuchOfTheFileHasArrived() throws Exception {
        // the plain file comes from a mirror that sends the first half of its 2,048,000 bytes and waits
        byte[] file = new byte[2048000];
        // Holds back the second half until the test has read the half-way progress.
        CountDownLatch rest = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back below for the redirect.
        HttpServer mirror = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mirror.createContext("/", exchange -> {
            // The full length is announced although only half is sent. The client therefore knows
            // the total: 1,024,000 of 2,048,000 bytes is 50 %.
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file, 0, file.length / 2);
                out.flush();
                rest.await();
                out.write(file, file.length / 2, file.length / 2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        mirror.start();
        ((ObjectNode) d.site.data.path("downloads")).put("media", "media/mirror.mp4");
        d.site.route("/media/mirror.mp4", r -> new SiteServer.Response(302, null, new byte[0])
                .header("Location", "http://127.0.0.1:" + mirror.getAddress().getPort() + "/lecture.mp4"));
        try {
            View row = d.open("5501;71;2;content;0;").getChildAt(0);
            d.serviceStarted();
            d.idleUntil("the task to run", () -> d.tasks.hasQueuedTasks());
            // The download blocks mid-file, so its tasks run on a separate thread. The test thread
            // only pumps the looper through idleUntil. until would call runAll on the test thread
            // as well.
            Thread download = new Thread(d.tasks::runAll);
            download.start();

            d.idleUntil("half of the file", () -> "50 %".equals(
                    DownloadFixture.text(row, com.renvevex.ssamplusapp.R.id.textView_ProgressPercent_StartOrResume)));
            assertEquals("1.0 MB / 2.0 MB", DownloadFixture.text(row, com.renvevex.ssamplusapp.R.id.textView_ProgressBytes_StartOrResume));

            rest.countDown();
            // The join is bounded, so a stuck transfer cannot hang the test.
            download.join(20000);
            d.until("the download", () -> d.stored("2") != null);
            assertEquals(file.length, new File(d.stored("2").checksum).length());
        } finally {
            // Releasing the latch again is harmless and keeps the mirror handler from staying
            // blocked when an assertion failed earlier.
            rest.countDown();
            mirror.stop(0);
        }
    }

    @Test
    public void resumeAsksForTheRestWithRange() throws Exception {
        // half of the file is there from a download that was stopped
        File part = new File(d.app.getExternalFilesDirs(null)[0], ".zoneplayer/72_ssam01/5501a71/2_H.mp4");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), Arrays.copyOf(DownloadFixture.MEDIA, 10000));
        d.open("5501;71;2;content;0;");
        d.serviceStarted();
        d.until("the download", () -> d.stored("2") != null);
        // The Range header starts at the existing file's length of 10,000 bytes. The final file
        // equals MEDIA, so the rest was appended rather than the file being rewritten.
        assertEquals("bytes=10000-", d.site.received("/media/lecture.mp4").get(0).header("range"));
        assertTrue(Arrays.equals(DownloadFixture.MEDIA, Files.readAllBytes(part.toPath())));
    }

    @Test
    public void browserDownloadLinkIsSavedAndOpensTheDownloadTab() throws Exception {
        String link = "ssamplus://download?site-id=72&info-url=" + d.site.url() + "api/lecture/zoneplay_lecture.voddownarray_ver1.asp"
                + "&data=5501%3B71%3B1%3Bcontent%3B0%3B";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest's intent filter must send a browsable VIEW of this link to
        // DownloadRequestActivity.
        assertEquals(DownloadRequestActivity.class.getName(), d.app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        DownloadRequestActivity activity = Robolectric.buildActivity(DownloadRequestActivity.class, intent).setup().get();
        // The activity only saves the link and relaunches, finishing at once.
        assertTrue(activity.isFinishing());
        d.until("the relaunch", () -> shadowOf(d.app).peekNextStartedActivity() != null);
        Intent relaunch = shadowOf(d.app).getNextStartedActivity();
        // The link is saved verbatim for the download tab to read later.
        assertEquals(link, DownloadRequestActivity.getSavedUrl(d.app));
        assertEquals("ssamplus-player://download", relaunch.getDataString());
        assertTrue(relaunch.hasCategory(Intent.CATEGORY_BROWSABLE));
        // The relaunch is bound to the app's own package and carries only the bare download URI.
        assertEquals(d.app.getPackageName(), relaunch.getPackage());
    }
}
