/*
 * Holds integer codes and service strings in one interface, so implementing classes can use them
 * without qualifying them.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

public interface DownloadConstants {
    int
            CODE_0 = 0,
            CODE_1 = 1,
            CODE_2 = 2,
            CODE_3 = 3;

    /**
     * These values repeat 0 to 3 from the first group and add 4, so a number alone does not show
     * which group it belongs to.
     */
    int
            CODE_0_ALT = 0,
            CODE_1_ALT = 1,
            CODE_2_ALT = 2,
            CODE_3_ALT = 3,
            CODE_4 = 4;

    int
            CODE_1_SET2 = 1,
            CODE_2_SET2 = 2,
            CODE_3_SET2 = 3;

    int
            CODE_MINUS_ONE = -1,
            CODE_2007 = 2007,
            CODE_3060 = 3060,
            CODE_3070 = 3070;

    /**
     * Both endpoint strings end in a slash.
     */
    String
            CERTIFICATE_DN_URL = "http://api.drm-service.example/service/certificate_dn/",
            THUMBNAIL_URL = "http://api.drm-service.example/service/thumbnail/",
            SERVICE_VERSION = "1";
}
