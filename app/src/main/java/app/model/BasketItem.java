/*
 * Binds one JSON basket entry onto public fields by the listed keys, skipping unknown keys; a key
 * that is absent leaves an int at 0 and a String at null.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BasketItem {
    @JsonProperty("orderno") public String orderNo;
    @JsonProperty("photo_mobile") public String photoMobile;
    @JsonProperty("prof_name") public String profName;
    /**
     * It has seventeen keys, as many as LectureDetail's constructor has parameters, and five of
     * them are int in both.
     */
    @JsonProperty("lec_basket_seq") public int basketSeq;
    @JsonProperty("lecture_seq") public int lectureSeq;
    /**
     * Unlike the int seq fields, lec_package_seq is held as a String.
     */
    @JsonProperty("lec_package_seq") public String packageSeq;
    @JsonProperty("vod_widType") public String vodWidType;
    @JsonProperty("div_cd") public String divCd;
    @JsonProperty("div_name") public String divName;
    @JsonProperty("prof_seq") public int profSeq;
    @JsonProperty("lecture_name") public String lectureName;
    @JsonProperty("lecture_per") public int lecturePer;
    @JsonProperty("left_day") public int leftDay;
    @JsonProperty("lecture_sdate") public String lectureStartDate;
    @JsonProperty("lecture_edate") public String lectureEndDate;
    @JsonProperty("content_make_yn") public String contentMakeYn;
    @JsonProperty("open_date") public String openDate;
}
