/*
 * Shared constants for exchanging data with the player: string keys naming message fields, string
 * values that some of those fields take, and int result codes. Fields in an interface are
 * implicitly public static final, so any class that implements or names this interface reads them
 * directly.
 */
package kr.ixtevio.lib.zoneplayer.data;

public interface PlayerMessageKeys {
    /**
     * Field names are lower-case and hyphenated; a typo in a literal string goes unnoticed by the
     * compiler, so these constants keep both sides matching.
     */
    public static final String MODE_KEY        = "mode";
    public static final String MRL             = "mrl";
    public static final String STATUS_KEY      = "status";
    public static final String DEVICE_INFO_KEY = "device-info";


    /**
     * Mode values close, play, end and blank are strings, so compare them with equals.
     */
    public static final String CLOSE_MODE       = "close";
    public static final String PLAY_MODE        = "play";
    public static final String END_MODE         = "end";
    public static final String BLANK_MODE       = "blank";

    public static final String DRM_URL          = "drm-url";

    public static final String CAPTURE_ON       = "capture-on";
    /**
     * Same value as RESULT_CODE_MINUS_1013, so a check against one also matches the other.
     */
    public static final int    CAPTURE_ERROR_CODE          = -1013;

    public static final String FLAG_KEY       = "flag";
    /**
     * Flags are the strings "1" and "0", not ints or booleans, so a check must compare text.
     */
    public static final String FLAG_ON        = "1";
    public static final String FLAG_OFF       = "0";

    public static final String BASE_INFO_URL     = "http://m.vendor.example/mobile/mimac/base_info_url.php";

    /**
     * Two content type labels, written in upper case unlike the hyphenated keys around them.
     */
    public static final String DRM_TYPE       = "DRM";
    public static final String STREAMING_TYPE = "STREAMING";

    /**
     * Keys for time values passed with playback; the units they carry are not fixed by anything
     * here.
     */
    public static final String PLAY_CUR_TIME    = "play-cur-time";
    public static final String START_TIME_KEY       = "start-time";
    public static final String END_TIME_KEY         = "end-time";
    public static final String NORMAL_TIME          = "normal-time";
    public static final String PROGRESS_TIME        = "progress-time";
    public static final String RATE_TIME            = "rate-time";
    public static final String DRM_TIME             = "drm-time";
    public static final String LMS_URL              = "lms-url";
    public static final String LMS_TIME             = "lms-time";
    public static final String NEXT_VISIBLE_TIME    = "next-visible-time";
    public static final String SUBTITLES_PATH       = "subtitles-path";

    /**
     * RESULT_OK is 0 and 1001 is the single positive code. The negatives run from -1001 to -1013
     * here and continue with CC_ERROR_CODE at -1014 and RESULT_CODE_MINUS_1015, a gapless run of
     * 15 values.
     */
    public static final int    RESULT_OK                   = 0;
    public static final int    RESULT_CODE_1001            = 1001;
    public static final int    RESULT_CODE_MINUS_1001      = -1001;
    public static final int    RESULT_CODE_MINUS_1002      = -1002;
    public static final int    RESULT_CODE_MINUS_1003      = -1003;
    public static final int    RESULT_CODE_MINUS_1004      = -1004;
    public static final int    RESULT_CODE_MINUS_1005      = -1005;
    public static final int    RESULT_CODE_MINUS_1006      = -1006;
    public static final int    RESULT_CODE_MINUS_1007      = -1007;
    public static final int    RESULT_CODE_MINUS_1008      = -1008;
    public static final int    RESULT_CODE_MINUS_1009      = -1009;
    public static final int    RESULT_CODE_MINUS_1010      = -1010;
    public static final int    RESULT_CODE_MINUS_1011      = -1011;
    public static final int    RESULT_CODE_MINUS_1012      = -1012;
    public static final int    RESULT_CODE_MINUS_1013      = -1013;

    /**
     * Keys for file, viewer and result payload fields, following the same hyphenated form as the
     * keys above.
     */
    public static final String FILE_NAME_KEY        = "file-name";
    public static final String FILE_ID_KEY          = "file-id";
    public static final String VIDEO_QUALITY_KEY    = "video-quality";
    public static final String VIDEO_QUALITY_NAME_KEY = "video-quality-name";
    public static final String TITLE_KEY            = "title";
    public static final String IS_CERT_KEY          = "is-cert";
    public static final String CERT_START_TIME_KEY  = "cert-start-time";
    public static final String CERT_END_TIME_KEY    = "cert-end-time";
    public static final String DURATION_TIME_KEY    = "duration-time";
    public static final String TIME_KEY             = "time";
    public static final String USER_KEY             = "user-key";
    public static final String ETC_INFO_KEY         = "etc-info";
    public static final String CODE_KEY             = "code";
    public static final String BOOKMARK_LIST_KEY    = "bookmark-list";
    public static final String INDEX_LIST_KEY       = "index-list";
    public static final String MESSAGE_KEY          = "message";
    public static final String DATA_KEY             = "data";
    public static final String CONTENTS_KEY         = "contents";

    public static final String LMS_KEY               = "lms-key";
    public static final String EXT_INFO_KEY          = "ext-info";

    public static final String USER_ID_KEY           = "user-id";
    public static final String SITE_NAME_KEY         = "site-name";
    public static final String SITE_ID_KEY           = "site-id";
    public static final String COURSE_NAME_KEY       = "course-name";
    public static final String COURSE_ID_KEY         = "course-id";
    public static final String LECTURE_NAME_KEY      = "lecture-name";
    public static final String LECTURE_ID_KEY        = "lecture-id";
    public static final String TCD_KEY               = "tcd";
    public static final String COOKIE_KEY            = "cookie";
    public static final String REQ_VERSION_KEY       = "req-version";
    public static final String LECTURE_SEQ_KEY       = "lecture-seq";
    public static final String COURSE_SEQ_KEY        = "course-seq";
    public static final String DOWN_URL_KEY          = "down-url";
    public static final String COURSE_IMAGE_KEY      = "course-image";
    public static final String TEACHER_NAME_KEY      = "teacher-name";
    public static final String INFO_URL_KEY          = "info-url";

    /**
     * PLAY_TITLE is a different string from TITLE_KEY, so a value stored under one is not found
     * under the other.
     */
    public static final String PLAY_TITLE       = "play-title";

    public static final String SUBTITLES_LIST   = "subtitles-list";

    public static final String RATE_OFF         = "rate-off";

    public static final String REQUEST_NEXT_URL     = "request-next-url";
    public static final String REQUEST_PREV_URL     = "request-prev-url";

    public static final String SUBTITLES_URL    = "subtitles-url";
    /**
     * Takes -1014, the slot between RESULT_CODE_MINUS_1013 and RESULT_CODE_MINUS_1015, so it
     * belongs to the same negative series.
     */
    public static final int    CC_ERROR_CODE               = -1014;
    public static final String SUBTITLES_CHARSET    = "subtitles-charset";
    public static final int    RESULT_CODE_MINUS_1015      = -1015;

}
