// Stands in for the maker's REST server v3 create-topic request, here only its config entries (a name and an
// optional value), which mirror creation takes too.
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Optional;

public final class CreateTopicRequest {

  private CreateTopicRequest() {
  }

  public static final class ConfigEntry {
    private final String name;
    private final Optional<String> value;

    @JsonCreator
    public ConfigEntry(@JsonProperty("name") String name, @JsonProperty("value") Optional<String> value) {
      this.name = name;
      this.value = value == null ? Optional.empty() : value;
    }

    public String getName() {
      return name;
    }

    public Optional<String> getValue() {
      return value;
    }
  }
}
