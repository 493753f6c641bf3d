/*
 * Serializable description of one media item to play, from its id, URL and quality to its timing
 * and user key, plus downloaded-course details.
 */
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
    /**
     * startTime is an int but endTime is a String, so check the type before comparing them.
     */
    public int startTime;
    public String endTime;
    public int durationTime;
    public String userKey;
    public String etcInfo;

    // a downloaded course of the archive: its keys, teacher, image, licence days left and list order
    public String siteId;
    public String userId;
    public String courseId;
    public String teacherName;
    public String courseImage;
    public int imageResId;
    public int remainDays;
    public String remainTime;
    public int order;
    public String lectureName;
    public String thumbnailPath;

    /**
     * Starts at -1, not 0, so an unset selection stays distinct from the first position.
     */
    public int selectedIndex = -1;
}
