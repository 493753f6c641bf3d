/*
 * Jackson-bound entry for a supplementary lecture list. It maps the mixed-case keys such as
 * BoPermit_Status and Miss_Class_Date onto lower-case fields, keeps dates and statuses as raw
 * strings and holds sequence numbers and day counts as ints. Unknown keys are ignored, and a
 * missing int key reads as 0.
 */
package com.renvevex.ssamplusapp.container;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

//-- 미접수강좌 목록
@JsonIgnoreProperties(ignoreUnknown = true)
public class SuppLecture {

    @JsonProperty("BoPermit_Regi_Date")
    public String bopermit_regi_date;

    @JsonProperty("lecture_name")
    public String lecture_name;

    @JsonProperty("div_name")
    public String div_name;

    @JsonProperty("lecture_seq")
    public int lecture_seq;

    @JsonProperty("left_day")
    public int left_day;

    /**
     * The key is spelled duday and is bound under that exact name.
     */
    @JsonProperty("duday")
    public int duday;

    @JsonProperty("content_make_yn")
    public String content_make_yn;

    @JsonProperty("photo_mobile")
    public String photo_mobile;

    @JsonProperty("prof_name")   // 교수
    public String prof_name;

    @JsonProperty("bosdate")
    public String bosdate;

    @JsonProperty("BoPermit_Memo")
    public String bopermit_memo;

    @JsonProperty("BoPermit_Status")
    public String bopermit_status;

    @JsonProperty("BoReq_Regi_Date")
    public String boreq_regi_date;

    /**
     * The key BoReq_Seq binds to the int boreq_seq, and On_lecture_Seq below binds the same way to
     * on_lecture_seq.
     */
    @JsonProperty("BoReq_Seq")
    public int boreq_seq;

    @JsonProperty("Miss_Class_Date")
    public String miss_class_date;

    @JsonProperty("On_lecture_Seq")
    public int on_lecture_seq;
}
