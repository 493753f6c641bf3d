package kr.ixtevio.lib.zoneplayer.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.os.Looper;
import android.provider.Browser;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kr.ixtevio.lib.zoneplayer.CustomPlayer;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.ZonePlayerApplication;
import kr.ixtevio.lib.zoneplayer.data.LmsData;
import kr.ixtevio.lib.zoneplayer.gui.download.LmsDatabase;
import kr.ixtevio.lib.zoneplayer.util.HttpClient;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import stubs.site.SiteServer;

/**
 * Playback as the lecture screen starts it: its VIEW URI reaches CustomPlayer, which parses the info URL and starts
 * the popup player service on the media the site names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZonePlayerApplication.class)
public class PopupPlayerTest {
    private Application app;
    private SiteServer site;
    private ServiceController<PopupPlayerService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        site = SiteServer.start();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        site.stop();
    }

    /** The URI LectureDetailFragment.playOnlineLecture builds for a content of ssam01's lecture, with the session's cookie. */
    private Intent lectureIntent(String infoPath, String data) throws Exception {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(app.getString(R.string.app_zone_scheme))
                .authority(app.getString(R.string.app_zone_player_author))
                .appendQueryParameter("site-id", "72")
                .appendQueryParameter("cookie", "kgeduone=1;connUser[uid]=ssam01;connUser[mno]=10234")
                .appendQueryParameter("data", data)
                .appendQueryParameter("info-url", site.url() + infoPath);
        Intent intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, app.getPackageName());
        intent.setPackage(app.getPackageName());
        return intent;
    }

    private static void waitFor(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets ms of playback pass, then the controller's position poll (every 400 ms, real time) catch up. */
    private static void play(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        Thread.sleep(450);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PopupPlayerView2 open(Intent intent) throws Exception {
        service = playing(app, intent);
        return view(service);
    }

    private static PopupPlayerView2 view(ServiceController<PopupPlayerService> service) {
        return service.get().legacyPlayer != null ? service.get().legacyPlayer : service.get().modernPlayer;
    }

    /** Starts CustomPlayer with the intent as Android delivers it, then the service it starts, until the media is ready. */
    public static ServiceController<PopupPlayerService> playing(Application app, Intent intent) throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(CustomPlayer.class.getName(), target.activityInfo.name);
        Robolectric.buildActivity(CustomPlayer.class, intent).setup();
        waitFor("the service to start", 10000, () -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<PopupPlayerService> service = Robolectric.buildService(PopupPlayerService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        PopupPlayerView2 view = view(service);
        waitFor("the media to be ready", 15000, () -> view.player != null && view.player.getDuration() > 0);
        return service;
    }

    @Test
    public void lecturePlaysInThePopupWithItsControlsSubtitlesAndReports() throws Exception {
        PopupPlayerView2 view = open(lectureIntent("api/lecture/zoneplay_lecture.vodplayer_ver1.asp", "5501;71;1;content;5;"));

        assertNotNull(service.get().legacyPlayer);
        assertEquals(60000, view.player.getDuration());
        assertTrue(view.player.isPlayWhenReady());
        long start = view.player.getPosition();
        assertTrue("resumes at the lecture's last position", start >= 5000);

        // the first LMS report goes out at once
        waitFor("an LMS report", 10000, () -> !site.received("/api/player/lms.asp").isEmpty());
        SiteServer.Request report = site.received("/api/player/lms.asp").get(0);
        assertEquals("72", report.param("site-id"));
        assertEquals("ssam01", report.param("user-id"));
        assertEquals("5501;71;1", report.param("ext-info"));
        assertEquals("60", report.param("duration-time"));
        assertEquals("play", report.param("mode"));
        assertEquals(Logger.getDeviceInfo(app), report.param("device-info"));

        // pause holds the position, play moves it on
        view.playPauseButton.performClick();
        play(400);
        long paused = view.player.getPosition();
        play(3000);
        assertEquals(paused, view.player.getPosition());
        view.playPauseButton.performClick();
        play(3000);
        assertTrue(view.player.getPosition() >= paused + 2500);

        // forward by the fast seek time (10 s)
        long before = view.player.getPosition();
        view.nextButton.performClick();
        waitFor("the seek", 5000, () -> !view.isSeeking && view.player.getPosition() >= before + 9000);

        // the SMI cue of the current time shows (20 s .. 40 s: "두 번째 주제")
        waitFor("the subtitle", 5000, () -> "두 번째 주제".equals(view.subtitleView.getText().toString()));

        // speed up to 1.5: 4 s of play move the position 6 s
        for (int i = 0; i < 5; i++) view.findViewById(R.id.btn_rate_up).performClick();
        assertEquals("X 1.5", ((TextView) view.findViewById(R.id.txt_rate)).getText().toString());
        play(500);
        long fast = view.player.getPosition();
        play(4000);
        long moved = view.player.getPosition() - fast;
        assertTrue("moved " + moved, moved >= 5500 && moved <= 6800);

        // the next periodic report (every 10 s) carries the position of its own time
        int sent = site.received("/api/player/lms.asp").size();
        long now = view.player.getPosition() / 1000;
        waitFor("the next LMS report", 15000, () -> site.received("/api/player/lms.asp").size() > sent);
        assertTrue(Long.parseLong(site.received("/api/player/lms.asp").get(sent).param("play-cur-time")) >= now);

        // at the end the replay or close choice shows, and the popup stays until one is chosen
        view.player.seekTo(view.player.getDuration() - 1000);
        waitFor("the end report", 15000, () -> site.received("/api/player/lms.asp").stream().anyMatch(r -> "end".equals(r.param("mode"))));
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void windowPlayerSettingOpensTheWindowOverTheWholeScreen() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("window_player", true).commit();
        PopupPlayerView2 view = open(lectureIntent("api/lecture/zoneplay_lecture.vodplayer_ver1.asp", "5501;71;1;content;5;"));

        assertNotNull(service.get().modernPlayer);
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, view.gestureController.getLayoutParams().width);
        assertEquals(screen.heightPixels, view.gestureController.getLayoutParams().height);

        // a player view made without a content takes the whole screen too
        assertEquals(screen.widthPixels, new PopupPlayerView2(app).gestureController.getLayoutParams().width);
    }

    /** No player for a bad info URL, nor for a content the member isn't enrolled in or whose period has ended. */
    @Test
    public void badInfoUrlAndRefusedContentsAreReported() throws Exception {
        String[][] cases = {{"api/lecture/no_such_page.asp", "5501;71;1;content;5;", "error: -1004"},
                {"api/lecture/zoneplay_lecture.vodplayer_ver1.asp", "5509;71;1;content;0;", "error: 0 / message: 강의 정보를 찾을 수 없습니다."},
                {"api/lecture/zoneplay_lecture.vodplayer_ver1.asp", "5502;72;1;content;0;", "error: 0 / message: 수강 기간이 종료된 강의입니다."}};
        for (String[] c : cases) {
            Robolectric.buildActivity(CustomPlayer.class, lectureIntent(c[0], c[1])).setup();
            waitFor(c[2], 10000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(c[2]));
        }
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void drmCheckAnsweringZeroStopsPlayback() throws Exception {
        // another device of ssam01's plays a lecture of the member's: its check is answered "1"
        Map<String, String> other = Map.of("ext-info", "5501;71;1", "device-info", "android-35-tablet", "mode", "STREAMING");
        assertTrue(new String(HttpClient.getInstance().request(site.url() + "api/player/drm.asp", null, other,
                "connUser[uid]=ssam01").getBody()).contains("\"code\":\"1\""));
        PopupPlayerView2 view = open(lectureIntent("api/lecture/zoneplay_lecture.vodplayer_ver1.asp", "5501;71;2;content;0;"));
        // this one's first check comes one drm-time (10 s) after the start
        waitFor("the message", 15000, () -> "다른 기기에서 재생 중입니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PopupPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // stopped as Android stops it: the player is released
        service.destroy();
        service = null;
        assertNull(view.player);
    }

    @Test
    public void reportThatFailsIsQueuedInTbLms() throws Exception {
        open(lectureIntent("api/lecture/zoneplay_lecture.vodplayer_ver1.asp", "5501;71;1;content;5;"));
        site.stop();
        service.destroy();
        service = null;
        LmsDatabase lms = LmsDatabase.getInstance(app);
        waitFor("the queued report", 10000, () -> lms.findByKeys("ssam01", "5501a71", "1") != null);
        LmsData queued = lms.findByKeys("ssam01", "5501a71", "1");
        assertEquals("close", queued.getMode());
        assertEquals(60, queued.getDurationTime());
        assertEquals("5501;71;1", queued.getExtInfo());
        site = SiteServer.start();
    }
}
