/*
 * Stores and reads LmsData records in one table of the shared SQLite file, through a single
 * instance per process. The base constructor opens a writable handle and calls onCreate, which
 * keeps that handle and creates the table if it is missing; every later read and write uses that
 * stored handle. The read methods map each column of a result row into an LmsData by column name.
 * The write methods map an LmsData back to ContentValues inside a transaction and return -2 when
 * the handle is null or closed. Insert assigns lms_id itself, as one past the highest id present.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.data.LmsData;
import kr.ixtevio.lib.zoneplayer.interfaces.LmsDbConstants;

/**
 * Rows in TB_LMS. Lookup, update and delete address a row by the user_id, course_id and lecture_id
 * triple; only findById uses lms_id.
 */
public class LmsDatabase extends LmsDatabaseBase implements LmsDbConstants {

    /**
     * A single instance per process; it keeps the Context passed on the first getInstance call.
     */
    @SuppressLint("StaticFieldLeak")
    private static LmsDatabase lmsDatabase;

    private LmsDatabase(Context context) {
        // Through the base constructor this opens the database file and runs onCreate, so the
        // table exists once construction returns. idColumn is what findById filters on.
        super(context, LmsTables.TABLE_LMS, LmsColumns.COLUMN_LMS_ID);
    }

    /**
     * Creates the instance lazily. Later calls return it and ignore their Context argument.
     */
    public static LmsDatabase getInstance(Context context) {
        // The first call does the construction work described above. Any later caller gets that
        // same instance, bound to the first Context.
        if (lmsDatabase == null) {
            lmsDatabase = new LmsDatabase(context);
        }

        return lmsDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        StringBuilder builder = new StringBuilder();
        // IF NOT EXISTS is required because the base constructor calls onCreate on every open, and
        // the helper may also call it when the file is first made.
        builder.append("CREATE TABLE ").append("IF NOT EXISTS ").append(tableName);
        // Reads look columns up by name with getColumnIndex, so the order here does not matter to
        // them. The names here must match the string literals used in every read and write method
        // below.
        builder.append(" (").append("lms_id").append(" INTEGER, ");
        builder.append("user_id").append(" TEXT, ");
        builder.append("course_id").append(" TEXT, ");
        builder.append("lecture_id").append(" TEXT, ");
        builder.append("lms_url").append(" TEXT, ");
        builder.append("lms_time").append(" TEXT, ");
        builder.append("ext_info").append(" TEXT, ");
        builder.append("duration_time").append(" INTEGER, ");
        builder.append("current_time").append(" INTEGER, ");
        builder.append("progress_time").append(" INTEGER, ");
        builder.append("normal_time").append(" INTEGER, ");
        builder.append("rate_time").append(" INTEGER, ");
        builder.append("bookmark_list").append(" TEXT, ");
        builder.append("device_info").append(" TEXT, ");
        builder.append("mode").append(" TEXT, ");
        // send_time is read with getLong and is the sort key for queryAll.
        builder.append("send_time").append(" BIGINT);");

        // Uses the handle stored by super.onCreate, so that call has to come first.
        this.database.execSQL(builder.toString());
    }

