/*
 * Request body carrying an optional new value for a link config.
 */
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Optional;

/** The new value of a link config. */
public final class UpdateLinkConfigRequest {
  private final Optional<String> value;

  @JsonCreator
  public UpdateLinkConfigRequest(@JsonProperty("value") Optional<String> value) {
    // A missing or null value becomes Optional.empty(), so getValue() never returns null.
    this.value = value == null ? Optional.empty() : value;
  }

  public Optional<String> getValue() {
    return value;
  }
}
