/*
 * Maps request codes to API paths by array index, and holds a base URL that the managers set and
 * read. Codes 19 and above come back as whole URLs built from a system property. Lower codes come
 * back as relative paths.
 */
package com.renvevex.ssamplusapp.adapter;

/**
 * Base of the API managers (RequestManager and the older AdapterManager): the base URL of their requests
 * and the path of each request code. The paths of the root-check codes 19 to 21 are whole URLs, on the
 * root-check host read through the setting "ssamplus.site" like every site address.
 */
public class BaseRequestManager {

    /**
     * The array index is the request code, so inserting or reordering entries changes the meaning
     * of every later code.
     */
    private static final String[] PATHS = {
            "app/version_check.php",                // 0  platform info (on the platform host)
            "member/login_check.asp",               // 1  login
            "lecture/my_lecture_list.asp",          // 2  my lectures
            "lecture/my_lecture_detail.asp",        // 3  contents of a lecture
            "lecture/my_pds_list.asp",              // 4  materials of a lecture
            "lecture/my_pds_detail.asp",            // 5  files of a material
            "lecture/vod_down.asp",                 // 6  download a content
            "lecture/vod_stream.asp",               // 7  stream a content, saving its position
            "lecture/study_log_save.asp",           // 8  study log
            "member/deviceInfoAct.asp",             // 9  push token of the device
            "lecture/vod_down_save.asp",            // 10 a content downloaded
            "lecture/pds_down_save.asp",            // 11 a file downloaded
            "supplement/my_supplement_list.asp",    // 12 supplementary lectures
            "supplement/my_supplement_detail.asp",  // 13 contents of a supplementary lecture
            "supplement/vod_stream.asp",            // 14 stream a supplementary content
            "supplement/vod_down.asp",              // 15 download a supplementary content
            "supplement/vod_down_save.asp",         // 16 a supplementary content downloaded
            "supplement/pds_list.asp",              // 17 supplementary materials
            "lecture/lecture_usertime.asp",         // 18 the member's study time of a lecture
            "zeroroot_app/appcheck_intro_v1.php",   // 19 root-check report
            "zeroroot_app/appcheck_login_v1.php",   // 20 root-check report with the user
            "zeroroot_app/appcheck_db_v1.php",      // 21 root-check lists
    };

    private String baseUrl;

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * A code below 0 or above 21 throws ArrayIndexOutOfBoundsException.
     */
    public String getPath(int code) {
        if (code >= 19) {
            // The system property "ssamplus.site", or the default when it is unset, is put before
            // the path. The default ends in "/", so for code 20 it is joined directly with
            // "zeroroot_app/appcheck_login_v1.php".
            return System.getProperty("ssamplus.site", "http://api.lecture.example/") + PATHS[code];
        }
        return PATHS[code];
    }
}
