/*
 * Holds one lecture content with its play progress and its local download state. Several getter
 * pairs return the same field under two names, so code written against either naming reads one
 * value. The download state, file path and checked flag start at 0, "" and false and are changed
 * only through their setters.
 */
package app.model;

/**
 * One content of a supplementary lecture as the screens list it (DataLists.listFour, filled by CacheFiller
 * from code 13), with its download state on this device and its selection in the list.
 */
public class LectureItem {
    /**
     * Returned by both getContentSeq and getLectureKey; the constructor fills it from seq.
     */
    public int lectureNo;
    public String title;
    public int percent;
    /**
     * Filled from the constructor's totalTime and returned by both getTotalTime and
     * getTimeMinutes.
     */
    public int duration;
    /**
     * Returned by both getLastPosition and getLastSeekPos.
     */
    public int lastPosition;
    /** The mobile flag ("Y": the content may be played and downloaded). */
    public String mobileYn;
    /** Downloads left. */
    public int count;
    /**
     * Stays 0 until setDownloadState is called; getDownloadState and getState both read it.
     */
    private int downloadState;
    /**
     * Starts as "" so getFileName gives an empty string, not null, until setFilePath is called.
     */
    private String filePath = "";
    /**
     * One flag behind both the checked and the selected accessors, so setting either changes both.
     */
    private boolean checked;

    public LectureItem(int seq, String title, int percent, int totalTime, int lastPosition, String mobileYn, int count) {
        this.lectureNo = seq;
        this.title = title;
        this.percent = percent;
        this.duration = totalTime;
        this.lastPosition = lastPosition;
        this.mobileYn = mobileYn;
        this.count = count;
    }

    public int getContentSeq() { return lectureNo; }

    public int getLectureKey() { return lectureNo; }

    public String getTitle() { return title; }

    public int getPercent() { return percent; }

    public int getTotalTime() { return duration; }

    public int getTimeMinutes() { return duration; }

    public int getLastPosition() { return lastPosition; }

    public int getLastSeekPos() { return lastPosition; }

    public String getStatus() { return mobileYn; }

    public String isPlayable() { return mobileYn; }

    public int getDownloadCount() { return count; }

    // 0: not downloaded, 1: downloaded (supplecture_detail.isdown).
    public int getDownloadState() { return downloadState; }

    public int getState() { return downloadState; }

    public void setDownloadState(int downloadState) { this.downloadState = downloadState; }

    public String getFileName() { return filePath; }

    public void setFilePath(String filePath) { this.filePath = filePath; }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }

    public boolean isSelected() { return checked; }

    public void setSelected(boolean selected) { this.checked = selected; }
}
