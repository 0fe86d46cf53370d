// Stands in for the broker fork's ReplicaStatusOptions of the extended admin client (ConfluentAdmin).
package org.apache.kafka.clients.admin;

public class ReplicaStatusOptions extends AbstractOptions<ReplicaStatusOptions> {
}
