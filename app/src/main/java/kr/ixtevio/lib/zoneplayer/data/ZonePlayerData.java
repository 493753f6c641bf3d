/*
 * Mutable holder for one playback session's values: identifiers, URLs and times kept as strings,
 * video size, rate settings and flags. It also holds subtitle, bookmark and index lists. Every
 * field is public with no checks.
 */
package kr.ixtevio.lib.zoneplayer.data;

import java.util.ArrayList;

public class ZonePlayerData {
    public String cookie;
    public String siteID;
    public String fileID;
    public String userID;
    public String courseID;
    public String lectureID;
    public String drmURL;
    public String drmTime;
    public String tcd;
    public int videoHeight;
    public int videoWidth;
    public int nextVisibleTime;
    public String reqVersion;
    public String requestNextURL;
    public String requestPrevURL;
    public String studyTime;
    public String mrl;

    public String playTitle;
    public String playCurTime;
    public String durationTime;
    public String extInfo;

    public String lmsURL;
    public String lmsTime;
    public String progressTime;

    public float mNormalTime;
    public float mRateTime;


    /**
     * The lists start empty rather than null, so callers can append without a null check.
     */
    public ArrayList<SubtitlesData> arrayListSubtitles = new ArrayList<>();
    public ArrayList<BookmarkData> arrayListBookmark = new ArrayList<>();
    public ArrayList<IndexData> arrayListIndex = new ArrayList<>();

    public boolean offRatePlay = false;
    public boolean captureOn = false;
    /**
     * Defaults to 0 until set.
     */
    public int subtitlesIndex;

    public ArrayList<Float> mRateUseList = new ArrayList<>();
    public ArrayList<Float> mTimeUseList = new ArrayList<>();
}
