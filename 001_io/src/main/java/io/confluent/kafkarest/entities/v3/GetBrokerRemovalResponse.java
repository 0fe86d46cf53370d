/*
 * Wraps one BrokerRemovalData as a ValueResponse; create is the only way in, as the constructor is
 * private.
 */
package io.confluent.kafkarest.entities.v3;

public final class GetBrokerRemovalResponse extends ValueResponse<BrokerRemovalData> {

  private GetBrokerRemovalResponse(BrokerRemovalData value) {
    super(value);
  }

  public static GetBrokerRemovalResponse create(BrokerRemovalData value) {
    return new GetBrokerRemovalResponse(value);
  }
}
