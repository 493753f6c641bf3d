/*
 * Serializable bundle of a media id, which stays null until assigned, plus a title and a URL.
 */
package kr.ixtevio.lib.zoneplayer.data;

import java.io.Serializable;

public class ExtraInfo implements Serializable {
    private static final long SERIAL_VERSION_UID = 1L;
    public String mediaId = null;
    public String title;
    public String url;
}
