/*
 * A single-method interface, so any fetcher can hand back the token through one call.
 */
package callback;

/**
 * Receives the FCM token once it is fetched; "" when fetching failed.
 */
public interface TokenCallback {

    void onToken(String token);
}
