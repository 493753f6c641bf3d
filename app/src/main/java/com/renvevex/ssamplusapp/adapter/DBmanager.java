/*
 * Opens the app's SQLite database and defines its tables at schema version 7. SQLiteOpenHelper
 * calls onCreate for a new file and onUpgrade when the stored version is lower. Because every
 * statement uses CREATE TABLE IF NOT EXISTS, onCreate can be rerun on an existing database, and
 * only missing tables are added. existsColumnInTable reports whether a column exists in a table.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBmanager extends SQLiteOpenHelper {
	private String databasename;
	
	 /**
	  * Raising this value makes SQLiteOpenHelper call onUpgrade with the old stored version on the
	  * next open.
	  */
	 private final static int DTATBASE_VERSION = 7;


	public DBmanager(Context context, String databasename) {
		super(context, databasename, null, DTATBASE_VERSION);
		this.databasename = databasename;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (databasename.equals(databasename)) {
			db.execSQL("CREATE TABLE IF NOT EXISTS userinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "mno INTEGER, userid VARCHAR, userpw VARCHAR,nick TEXT, pushchk INTEGER DEFAULT 1, autochk INTEGER, pushYN INTEGER,"
					+ "SNSType VARCHAR,SNSNumber VARCHAR);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS device (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "device_token TEXT, pushchk INTEGER DEFAULT 1);");
			// 이벤트
			db.execSQL("CREATE TABLE IF NOT EXISTS event (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "fromid VARCHAR, url TEXT, eventimg TEXT, view INTEGER DEFAULT 0, ispop INTEGER DEFAULT 0, senddate INTEGER DEFAULT 0 );");
			// 설정정보
			db.execSQL("CREATE TABLE IF NOT EXISTS appinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "version TEXT, jumprate INTEGER DEFAULT 10000, bright REAR, speedrate REAR);");
			// 리스트용
			db.execSQL("CREATE TABLE IF NOT EXISTS lecture (_id INTEGER PRIMARY KEY AUTOINCREMENT, orderno VARCHAR, lec_basket_seq INTEGER, "
					+ "lecture_seq INTEGER, div_cd VARCHAR, lec_package_seq VARCHAR, div_name VARCHAR, prof_seq INTEGER, "
					+ "prof_name VARCHAR, lecture_name VARCHAR, lecture_per INTEGER, left_day INTEGER, lecture_sdate VARCHAR, "
					+ "lecture_edate VARCHAR, content_make_yn VARCHAR, open_date VARCHAR, photo_mobile VARCHAR, mno INTEGER, vod_widType VARCHAR);");
			// 디테일용
			db.execSQL("CREATE TABLE IF NOT EXISTS lecture_detail (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "content_seq INTEGER, content_title VARCHAR, content_per INTEGER, content_time_m INTEGER, lec_basket_seq INTEGER, "
					+ "lecture_seq INTEGER, filepath VARCHAR, isdown INTEGER DEFAULT 0, viewdate INTEGER DEFAULT 0, last_seek_pos INTEGER);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS download (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "mno INTEGER, content_seq INTEGER, lec_basket_seq INTEGER, "
					+ "lecture_seq INTEGER, filename VARCHAR );");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS supplecture_detail(_id INTEGER PRIMARY KEY AUTOINCREMENT, content_seq INTEGER, " 
					+ "content_title VARCHAR, content_per INTEGER, content_time_m INTEGER, mem_seq INTEGER, "
					+ "lecture_seq INTEGER, filepath VARCHAR, isdown INTEGER DEFAULT 0, viewdate INTEGER DEFAULT 0, last_seek_pos INTEGER,req_date VARCHAR);");
			
			// Has no primary key and a single column.
			db.execSQL("CREATE TABLE IF NOT EXISTS dbclear ( adbclear INTEGER );");
			db.execSQL("CREATE TABLE IF NOT EXISTS appkey (_id INTEGER PRIMARY KEY AUTOINCREMENT, appkeyid  TEXT)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("lectureapp", "oldversion="+String.valueOf(oldVersion));
		// At version 7, onUpgrade only runs for old versions 1 to 6, so this branch always runs.
		// It rebuilds userinfo empty, and rerunning onCreate leaves the other existing tables and
		// their rows untouched.
		if (oldVersion <= 6) {
			db.execSQL("DROP TABLE IF EXISTS userinfo");
			onCreate(db);
		}
	
		// When the branch above ran, these tables already exist and IF NOT EXISTS makes the
		// statements no-ops; they still add the tables if a later version skips the branch.
		db.execSQL("CREATE TABLE IF NOT EXISTS supplecture_detail(_id INTEGER PRIMARY KEY AUTOINCREMENT, content_seq INTEGER, " 
				+ "content_title VARCHAR, content_per INTEGER, content_time_m INTEGER, mem_seq INTEGER, "
				+ "lecture_seq INTEGER, filepath VARCHAR, isdown INTEGER DEFAULT 0, viewdate INTEGER DEFAULT 0, last_seek_pos INTEGER,req_date VARCHAR);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS appkey (_id INTEGER PRIMARY KEY AUTOINCREMENT, appkeyid  TEXT)");
	}
	
	/**
	 * A LIMIT 0 query returns no rows but still exposes the column layout. Any error, such as a
	 * missing table, yields false. inTable is placed into the SQL text as is, so it must be a bare
	 * table name.
	 */
	private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
	    int checkFlag = -1;
	    try {
	        // Query no rows, only the column layout
	        Cursor mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0",
	                null);

	        // getColumnIndex returns -1 if the column doesn't exist.
	        checkFlag = mCursor.getColumnIndex(columnToCheck);

	    } catch (Exception Exp) {
	        Log.d("... - existsColumnInTable",
	                "When checking whether a column exists in the table, an error occurred: "
	                        + Exp.getMessage());
	        return false;
	    }

	    // For a table with columns _id and appkeyid, checking appkeyid gives index 1, so the
	    // result is true; checking another name gives -1, so false.
	    return (checkFlag != -1);
	}
}
