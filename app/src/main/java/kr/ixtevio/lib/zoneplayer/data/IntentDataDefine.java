/*
 * Shared constants for intent and response handling: integer result codes, string keys for names
 * in extras or JSON, and a few fixed values. Being interface fields, they are implicitly public
 * static final, and an implementing class can use them without qualification.
 */
package kr.ixtevio.lib.zoneplayer.data;

public interface IntentDataDefine
{
	/**
	 * RES_OK is 0, RES_BLANK_DOWNLOAD_INTENT is positive, and every ERROR_ code is negative,
	 * counting down from -1001.
	 */
	int RES_OK = 0;
	int RES_BLANK_DOWNLOAD_INTENT = 1001;
	int ERROR_NO_INTENT = -1001;
	int ERROR_INVALID_INTENT = -1002;
	int ERROR_NO_INFO_URL_RESPONSE = -1003;
	int ERROR_INVALID_INFO_URL_RESPONSE = -1004;
	int ERROR_NO_SITE_ID = -1005;
	int ERROR_NO_USER_ID = -1006;
	int ERROR_NO_SITE_NAME = -1007;
	int ERROR_NO_DATA = -1008;
	int ERROR_NO_MRL = -1009;
	int ERROR_NO_TITLE = -1010;
	int ERROR_NO_FILE_NAME = -1011;
	int ERROR_JSON_PARSE = -1012;
	int ERROR_NO_COOKIE = -1013;
	int ERROR_DATA_URL_ENCODE = -1013;
	int ERROR_NO_COURSE_ID = -1014;
	int ERROR_NO_LECTURE_ID = -1015;
	
	/**
	 * CODE names the result field, and CODE_FALSE, CODE_TRUE and CODE_BLANK are string values
	 * compared against it, so "1" is text here, not an integer.
	 */
	String CODE 		= "code";
    String CODE_BLANK = "blank";
	String CODE_FALSE	= "0";
	String CODE_TRUE	= "1";
	String MESSAGE      = "message";
	String DATA      	= "data";

	/**
	 * Upper-case values for the MODE key, unlike the lower-case hyphenated key names.
	 */
	String MODE_STREAMING = "STREAMING";
	String MODE_DRM = "DRM";

	String MODE   = "mode";

	/**
	 * Key names are lower-case and hyphenated, and both the sender and the reader must use the
	 * same spelling.
	 */
	String COOKIE = "cookie";
	String USER_KEY = "user-key";
    String MRL 		= "mrl";
	String FILE_ID 	= "file-id";
    String SUBTITLES_URL 		= "subtitles-url";
    String SUBTITLES_CHARSET 	= "subtitles-charset";
    String SUBTITLES_PATH 	= "subtitles-path";
    String BOOKMARK_LIST = "bookmark-list";
    String INDEX_LIST = "index-list";
	String SUBTITLES_LIST = "subtitles-list";
	String FILE_NAME 	= "file-name";
	String TITLE 		= "title";
	String LECTURE_NAME 	= "lecture-name";
	String TEACHER_NAME 	= "teacher-name";
	String START_TIME 	= "start-time";
	String END_TIME 	= "end-time";
	String LECTURE_ID = "lecture-id";
	String COURSE_ID = "course-id";
	String INFO_URL = "info-url";
	String COURSE_NAME = "course-name";
	String COURSE_IMAGE = "course-image";
	String COURSE_SEQ = "course-seq";
	String LECTURE_SEQ = "lecture-seq";

	String CAPTURE_ON      		= "capture-on";
	
	String SITE_ID 		= "site-id";
	String SITE_NAME 	= "site-name";
	String USER_ID 		= "user-id";
	String REQ_VERSION 		= "req-version";
	String DEVICE_INFO 	= "device-info";

	String PLAY = "play";
	String END = "end";
	String CLOSE = "close";
	String RATE_OFF = "rate-off";
	String RATE_TIME = "rate-time";
	String VIDEO_QUALITY = "video-quality";
	String VIDEO_QUALITY_NAME = "video-quality-name";
	String NEXT_VISIBLE_TIME = "next-visible-time";
	String REQUEST_PREV_URL = "request-prev-url";
	String REQUEST_NEXT_URL = "request-next-url";
	String IS_CERT = "is-cert";
	String CERT_START_TIME = "cert-start-time";
	String CERT_END_TIME = "cert-end-time";
	String LMS_URL = "lms-url";
	String LMS_KEY = "lms-key";
	String LMS_TIME = "lms-time";
	String PROGRESS_TIME = "progress-time";
	String PLAY_TITLE 		= "play-title";
	String PLAY_CUR_TIME 		= "play-cur-time";
	String DURATION_TIME 		= "duration-time";
	String EXT_INFO 		= "ext-info";
	String ETC_INFO 		= "etc-info";
	String NORMAL_TIME 		= "normal-time";
	String TCD  		= "tcd";
	String DRM_URL = "drm-url";
	String DRM_TIME = "drm-time";
	String CONTENTS = "contents";
	String TIME = "time";
	String STATUS = "status";
	String FLAG = "flag";

	String URL_INFO = "http://m.vendor.example/mobile/app/base_info_url.php";

	String DOWN_URL = "down-url";
}
