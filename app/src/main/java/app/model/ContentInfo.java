/*
 * Binds one content entry from JSON, ignoring extra keys.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentInfo {
    /**
     * Its seven fields have the same types in the same order as LectureData's seven constructor
     * parameters: int, String, int, int, int, String, int.
     */
    @JsonProperty("content_seq") public int contentSeq;
    @JsonProperty("content_title") public String contentTitle;
    @JsonProperty("content_per") public int contentPer;
    @JsonProperty("content_time_m") public int contentTimeMinutes;
    @JsonProperty("last_seek_pos") public int lastSeekPos;
    @JsonProperty("mobile_yn") public String mobileYn;
    @JsonProperty("down_cnt") public int downCount;
}
