package client.push.library.service;

/**
 * Result of a log server request; onResult receives true when the request succeeded.
 */
public abstract class RequestCallback {
    abstract public void onResult(boolean success);
    /**
     * Gets the response body on success, or the error type name on failure.
     */
    abstract public void onResponse(String response);
}
