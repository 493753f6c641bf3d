/*
 * Stores LMSDTO records as rows of TB_LMS in lms_data.db and maps rows back into LMSDTO objects.
 * One shared instance comes from with(), and its construction runs onCreate, so the table exists
 * and db is set before any query. Reads return all rows by descending send_time through a
 * callback, one row by lms_id, or the first row matching a user, course and lecture triple. Insert
 * computes lms_id itself, while delete and update find rows by that triple; each write runs in its
 * own transaction and returns -2 when db is absent or closed.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.data.LMSDTO;
import kr.ixtevio.lib.zoneplayer.interfaces.DBInterface;

public class LMSDBHelper extends DBHelper implements DBInterface {
    /**
     * with() fills this on its first call and returns it afterwards, so the Context passed the
     * first time is the one kept.
     */
    private static LMSDBHelper instance;

    private LMSDBHelper(Context context) {
        super(context, "TB_LMS", "lms_id");
    }

    public static LMSDBHelper with(Context context) {
        if(instance == null){
            instance = new LMSDBHelper(context);
        }
        return instance;
    }

    /**
     * super.onCreate must run first to store db for later queries. This runs from the DBHelper
     * constructor and also from SQLiteOpenHelper when the file is new, so IF NOT EXISTS keeps the
     * second run from failing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        // No column is declared PRIMARY KEY, UNIQUE or NOT NULL, so the table accepts repeated
        // lms_id values and repeated user, course and lecture triples.
        String nat = "CREATE TABLE IF NOT EXISTS " + tableName
                + " (lms_id INTEGER, user_id TEXT, course_id TEXT, lecture_id TEXT," +
                " lms_url TEXT, lms_time TEXT, ext_info TEXT," +
                " duration_time INTEGER, current_time INTEGER, progress_time INTEGER," +
                " normal_time INTEGER, rate_time INTEGER, bookmark_list TEXT," +
                " device_info TEXT, mode TEXT, send_time BIGINT);";
        db.execSQL(nat);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The condition map is not read; every row is returned, newest send_time first. The callback
     * gets the list, empty for an empty table, only if the query and every column read succeed;
     * after an exception it is not called.
     */
    @Override
    public <T> void select(HashMap<String, String> condition, BaseProvider.ProviderCallback<T> callback) {
        List<T> resultList = new ArrayList<>();
        try {
            String query = String.format("SELECT * FROM %s ORDER BY %s DESC", "TB_LMS", "send_time");
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    LMSDTO lmsdto = new LMSDTO();
                    lmsdto.setLmsID(cursor.getInt(cursor.getColumnIndex("lms_id")));
                    lmsdto.setUserID(cursor.getString(cursor.getColumnIndex("user_id")));
                    lmsdto.setCourseID(cursor.getString(cursor.getColumnIndex("course_id")));
                    lmsdto.setLectureID(cursor.getString(cursor.getColumnIndex("lecture_id")));
                    lmsdto.setLmsURL(cursor.getString(cursor.getColumnIndex("lms_url")));
                    lmsdto.setLmsTime(cursor.getString(cursor.getColumnIndex("lms_time")));
                    lmsdto.setExtInfo(cursor.getString(cursor.getColumnIndex("ext_info")));
                    lmsdto.setDurationTime(cursor.getInt(cursor.getColumnIndex("duration_time")));
                    lmsdto.setCurrentTime(cursor.getInt(cursor.getColumnIndex("current_time")));
                    lmsdto.setProgressTime(cursor.getInt(cursor.getColumnIndex("progress_time")));
                    lmsdto.setNormalTime(cursor.getInt(cursor.getColumnIndex("normal_time")));
                    lmsdto.setRateTime(cursor.getInt(cursor.getColumnIndex("rate_time")));
                    lmsdto.setBookmarkList(cursor.getString(cursor.getColumnIndex("bookmark_list")));
                    lmsdto.setDeviceInfo(cursor.getString(cursor.getColumnIndex("device_info")));
                    lmsdto.setMode(cursor.getString(cursor.getColumnIndex("mode")));
                    lmsdto.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
                    // The cast is unchecked, so the caller's T must be LMSDTO or using the list
                    // fails later with ClassCastException.
                    resultList.add((T) lmsdto);
                } while (cursor.moveToNext());
            }

            if (callback != null) callback.onResult(resultList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up by the key column lms_id and returns the first matching row, or null when nothing
     * matches or the query throws before a row is read.
     */
    @Override
    public <T> T select(int id) {
        T result = null;
        try {
            // The id is written as quoted text, e.g. lms_id = '3'; SQLite applies the INTEGER
            // column's affinity to the text, so it still matches a row holding 3.
            String query = String.format("SELECT * FROM %s WHERE %s = '%s'",
                    tableName, tableKey, String.valueOf(id));
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                LMSDTO lmsdto = new LMSDTO();
                // a partly filled object is still returned if reading a column fails
                result = (T)lmsdto;

                lmsdto.setLmsID(cursor.getInt(cursor.getColumnIndex("lms_id")));
                lmsdto.setUserID(cursor.getString(cursor.getColumnIndex("user_id")));
                lmsdto.setCourseID(cursor.getString(cursor.getColumnIndex("course_id")));
                lmsdto.setLectureID(cursor.getString(cursor.getColumnIndex("lecture_id")));
                lmsdto.setLmsURL(cursor.getString(cursor.getColumnIndex("lms_url")));
                lmsdto.setLmsTime(cursor.getString(cursor.getColumnIndex("lms_time")));
                lmsdto.setExtInfo(cursor.getString(cursor.getColumnIndex("ext_info")));
                lmsdto.setDurationTime(cursor.getInt(cursor.getColumnIndex("duration_time")));
                lmsdto.setCurrentTime(cursor.getInt(cursor.getColumnIndex("current_time")));
                lmsdto.setProgressTime(cursor.getInt(cursor.getColumnIndex("progress_time")));
                lmsdto.setNormalTime(cursor.getInt(cursor.getColumnIndex("normal_time")));
                lmsdto.setRateTime(cursor.getInt(cursor.getColumnIndex("rate_time")));
                lmsdto.setBookmarkList(cursor.getString(cursor.getColumnIndex("bookmark_list")));
                lmsdto.setDeviceInfo(cursor.getString(cursor.getColumnIndex("device_info")));
                lmsdto.setMode(cursor.getString(cursor.getColumnIndex("mode")));
                lmsdto.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return result;
        }
    }

    /**
     * params[0], params[1] and params[2] are the user, course and lecture ids, bound as arguments;
     * with fewer than three params the array access throws and the catch leaves the result null.
     * Only the first matching row is returned.
     */
    @Override
    public <T> T select(String... params) {
        T result = null;
        try {
            String query = "SELECT * FROM TB_LMS WHERE user_id = ? and course_id = ? and lecture_id = ?";
            Cursor cursor = db.rawQuery(query, new String[]{params[0], params[1], params[2]} );

            if (cursor.moveToFirst()) {
                LMSDTO lmsdto = new LMSDTO();
                // a partly filled object is still returned if reading a column fails
                result = (T)lmsdto;

                lmsdto.setLmsID(cursor.getInt(cursor.getColumnIndex("lms_id")));
                lmsdto.setUserID(cursor.getString(cursor.getColumnIndex("user_id")));
                lmsdto.setCourseID(cursor.getString(cursor.getColumnIndex("course_id")));
                lmsdto.setLectureID(cursor.getString(cursor.getColumnIndex("lecture_id")));
                lmsdto.setLmsURL(cursor.getString(cursor.getColumnIndex("lms_url")));
                lmsdto.setLmsTime(cursor.getString(cursor.getColumnIndex("lms_time")));
                lmsdto.setExtInfo(cursor.getString(cursor.getColumnIndex("ext_info")));
                lmsdto.setDurationTime(cursor.getInt(cursor.getColumnIndex("duration_time")));
                lmsdto.setCurrentTime(cursor.getInt(cursor.getColumnIndex("current_time")));
                lmsdto.setProgressTime(cursor.getInt(cursor.getColumnIndex("progress_time")));
                lmsdto.setNormalTime(cursor.getInt(cursor.getColumnIndex("normal_time")));
                lmsdto.setRateTime(cursor.getInt(cursor.getColumnIndex("rate_time")));
                lmsdto.setBookmarkList(cursor.getString(cursor.getColumnIndex("bookmark_list")));
                lmsdto.setDeviceInfo(cursor.getString(cursor.getColumnIndex("device_info")));
                lmsdto.setMode(cursor.getString(cursor.getColumnIndex("mode")));
                lmsdto.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return result;
        }
    }

    /**
     * Takes MAX(lms_id) + 1; an empty table gives a NULL maximum, caught by isNull, and so 0. It
     * also returns 0 when db is absent or closed, which lets insert compute an id before its own
     * open check.
     */
    private int nextLmsId() {
        if (db == null || !db.isOpen()) return 0;
        Cursor cursor = db.rawQuery("SELECT MAX(lms_id) FROM " + tableName, null);
        try {
            return (cursor.moveToFirst() && !cursor.isNull(0)) ? cursor.getInt(0) + 1 : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * lms_id is set to one more than the largest existing lms_id, or 0 for an empty table. For
     * example, with ids 0 to 2 the new row gets lms_id 3.
     * Returns the new rowid cast to int, -1 if the insert fails, or -2 if the database is not
     * open.
     */
    @Override
    public <T> int insert(T o) {
        int lms_id = nextLmsId();
        // Any object other than an LMSDTO throws ClassCastException here, outside the try, so it
        // reaches the caller.
        LMSDTO lmsdto = (LMSDTO) o;

        ContentValues values = new ContentValues();
        // The id held in the DTO is ignored on insert; only the value from nextLmsId is stored.
        values.put("lms_id", lms_id);
        values.put("user_id", lmsdto.getUserID());
        values.put("course_id", lmsdto.getCourseID());
        values.put("lecture_id", lmsdto.getLectureID());
        values.put("lms_url", lmsdto.getLmsURL());
        values.put("lms_time", lmsdto.getLmsTime());
        values.put("ext_info", lmsdto.getExtInfo());
        values.put("duration_time", lmsdto.getDurationTime());
        values.put("current_time", lmsdto.getCurrentTime());
        values.put("progress_time", lmsdto.getProgressTime());
        values.put("normal_time", lmsdto.getNormalTime());
        values.put("rate_time", lmsdto.getRateTime());
        values.put("bookmark_list", lmsdto.getBookmarkList());
        values.put("device_info", lmsdto.getDeviceInfo());
        values.put("mode", lmsdto.getMode());
        values.put("send_time", lmsdto.getSendTime());

        int result = -1;
        if (db == null || !db.isOpen()) return -2;
        try {
            db.beginTransaction();
            // tableKey is the null-column hack, which Android uses only when values is empty,
            // never the case here. With no unique constraint on the table, CONFLICT_REPLACE has
            // nothing to replace, so each call adds a row. The long rowid is cast to int; a failed
            // insert yields -1.
            result = (int) db.insertWithOnConflict(tableName, tableKey, values, SQLiteDatabase.CONFLICT_REPLACE);
            // If the insert throws, this is skipped and endTransaction rolls the transaction back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * Rows are matched by the user, course and lecture triple rather than lms_id, so every row
     * sharing that triple is removed. Returns the number deleted, -1 if the delete throws, or -2
     * when db is absent or closed.
     */
    @Override
    public <T> int delete(T result) {
        LMSDTO lmsdto = (LMSDTO) result;
        String where = "user_id = ? and course_id = ? and lecture_id = ?";
        // String.valueOf turns a null id into the text "null", so a null field matches only rows
        // holding that text, not rows whose column is SQL NULL.
        String[] whereArgs = new String[]{String.valueOf(lmsdto.getUserID()), String.valueOf(lmsdto.getCourseID()), String.valueOf(lmsdto.getLectureID())};

        int count = -1;
        if (db == null || !db.isOpen()) return -2;
        try {
            db.beginTransaction();
            count = db.delete(tableName, where, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Every row with the DTO's user, course and lecture triple receives all its fields, lms_id
     * included, so an update can change a row's id. Returns the rows changed, 0 when none match,
     * -1 on an exception, or -2 when db is absent or closed.
     */
    @Override
    public <T> int update(T result) {
        int count = -1;
        LMSDTO lmsdto = (LMSDTO) result;

        ContentValues values = new ContentValues();
        values.put("lms_id", lmsdto.getLmsID());
        values.put("user_id", lmsdto.getUserID());
        values.put("course_id", lmsdto.getCourseID());
        values.put("lecture_id", lmsdto.getLectureID());
        values.put("lms_url", lmsdto.getLmsURL());
        values.put("lms_time", lmsdto.getLmsTime());
        values.put("ext_info", lmsdto.getExtInfo());
        values.put("duration_time", lmsdto.getDurationTime());
        values.put("current_time", lmsdto.getCurrentTime());
        values.put("progress_time", lmsdto.getProgressTime());
        values.put("normal_time", lmsdto.getNormalTime());
        values.put("rate_time", lmsdto.getRateTime());
        values.put("bookmark_list", lmsdto.getBookmarkList());
        values.put("device_info", lmsdto.getDeviceInfo());
        values.put("mode", lmsdto.getMode());
        values.put("send_time", lmsdto.getSendTime());

        if (db == null || !db.isOpen()) return -2;
        try {
            db.beginTransaction();
            String where = "user_id = ? and course_id = ? and lecture_id = ?";
            String[] whereArgs = new String[]{String.valueOf(lmsdto.getUserID()), String.valueOf(lmsdto.getCourseID()), String.valueOf(lmsdto.getLectureID())};
            count = db.update(tableName, values, where, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return count;
    }
}
