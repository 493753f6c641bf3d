/*
 * Mutable holder for a single token string.
 */
package app.model;

public class TokenHolder {
    public String token;

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public TokenHolder() {}

    public TokenHolder(String token) {
        this.token = token;
    }
}
