/*
 * Binds lecture progress from JSON: possible time, log seq and last position as ints, plus the
 * availability strings that LectureAbility also maps.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LectureProgress {
    @JsonProperty("total_possible_time") public int totalPossibleTime;
    @JsonProperty("log_seq") public int logSeq;
    @JsonProperty("lecture_last_position") public int lectureLastPosition;
    @JsonProperty("lecture_able") public String lectureAble;
    @JsonProperty("lecture_message") public String lectureMessage;
    @JsonProperty("lecture_url") public String lectureUrl;
}
