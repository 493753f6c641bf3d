package org.codehaus.jackson.sym;

/**
 * Abstract base class for symbols whose names are encoded as a sequence
 * of int quads. Instances are immutable.
 *<p>
 * Equality is identity: an instance is only equal to itself.
 */
public abstract class f_2
{
    /**
     * Display name, returned unchanged by d() and toString().
     */
    protected final String a;

    /**
     * Pre-calculated hash code, returned as is by {@link #hashCode()}.
     */
    protected final int b;

    protected f_2(String name, int hash)
    {
        a = name;
        b = hash;
    }

    public String d() {
        return a;
    }

    /**
     * Final so no subtype can change it; with identity equality, equal objects always share this
     * hash.
     */
    @Override
    public final int hashCode() { return b; }

    @Override
    public String toString() { return a; }

    /**
     * One-quad and two-quad match checks; subtypes built for longer names always return false
     * here.
     */
    public abstract boolean a(int q1);
    public abstract boolean b(int q1, int q2);

    /**
     * Checks whether the given quads match this symbol.
     *
     * @param qlen Number of quads included in quads
     */
    public abstract boolean c(int[] quads, int qlen);

    // Two distinct instances are never equal
    @Override
    public boolean equals(Object o) {
        return (o == this);
    }
}
