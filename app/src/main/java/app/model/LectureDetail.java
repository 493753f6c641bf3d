/*
 * Holds one lecture row built by the 17-argument constructor, which unescapes slashes in its
 * URL-like strings and moves three text arguments between fields. Getters read these fields under
 * several names, and many of the names differ from the field they read: getTitle returns url,
 * getDownloadUrl returns subject. The BasketItem-keyed and list-row getters are further views of
 * the same fields, so moving where the constructor stores an argument changes every getter that
 * reads that field.
 */
package app.model;

public class LectureDetail {
    public String title;
    public String teacher;
    public String category;
    public int seq;
    public String subject;
    public String thumbnail;
    public int price;
    public int duration;
    public int percent;
    public String url;
    public int remainDays;
    public String previewUrl;
    public String downloadUrl;
    public String openDate;
    public String updateDate;
    public String imageUrl;
    public String extra;

    /** The lecture's name. */
    public String getTitle() { return url; }

    public String getTeacher() { return teacher; }

    public String getCategory() { return category; }

    public int getSeq() { return seq; }

    public String getDownloadUrl() { return subject; }

    /**
     * Returns thumbnail, the same field getSubTitle reads.
     */
    public String getPreviewUrl() { return thumbnail; }

    public String getUrl() { return url; }

    public int getDuration() { return duration; }

    public int getPercent() { return percent; }

    public int getRemainDays() { return remainDays; }

    public String getMainTitle() { return title; }

    public LectureDetail() {}

    /**
     * Returns previewUrl, the same value as getLectureSdate and getStartDate.
     */
    public String getUpdateDate() { return previewUrl; }

    public String getOpenDate() { return updateDate; }

    /**
     * getThumbnail and getOpenDate both read updateDate.
     */
    public String getThumbnail() { return updateDate; }

    public String getImageUrl() { return imageUrl; }

    public int getPrice() { return price; }

    public String getExtra() { return extra; }

    // The fields by the keys of code 2 (BasketItem), in the constructor's order.
    public String getOrderNo() { return title; }

    public int getLecBasketSeq() { return seq; }

    /**
     * Reads percent, so it returns the same number as getPercent.
     */
    public int getLectureSeq() { return percent; }

    public String getLecPackageSeq() { return subject; }

    public String getDivCd() { return teacher; }

    public String getDivName() { return category; }

    public int getProfSeq() { return price; }

    public String getLectureName() { return url; }

    public int getLecturePer() { return duration; }

    public int getLeftDay() { return remainDays; }

    public String getLectureSdate() { return previewUrl; }

    public String getLectureEdate() { return downloadUrl; }

    public String getContentMakeYn() { return openDate; }

    public String getPhotoMobile() { return imageUrl; }

    public String getVodWidType() { return extra; }

    // The row of the lecture list: professor, division, start date and progress.
    public String getSubTitle() { return thumbnail; }

    public String getStateText() { return category; }

    public String getStartDate() { return previewUrl; }

    public int getProgress() { return duration; }

    /**
     * The teacher, category and subject arguments rotate: subject takes teacher, teacher takes
     * category and category takes subject. Passing teacher "P1", category "C1" and subject "N1"
     * gives getLecPackageSeq() "P1", getDivCd() "C1" and getDivName() "N1". url must not be null
     * since replace runs on it unconditionally, while a null previewUrl, downloadUrl or imageUrl
     * is skipped and stays null. Each unescape turns a\/b into a/b.
     */
    public LectureDetail(String title, int seq, int percent, String teacher, String category, String subject, int price, String thumbnail, String url, int duration, int remainDays, String previewUrl, String downloadUrl, String openDate, String updateDate, String imageUrl, String extra) {
        this.title = title;
        this.seq = seq;
        this.percent = percent;
        this.subject = teacher;
        this.teacher = category;
        this.category = subject;
        this.price = price;
        this.thumbnail = thumbnail;
        // Unescape JSON-escaped slashes
        this.url = url.replace("\\/", "/");
        this.duration = duration;
        this.remainDays = remainDays;
        if (previewUrl != null) this.previewUrl = previewUrl.replace("\\/", "/");
        if (downloadUrl != null) this.downloadUrl = downloadUrl.replace("\\/", "/");
        this.openDate = openDate;
        this.updateDate = updateDate;
        if (imageUrl != null) this.imageUrl = imageUrl.replace("\\/", "/");
        this.extra = extra;
    }
}
