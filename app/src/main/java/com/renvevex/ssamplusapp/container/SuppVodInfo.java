/*
 * Jackson fills these four public string fields from the JSON keys of the same names, ignoring any
 * other keys; a key that is absent leaves its field null.
 */
package com.renvevex.ssamplusapp.container;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SuppVodInfo {
    @JsonProperty("lecture_url")
    public String lecture_url;

    @JsonProperty("lecture_able")
    public String lecture_able;

    @JsonProperty("lecture_message")
    public String lecture_message;

    @JsonProperty("lecture_title")
    public String lecture_title;
}
