/*
 * Stores downloads in one SQLite file through a single shared helper: TB_CONTENT rows for finished
 * contents and TB_QUEUE rows for queued items, both with the same column set. toValues and toMedia
 * translate between a MediaInfo and a row. query and first run a selection and map every row, and
 * where builds selections that skip null keys. onUpgrade is empty, so raising the version number
 * changes no tables.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.data.RecordInfo;
import kr.ixtevio.lib.zoneplayer.data.PlaybackInfo;
import kr.ixtevio.lib.zoneplayer.interfaces.ContentInfo;
import kr.ixtevio.lib.zoneplayer.interfaces.MediaInfo;

/**
 * download.db: TB_CONTENT holds the downloaded contents, one row each (local file in checksum,
 * DRM flag, licence period, how far it was watched); TB_QUEUE holds the download queue of
 * DownloadFragment, keyed by the item key (mediaType) and kept in list order. Both carry the
 * fields of the download list (ZoneIntentParser's mapping) in the same columns. A content read
 * back has its row id in status.
 */
public class DownloadDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "TB_CONTENT";
    private static final String QUEUE = "TB_QUEUE";
    /**
     * The lecture key: a row matches only when all three values are equal.
     */
    private static final String KEYS = "site_id = ? AND course_id = ? AND lecture_id = ?";
    /**
     * Shared by both tables, so toValues and toMedia work on either one; the queue adds
     * media_type, item_index and queued_at in front.
     */
    private static final String COLUMNS = "site_id TEXT, user_id TEXT, site_name TEXT, course_id TEXT, course_name TEXT,"
            + " course_image TEXT, course_image_path TEXT, teacher_name TEXT, lecture_id TEXT, lecture_name TEXT,"
            + " course_seq INTEGER, lecture_seq INTEGER, file_name TEXT, video_quality TEXT, quality_name TEXT,"
            + " content_flag TEXT, flag INTEGER, cert_start BIGINT, cert_end BIGINT, duration_time TEXT, user_key TEXT,"
            + " etc_info TEXT, ext_info TEXT, subtitles TEXT, drm_url TEXT, drm_time TEXT, lms_url TEXT, lms_time TEXT,"
            + " bookmark_list TEXT, index_list TEXT, tcd TEXT, down_url TEXT, checksum TEXT, file_size BIGINT,"
            + " created_at BIGINT, current_time TEXT, play_time TEXT, max_time TEXT, percent INTEGER";
    /**
     * One helper per process, built on the application context so it holds no activity.
     */
    private static DownloadDatabase instance;
    /**
     * Row id of the last insertContent: -1 before any insert and after a failed one, since insert
     * returns -1 on failure.
     */
    private long lastInsertId = -1;

    public enum SortOrder {
        ASC, DESC
    }

    private DownloadDatabase(Context context) {
        super(context, "download.db", null, 1);
    }

    /**
     * synchronized so that two threads can't each create a helper.
     */
    public static synchronized DownloadDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps a repeated run from failing, and AUTOINCREMENT stops ids of deleted
        // rows from being reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMNS + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + QUEUE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER,"
                + " item_index INTEGER, queued_at BIGINT, " + COLUMNS + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Maps MediaInfo fields onto columns by this fixed pairing, which toMedia reverses, so a field
     * moved here must move there too. play_time and percent aren't written, so updateContent
     * leaves them as updateProgress set them, while current_time and max_time are rewritten from
     * tag and sessionKey.
     */
    private static ContentValues toValues(MediaInfo info) {
        ContentValues values = new ContentValues();
        values.put("site_id", info.contentId);
        values.put("user_id", info.contentPath);
        values.put("site_name", info.contentName);
        values.put("course_id", info.language);
        values.put("course_name", info.publisher);
        values.put("course_image", info.title2);
        values.put("course_image_path", info.note);
        values.put("teacher_name", info.genre);
        values.put("lecture_id", info.saveDir);
        values.put("lecture_name", info.savePath);
        values.put("course_seq", info.progressPercent);
        values.put("lecture_seq", info.downloadedPages);
        values.put("file_name", info.sourceUrl);
        values.put("video_quality", info.thumbnailUrl);
        values.put("quality_name", info.coverUrl);
        values.put("content_flag", info.author);
        values.put("flag", info.flag);
        values.put("cert_start", info.updatedAt);
        values.put("cert_end", info.startTime);
        values.put("duration_time", info.fileHash);
        values.put("user_key", info.title);
        values.put("etc_info", info.subtitle);
        values.put("ext_info", info.description);
        // Subtitles are stored as a JSON array of url, path and charset objects; an empty pages
        // list stores "[]". A null value leaves its key out, and toMedia reads that back as null.
        JSONArray subtitles = new JSONArray();
        try {
            for (RecordInfo page : info.pages) {
                subtitles.put(new JSONObject().put("subtitles-url", page.url).put("subtitles-path", page.path)
                        .put("subtitles-charset", page.summary));
            }
        } catch (JSONException e) {
            // After a JSON failure the objects built so far are kept, and the row is still
            // written.
            e.printStackTrace();
        }
        values.put("subtitles", subtitles.toString());
        values.put("drm_url", info.version);
        values.put("drm_time", info.releaseDate);
        values.put("lms_url", info.extraInfo);
        values.put("lms_time", info.shareUrl);
        values.put("current_time", info.tag);
        values.put("max_time", info.sessionKey);
        values.put("bookmark_list", info.thumbnailUrl2);
        values.put("index_list", info.description2);
        values.put("tcd", info.md5);
        values.put("down_url", info.author2);
        values.put("checksum", info.filePath);
        values.put("file_size", info.totalBytes);
        values.put("created_at", info.createdAt);
        return values;
    }

    private static MediaInfo toMedia(Cursor c) {
        MediaInfo info = new MediaInfo();
        // The row id goes into status, which updateContent(ContentInfo) and
        // deleteContent(ContentInfo) depend on.
        info.status = c.getInt(c.getColumnIndexOrThrow("id"));
        info.contentId = c.getString(c.getColumnIndexOrThrow("site_id"));
        info.contentPath = c.getString(c.getColumnIndexOrThrow("user_id"));
        info.contentName = c.getString(c.getColumnIndexOrThrow("site_name"));
        info.language = c.getString(c.getColumnIndexOrThrow("course_id"));
        info.publisher = c.getString(c.getColumnIndexOrThrow("course_name"));
        info.title2 = c.getString(c.getColumnIndexOrThrow("course_image"));
        info.note = c.getString(c.getColumnIndexOrThrow("course_image_path"));
        info.genre = c.getString(c.getColumnIndexOrThrow("teacher_name"));
        info.saveDir = c.getString(c.getColumnIndexOrThrow("lecture_id"));
        info.savePath = c.getString(c.getColumnIndexOrThrow("lecture_name"));
        info.progressPercent = c.getInt(c.getColumnIndexOrThrow("course_seq"));
        info.downloadedPages = c.getInt(c.getColumnIndexOrThrow("lecture_seq"));
        info.sourceUrl = c.getString(c.getColumnIndexOrThrow("file_name"));
        info.thumbnailUrl = c.getString(c.getColumnIndexOrThrow("video_quality"));
        info.coverUrl = c.getString(c.getColumnIndexOrThrow("quality_name"));
        info.author = c.getString(c.getColumnIndexOrThrow("content_flag"));
        // Narrowed to a byte, so a stored value outside -128..127 wraps; for example, 200 reads
        // back as -56.
        info.flag = (byte) c.getInt(c.getColumnIndexOrThrow("flag"));
        info.updatedAt = c.getLong(c.getColumnIndexOrThrow("cert_start"));
        info.startTime = c.getLong(c.getColumnIndexOrThrow("cert_end"));
        info.fileHash = c.getString(c.getColumnIndexOrThrow("duration_time"));
        info.title = c.getString(c.getColumnIndexOrThrow("user_key"));
        info.subtitle = c.getString(c.getColumnIndexOrThrow("etc_info"));
        info.description = c.getString(c.getColumnIndexOrThrow("ext_info"));
        // The raw JSON stays in url as well as being parsed into pages, and each page's timestamp
        // is its position in the array.
        info.url = c.getString(c.getColumnIndexOrThrow("subtitles"));
        try {
            JSONArray subtitles = new JSONArray(info.url);
            for (int i = 0; i < subtitles.length(); i++) {
                RecordInfo page = new RecordInfo();
                page.timestamp = i;
                page.url = subtitles.getJSONObject(i).optString("subtitles-url", null);
                page.path = subtitles.getJSONObject(i).optString("subtitles-path", null);
                page.summary = subtitles.getJSONObject(i).optString("subtitles-charset", null);
                info.pages.add(page);
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        info.version = c.getString(c.getColumnIndexOrThrow("drm_url"));
        info.releaseDate = c.getString(c.getColumnIndexOrThrow("drm_time"));
        info.extraInfo = c.getString(c.getColumnIndexOrThrow("lms_url"));
        info.shareUrl = c.getString(c.getColumnIndexOrThrow("lms_time"));
        info.tag = c.getString(c.getColumnIndexOrThrow("current_time"));
        info.sessionKey = c.getString(c.getColumnIndexOrThrow("max_time"));
        info.thumbnailUrl2 = c.getString(c.getColumnIndexOrThrow("bookmark_list"));
        info.description2 = c.getString(c.getColumnIndexOrThrow("index_list"));
        info.md5 = c.getString(c.getColumnIndexOrThrow("tcd"));
        info.author2 = c.getString(c.getColumnIndexOrThrow("down_url"));
        // The stored path fills both checksum and filePath, and file_size fills both fileSize and
        // totalBytes.
        info.checksum = info.filePath = c.getString(c.getColumnIndexOrThrow("checksum"));
        info.fileSize = info.totalBytes = c.getLong(c.getColumnIndexOrThrow("file_size"));
        info.createdAt = c.getLong(c.getColumnIndexOrThrow("created_at"));
        // percent is read into flags, though toValues never writes it; only updateProgress sets
        // it.
        info.flags = c.getInt(c.getColumnIndexOrThrow("percent"));
        // Only TB_QUEUE rows have media_type. For content rows getColumnIndex returns -1, so they
        // keep the default key and queue time.
        int key = c.getColumnIndex("media_type");
        if (key >= 0) {
            info.mediaType = c.getInt(key);
            info.durationMs = c.getLong(c.getColumnIndexOrThrow("queued_at"));
        }
        return info;
    }

    private ArrayList<MediaInfo> query(String table, String selection, String[] args, String orderBy) {
        ArrayList<MediaInfo> list = new ArrayList<MediaInfo>();
        // try-with-resources closes the cursor even if mapping a row throws, and the database
        // itself stays open for the shared helper.
        try (Cursor cursor = getReadableDatabase().query(table, null, selection, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                list.add(toMedia(cursor));
            }
        }
        return list;
    }

    private MediaInfo first(String table, String selection, String[] args) {
        // Ordered by id, so when a key was stored twice the oldest row wins.
        ArrayList<MediaInfo> list = query(table, selection, args, "id");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * A selection of the given columns where a null value matches every row.
     */
    private static String where(String[] columns, String[] values, ArrayList<String> args) {
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (values[i] == null) continue;
            // For example, values {"s1", null, "L3"} give "site_id = ? AND lecture_id = ?" with
            // args [s1, L3], while all-null values give a null selection, which takes every row.
            selection.append(selection.length() == 0 ? "" : " AND ").append(columns[i]).append(" = ?");
            args.add(values[i]);
        }
        return selection.length() == 0 ? null : selection.toString();
    }

    // ---- downloaded contents (TB_CONTENT)

    /**
     * The stored content of a lecture, with its row id in status; null when it isn't downloaded.
     */
    public ContentInfo findContentInfo(String siteId, String courseId, String lectureId) {
        return first(TABLE, KEYS, new String[]{siteId, courseId, lectureId});
    }

    public ContentInfo findById(int id) {
        return first(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The row id of the content stored in the file at path, or -1.
     */
    public int findIdByPath(String path) {
        // A null path is answered with -1 before any query is run.
        MediaInfo info = path == null ? null : first(TABLE, "checksum = ?", new String[]{path});
        return info == null ? -1 : info.status;
    }

    /**
     * The contents of a lecture key, a null key matching every value, in the lectures' order.
     */
    public ArrayList<ContentInfo> queryList(String siteId, String courseId, String lectureId, SortOrder order) {
        ArrayList<String> args = new ArrayList<String>();
        String selection = where(new String[]{"site_id", "course_id", "lecture_id"}, new String[]{siteId, courseId, lectureId}, args);
        // Any order other than DESC, including null, sorts ascending, and id breaks ties between
        // equal lecture_seq values.
        String direction = order == SortOrder.DESC ? " DESC" : " ASC";
        return new ArrayList<ContentInfo>(query(TABLE, selection, args.toArray(new String[0]),
                "lecture_seq" + direction + ", id" + direction));
    }

    /**
     * The contents of a member's course; a null flag takes those of every list (content flag).
     */
    public ArrayList<ContentInfo> getContents(String siteId, String userId, String courseId, String flag) {
        ArrayList<String> args = new ArrayList<String>();
        String selection = where(new String[]{"site_id", "user_id", "course_id", "content_flag"},
                new String[]{siteId, userId, courseId, flag}, args);
        // Always ascending, by lecture_seq and then id.
        return new ArrayList<ContentInfo>(query(TABLE, selection, args.toArray(new String[0]), "lecture_seq, id"));
    }

    /**
     * Stores a downloaded content; the new row id, or -1.
     */
    public int insertContent(MediaInfo info) {
        lastInsertId = getWritableDatabase().insert(TABLE, null, toValues(info));
        // The cast keeps -1 as -1 but would truncate a row id above Integer.MAX_VALUE.
        return (int) lastInsertId;
    }

    public int getLastInsertId() {
        return (int) lastInsertId;
    }

    /**
     * Rewrites row id with the content; the number of rows changed.
     */
    public int updateContent(int id, MediaInfo info) {
        // Replaces every column that toValues sets, and returns 0 when no row has the id.
        return getWritableDatabase().update(TABLE, toValues(info), "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Rewrites the row of a content read from here (row id in status).
     */
    public int updateContent(ContentInfo info) {
        // The cast needs a MediaInfo, which is what this class's readers return.
        return updateContent(info.status, (MediaInfo) info);
    }

    public int deleteContent(ContentInfo info) {
        // Deletes by the row id in status, so info must have been read from this table.
        return getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(info.status)});
    }

    public int deleteContent(String siteId, String courseId, String lectureId) {
        // Removes every row with the lecture key, duplicates included.
        return getWritableDatabase().delete(TABLE, KEYS, new String[]{siteId, courseId, lectureId});
    }

    /**
     * Records how far the content of row id was watched; a null maxTime keeps the stored one.
     */
    public int updateProgress(String id, String currentTime, String playTime, String maxTime, int percent) {
        ContentValues values = new ContentValues();
        values.put("current_time", currentTime);
        values.put("play_time", playTime);
        if (maxTime != null) {
            values.put("max_time", maxTime);
        }
        values.put("percent", percent);
        // id is the row id as a string, and the result is 0 when no row has it.
        return getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
    }

    // ---- downloaded courses (the contents' course columns; course_seq keeps the archive's order)

    /**
     * A member's downloaded courses, one for each course id, in their stored order; a null flag takes every list.
     */
    public ArrayList<PlaybackInfo> getCourses(String siteId, String userId, String flag) {
        ArrayList<String> args = new ArrayList<String>();
        String selection = where(new String[]{"site_id", "user_id", "content_flag"}, new String[]{siteId, userId, flag}, args);
        ArrayList<PlaybackInfo> list = new ArrayList<PlaybackInfo>();
        // Grouping by course_id gives one row per course, with groups ordered by their smallest
        // course_seq and then smallest id; the other plain columns come from one row of each group
        // as SQLite picks it.
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"site_id", "user_id", "course_id", "course_name",
                "teacher_name", "course_image_path", "MIN(course_seq)"}, selection, args.toArray(new String[0]),
                "course_id", null, "MIN(course_seq), MIN(id)")) {
            while (c.moveToNext()) {
                PlaybackInfo info = new PlaybackInfo();
                info.siteId = c.getString(0);
                info.userId = c.getString(1);
                info.courseId = c.getString(2);
                info.courseName = c.getString(3);
                info.teacherName = c.getString(4);
                info.courseImage = c.getString(5);
                // The smallest course_seq among the course's contents.
                info.order = c.getInt(6);
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Stores a course's place in the archive (order).
     */
    public int updateCourse(PlaybackInfo info) {
        ContentValues values = new ContentValues();
        // Writes order into course_seq of every content of the course, so getCourses reads it back
        // as that course's minimum.
        values.put("course_seq", info.order);
        return getWritableDatabase().update(TABLE, values, "site_id = ? AND user_id = ? AND course_id = ?",
                new String[]{info.siteId, info.userId, info.courseId});
    }

    public int deleteCourse(String siteId, String userId, String courseId) {
        // Removes the rows of every downloaded content of the course; no file is deleted here.
        return getWritableDatabase().delete(TABLE, "site_id = ? AND user_id = ? AND course_id = ?",
                new String[]{siteId, userId, courseId});
    }

    // ---- the download queue (TB_QUEUE)

    /**
     * The queue in list order.
     */
    public ArrayList<MediaInfo> getAllItems() {
        // Ordered by list position, with id breaking ties when two items share an index.
        return query(QUEUE, null, null, "item_index, id");
    }

    /**
     * The queued item of a lecture; null when it isn't queued.
     */
    public MediaInfo findMedia(String siteId, String courseId, String lectureId) {
        return first(QUEUE, KEYS, new String[]{siteId, courseId, lectureId});
    }

    public boolean hasItem(MediaInfo item) {
        // Matches on the lecture key alone: contentId, language and saveDir stand in the site,
        // course and lecture columns.
        return findMedia(item.contentId, item.language, item.saveDir) != null;
    }

    /**
     * Whether the lecture of item is downloaded already.
     */
    public boolean hasFile(MediaInfo item) {
        // Checks TB_CONTENT rather than the queue, with the same three fields as hasItem.
        return findContentInfo(item.contentId, item.language, item.saveDir) != null;
    }

    /**
     * The largest item key in the queue, 0 when it is empty.
     */
    public int getMaxIndex() {
        // IFNULL turns the NULL that MAX gives for an empty table into 0; for example, keys 3 and
        // 7 give 7.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT IFNULL(MAX(media_type), 0) FROM " + QUEUE, null);
    }

    /**
     * The list index the next queued item gets: the number of items queued.
     */
    public int getLastIndex() {
        // Counts rows, so with items at indexes 0, 1 and 2 it returns 3.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), QUEUE);
    }

    /**
     * Queues item under the key mediaType at list position index; the item takes the key.
     */
    public long saveItem(MediaInfo item, int mediaType, int index, long queuedAt) {
        // The item itself is changed, so the caller's object carries its key and queue time
        // afterwards. Returns the new row id, or -1.
        item.mediaType = mediaType;
        item.durationMs = queuedAt;
        ContentValues values = toValues(item);
        values.put("media_type", mediaType);
        values.put("item_index", index);
        values.put("queued_at", queuedAt);
        return getWritableDatabase().insert(QUEUE, null, values);
    }

    public int deleteItem(int mediaType) {
        // Removes every queued row with this key; the list indexes of the other rows stay as they
        // were.
        return getWritableDatabase().delete(QUEUE, "media_type = ?", new String[]{String.valueOf(mediaType)});
    }

    public void clearAll() {
        // Empties only the queue; downloaded contents in TB_CONTENT stay.
        getWritableDatabase().delete(QUEUE, null, null);
    }
}
