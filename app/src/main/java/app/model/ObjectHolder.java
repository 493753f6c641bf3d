/*
 * Holds one untyped value; a reader must cast whatever getValue returns.
 */
package app.model;

public class ObjectHolder {
    public Object value;

    public Object getValue() { return value; }

    public void setValue(Object value) { this.value = value; }

    public ObjectHolder() {}

    public ObjectHolder(Object value) {
        this.value = value;
    }
}
