/*
 * Pairs a primary and secondary name with a local file name and remote URL, all four set by the
 * constructor and left public.
 */
package kr.ixtevio.lib.zoneplayer.data;

public class MediaEntry {
  public String localName;
  public String primaryName;
  public String remoteUrl;
  public String secondaryName;

  public MediaEntry(String primaryName, String secondaryName, String localName, String remoteUrl) {
    this.primaryName = primaryName;
    this.secondaryName = secondaryName;
    this.localName = localName;
    this.remoteUrl = remoteUrl;
  }
}
