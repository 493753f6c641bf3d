/*
 * Binds a login reply; every value, mem_seq included, is kept as a String, and unknown keys are
 * skipped.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResult {
    @JsonProperty("login") public String login;
    @JsonProperty("mem_seq") public String memSeq;
    @JsonProperty("message") public String message;
    @JsonProperty("mem_type2") public String memType2;
    @JsonProperty("mem_type1") public String memType1;
    @JsonProperty("mem_cd") public String memCd;
    @JsonProperty("mem_id") public String memId;
    @JsonProperty("sns_auth_url") public String snsAuthUrl;
}
