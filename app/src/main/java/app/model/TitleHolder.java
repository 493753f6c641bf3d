/*
 * Mutable holder for a single title string.
 */
package app.model;

public class TitleHolder {
    public String title;

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public TitleHolder() {}

    public TitleHolder(String title) {
        this.title = title;
    }
}
