/*
 * Binds error and message strings; no ignoreUnknown is declared, so extra keys follow the mapper's
 * own settings.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ErrorMessage {
    @JsonProperty("error") public String error;
    @JsonProperty("message") public String message;
}
