/*
 * Binds a file entry with the same subject, filepath, filename and down_cnt keys as PdsFile, but
 * its own seq key is lecpds_seq.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PdsItem {
    @JsonProperty("subject") public String subject;
    @JsonProperty("lecpds_seq") public int lecPdsSeq;
    @JsonProperty("filepath") public String filePath;
    @JsonProperty("filename") public String fileName;
    @JsonProperty("down_cnt") public int downCount;
}
