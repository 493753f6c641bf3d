package org.codehaus.jackson.sym;

/**
 * A {@link f_2} implementation used for names of three or more quads.
 */
public final class g_2 extends f_2
{
    final int[] c;

    /**
     * Actual number of quads in the value.
     */
    final int d;

    g_2(String name, int hashCode, int[] quads, int qlen)
    {
        super(name, hashCode);
        // Names of one or two quads are rejected here and are held by c_2 or d_2 instead.
        if (qlen < 3) throw new IllegalArgumentException("Qlen must >= 3");
        // The array is stored, not copied; changing its first qlen entries later changes what this
        // symbol matches.
        c = quads; d = qlen;
    }

    @Override
    public boolean a(int q1) {
        return false;
    }

    @Override
    public boolean b(int q1, int q2) {
        return false;
    }

    @Override
    public boolean c(int[] quads, int qlen)
    {
        if (qlen != d) return false;
        // Only the first qlen entries are compared, so entries past d in either array are ignored.
        for (int i = 0; i < qlen; ++i) {
            if (quads[i] != c[i]) return false;
        }
        return true;
    }
}
