// Stands in for Apache Kafka 4.0.2's CoordinatorKey (same public members, written from its API) with the broker
// fork's keys for mirror topics and cluster links. The stubs jar comes before kafka-clients on the classpath.
package org.apache.kafka.clients.admin.internals;

import java.util.Objects;

import org.apache.kafka.common.requests.FindCoordinatorRequest;

public class CoordinatorKey {
    public final String idValue;
    public final FindCoordinatorRequest.CoordinatorType type;

    private CoordinatorKey(FindCoordinatorRequest.CoordinatorType type, String idValue) {
        this.idValue = idValue;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CoordinatorKey that = (CoordinatorKey) o;
        return Objects.equals(idValue, that.idValue) && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(idValue, type);
    }

    @Override
    public String toString() {
        return "CoordinatorKey(idValue='" + idValue + "', type=" + type + ")";
    }

    public static CoordinatorKey byGroupId(String groupId) {
        return new CoordinatorKey(FindCoordinatorRequest.CoordinatorType.GROUP, groupId);
    }

    public static CoordinatorKey byTransactionalId(String transactionalId) {
        return new CoordinatorKey(FindCoordinatorRequest.CoordinatorType.TRANSACTION, transactionalId);
    }

    public static CoordinatorKey byMirrorTopic(String mirrorTopic) {
        return new CoordinatorKey(FindCoordinatorRequest.CoordinatorType.MIRROR_TOPIC, mirrorTopic);
    }

    public static CoordinatorKey byLinkName(String linkName) {
        return new CoordinatorKey(FindCoordinatorRequest.CoordinatorType.CLUSTER_LINK, linkName);
    }

    /** The key of the given type, as the lookup reads it back from a FindCoordinator response. */
    static CoordinatorKey of(FindCoordinatorRequest.CoordinatorType type, String idValue) {
        return new CoordinatorKey(type, idValue);
    }
}
