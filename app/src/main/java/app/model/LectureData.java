package app.model;

/**
 * Plain holder. completed starts false, and memo starts as an empty string rather than null.
 */
public class LectureData {
    public int seq;
    public String title;
    public int percent;
    public int totalTime;
    public int lastPosition;
    public String url;
    public int status;
    private boolean completed;
    public String memo = "";
    public int count;

    public int getTime() { return percent; }

    public int getSeq() { return seq; }

    public int getDuration() { return totalTime; }

    public String getUrl() { return title; }

    public int getScore() { return status; }

    public LectureData() {}

    public void setScore(int score) { this.status = score; }

    public String getName() { return memo; }

    public void setName(String name) { this.memo = name; }

    public int getStatus() { return count; }

    public int getCount() { return lastPosition; }

    public String getTitle() { return url; }

    public void setStatus(int status) { this.count = status; }

    public boolean isDone() { return completed; }

    public void setDone(boolean done) { this.completed = done; }

    /**
     * title must not be null, because replace would throw NullPointerException. url is stored as
     * given, without unescaping.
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