    /**
     * Does nothing. CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so a column
     * change needs a higher version in the base constructor and an ALTER here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * Keys are positional: user_id, course_id, then lecture_id. With fewer than three keys the
     * array access throws, which is caught below, and null is returned.
     */
    @SuppressLint("Recycle")
    @Override
    public <T> T findByKeys(String... keys) {
        LmsData lmsData = null;
        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM TB_LMS WHERE user_id = ? and course_id = ? and lecture_id = ?";
            cursor = this.database.rawQuery(sql, new String[] {keys[0], keys[1], keys[2]});

            // With no matching row the result stays null. When several rows share the triple, only
            // the first row the cursor yields is mapped, and the query has no ORDER BY.
            if (cursor.moveToFirst()) {
                lmsData = new LmsData();

                lmsData.setLmsId(cursor.getInt(cursor.getColumnIndex("lms_id")));
                lmsData.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                lmsData.setCourseId(cursor.getString(cursor.getColumnIndex("course_id")));
                lmsData.setLectureId(cursor.getString(cursor.getColumnIndex("lecture_id")));
                lmsData.setLmsUrl(cursor.getString(cursor.getColumnIndex("lms_url")));
                lmsData.setLmsTime(cursor.getString(cursor.getColumnIndex("lms_time")));
                lmsData.setExtInfo(cursor.getString(cursor.getColumnIndex("ext_info")));
                lmsData.setDurationTime(cursor.getInt(cursor.getColumnIndex("duration_time")));
                lmsData.setCurrentTime(cursor.getInt(cursor.getColumnIndex("current_time")));
                lmsData.setProgressTime(cursor.getInt(cursor.getColumnIndex("progress_time")));
                lmsData.setNormalTime(cursor.getInt(cursor.getColumnIndex("normal_time")));
                lmsData.setRateTime(cursor.getInt(cursor.getColumnIndex("rate_time")));
                lmsData.setBookmarkList(cursor.getString(cursor.getColumnIndex("bookmark_list")));
                lmsData.setDeviceInfo(cursor.getString(cursor.getColumnIndex("device_info")));
                lmsData.setMode(cursor.getString(cursor.getColumnIndex("mode")));
                lmsData.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
            // errors are swallowed; whatever was read so far is returned
        } finally {
            // The cursor is closed on every path, including when rawQuery succeeded but mapping a
            // column threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        // The cast is unchecked. The caller's target type must accept LmsData, or a
        // ClassCastException is raised at the caller's assignment, as in LmsData d =
        // db.findByKeys("u", "c", "l").
        return (T) lmsData;
    }

    @SuppressLint("Recycle")
    @Override
    public <T> T findById(int id) {
        LmsData lmsData = null;
        Cursor cursor = null;

        try {

            // The id is quoted as text. The INTEGER affinity of lms_id converts '5' to 5 before
            // comparing, so the row with lms_id 5 still matches.
            String sql = String.format("SELECT * FROM %s WHERE %s = '%s'", tableName, idColumn, String.valueOf(id));
            cursor = this.database.rawQuery(sql, null);

            // As in findByKeys, only the first matching row is mapped, and a missing id gives
            // null.
            if (cursor.moveToFirst()) {
                lmsData = new LmsData();

                lmsData.setLmsId(cursor.getInt(cursor.getColumnIndex("lms_id")));
                lmsData.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                lmsData.setCourseId(cursor.getString(cursor.getColumnIndex("course_id")));
                lmsData.setLectureId(cursor.getString(cursor.getColumnIndex("lecture_id")));
                lmsData.setLmsUrl(cursor.getString(cursor.getColumnIndex("lms_url")));
                lmsData.setLmsTime(cursor.getString(cursor.getColumnIndex("lms_time")));
                lmsData.setExtInfo(cursor.getString(cursor.getColumnIndex("ext_info")));
                lmsData.setDurationTime(cursor.getInt(cursor.getColumnIndex("duration_time")));
                lmsData.setCurrentTime(cursor.getInt(cursor.getColumnIndex("current_time")));
                lmsData.setProgressTime(cursor.getInt(cursor.getColumnIndex("progress_time")));
                lmsData.setNormalTime(cursor.getInt(cursor.getColumnIndex("normal_time")));
                lmsData.setRateTime(cursor.getInt(cursor.getColumnIndex("rate_time")));
                lmsData.setBookmarkList(cursor.getString(cursor.getColumnIndex("bookmark_list")));
                lmsData.setDeviceInfo(cursor.getString(cursor.getColumnIndex("device_info")));
                lmsData.setMode(cursor.getString(cursor.getColumnIndex("mode")));
                lmsData.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
            // errors are swallowed; whatever was read so far is returned
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return (T) lmsData;
    }

    @SuppressLint("Recycle")
    @Override
    public <T> void queryAll(HashMap<String, String> conditions, BaseDownloader.ResultCallback<T> resultCallback) {
        List<T> lmsDataList = new ArrayList<>();
        Cursor cursor = null;

        try {
            // Rows come back newest first by send_time. Rows with equal send_time have no defined
            // order among themselves.
            String sql = String.format("SELECT * FROM %s ORDER BY %s DESC", "TB_LMS", "send_time");
            cursor = this.database.rawQuery(sql, null);

            // On an empty table nothing is added, and the callback still receives an empty list.
            if (cursor.moveToFirst()) {
                do {
                    LmsData lmsData = new LmsData();

                    lmsData.setLmsId(cursor.getInt(cursor.getColumnIndex("lms_id")));
                    lmsData.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                    lmsData.setCourseId(cursor.getString(cursor.getColumnIndex("course_id")));
                    lmsData.setLectureId(cursor.getString(cursor.getColumnIndex("lecture_id")));
                    lmsData.setLmsUrl(cursor.getString(cursor.getColumnIndex("lms_url")));
                    lmsData.setLmsTime(cursor.getString(cursor.getColumnIndex("lms_time")));
                    lmsData.setExtInfo(cursor.getString(cursor.getColumnIndex("ext_info")));
                    lmsData.setDurationTime(cursor.getInt(cursor.getColumnIndex("duration_time")));
                    lmsData.setCurrentTime(cursor.getInt(cursor.getColumnIndex("current_time")));
                    lmsData.setProgressTime(cursor.getInt(cursor.getColumnIndex("progress_time")));
                    lmsData.setNormalTime(cursor.getInt(cursor.getColumnIndex("normal_time")));
                    lmsData.setRateTime(cursor.getInt(cursor.getColumnIndex("rate_time")));
                    lmsData.setBookmarkList(cursor.getString(cursor.getColumnIndex("bookmark_list")));
                    lmsData.setDeviceInfo(cursor.getString(cursor.getColumnIndex("device_info")));
                    lmsData.setMode(cursor.getString(cursor.getColumnIndex("mode")));
                    lmsData.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));

                    // The unchecked cast means the list holds LmsData objects whatever T the
                    // caller declared.
                    lmsDataList.add((T) lmsData);
                } while (cursor.moveToNext());
            }

            // With a null callback the rows are read and discarded.
            if (resultCallback != null) {
                // The callback runs synchronously on the calling thread and inside the try. An
                // exception it throws is caught and printed here, and the cursor is still closed.
                resultCallback.onResult(lmsDataList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Computes the lms_id for the next insert. With lms_id 4 and 9 present it returns 10. When the
     * handle is unusable or the query fails, it falls back to the row count. That count equals max
     * plus one only when the ids run from 0 upward without gaps: with ids 4 and 9 the count is 2.
     */
    private int nextLmsId() {
        if (database == null || !database.isOpen()) {
            return count2();
        }
        SQLiteStatement statement = null;
        try {
            // MAX over an empty table is NULL, and IFNULL turns it into -1, so an empty table
            // yields 0.
            statement = database.compileStatement("SELECT IFNULL(MAX(lms_id), -1) + 1 FROM " + tableName);
            // The single long result is narrowed to int.
            return (int) statement.simpleQueryForLong();
        } catch (Exception e) {
            e.printStackTrace();
            return count2();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    @Override
    public <T> int insert(T item) {
        // Returns the new rowid, -1 on error, or -2 when the handle is missing or closed.
        int result = -1;
        // the new row's id is one more than the highest lms_id present
        int count = nextLmsId();

        // The cast and the getters run before the try. A non-LmsData item or a null item therefore
        // throws to the caller instead of being reported as -1.
        LmsData lmsData = (LmsData) item;
        ContentValues contentValues = new ContentValues();

        // With lms_id 0 to 2 present, the new row gets lms_id 3.
        contentValues.put("lms_id", count);
        contentValues.put("user_id", lmsData.getUserId());
        contentValues.put("course_id", lmsData.getCourseId());
        contentValues.put("lecture_id", lmsData.getLectureId());
        contentValues.put("lms_url", lmsData.getLmsUrl());
        contentValues.put("lms_time", lmsData.getLmsTime());
        contentValues.put("ext_info", lmsData.getExtInfo());
        contentValues.put("duration_time", lmsData.getDurationTime());
        contentValues.put("current_time", lmsData.getCurrentTime());
        contentValues.put("progress_time", lmsData.getProgressTime());
        contentValues.put("normal_time", lmsData.getNormalTime());
        contentValues.put("rate_time", lmsData.getRateTime());
        contentValues.put("bookmark_list", lmsData.getBookmarkList());
        contentValues.put("device_info", lmsData.getDeviceInfo());
        contentValues.put("mode", lmsData.getMode());
        contentValues.put("send_time", lmsData.getSendTime());


        // The lms_id was computed above, before this transaction begins.
        if(database != null && database.isOpen()) {
            try {
                database.beginTransaction();
                // The table has no PRIMARY KEY or UNIQUE constraint, so CONFLICT_REPLACE never
                // fires and every call adds a row. "lms_id" as the null-column hack matters only
                // for empty values, which never occur here.
                result = (int) database.insertWithOnConflict(tableName, "lms_id", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                // insertWithOnConflict reports failure by returning -1 rather than throwing. On
                // success the value is SQLite's rowid, which is separate from the lms_id column
                // set above.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // If setTransactionSuccessful was not reached, ending the transaction rolls back
                // the insert.
                database.endTransaction();
            }
        } else {
            result = -2;
        }
        return result;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public <T> int update(T item) {
        int result = -1;

        // As in insert, a wrong item type or a null item throws to the caller before the handle
        // check.
        LmsData lmsData = (LmsData) item;
        ContentValues contentValues = new ContentValues();

        // lms_id is written as well, so the stored lms_id is replaced by the item's. An LmsData
        // obtained from findByKeys carries the stored id.
        contentValues.put("lms_id", lmsData.getLmsId());
        contentValues.put("user_id", lmsData.getUserId());
        contentValues.put("course_id", lmsData.getCourseId());
        contentValues.put("lecture_id", lmsData.getLectureId());
        contentValues.put("lms_url", lmsData.getLmsUrl());
        contentValues.put("lms_time", lmsData.getLmsTime());
        contentValues.put("ext_info", lmsData.getExtInfo());
        contentValues.put("duration_time", lmsData.getDurationTime());
        contentValues.put("current_time", lmsData.getCurrentTime());
        contentValues.put("progress_time", lmsData.getProgressTime());
        contentValues.put("normal_time", lmsData.getNormalTime());
        contentValues.put("rate_time", lmsData.getRateTime());
        contentValues.put("bookmark_list", lmsData.getBookmarkList());
        contentValues.put("device_info", lmsData.getDeviceInfo());
        contentValues.put("mode", lmsData.getMode());
        contentValues.put("send_time", lmsData.getSendTime());


        if(database != null && database.isOpen()) {
            try {
                database.beginTransaction();

                // The triple, not lms_id, selects the rows. Every row with that triple is
                // overwritten, so duplicates all receive the same values.
                String whereClause = "user_id = ? and course_id = ? and lecture_id = ?";
                // String.valueOf turns a null field into the text "null". Such a field matches
                // only rows that store that literal text, never SQL NULL.
                String[] whereArgs = new String[] {String.valueOf(lmsData.getUserId()), String.valueOf(lmsData.getCourseId()), String.valueOf(lmsData.getLectureId())};
                // The result is the number of rows changed: 0 when none match, which is distinct
                // from -1 for an exception and -2 for an unusable handle.
                result = database.update(tableName, contentValues, whereClause, whereArgs);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Without the successful mark the transaction is rolled back, and result keeps -1.
                database.endTransaction();
            }
        } else {
            result = -2;
        }
        return result;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public <T> int delete(T item) {
        int result = -1;

        // A wrong item type or a null item throws to the caller, outside the try.
        LmsData lmsData = (LmsData) item;

        String whereClause = "user_id = ? and course_id = ? and lecture_id = ?";
        // These arguments are built exactly as in update, so delete selects the same rows update
        // would change.
        String[] whereArgs = new String[] {String.valueOf(lmsData.getUserId()), String.valueOf(lmsData.getCourseId()), String.valueOf(lmsData.getLectureId())};
        if(database != null && database.isOpen()) {
            try {
                database.beginTransaction();
                // Removes every row with the triple and returns how many were removed, 0 when none
                // match.
                result = database.delete(tableName, whereClause, whereArgs);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        } else {
            // -2 lets callers tell a missing or closed handle apart from a failed delete, which
            // returns -1.
            result = -2;
        }

        return result;
    }
}
