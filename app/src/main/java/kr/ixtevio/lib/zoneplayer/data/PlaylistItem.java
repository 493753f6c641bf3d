/*
 * One playlist entry: name, URL, an int sequence and a status string that starts as "0".
 */
package kr.ixtevio.lib.zoneplayer.data;

public class PlaylistItem {
  public String name;
  public String url;
  public int sequence;
  public String status = "0";

}
