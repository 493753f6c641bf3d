/*
 * Builds a fresh app state for each download test and drives it step by step. The constructor
 * starts a SiteServer and resets by reflection the static fields that DownloadFragment,
 * DownloadService4 and DownloadDatabase keep between tests. It sends AsyncTask work to a
 * PausedExecutorService and registers one created DownloadService4 so that bindService hands out
 * its binder. Tests then call open or download to queue lectures and serviceStarted to deliver the
 * start command. They call until or idleUntil to pump tasks and the main looper until a condition
 * holds. The constructor must run before any fragment is shown, and stop must run after every
 * test.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.timestamp.TimestampFormatter;
import com.renvevex.ssamplusapp.LecturesTest;
import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.zoneplayer.CustomPlayer;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.ZonePlayerApplication;
import kr.ixtevio.lib.zoneplayer.data.RecordInfo;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadService4;
import kr.ixtevio.lib.zoneplayer.interfaces.ContentInfo;
import kr.ixtevio.lib.zoneplayer.interfaces.DownloadServiceCallback;
import kr.ixtevio.lib.zoneplayer.popup.PopupPlayerService;
import kr.ixtevio.lib.zoneplayer.popup.PopupPlayerView2;
import stubs.site.SiteServer;

/**
 * The app's process for download tests: the site stand-in, the download service Android binds DownloadFragment to,
 * the app's background tasks run on the test's say, and the download screen shown as the lecture screen asks for
 * it (LectureDetailFragment.openOfflinePlayer: a Bundle with the download-list intent).
 */
public class DownloadFixture {
    /**
     * downloadRequest appends this directly to site.url(), so it has no leading slash. COMPLETE
     * keeps its leading slash because it is matched against the paths the site records.
     */
    static final String LIST = "api/lecture/zoneplay_lecture.voddownarray_ver1.asp";
    public static final String COMPLETE = "/api/lecture/download_complete.asp";
    /**
     * Read once when the class loads. Tests compare saved files against it byte for byte, and its
     * length against the stored file size.
     */
    public static final byte[] MEDIA = resource("/site/media/lecture.mp4");

    public final Application app;
    public final SiteServer site;
    public final PausedExecutorService tasks;
    public final ServiceController<DownloadService4> service;
    public FragmentActivity activity;
    public DownloadFragment fragment;

    /**
     * Resolves through SiteServer's class, so the name is an absolute classpath path. Any failure
     * becomes an IllegalStateException. This includes a missing resource, where
     * getResourceAsStream returns null and the read then throws.
     */
    public static byte[] resource(String name) {
        try (InputStream in = SiteServer.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public DownloadFixture() throws Exception {
        app = RuntimeEnvironment.getApplication();
        site = SiteServer.start();
        // the app's process starts afresh: no queue, service state or database of an earlier test
        set(DownloadFragment.class, "instance", null);
        set(DownloadFragment.class, "uiHandler", null);
        set(DownloadFragment.class, "downloadService", null);
        set(DownloadFragment.class, "isServiceBound", false);
        set(DownloadFragment.class, "currentDownload", null);
        ((ArrayList<?>) get(DownloadFragment.class, "downloadItems")).clear();
        ((ArrayList<?>) get(DownloadFragment.class, "downloadCallbacks")).clear();
        set(DownloadService4.class, "callbacks", new RemoteCallbackList<DownloadServiceCallback>());
        set(DownloadService4.class, "currentItem", null);
        set(DownloadService4.class, "isRunning", false);
        set(DownloadDatabase.class, "instance", null);
        // Background AsyncTask work sits here until the test calls runAll, either through until or
        // on a thread of its own. This lets a test act between a download being queued and it
        // running.
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // Settings.canDrawOverlays reports true and external storage reports mounted, for any app
        // code that checks either before acting.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the service Android binds DownloadFragment to
        service = Robolectric.buildService(DownloadService4.class).create();
        // The one created service answers every bind for DownloadService4. The fragment and the
        // test therefore share its instance, and serviceStarted later delivers start commands to
        // that same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService4.class),
                service.get().onBind(new Intent(app, DownloadService4.class)));
    }

    public void stop() {
        // shutdownNow drops the tasks that have not run, so none of them carries into the next
        // test.
        tasks.shutdownNow();
        site.stop();
    }

    /**
     * Works only on static fields, since the field is read with a null target. getDeclaredField
     * looks at the named class alone, so a field inherited from a superclass throws
     * NoSuchFieldException.
     */
    static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper only (the app's background tasks wait, or run on a thread of the test's) until the condition holds. */
    public void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The step does nothing, so queued background tasks stay queued. Tests use this to stop
        // once a task is waiting, or while their own thread runs the tasks.
        until(what, condition, () -> { });
    }

