/*
 * Holds the login answer that Jackson binds from JSON. Unknown keys are skipped, and every field
 * stays a string, so callers compare login against the string codes.
 */
package com.renvevex.ssamplusapp.container;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Login answer (code 1) of the older stack. login is "3" for success, "0" for bad input, "1" for an
 * unknown id and "2" for a wrong password; mem_seq and mem_id are the signed-in member's.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Login {
    @JsonProperty("login")
    public String login;
    @JsonProperty("mem_seq")
    public String mem_seq;
    @JsonProperty("mem_id")
    public String mem_id;
}
