/*
 * Opens a SQLite database whose file name the caller passes, and keeps its schema at version 7. On
 * a fresh file, onCreate runs a fixed set of CREATE TABLE IF NOT EXISTS statements for user,
 * device, event, app settings, lecture, lecture detail, download, supplementary lecture detail, a
 * clear flag and an app key table. onUpgrade drops and recreates only userinfo for databases at
 * version 6 or lower, then makes sure the supplementary detail and app key tables exist. The other
 * tables keep their rows across an upgrade. columnExists checks a column by running a query that
 * returns no rows.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the file; a higher number makes it
     * call onUpgrade with both numbers, and the branch in onUpgrade treats 6 as the last version
     * before this one.
     */
    private static final int DB_VERSION = 7;
    /**
     * The same name is passed to the super constructor as the database file name, and onCreate
     * reads it back.
     */
    private String dbName;

    public DatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
        this.dbName = dbName;
    }
    // 특정 테이블에 특정 컬럼이 존재하는지 확인하는 함수
    private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        // Selecting zero rows still yields the column names, so getColumnIndex returns -1 only
        // when the name is absent; any exception, such as a missing table, also gives false. The
        // table name is concatenated into the SQL, so it must be a bare identifier.
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            int index = cursor.getColumnIndex(columnName);
            return index != -1;
        } catch (Exception e) {
            String message = "When checking whether a column exists in the table, an error occurred: " + e.getMessage();
            return false;
        }
    }
    @Override
    public void onCreate(SQLiteDatabase db) {

        if (dbName.equals(dbName)) {
            // Every statement uses IF NOT EXISTS, so onUpgrade can re-run onCreate on an existing
            // file and only the missing tables are created while existing ones keep their data.
            db.execSQL("CREATE TABLE IF NOT EXISTS userinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, mno INTEGER, userid VARCHAR, userpw VARCHAR,nick TEXT, pushchk INTEGER DEFAULT 1, autochk INTEGER, pushYN INTEGER,SNSType VARCHAR,SNSNumber VARCHAR);");

            db.execSQL("CREATE TABLE IF NOT EXISTS device (_id INTEGER PRIMARY KEY AUTOINCREMENT, device_token TEXT, pushchk INTEGER DEFAULT 1);");

            db.execSQL("CREATE TABLE IF NOT EXISTS event (_id INTEGER PRIMARY KEY AUTOINCREMENT, fromid VARCHAR, url TEXT, eventimg TEXT, view INTEGER DEFAULT 0, ispop INTEGER DEFAULT 0, senddate INTEGER DEFAULT 0 );");

            db.execSQL("CREATE TABLE IF NOT EXISTS appinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, version TEXT, jumprate INTEGER DEFAULT 10000, bright REAR, speedrate REAR);");


            //수강정보
            db.execSQL("CREATE TABLE IF NOT EXISTS lecture (_id INTEGER PRIMARY KEY AUTOINCREMENT, orderno VARCHAR, lec_basket_seq INTEGER, lecture_seq INTEGER, div_cd VARCHAR, lec_package_seq VARCHAR, div_name VARCHAR, prof_seq INTEGER, prof_name VARCHAR, lecture_name VARCHAR, lecture_per INTEGER, left_day INTEGER, lecture_sdate VARCHAR, lecture_edate VARCHAR, content_make_yn VARCHAR, open_date VARCHAR, photo_mobile VARCHAR, mno INTEGER, vod_widType VARCHAR);");

            //수강 디테일 정보
            db.execSQL("CREATE TABLE IF NOT EXISTS lecture_detail (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_seq INTEGER, content_title VARCHAR, content_per INTEGER, content_time_m INTEGER, lec_basket_seq INTEGER, lecture_seq INTEGER, filepath VARCHAR, isdown INTEGER DEFAULT 0, viewdate INTEGER DEFAULT 0, last_seek_pos INTEGER);");

            //다운로드 정보
            db.execSQL("CREATE TABLE IF NOT EXISTS download (_id INTEGER PRIMARY KEY AUTOINCREMENT, mno INTEGER, content_seq INTEGER, lec_basket_seq INTEGER, lecture_seq INTEGER, filename VARCHAR );");

            db.execSQL("CREATE TABLE IF NOT EXISTS supplecture_detail(_id INTEGER PRIMARY KEY AUTOINCREMENT, content_seq INTEGER, content_title VARCHAR, content_per INTEGER, content_time_m INTEGER, mem_seq INTEGER, lecture_seq INTEGER, filepath VARCHAR, isdown INTEGER DEFAULT 0, viewdate INTEGER DEFAULT 0, last_seek_pos INTEGER,req_date VARCHAR);");

            // Holds a single integer column with no primary key.
            db.execSQL("CREATE TABLE IF NOT EXISTS dbclear ( adbclear INTEGER );");

            // Apps Key 저장
            db.execSQL("CREATE TABLE IF NOT EXISTS appkey (_id INTEGER PRIMARY KEY AUTOINCREMENT, appkeyid  TEXT)");

        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        String message = "oldversion=" + String.valueOf(oldVersion);
        // Example: a file at version 5 loses every userinfo row, such as stored login data and
        // push settings, and gets an empty table; a file already at 7 skips this branch.
        if (oldVersion <= 6) {
            database.execSQL("DROP TABLE IF EXISTS userinfo");
            onCreate(database);
        }
        // Runs on every upgrade path, including those that skip the branch above; it repeats the
        // definition in onCreate, so the two statements must stay identical or old and new
        // installs end up with different columns.
        database.execSQL("CREATE TABLE IF NOT EXISTS supplecture_detail(_id INTEGER PRIMARY KEY AUTOINCREMENT, content_seq INTEGER, content_title VARCHAR, content_per INTEGER, content_time_m INTEGER, mem_seq INTEGER, lecture_seq INTEGER, filepath VARCHAR, isdown INTEGER DEFAULT 0, viewdate INTEGER DEFAULT 0, last_seek_pos INTEGER,req_date VARCHAR);");

        database.execSQL("CREATE TABLE IF NOT EXISTS appkey (_id INTEGER PRIMARY KEY AUTOINCREMENT, appkeyid  TEXT)");

    }

}
