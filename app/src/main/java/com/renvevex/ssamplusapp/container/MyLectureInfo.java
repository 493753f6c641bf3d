/*
 * Jackson-bound record for one entry of the lecture list, mixing int and string fields. Unknown
 * keys are ignored, and absent int keys stay 0. Its fields line up with the constructor parameters
 * of MyLectureItem, which unescapes slashes in the name, dates and image path; this class stores
 * the values exactly as parsed.
 */
package com.renvevex.ssamplusapp.container;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

//-- 내강의목록 가져오기

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyLectureInfo {

    @JsonProperty("orderno")
    public String orderno;

    /**
     * Kept as a string, unlike the other seq fields, which are ints.
     */
    @JsonProperty("lec_package_seq")   // 패키지인 경우
    public String lec_package_seq;

    @JsonProperty("lec_basket_seq")   //코드번호
    public int lec_basket_seq;

    @JsonProperty("lecture_seq")   //강의 고유번호
    public int lecture_seq;

    @JsonProperty("div_cd")   // 분류코드
    public String div_cd;

    @JsonProperty("div_name")   // 분류명
    public String div_name;

    @JsonProperty("prof_seq")   // 교수고유번호
    public int prof_seq;

    @JsonProperty("prof_name")   // 교수명
    public String prof_name;

    @JsonProperty("lecture_name")   // 강의명
    public String lecture_name;

    @JsonProperty("lecture_per")   // 강의율
    public int lecture_per;

    /**
     * An int, so a missing key reads as 0 and cannot be told apart from a real zero.
     */
    @JsonProperty("left_day")   // 남은 일수
    public int left_day;

    /**
     * Dates are raw strings and may still contain escaped slashes at this stage.
     */
    @JsonProperty("lecture_sdate")   // 강의시작일
    public String lecture_sdate;

    @JsonProperty("lecture_edate")   // 강의종료일
    public String lecture_edate;

    @JsonProperty("content_make_yn")   // 학습가능여부
    public String content_make_yn;

    @JsonProperty("open_date")   // 개강 시작일
    public String open_date;

    @JsonProperty("photo_mobile")   // 이미지
    public String photo_mobile;

    @JsonProperty("vod_widType")   // 강의 무제한 수강여부
    public String vod_widType;

}
