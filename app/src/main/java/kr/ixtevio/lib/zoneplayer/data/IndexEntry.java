/*
 * One index entry: a number, a title and a path, with its own list of IndexRange spans that starts
 * empty.
 */
package kr.ixtevio.lib.zoneplayer.data;

import java.util.ArrayList;

public class IndexEntry {
    public int index;
    public String title;
    public String path;
    public ArrayList<IndexRange> ranges = new ArrayList<>();
}
