/*
 * A plain Jackson target for one content row: each public field is filled from the JSON key named
 * in its annotation.
 */
package model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One content of a supplementary lecture (code 13), with the keys of a lecture's contents (code 3).
 * CacheFiller hands the fields on in LectureItem's order: completed holds the last position in seconds and
 * lastPosition the mobile flag, as in LectureData.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduleItem {
    /**
     * Keys missing from the JSON leave the defaults, 0 for the ints and null for the strings; keys
     * not listed here are ignored.
     */
    @JsonProperty("content_seq") public int seq;
    @JsonProperty("content_title") public String title;
    @JsonProperty("content_per") public int percent;
    @JsonProperty("content_time_m") public int totalTime;
    @JsonProperty("last_seek_pos") public int completed;
    @JsonProperty("mobile_yn") public String lastPosition;
    @JsonProperty("down_cnt") public int count;
}
