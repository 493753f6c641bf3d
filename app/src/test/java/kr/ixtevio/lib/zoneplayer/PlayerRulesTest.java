package kr.ixtevio.lib.zoneplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kr.ixtevio.lib.zoneplayer.data.ContextDownloader;
import kr.ixtevio.lib.zoneplayer.data.ItemList;
import kr.ixtevio.lib.zoneplayer.data.LmsData;
import kr.ixtevio.lib.zoneplayer.data.PlayData;
import kr.ixtevio.lib.zoneplayer.data.PlayerEventListener;
import kr.ixtevio.lib.zoneplayer.data.PlaylistItem;
import kr.ixtevio.lib.zoneplayer.data.RecordInfo;
import kr.ixtevio.lib.zoneplayer.data.ZoneIntentParser;
import kr.ixtevio.lib.zoneplayer.gui.download.LmsDatabase;
import kr.ixtevio.lib.zoneplayer.subtitles.Cue;
import kr.ixtevio.lib.zoneplayer.subtitles.SmiSubtitleController;
import kr.ixtevio.lib.zoneplayer.subtitles.SubtitleController;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final PlayerEventListener listener = new PlayerEventListener() {
        @Override public void onCode(int code) { events.add("code " + code); }
        @Override public void onMessage(int code, String message) { events.add(code + " " + message); }
    };

    /** What a view sees of the SMI controller: the tracks it loaded and the cue it shows. */
    private static class View implements SubtitleController {
        ArrayList<RecordInfo> tracks;
        Cue shown;
        @Override public void attachSource(Listener listener, String filePath, String lang, String encoding) { }
        @Override public void startTiming(long durationMs, Listener listener) { }
        @Override public void setListenerWithTracks(Listener listener, ArrayList<RecordInfo> recordList) { listener.loadTracks(recordList); }
        @Override public void removeListener(Listener listener) { }
        @Override public void showSubtitle(Cue cue) { shown = cue; }
        @Override public void showTrackList(int index, ArrayList<RecordInfo> recordList) { tracks = recordList; }
        @Override public long getPosition(boolean isStart, boolean shouldUpdate) { return 0; }
        @Override public void notifyLoadResult(int index) { }
    }

    @Test
    public void smiTracksKeepTheirOrderNamesAndCuesByTime() throws Exception {
        File smi = new File(app.getCacheDir(), "lecture.smi");
        Files.write(smi.toPath(), ("<SAMI><HEAD><STYLE>\n.ENCC { Name:English; lang:en-US; }\n</STYLE></HEAD><BODY>\n"
                + "<SYNC Start=0><P Class=ENCC>Hello\n<SYNC Start=10000><P Class=ENCC>first\npart\n"
                + "<SYNC Start=20000><P Class=ENCC>second\n<SYNC Start=25000><P Class=ENCC>third\n"
                + "<SYNC Start=52000><P Class=ENCC>last\n</BODY></SAMI>\n").getBytes(StandardCharsets.UTF_8));
        RecordInfo missing = new RecordInfo();
        missing.path = new File(app.getCacheDir(), "none.smi").getPath();
        RecordInfo english = new RecordInfo();
        english.path = smi.getPath();
        english.summary = "UTF-8";
        ArrayList<RecordInfo> list = new ArrayList<>();
        list.add(missing);
        list.add(english);

        SmiSubtitleController controller = new SmiSubtitleController();
        View view = new View();
        controller.attachWithTracks(view, list);

        // an unreadable file keeps its place (and an empty cue list), so indexes stay aligned
        assertEquals(2, view.tracks.size());
        assertEquals(1, view.tracks.get(1).timestamp);
        assertEquals("English", view.tracks.get(1).name);

        // a cue spans to the next SYNC, its lines joined; the lookup runs SHOW_DELAY_MS ahead
        controller.onTrackChanged(1, 19000);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("firstpart", view.shown.getText());
        controller.onTrackChanged(1, 19600);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("second", view.shown.getText());
        // a search that climbs to the last index still checks its start
        controller.onTrackChanged(1, 26000);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("third", view.shown.getText());
        // a lookup at a cue's exact start shows that cue
        controller.onTrackChanged(1, 51500);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("last", view.shown.getText());
    }

    private Object parse(String host, String query) {
        Uri uri = Uri.parse(app.getString(R.string.scheme_kg) + "://" + host + "?" + query);
        return new ZoneIntentParser(app, new Intent(Intent.ACTION_VIEW, uri), listener).parse();
    }

    @Test
    public void jsonInTheQueryBecomesPlayData() throws Exception {
        String json = "{\"site-id\":\"72\",\"user-id\":\"u1\",\"course-id\":\"c1\",\"lecture-id\":\"l1\",\"cookie\":\"k=1\","
                + "\"mrl\":\"http://localhost:9/a.mp4\",\"play-title\":\"t\",\"play-cur-time\":\"30\",\"lms-time\":\"60\","
                + "\"subtitles-list\":[{\"subtitles-path\":\"/s/a.smi\",\"subtitles-charset\":\"EUC-KR\"}],"
                + "\"bookmark-list\":\"[{\\\"title\\\":\\\"b\\\",\\\"time\\\":\\\"12\\\"}]\","
                + "\"index-list\":\"[{\\\"title\\\":\\\"i\\\",\\\"start-time\\\":\\\"1\\\",\\\"end-time\\\":\\\"9\\\"}]\"}";
        PlayData data = (PlayData) parse(app.getString(R.string.hostQuery), URLEncoder.encode(json, "UTF-8"));

        assertEquals("http://localhost:9/a.mp4", data.mrl);
        assertEquals("30", data.playCurTime);
        assertEquals("60", data.lmsTime);
        assertEquals("/s/a.smi", data.subtitles.get(0).path);
        assertEquals("EUC-KR", data.subtitles.get(0).summary);
        assertEquals("b", data.bookmarks.get(0).name);
        assertEquals("12", data.bookmarks.get(0).url);
        assertEquals("i", data.indexes.get(0).name);
        assertEquals("1", data.indexes.get(0).url);
        assertEquals("9", data.indexes.get(0).extra);
    }

    @Test
    public void playlistItemsAreFoundAndListedByName() {
        ItemList list = new ItemList();
        for (String name : new String[] {"intro", "part 1"}) {
            PlaylistItem item = new PlaylistItem();
            item.name = name;
            list.addItem(item);
        }
        assertEquals(1, list.indexOfItem("part 1"));
        assertArrayEquals(new String[] {"intro", "part 1"}, list.itemsArray());
    }

    @Test
    public void refusalsAndUnknownRoutesAreReported() throws Exception {
        String refused = URLEncoder.encode("{\"code\":\"0\",\"message\":\"no\"}", "UTF-8");
        assertNull(parse(app.getString(R.string.hostQuery), refused));
        assertNull(parse(app.getString(R.string.hostContentList), "site-id=72"));
        assertNull(parse("elsewhere", "a=b"));
        Uri noQuery = Uri.parse(app.getString(R.string.scheme_kg) + "://" + app.getString(R.string.hostQuery));
        assertNull(new ZoneIntentParser(app, new Intent(Intent.ACTION_VIEW, noQuery), listener).parse());
        assertEquals(List.of("0 no", "code -1008", "code -1002", "code -1013"), events);
    }

    private static LmsData report(String lecture, long sendTime) {
        LmsData data = new LmsData();
        data.setUserId("u-rules");
        data.setCourseId("c1");
        data.setLectureId(lecture);
        data.setMode("close");
        data.setSendTime(sendTime);
        return data;
    }

    @Test
    public void queuedReportsAreReadNewestFirstUntilDeleted() {
        LmsDatabase lms = LmsDatabase.getInstance(app);
        lms.insert(report("l1", 100));
        lms.insert(report("l2", 200));
        lms.delete(report("l1", 100));
        lms.insert(report("l3", 300));

        List<LmsData> queued = new ArrayList<>();
        new ContextDownloader(app).startDownload(null, result -> {
            for (LmsData data : (List<LmsData>) result) if (data.getUserId().equals("u-rules")) queued.add(data);
        });
        assertEquals(2, queued.size());
        assertEquals("l3", queued.get(0).getLectureId());
        assertEquals("l2", queued.get(1).getLectureId());
    }
}
