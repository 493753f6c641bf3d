/*
 * Jackson-bound response with the same five string fields as IntroAppcheck, namely result, message
 * and three root-status values; unknown JSON keys are ignored.
 */
package com.renvevex.ssamplusapp.container;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginAppcheck {
    @JsonProperty("result")
    public String result;

    @JsonProperty("message")
    public String message;

    @JsonProperty("isroot")
    public String isroot;

    @JsonProperty("isrootcode")
    public String isrootcode;

    @JsonProperty("isrootmessage")
    public String isrootmessage;
}
