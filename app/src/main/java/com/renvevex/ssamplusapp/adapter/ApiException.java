package com.renvevex.ssamplusapp.adapter;

/**
 * Exception carrying an error code and message for an API request.
 *
 */
public class ApiException extends Exception {

    /** Error code */
    public int code;

    /** Message */
    public String message;

    /**
     * @param code Error code
     * @param message Contents of the exception
     */
    public ApiException(int code, String message) {
        // super(message) is not called, so the message is available only through the getMessage
        // override, which returns this field.
        this.code = code;
        this.message = message;
    }

    /**
     * Returns the error code.
     * @return error code
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns the contents of the exception.
     */
    @Override
    public String getMessage() { return message; }
}
