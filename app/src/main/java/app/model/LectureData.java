/*
 * Holds one content row plus state kept on the device: a done flag, a download flag, a file path
 * and a checked mark. The constructor takes seven values in order; getters expose them under
 * several aliases, and some names differ from the field read, e.g. getUrl returns title while
 * getStatus and getOpenYn return url.
 */
package app.model;

public class LectureData {
    public int seq;
    public String title;
    public int percent;
    public int totalTime;
    public int lastPosition;
    public String url;
    public int status;
    private boolean completed;
    /**
     * Backs getName and setName; it starts as an empty string rather than null.
     */
    public String memo = "";
    public int count;
    /**
     * Written by setIsDown, setDownloadStatus and setDownloadState alike; all three set this same
     * field.
     */
    private int isDown;
    private String filePath = "";
    private boolean checked;

    /**
     * Returns percent, the same value as getPercent, getContentPer and getProgress.
     */
    public int getTime() { return percent; }

    public int getSeq() { return seq; }

    public int getDuration() { return totalTime; }

    /**
     * Returns the title field, not url.
     */
    public String getUrl() { return title; }

    /**
     * Reads status, the same field getCount returns; setScore writes it.
     */
    public int getScore() { return status; }

    public LectureData() {}

    public void setScore(int score) { this.status = score; }

    public String getName() { return memo; }

    public void setName(String name) { this.memo = name; }

    /** The mobile flag ("Y": the content may be played and downloaded). */
    public String getStatus() { return url; }

    /** Downloads left. */
    public int getCount() { return status; }

    public String getTitle() { return title; }

    /**
     * Writes count, not status, so getStatus, getCount and getScore do not change after this call.
     */
    public void setStatus(int status) { this.count = status; }

    public boolean isDone() { return completed; }

    public void setDone(boolean done) { this.completed = done; }

    // The content by the keys of code 3 (ContentInfo), in the constructor's order.
    public int getContentSeq() { return seq; }

    public int getContentNo() { return seq; }

    public String getContentTitle() { return title; }

    public int getPercent() { return percent; }

    public int getContentPer() { return percent; }

    public int getProgress() { return percent; }

    public int getTotalTime() { return totalTime; }

    public int getContentTimeM() { return totalTime; }

    public int getDurationMinutes() { return totalTime; }

    public int getLastPosition() { return lastPosition; }

    public int getContentPosition() { return lastPosition; }

    public String getOpenYn() { return url; }

    // Its download on this device: 0 none, 1 done (lecture_detail.isdown), and the file.
    public int getIsDown() { return isDown; }

    public void setIsDown(int isDown) { this.isDown = isDown; }

    public void setDownloadStatus(int isDown) { this.isDown = isDown; }

    public void setDownloadState(int isDown) { this.isDown = isDown; }

    public String getFilePath() { return filePath; }

    public void setFilePath(String filePath) { this.filePath = filePath; }

    // Selected in the list, for download or deletion.
    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }

    /**
     * title must not be null because replace is called on it; the text a\/b becomes a/b. url is
     * stored exactly as passed.
     */
    public LectureData(int seq, String title, int percent, int totalTime, int lastPosition, String url, int status) {
        this.seq = seq;
        // Unescape JSON-escaped slashes
        this.title = title.replace("\\/", "/");
        this.percent = percent;
        this.totalTime = totalTime;
        this.lastPosition = lastPosition;
        this.url = url;
        this.status = status;
    }
}
