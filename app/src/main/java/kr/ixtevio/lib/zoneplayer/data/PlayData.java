/*
 * Plain holder of one playback's settings and state, with public mutable fields that the parser
 * and players read and write directly. Times, periods and URLs stay strings as read; only the
 * counters, popup size and flags are numbers. The three lists are created along with the object.
 */
package kr.ixtevio.lib.zoneplayer.data;

import java.util.ArrayList;

/**
 * What one playback needs, as ZoneIntentParser reads it from the intent or the info URL; the popup
 * player keeps its own state (played time, counters) here too. Lists start empty, never null.
 */
public class PlayData {
    public String siteId;
    public String userId;
    public String courseId;
    public String lectureId;
    public String cookie;
    public String fileId;
    public String tcd;
    public String extInfo;

    // media URL ("mrl"), title and a second title line
    public String mrl;
    public String playTitle;
    public String subtitle;

    // seconds: resume position, furthest point reached, played time
    public String playCurTime;
    public String progressTime;
    public String playedTime;

    // LMS report URL and its period in seconds; DRM check URL and its period in seconds
    public String lmsUrl;
    public String lmsTime;
    public String drmUrl;
    public String drmTime;

    public String requestPrevUrl;
    public String requestNextUrl;
    public int nextVisibleTime;
    public boolean rateOff;
    public boolean captureOn;
    public boolean useLegacyPlayer;

    /**
     * Created empty, so callers can add items without a null check.
     */
    public ArrayList<RecordInfo> subtitles = new ArrayList<>();
    public ArrayList<PlaylistItem> bookmarks = new ArrayList<>();
    public ArrayList<NamedPlaylistItem> indexes = new ArrayList<>();
    public int subtitleIndex;

    public int popupWidth;
    public int popupHeight;

    // download status row of a local content, set once the content is found
    public String contentStatus;

    // seconds played at normal speed and at the chosen rate since the last LMS report
    public float normalTime;
    public float rateTime;
}
