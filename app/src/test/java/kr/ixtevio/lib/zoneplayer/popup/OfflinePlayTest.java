/*
 * Plays a downloaded content the way the download archive launches it. DownloadFixture first
 * downloads one lecture into the store. A local-play URI is then built from the stored row's
 * fields, and the test checks that the manifest resolves it to CustomPlayer. The test starts
 * CustomPlayer, waits for it to request the popup player service and runs that service by hand. It
 * waits until the service's player has loaded the file and reports its duration. tearDown stops
 * the fixture after each test.
 */
package kr.ixtevio.lib.zoneplayer.popup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.renvevex.ssamplusapp.zoonplayer.DownloadFixture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

import kr.ixtevio.lib.zoneplayer.CustomPlayer;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.ZonePlayerApplication;
import kr.ixtevio.lib.zoneplayer.interfaces.MediaInfo;

/**
 * A downloaded content played as the download archive starts it (CourseListFragment.launchPlayer: the local-play
 * URI with the stored row's JSON): CustomPlayer, the popup player, the file through the DRM local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZonePlayerApplication.class)
public class OfflinePlayTest {
    private DownloadFixture d;

    @Before
    public void setUp() throws Exception {
        d = new DownloadFixture();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so a download or service does not carry over into the next
        // test.
        d.stop();
    }

    @Test
    public void downloadedContentPlaysThroughTheDrmLocalServer() throws Exception {
        // Opens the download for one lecture; the stored row is then looked up by lecture 2.
        d.open("5501;71;2;content;0;");
        d.serviceStarted();
        // Polls with a label until the finished download shows up in the store.
        d.until("the download", () -> d.stored("2") != null);
        MediaInfo content = (MediaInfo) d.stored("2");

        // Code 1 marks the request as accepted, and each other key is filled from a field of the
        // stored row. The mrl puts drmVersion in the port position followed by the stored path.
        JSONObject json = new JSONObject().put("code", "1").put("site-id", content.contentId)
                .put("user-id", content.contentPath).put("course-id", content.language).put("lecture-id", content.saveDir)
                .put("cookie", "kgeduone=1").put("mrl", "http://localhost:" + ZonePlayerApplication.drmVersion + content.checksum)
                .put("play-title", content.savePath).put("lms-url", content.extraInfo).put("lms-time", content.shareUrl)
                .put("play-cur-time", content.tag).put("progress-time", content.sessionKey).put("ext-info", content.description)
                .put("drm-url", content.version).put("drm-time", content.releaseDate).put("file-id", content.status)
                .put("subtitles-list", new JSONArray().put(new JSONObject().put("subtitles-url", content.pages.get(0).url)
                        .put("subtitles-path", content.pages.get(0).path).put("subtitles-charset", content.pages.get(0).summary)));
        // The whole JSON is URL-encoded and sent as the query of the player scheme and authority.
        Uri uri = new Uri.Builder().scheme(d.app.getString(R.string.player_intent_scheme))
                .authority(d.app.getString(R.string.player_intent_action_auth))
                .encodedQuery(URLEncoder.encode(json.toString(), "UTF-8")).build();
        // Parsed as an intent URI, marked browsable and pinned to this package, so resolution goes
        // through the same filter a link would use.
        Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setPackage(d.app.getPackageName());
        assertEquals(CustomPlayer.class.getName(), d.app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        Robolectric.buildActivity(CustomPlayer.class, intent).setup();
        // Other services may be started first; they are taken off the queue until the next one is
        // the popup player.
        d.until("the player", () -> {
            Intent next = shadowOf(d.app).peekNextStartedService();
            if (next != null && !PopupPlayerService.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf(d.app).getNextStartedService();
                return false;
            }
            return next != null;
        });
        // The service is built with the exact intent CustomPlayer sent, so it receives the play
        // request.
        ServiceController<PopupPlayerService> player = Robolectric.buildService(PopupPlayerService.class,
                shadowOf(d.app).getNextStartedService()).create().startCommand(0, 1);
        // Only one of the two player views is set, so whichever exists is used.
        PopupPlayerView2 view = player.get().legacyPlayer != null ? player.get().legacyPlayer : player.get().modernPlayer;
        // The player is ready only once it reports a positive duration, 60000 ms for the
        // downloaded file.
        d.until("the media", () -> view.player != null && view.player.getDuration() > 0);
        assertEquals(60000, view.player.getDuration());
        // Destroying the service releases its player before tearDown stops the fixture.
        player.destroy();
    }
}
