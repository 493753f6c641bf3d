/*
 * Jackson maps a JSON object onto these six public fields by key, ignoring unknown keys and
 * leaving missing ints at 0 and missing strings null.
 */
package com.renvevex.ssamplusapp.container;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Version {
    @JsonProperty("version")
    public String version;

    @JsonProperty("update")
    public int update;

    @JsonProperty("link")
    public String link;

    /**
     * "new" is a reserved word in Java, so the key binds to a field named newcontent.
     */
    @JsonProperty("new")
    public String newcontent;

    @JsonProperty("servercheck")
    public int servercheck;

    @JsonProperty("serverstr")
    public String serverstr;
}
