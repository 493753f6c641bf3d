/*
 * Index list state: its entries, a currentIndex starting at 0 and a maxCount of 100 by default.
 */
package kr.ixtevio.lib.zoneplayer.data;

import java.util.ArrayList;

public class IndexData {
    public int maxCount = 100;
    public int currentIndex = 0;
    public ArrayList<IndexEntry> entries = new ArrayList<>();
}
