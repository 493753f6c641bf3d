package org.codehaus.jackson.sym;

/**
 * A {@link f_2} subtype used when the name fits in a single quad.
 */
public final class c_2 extends f_2
{
    /**
     * Shared empty-name instance with hash 0 and quad 0, handed out by e().
     */
    final static c_2 d = new c_2("", 0, 0);
    
    final int c;

    c_2(String name, int hashCode, int q1)
    {
        super(name, hashCode);
        c = q1;
    }

    final static c_2 e() { return d; }

    @Override
    public boolean a(int q1) {
        return (q1 == c);
    }

    @Override
    public boolean b(int q1, int q2)
    {
        // A zero second quad still matches, so this one-quad name also passes the two-quad check.
        if (q1 == c && q2 == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean c(int[] quads, int qlen)
    {
        return (qlen == 1) && (quads[0] == c);
    }
}
