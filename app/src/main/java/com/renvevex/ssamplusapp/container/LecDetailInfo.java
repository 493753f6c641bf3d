package com.renvevex.ssamplusapp.container;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

//-- 강의 컨텐츠 정보 가져오기

@JsonIgnoreProperties(ignoreUnknown = true)
public class LecDetailInfo {

    /**
     * Missing numeric keys leave these int fields at 0, so an absent value and a real zero cannot
     * be told apart.
     */
    @JsonProperty("last_seek_pos")
    public int last_seek_pos;

    @JsonProperty("down_cnt")
    public int down_cnt;

    @JsonProperty("mobile_yn")   // 모바일 다운로드 여부
    public String mobile_yn;

    @JsonProperty("content_seq")   //강의 컨텐츠 고유번호
    public int content_seq;

    @JsonProperty("content_title")        // 컨텐츠 강의명
    public String content_title;

    @JsonProperty("content_per")    // 컨텐츠 강의율
    public int content_per;

    @JsonProperty("content_time_m")    // 컨텐츠 강의 지정학습 시간
    public int content_time_m;
}
