/*
 * A start and end pair of ints; nothing here keeps start at or below end.
 */
package kr.ixtevio.lib.zoneplayer.data;

public class IndexRange {
    public int start;
    public int end;
}
