/*
 * Jackson-bound response with a result, a message and three root-status fields, all kept as
 * strings, so numeric-looking values must be compared as text; unrecognized JSON keys are ignored
 * instead of raising an error.
 */
package com.renvevex.ssamplusapp.container;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IntroAppcheck {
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