    /** Runs the app's background tasks and its main looper until the condition holds. */
    public void until(String what, BooleanSupplier condition) throws InterruptedException {
        until(what, condition, tasks::runAll);
    }

    private void until(String what, BooleanSupplier condition, Runnable step) throws InterruptedException {
        // Wall-clock deadline of 20 seconds. The condition is checked before any step, so a
        // condition that already holds returns without running anything.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            step.run();
            // Each round moves the main looper 100 ms of virtual time forward. It then sleeps 10
            // ms of real time, so threads outside the looper (the server, a download thread) can
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The screen's Bundle: the download-list intent LectureDetailFragment.openOfflinePlayer builds. */
    Bundle downloadRequest(String playlist) throws Exception {
        // The login pair is encoded here so its '&' and '=' stay inside the cookie value.
        // appendQueryParameter then encodes the whole cookie once more.
        String login = URLEncoder.encode("mem_seq=10234&mem_id=ssam01", "UTF-8");
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(app.getString(R.string.app_zone_scheme))
                .authority(app.getString(R.string.app_zone_download_author))
                .appendQueryParameter("site-id", "72")
                .appendQueryParameter("cookie", "kgeduone=1;LOGIN_PARAM=" + login)
                .appendQueryParameter("data", playlist)
                .appendQueryParameter("info-url", site.url() + LIST);
        Bundle bundle = new Bundle();
        // URI_INTENT_SCHEME parses the built URI back into an Intent, the form the fragment reads
        // from the "intent" key.
        bundle.putParcelable("intent", Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME));
        return bundle;
    }

    /** Hands the request to DownloadFragment and shows it, as the app's download tab does. */
    public ViewGroup open(String playlist) throws Exception {
        fragment = DownloadFragment.newInstance(downloadRequest(playlist));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists for the lookup below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ViewGroup rows = fragment.getView().findViewById(com.renvevex.ssamplusapp.R.id.layout_ContentView);
        // Playlist entries are split on ":::::". For example,
        // "5501;71;1;content;0;:::::5501;71;2;content;0;" gives 2 rows. until runs the background
        // tasks as well, so whatever work fills the rows can finish.
        int count = playlist.split(":::::").length;
        until("the queue", () -> rows.getChildCount() == count);
        return rows;
    }

    /** Chooses the rows of a lecture screen's list in its edit mode (the button given) and downloads them. */
    public void download(FragmentActivity lecture, ListView contents, int edit, int download, int... rows) throws Exception {
        // Only the last requested row is checked against the adapter count, so rows must be given
        // in ascending order. For example, rows 0 and 1 need a count above 1.
        until("the contents", () -> contents.getAdapter() != null && contents.getAdapter().getCount() > rows[rows.length - 1]);
        lecture.findViewById(edit).performClick();
        for (int row : rows) LecturesTest.click(lecture, contents, row);
        lecture.findViewById(download).performClick();
        // The latest dialog may belong to an earlier step, so it is confirmed only while it is
        // still showing. A null or dismissed dialog means no confirmation was asked.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (ask != null && ask.isShowing()) ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        serviceStarted();
    }

    /** Android starts the service DownloadFragment asked for. */
    public void serviceStarted() throws InterruptedException {
        until("the service to start", () -> shadowOf(app).peekNextStartedService() != null);
        // Taking the recorded start out of the queue means a later wait only succeeds on a new
        // start.
        shadowOf(app).getNextStartedService();
        // Delivers onStartCommand with flags 0 and start id 1 to the created service, which
        // Robolectric does not do on its own.
        service.startCommand(0, 1);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public ContentInfo stored(String lecture) {
        // Looks up the completed record under the fixed site "72" and course "5501a71" that the
        // tests' playlists use. It returns null until the download is stored.
        return DownloadDatabase.getInstance(app).findContentInfo("72", "5501a71", lecture);
    }

}
