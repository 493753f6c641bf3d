/*
 * Pins the rules downloads rest on. StorageManager2 falls back to internal storage and builds file
 * paths from site, member, course, lecture and quality. DownloadDatabase keeps the download queue
 * and the downloaded contents, found by those keys, by path or by row id. setUp replaces the
 * cached DownloadDatabase before each test, so every test starts from an empty queue. lecture()
 * builds items whose fields carry the keys the queries match on.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.interfaces.ContentInfo;
import kr.ixtevio.lib.zoneplayer.interfaces.MediaInfo;

/**
 * The rules downloads rest on: where a file goes (StorageManager2) and the queries of the download queue and
 * the downloaded contents (DownloadDatabase).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    private Application app;
    private DownloadDatabase db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The static instance is nulled through reflection so getInstance builds a new object; the
        // zero indexes checked first show that it starts empty.
        Field instance = DownloadDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = DownloadDatabase.getInstance(app);
    }

    /**
     * The course goes into language, the lecture into saveDir and the sequence into
     * downloadedPages, which are the fields the queries key on, as findMedia with site, course and
     * lecture shows.
     */
    private static MediaInfo lecture(String course, String lecture, int seq) {
        MediaInfo item = new MediaInfo();
        item.contentId = "72";
        item.contentPath = "ssam01";
        item.language = course;
        item.saveDir = lecture;
        item.downloadedPages = seq;
        item.author = "a";
        return item;
    }

    @Test
    public void externalStorageIsChosenOnlyWhenALargeCardIsThere() {
        // Asks for the external card, but the choice below still depends on whether a large card
        // is there.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_ext_sdcard", true).commit();
        StorageManager2 storage = StorageManager2.getInstance(app);
        // the test device has no second volume of 1 GiB or more: the internal root stays in use
        assertFalse(storage.hasLargeExternal());
        assertFalse(storage.isUsingExternal());
        // setUseExternal refuses and returns false when no large card is there.
        assertFalse(storage.setUseExternal(true));
        // Builds root/.zoneplayer/site_member/course/lecture_quality; with no lecture given, the
        // file name without its folder and extension is used, so media/lecture.mp4 gives
        // lecture_H.
        assertEquals(storage.internalRoot + "/.zoneplayer/72_ssam01/5501a71/1_H",
                storage.buildFilePath("72", "ssam01", "5501a71", "1", "a5501_71_1.mp4", "H", true));
        assertEquals(storage.internalRoot + "/.zoneplayer/72_ssam01/5501a71/lecture_H",
                storage.buildFilePath("72", "ssam01", "5501a71", null, "media/lecture.mp4", "H", true));
    }

    @Test
    public void queueKeepsKeysAndPositions() {
        assertEquals(0, db.getMaxIndex());
        assertEquals(0, db.getLastIndex());
        MediaInfo first = lecture("5501a71", "1", 1), second = lecture("5501a71", "2", 2);
        // The index passed in is written back into the item's mediaType, as the next assertion
        // shows.
        db.saveItem(second, 7, 1, 100L);
        db.saveItem(first, 3, 0, 200L);
        assertEquals(7, second.mediaType);
        // With indexes 7 and 3 saved, the highest is 7, while getLastIndex gives 2.
        assertEquals(7, db.getMaxIndex());
        assertEquals(2, db.getLastIndex());
        // Lecture 1 comes first although it was saved second, so the queue is not in insertion
        // order.
        ArrayList<MediaInfo> queue = db.getAllItems();
        assertEquals("1", queue.get(0).saveDir);
        assertEquals(3, queue.get(0).mediaType);
        // hasItem matches a fresh object by its keys, while hasFile looks only at downloaded
        // contents and finds nothing in the queue.
        assertTrue(db.hasItem(lecture("5501a71", "2", 2)));
        assertFalse(db.hasFile(lecture("5501a71", "2", 2)));
        // Deletes by the saved index and returns the number of rows removed.
        assertEquals(1, db.deleteItem(7));
        assertNull(db.findMedia("72", "5501a71", "2"));
        db.clearAll();
        assertTrue(db.getAllItems().isEmpty());
    }

    @Test
    public void contentsAreFoundByKeysPathAndRow() {
        MediaInfo two = lecture("5501a71", "2", 2), one = lecture("5501a71", "1", 1), other = lecture("5502b72", "1", 1);
        two.filePath = "/x/2_H";
        one.filePath = "/x/1_H";
        other.filePath = "/x/o_H";
        other.author = "b";
        // insertContent returns the new row id, which is checked later against the path and row
        // lookups.
        int id = db.insertContent(two);
        db.insertContent(one);
        db.insertContent(other);
        assertEquals(id, db.findIdByPath("/x/2_H"));
        // A path with no row gives -1, not an exception.
        assertEquals(-1, db.findIdByPath("/x/none"));
        assertTrue(db.hasFile(lecture("5501a71", "1", 1)));

        // a null key matches every value; lectures in their order, either way
        ArrayList<ContentInfo> course = db.queryList("72", "5501a71", null, DownloadDatabase.SortOrder.ASC);
        assertEquals("1", course.get(0).saveDir);
        assertEquals(2, course.size());
        assertEquals("2", db.queryList("72", "5501a71", null, DownloadDatabase.SortOrder.DESC).get(0).saveDir);
        // The last key matches on author: only the other course has author b, and null takes all
        // three rows.
        assertEquals(1, db.getContents("72", "ssam01", null, "b").size());
        assertEquals(3, db.getContents("72", "ssam01", null, null).size());

        ContentInfo stored = db.findContentInfo("72", "5501a71", "2");
        // The stored row id comes back in status and the file path in checksum.
        assertEquals(id, stored.status);
        assertEquals("/x/2_H", stored.checksum);
        stored.startTime = 1234L;
        // Returns the number of rows changed, so 1 means the row was found by its id.
        assertEquals(1, db.updateContent(stored));
        assertEquals(1234L, db.findById(id).startTime);
        // Progress is keyed by the id as text, and the first value comes back in tag.
        assertEquals(1, db.updateProgress(String.valueOf(id), "30", "40", null, 10));
        assertEquals("30", ((MediaInfo) db.findById(id)).tag);
        assertEquals(1, db.deleteContent("72", "5501a71", "2"));
        assertNull(db.findContentInfo("72", "5501a71", "2"));
    }
}
