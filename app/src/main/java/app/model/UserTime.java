/*
 * Binds time usage values held as strings; @JsonProperty is required because the hyphenated keys
 * cannot be Java names.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserTime {
    @JsonProperty("usertime-full") public String fullTime;
    @JsonProperty("usertime-rest") public String restTime;
    @JsonProperty("usertime-used") public String usedTime;
    @JsonProperty("timedetail_display_yn") public String timeDetailDisplayYn;
    @JsonProperty("usertime-text") public String timeText;
}
