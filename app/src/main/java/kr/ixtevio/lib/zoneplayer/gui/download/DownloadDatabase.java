package kr.ixtevio.lib.zoneplayer.gui.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kr.ixtevio.lib.zoneplayer.interfaces.ContentInfo;
import kr.ixtevio.lib.zoneplayer.interfaces.MediaInfo;

/**
 * The downloaded contents, one row each in download.db: where the file lies (checksum), whether it
 * is DRM protected (flag) and how far it was watched.
 */
public class DownloadDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "TB_CONTENT";
    private static DownloadDatabase instance;

    private DownloadDatabase(Context context) {
        super(context, "download.db", null, 1);
    }

    public static synchronized DownloadDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, site_id TEXT,"
                + " course_id TEXT, lecture_id TEXT, flag INTEGER, checksum TEXT, current_time TEXT, play_time TEXT,"
                + " max_time TEXT, percent INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored content of a lecture, with its row id in status; null when it isn't downloaded.
     */
    public ContentInfo findContentInfo(String siteId, String courseId, String lectureId) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "flag", "checksum"},
                "site_id = ? AND course_id = ? AND lecture_id = ?", new String[]{siteId, courseId, lectureId},
                null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            MediaInfo info = new MediaInfo();
            info.status = cursor.getInt(0);
            info.flag = (byte) cursor.getInt(1);
            info.checksum = cursor.getString(2);
            return info;
        }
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
        return getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
    }
}
