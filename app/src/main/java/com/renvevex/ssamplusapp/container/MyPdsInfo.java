/*
 * Jackson-bound list entry with an int sequence number, an upload date string and a subject; keys
 * not declared here are ignored, and a missing sequence reads as 0.
 */
package com.renvevex.ssamplusapp.container;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

//-- 나의 강의백과 찾기
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyPdsInfo {

    @JsonProperty("ch_lecPds_seq")   // pds_seq
    public int ch_lecPds_seq;

    @JsonProperty("input_date")   // 업로드일
    public String input_date;

    @JsonProperty("subject")   // 제목
    public String subject;

}
