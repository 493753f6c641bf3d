/*
 * Jackson-bound holder for an error string and a message string; other keys are skipped.
 */
package com.renvevex.ssamplusapp.container;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LogInfo {

    @JsonProperty("error")
    public String error;

    @JsonProperty("message")
    public String message;
}
