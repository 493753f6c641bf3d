/*
 * Jackson-bound holder that maps hyphenated time-usage keys onto Java fields, keeping every value
 * as a string; unknown keys are ignored.
 */
package com.renvevex.ssamplusapp.container;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LectureData {

    @JsonProperty("usertime-rest")
    public String usertime_rest;

    @JsonProperty("usertime-used")
    public String usertime_used;

    /**
     * The key "usertime-full" binds to a field named just usertime.
     */
    @JsonProperty("usertime-full")
    public String usertime;

    /**
     * The key timedetail_display_yn binds to display_flag; the value is kept as the raw string.
     */
    @JsonProperty("timedetail_display_yn")
    public String display_flag;

    @JsonProperty("usertime-text")
    public String usertime_text;
}
