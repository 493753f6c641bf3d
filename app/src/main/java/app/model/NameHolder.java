/*
 * Mutable holder for one name string, settable by constructor or setter.
 */
package app.model;

public class NameHolder {
    public String name;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public NameHolder() {}

    public NameHolder(String name) {
        this.name = name;
    }
}
