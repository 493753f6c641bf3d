/*
 * The constructor and setSecond both write second; getFirst reads first, which only direct field
 * access changes.
 */
package app.model;

public class TextHolder {
    public String first;

    public String getFirst() { return first; }

    public void setSecond(String second) { this.second = second; }

    public TextHolder() {}

    public TextHolder(String second) {
        this.second = second;
    }

    public String second;
}
