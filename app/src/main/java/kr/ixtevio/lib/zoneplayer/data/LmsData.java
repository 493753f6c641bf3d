/*
 * Mutable bean keyed by lmsId that carries user, course and lecture ids, a URL and time string,
 * int time counters, bookmark, device and mode strings and a long sendTime; each field has a plain
 * getter and setter, and toString prints them all.
 */
package kr.ixtevio.lib.zoneplayer.data;

public class LmsData {
    /**
     * Starts at 0 until setLmsId is called; lmsUrl and lmsTime start null, as do the other strings
     * by default.
     */
    private int lmsId = 0;
    private String userId;
    private String courseId;
    private String lectureId;

    private String lmsUrl = null;
    private String lmsTime = null;

    private String extInfo;
    /**
     * The five int counters default to 0, and no unit or range is enforced by the setters.
     */
    private int durationTime;
    private int currentTime;
    private int progressTime;
    private int normalTime;
    private int rateTime;
    /**
     * bookmarkList is a single String, not a collection; its format is left to whoever sets it.
     */
    private String bookmarkList;
    private String deviceInfo;
    private String mode;
    /**
     * Held as a long, unlike the int counters, so it can carry values beyond the int range.
     */
    private long sendTime;

    public int getLmsId() {
        return this.lmsId;
    }

    /**
     * Setters assign exactly what they are given, so null and negative values are stored
     * unchanged.
     */
    public void setLmsId(int lmsID) {
        this.lmsId = lmsID;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userID) {
        this.userId = userID;
    }

    public String getCourseId() {
        return this.courseId;
    }

    public void setCourseId(String courseID) {
        this.courseId = courseID;
    }

    public String getLectureId() {
        return this.lectureId;
    }

    public void setLectureId(String lectureID) {
        this.lectureId = lectureID;
    }

    public String getLmsUrl() {
        return this.lmsUrl;
    }

    public void setLmsUrl(String lmsURL) {
        this.lmsUrl = lmsURL;
    }

    public String getLmsTime() {
        return this.lmsTime;
    }

    public void setLmsTime(String lmsTime) {
        this.lmsTime = lmsTime;
    }

    public String getExtInfo() {
        return this.extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public int getDurationTime() {
        return this.durationTime;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }

    public int getCurrentTime() {
        return this.currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public int getProgressTime() {
        return this.progressTime;
    }

    public void setProgressTime(int progressTime) {
        this.progressTime = progressTime;
    }

    public int getNormalTime() {
        return this.normalTime;
    }

    public void setNormalTime(int normalTime) {
        this.normalTime = normalTime;
    }

    public int getRateTime() {
        return this.rateTime;
    }

    public void setRateTime(int rateTime) {
        this.rateTime = rateTime;
    }

    public String getBookmarkList() {
        return this.bookmarkList;
    }

    public void setBookmarkList(String bookmarkList) {
        this.bookmarkList = bookmarkList;
    }

    public String getDeviceInfo() {
        return this.deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getMode() {
        return this.mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public long getSendTime() {
        return this.sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    @Override
    public String toString() {
        // The labels differ from the field names: the output opens with LMSDTO and writes ID in
        // capitals, e.g. lmsID=3. String fields are wrapped in single quotes, so a null userId
        // prints as userID='null'.
        return "LMSDTO{" +
                "lmsID=" + lmsId +
                ", userID='" + userId + '\'' +
                ", courseID='" + courseId + '\'' +
                ", lectureID='" + lectureId + '\'' +
                ", lmsURL='" + lmsUrl + '\'' +
                ", lmsTime='" + lmsTime + '\'' +
                ", extInfo='" + extInfo + '\'' +
                ", durationTime=" + durationTime +
                ", currentTime=" + currentTime +
                ", progressTime=" + progressTime +
                ", normalTime=" + normalTime +
                ", rateTime=" + rateTime +
                ", bookmarkList='" + bookmarkList + '\'' +
                ", deviceInfo='" + deviceInfo + '\'' +
                ", mode='" + mode + '\'' +
                ", sendTime=" + sendTime +
                '}';
    }
}
