/*
 * Binds version data; "new" is a Java keyword, so that key is mapped to newVersion, while update
 * and servercheck arrive as ints.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionInfo {
    @JsonProperty("new") public String newVersion;
    @JsonProperty("update") public int updateFlag;
    @JsonProperty("servercheck") public int serverCheck;
    @JsonProperty("serverstr") public String serverString;
    @JsonProperty("link") public String link;
    @JsonProperty("version") public String version;
}
