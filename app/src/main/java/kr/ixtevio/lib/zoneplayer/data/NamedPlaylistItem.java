/*
 * A PlaylistItem with one more public string, extra, beside name, URL, sequence and status.
 */
package kr.ixtevio.lib.zoneplayer.data;

public class NamedPlaylistItem extends PlaylistItem {
  public String extra;
}
