/*
 * Constant names for a database file, its version number, one table and that table's columns,
 * grouped in nested interfaces so callers can write LmsTables.TABLE_LMS or
 * LmsColumns.COLUMN_LMS_ID.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

public interface LmsDbConstants {
	String DB_NAME = "lms_data.db";
	int DB_VERSION = 1;
	
	public interface LmsTables {
		public static final String TABLE_LMS = "TB_LMS";
	}
	
	/**
	 * Holds column name strings only; column types and constraints are not defined here.
	 */
	public interface LmsColumns {
		public static final String COLUMN_LMS_ID = "lms_id";
		public static final String COLUMN_USER_ID = "user_id";
		public static final String COLUMN_COURSE_ID = "course_id";
		public static final String COLUMN_LECTURE_ID = "lecture_id";
		public static final String COLUMN_LMS_URL = "lms_url";
		public static final String COLUMN_LMS_TIME = "lms_time";
		public static final String COLUMN_EXT_INFO = "ext_info";
		public static final String COLUMN_DURATION_TIME = "duration_time";
		public static final String COLUMN_CURRENT_TIME = "current_time";
		public static final String COLUMN_PROGRESS_TIME = "progress_time";
		public static final String COLUMN_NORMAL_TIME = "normal_time";
		public static final String COLUMN_RATE_TIME = "rate_time";
		public static final String COLUMN_BOOKMARK_LIST = "bookmark_list";
		public static final String COLUMN_DEVICE_INFO = "device_info";
		public static final String COLUMN_MODE = "mode";
		public static final String COLUMN_SEND_TIME = "send_time";
	}
}
