/*
 * Wraps an ArrayList of PlaylistItem objects, sized for 20 at first. It adds items without
 * duplicates, removes them, looks them up by position or by name, and returns the names as a
 * String array in list order.
 */
package kr.ixtevio.lib.zoneplayer.data;

import java.util.ArrayList;
import java.util.Iterator;

public class ItemList implements ZonePlayerConstants {
  private ArrayList<PlaylistItem> items;

  public ItemList() {
    this.items = new ArrayList<>(20);
  }

  /**
   * Refuses an item that equals one already in the list. PlaylistItem does not override equals, so
   * only the very same object is refused, and two items with the same name are both kept.
   */
  public boolean addItem(PlaylistItem playlistItem) {
    if (this.items.contains(playlistItem)) {
      return false;
    }
    return this.items.add(playlistItem);
  }

  public void clearItems() {
    this.items.clear();
  }

  public PlaylistItem getItem(int i) {
    return this.items.get(i);
  }

  /**
   * Hands out the backing list itself, so adds made through it skip the duplicate check.
   */
  public ArrayList<PlaylistItem> getItems() {
    return this.items;
  }

  /**
   * Returns the first index whose name equals str, or -1; a null str throws as soon as the list
   * holds an item.
   */
  public int indexOfItem(String str) {
    for (int i = 0; i < this.items.size(); i++) {
      if (str.equals(this.items.get(i).name)) {
        return i;
      }
    }
    return -1;
  }

  public String[] itemsArray() {
    String[] names = new String[this.items.size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = this.items.get(i).name;
    }
    return names;
  }

  public Iterator<PlaylistItem> iterateItems() {
    return this.items.iterator();
  }

  public boolean removeItem(PlaylistItem playlistItem) {
    return this.items.remove(playlistItem);
  }

  public int itemCount() {
    return this.items.size();
  }

}
