/*
 * Binds the lecture_able, lecture_message, lecture_url and lecture_title strings; LectureProgress
 * uses the first three of these keys as well.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LectureAbility {
    @JsonProperty("lecture_able") public String lectureAble;
    @JsonProperty("lecture_message") public String lectureMessage;
    @JsonProperty("lecture_url") public String lectureUrl;
    @JsonProperty("lecture_title") public String lectureTitle;
}
