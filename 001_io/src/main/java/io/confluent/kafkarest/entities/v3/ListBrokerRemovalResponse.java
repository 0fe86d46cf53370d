/*
 * Wraps a BrokerRemovalDataList as a ValueResponse; create is the sole factory, since the
 * constructor is private.
 */
package io.confluent.kafkarest.entities.v3;

public final class ListBrokerRemovalResponse extends ValueResponse<BrokerRemovalDataList> {

  private ListBrokerRemovalResponse(BrokerRemovalDataList value) {
    super(value);
  }

  public static ListBrokerRemovalResponse create(BrokerRemovalDataList value) {
    return new ListBrokerRemovalResponse(value);
  }
}
