/*
 * Wraps a ReplicaStatusDataList as a ValueResponse; create is the only factory, since the
 * constructor is private.
 */
package io.confluent.kafkarest.entities.v3;

public final class ListReplicaStatusResponse extends ValueResponse<ReplicaStatusDataList> {

  private ListReplicaStatusResponse(ReplicaStatusDataList value) {
    super(value);
  }

  public static ListReplicaStatusResponse create(ReplicaStatusDataList value) {
    return new ListReplicaStatusResponse(value);
  }
}
