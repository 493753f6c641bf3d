/*
 * Jackson binds a JSON object onto these seven public fields by the listed keys, skipping unknown
 * keys; keys that are absent leave ints at 0 and strings null.
 */
package com.renvevex.ssamplusapp.container;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SuppPdsInfo {
    @JsonProperty("Pds_Seq")
    public int pds_seq;

    @JsonProperty("ch_lecPds_seq")
    public int ch_lecPds_seq;

    @JsonProperty("subject")
    public String subject;

    @JsonProperty("filename")
    public String filename;

    @JsonProperty("filepath")
    public String filepath;

    @JsonProperty("down_cnt")
    public int down_cnt;

    /**
     * The JSON key "docuDrm_useYN" lands in the field web_yn, so the Java name differs from the
     * key it is bound to.
     */
    @JsonProperty("docuDrm_useYN")
    public String web_yn;
}
