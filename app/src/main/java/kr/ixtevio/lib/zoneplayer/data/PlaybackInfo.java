package kr.ixtevio.lib.zoneplayer.data;

import java.io.Serializable;

public class PlaybackInfo implements Serializable {
    private static final long SERIAL_VERSION_UID = 1L;
    public String mediaId = null;
    public String courseName;
    public String title;
    public String url;
    public String fileName;
    public String videoQuality;
    public boolean isCert;
    public int startTime;
    public int endTime;
    public int durationTime;
    public String userKey;
    public String etcInfo;

    /**
     * Starts at -1, which is outside every valid list index.
     */
    public int selectedIndex = -1;
}
