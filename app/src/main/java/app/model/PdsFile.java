/*
 * Binds one downloadable file entry; the key "Pds_Seq" is matched with its capitals as written,
 * and ch_lecPds_seq ties it to a ChapterPds entry.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PdsFile {
    @JsonProperty("Pds_Seq") public int pdsSeq;
    @JsonProperty("subject") public String subject;
    @JsonProperty("filepath") public String filePath;
    @JsonProperty("filename") public String fileName;
    @JsonProperty("down_cnt") public int downCount;
    @JsonProperty("ch_lecPds_seq") public int chLecPdsSeq;
    @JsonProperty("docuDrm_useYN") public String docuDrmUseYn;
}
