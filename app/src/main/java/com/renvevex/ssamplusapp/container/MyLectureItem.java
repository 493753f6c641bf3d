/*
 * Display model for one lecture in the list, built through the long constructor from the same
 * values MyLectureInfo parses. The constructor changes each escaped "\/" into "/" in the lecture
 * name, the start and end dates and the image path; every other value is copied as given. The
 * getters return the stored fields and have no setters to match, so an instance is changed only
 * through its public fields.
 */
package com.renvevex.ssamplusapp.container;

public class MyLectureItem {

    public String orderno;
    public int lec_basket_seq;
    public int lecture_seq;
    public String lec_package_seq;
    public String div_cd;
    public String div_name;
    public int prof_seq;
    public String prof_name;
    public String lecture_name;
    public int lecture_per;
    public int left_day;
    public String lecture_sdate;
    public String lecture_edate;
    public String content_make_yn;
    public String open_date;
    public String photo_mobile;

    public String vod_widType;

    public MyLectureItem () {

    }
    /**
     * Arguments must follow the field order shown; the image path arrives as photo_move and is
     * stored in photo_mobile.
     */
    public MyLectureItem(String orderno, int lec_basket_seq, int lecture_seq, String lec_package_seq,
                         String div_cd, String div_name, int prof_seq, String prof_name, String lecture_name,
                         int lecture_per, int left_day, String lecture_sdate, String lecture_edate,
                         String content_make_yn, String open_date, String photo_move, String vod_widType) {
        this.orderno = orderno;
        this.lec_basket_seq = lec_basket_seq;
        this.lecture_seq = lecture_seq;
        this.lec_package_seq = lec_package_seq;
        this.div_cd = div_cd;
        this.div_name = div_name;
        this.prof_seq = prof_seq;
        this.prof_name = prof_name;
        // No null check here, unlike the dates and the image path, so a null lecture name throws
        // NullPointerException. A name such as "a\/b" becomes "a/b".
        this.lecture_name = lecture_name.replace("\\/", "/");
        this.lecture_per = lecture_per;
        this.left_day = left_day;
        // A null start date is skipped, so the field stays null instead of throwing.
        if (lecture_sdate != null) {
            this.lecture_sdate = lecture_sdate.replace("\\/", "/");
        }
        // Same null guard for the end date; "x\/y" is stored as "x/y".
        if (lecture_edate != null) {
            this.lecture_edate = lecture_edate.replace("\\/", "/");
        }
        // The content-make flag and the open date are stored without slash unescaping.
        this.content_make_yn = content_make_yn;
        this.open_date = open_date;
        // A null image path leaves photo_mobile null; otherwise its escaped slashes are unescaped
        // like the name.
        if (photo_move!= null) {
            this.photo_mobile = photo_move.replace("\\/", "/");
        }
        this.vod_widType = vod_widType;
    }


    //======================  Get 함수  =======================//
    //=========================================================//

    public int getLectureSeq() {
        return lecture_seq;
    }
    public String getOrderno() {
        return orderno;
    }
    public int getLecBasketSeq() {
        return lec_basket_seq;
    }
    public String getLecPackSeq() {
        return lec_package_seq;
    }

    public String getDivCd() {
        return div_cd;
    }
    public String getDivName() { return div_name; }

    public int getProfSeq() { return prof_seq; }
    public String getProfName() { return prof_name; }

    public String getLecSdate() {
        return lecture_sdate;
    }

    public String getLecEdate() {
        return lecture_edate; }

    public String getContentMake() { return content_make_yn; }

    public int getLeftDay() {
        return left_day;
    }

    public int getLecturePer() {
        return this.lecture_per;
    }

    public String getOpenDate() {
        return this.open_date;
    }

    public String getLectureName() {
        return this.lecture_name;
    }

    public String getPhotoMobile() { return this.photo_mobile; }

    //=========== 무제한 수강여부 =================//
    //===========================================//
    public String getVodWidType() {
        return this.vod_widType;}
}
