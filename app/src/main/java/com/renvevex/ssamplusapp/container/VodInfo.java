/*
 * Jackson maps a JSON object onto three string and three int public fields by exact key, skipping
 * keys that are not listed here.
 */
package com.renvevex.ssamplusapp.container;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VodInfo {
    @JsonProperty("lecture_url")
        public String lecture_url;

    @JsonProperty("lecture_able")
    public String lecture_able;

    @JsonProperty("lecture_message")
    public String lecture_message;

    /**
     * The three int fields stay 0 when their keys are missing, which callers cannot tell apart
     * from an explicit zero.
     */
    @JsonProperty("total_possible_time")
    public int total_possible_time;

    @JsonProperty("lecture_last_position")
    public int lecture_last_position;

    @JsonProperty("log_seq")
    public int log_seq;
}
