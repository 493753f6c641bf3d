package org.codehaus.jackson.sym;

/**
 * A {@link f_2} implementation used when the name takes exactly two quads.
 */
public final class d_2 extends f_2
{
    /**
     * First quad value
     */
    final int c;

    /**
     * Second quad value
     */
    final int d;

    d_2(String name, int hashCode, int q1, int q2)
    {
        super(name, hashCode);
        c = q1; 
        d = q2;
    }

    @Override
    public boolean a(int q1) {
        // A two-quad name never matches a single quad.
        return false;
    }

    @Override
    public boolean b(int q1, int q2)
    {
        if ((q1 == c) && (q2 == d)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean c(int[] quads, int qlen)
    {
        // Length is checked first, so a one- or three-quad input never matches even if its leading
        // quads agree.
        return (qlen == 2) && (quads[0] == c) && (quads[1] == d);
    }
}
