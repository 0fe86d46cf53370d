package kafka.tier.tools.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One partition restored by the tier partition state restore tool, as its JSON output lists it:
 * the partition and its restored tier state file on this broker.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestoreRawOutputInfoLocal {
    @JsonProperty("topicPartition")
    public String topicPartition;
    @JsonProperty("tierPartitionStateFile")
    public String tierPartitionStateFile;
}
