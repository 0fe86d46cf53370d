/*
 * Collection of replica status entries, tagged with the kind KafkaReplicaStatusList and with
 * collection metadata; instances come only from builder().
 */
package io.confluent.kafkarest.entities.v3;

import java.util.List;

public final class ReplicaStatusDataList extends DataList<ReplicaStatusData> {

  private ReplicaStatusDataList(ResourceCollection.Metadata metadata, List<ReplicaStatusData> data) {
    super("KafkaReplicaStatusList", metadata, data);
  }

  public static DataList.Builder<ReplicaStatusData, ReplicaStatusDataList> builder() {
    // The builder gets the private constructor through this reference and calls it with the
    // metadata and list it has gathered.
    return new DataList.Builder<>(ReplicaStatusDataList::new);
  }
}
