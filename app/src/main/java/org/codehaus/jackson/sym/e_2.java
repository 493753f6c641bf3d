package org.codehaus.jackson.sym;

/**
 * A {@link f_2} implementation used when the name takes exactly three quads.
 */
public final class e_2 extends f_2
{
    /**
     * First quad value
     */
    final int c;

    /**
     * Second quad value
     */
    final int d;

    /**
     * Third quad value
     */
    final int e;

    e_2(String name, int hashCode, int q1, int q2, int q3)
    {
        super(name, hashCode);
        c = q1; d = q2; e = q3;
    }

    @Override
    public boolean a(int q1) {
        // A three-quad name never passes the one- or two-quad checks.
        return false;
    }

    @Override
    public boolean b(int q1, int q2) {
        return false;
    }

    @Override
    public boolean c(int[] quads, int qlen)
    {
        // Length is checked before any element is read, so only quads[0] to quads[2] are compared.
        if (qlen != 3) return false;
        return (quads[0] == c) && (quads[1] == d) && (quads[2] == e);
    }
}
