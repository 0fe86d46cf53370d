package kafka.tier.tools.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A restored partition whose restore tool output also names where the restored state was
 * uploaded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestoreRawOutputInfoRemoteURI extends RestoreRawOutputInfoLocal {
    @JsonProperty("remoteUri")
    public String remoteUri;
}
