/*
 * Jackson-bound holder for a reply's result and message strings; JSON keys other than these two
 * are skipped instead of failing the parse.
 */
package com.renvevex.ssamplusapp.container;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiResult {
    @JsonProperty("result")
    public String result;

    @JsonProperty("message")
    public String message;
}
