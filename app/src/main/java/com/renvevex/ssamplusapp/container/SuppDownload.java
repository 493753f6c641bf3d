package com.renvevex.ssamplusapp.container;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Error and message holder that lacks ignoreUnknown, so with Jackson's default settings any extra
 * JSON key fails the parse.
 */
public class SuppDownload {
    @JsonProperty("error")
    public String error;

    @JsonProperty("message")
    public String message;
}
