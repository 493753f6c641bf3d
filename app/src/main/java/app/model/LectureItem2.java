/*
 * Jackson binds one entry of the code 12 reply to this class, mapping each JSON key to a field of
 * another name, for example "bosdate" to lectureSdate. Keys not listed are ignored, and a key
 * missing from the reply leaves its field at 0 or null.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One supplementary lecture of the member (code 12).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LectureItem2 {
    @JsonProperty("BoReq_Seq") public int reqSeq;
    @JsonProperty("On_lecture_Seq") public int lectureSeq;
    @JsonProperty("Miss_Class_Date") public String reqDate;
    @JsonProperty("div_name") public String divName;
    @JsonProperty("prof_name") public String profName;
    @JsonProperty("lecture_name") public String lectureName;
    @JsonProperty("bosdate") public String lectureSdate;
    @JsonProperty("duday") public int lectureDays;
    @JsonProperty("left_day") public int leftDay;
    @JsonProperty("content_make_yn") public String contentMakeYn;
    @JsonProperty("photo_mobile") public String photoMobile;
}
