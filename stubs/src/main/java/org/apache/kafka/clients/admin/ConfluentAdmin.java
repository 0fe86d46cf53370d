// Stands in for the broker fork's extended admin client: Apache's Admin plus cluster links, mirror topics, replica
// status, link configs and broker removal. InMemoryConfluentAdmin implements it.
package org.apache.kafka.clients.admin;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.TopicPartition;

public interface ConfluentAdmin extends Admin {

    DescribeClusterLinksResult describeClusterLinks(DescribeClusterLinksOptions options);

    CreateClusterLinksResult createClusterLinks(Collection<NewClusterLink> clusterLinks, CreateClusterLinksOptions options);

    DeleteClusterLinksResult deleteClusterLinks(Collection<String> linkNames, DeleteClusterLinksOptions options);

    ListMirrorsResult listMirrors(ListMirrorsOptions options);

    DescribeMirrorsResult describeMirrors(Collection<String> topics, DescribeMirrorsOptions options);

    AlterMirrorsResult alterMirrors(Map<String, AlterMirrorOp> ops, AlterMirrorsOptions options);

    ReplicaStatusResult replicaStatus(Set<TopicPartition> partitions, ReplicaStatusOptions options);

    /** The configs of one cluster link. */
    KafkaFuture<Config> describeClusterLinkConfigs(String linkName);

    /** Sets (SET) or resets (DELETE) configs of one cluster link. */
    KafkaFuture<Void> alterClusterLinkConfigs(String linkName, Collection<AlterConfigOp> ops);

    /** Starts removing brokers from the cluster, shutting them down afterwards when asked to. */
    Map<Integer, KafkaFuture<Void>> removeBrokers(List<Integer> brokerIds, boolean shouldShutdown);
}
