/*
 * Holds the broker ids from a remove-brokers JSON body. A missing or null broker_ids becomes an
 * immutable empty list, so getBrokerIds never returns null.
 */
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Collections;
import java.util.List;

/** The brokers to remove. */
public final class RemoveBrokersRequest {
  private final List<Integer> brokerIds;

  @JsonCreator
  public RemoveBrokersRequest(@JsonProperty("broker_ids") List<Integer> brokerIds) {
    this.brokerIds = brokerIds == null ? Collections.emptyList() : brokerIds;
  }

  public List<Integer> getBrokerIds() {
    return brokerIds;
  }
}
