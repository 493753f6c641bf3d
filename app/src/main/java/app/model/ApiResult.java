/*
 * Binds the result and message strings of a JSON reply, skipping any other keys it contains.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiResult {
    @JsonProperty("result") public String result;
    @JsonProperty("message") public String message;
}
