/*
 * Binds the isroot fields with result and message; the fields and keys are identical to
 * RootStatus, so either class can read the same reply.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RootCheckResult {
    @JsonProperty("isroot") public String isRoot;
    @JsonProperty("isrootcode") public String isRootCode;
    @JsonProperty("isrootmessage") public String isRootMessage;
    @JsonProperty("result") public String result;
    @JsonProperty("message") public String message;
}
