/*
 * Mutable holder for a single URL string.
 */
package app.model;

public class UrlHolder {
    public String url;

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public UrlHolder() {}

    public UrlHolder(String url) {
        this.url = url;
    }
}
