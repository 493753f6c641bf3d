/*
 * Binds a chapter's JSON entry: subject, input date as text and the ch_lecPds_seq number, which
 * PdsFile also carries.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChapterPds {
    @JsonProperty("subject") public String subject;
    @JsonProperty("input_date") public String inputDate;
    @JsonProperty("ch_lecPds_seq") public int chLecPdsSeq;
}
