/*
 * Wraps UnregisterBrokerData so that, through ValueResponse's @JsonValue getter, the response body
 * is the data itself and not a wrapper object.
 */
package io.confluent.kafkarest.entities.v3;

public final class UnregisterBrokerResponse extends ValueResponse<UnregisterBrokerData> {

  private UnregisterBrokerResponse(UnregisterBrokerData value) {
    super(value);
  }

  public static UnregisterBrokerResponse create(UnregisterBrokerData value) {
    return new UnregisterBrokerResponse(value);
  }
}
