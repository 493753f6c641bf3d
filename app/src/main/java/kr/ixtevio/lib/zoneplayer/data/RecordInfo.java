/*
 * Plain record of a name, path, summary, URL and long timestamp, all public and unset by default.
 */
package kr.ixtevio.lib.zoneplayer.data;

public class RecordInfo {

    public String name;
    public String path;
    public String summary;
    public String url;
    public long timestamp;

}
