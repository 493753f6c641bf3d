/*
 * Jackson-bound record for one downloadable item in a lecture's file list, with a sequence number,
 * a download count, a file name, a path and a subject; unknown keys are ignored and absent ints
 * read as 0.
 */
package com.renvevex.ssamplusapp.container;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

//-- 내강의 자료실
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyPdsDetailInfo {

    @JsonProperty("lecpds_seq")   // pds_seq
    public int lecpds_seq;

    @JsonProperty("down_cnt")   // down count
    public int down_cnt;

    @JsonProperty("filename")   // filename
    public String filename;

    /**
     * The path is kept exactly as parsed; no slash unescaping is done here.
     */
    @JsonProperty("filepath")   // filepath
    public String filepath;

    @JsonProperty("subject")   // 제목
    public String subject;
}
