package com.renvevex.ssamplusapp.container;

import com.fasterxml.jackson.annotation.JsonProperty;

// -- 미접수 강의 세부수강정보
public class SuppLectureDetail {

    @JsonProperty("last_seek_pos")
    public int last_seek_pos;

    @JsonProperty("down_cnt")
    public int down_cnt;

    /**
     * The field is spelled mboile_yn but binds to the key mobile_yn; use the field name in code.
     */
    @JsonProperty("mobile_yn")   // 모바일 다운로드 여부
    public String mboile_yn;

    @JsonProperty("content_seq")   //강의 컨텐츠 고유번호
    public int content_seq;

    @JsonProperty("content_title")        // 컨텐츠 강의명
    public String content_title;

    @JsonProperty("content_per")    // 컨텐츠 강의율
    public int content_per;

    @JsonProperty("content_time_m")    // 컨텐츠 강의 지정학습 시간
    public int content_time_m;
}
