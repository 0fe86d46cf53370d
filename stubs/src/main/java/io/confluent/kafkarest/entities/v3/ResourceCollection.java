// Stands in for the maker's REST server v3 collection metadata: the collection's self URL.
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class ResourceCollection {

  private ResourceCollection() {
  }

  public static final class Metadata {
    private final String self;

    private Metadata(String self) {
      this.self = self;
    }

    @JsonProperty("self")
    public String getSelf() {
      return self;
    }

    public static Builder builder() {
      return new Builder();
    }

    public static final class Builder {
      private String self;

      public Builder setSelf(String self) {
        this.self = self;
        return this;
      }

      public Metadata build() {
        // An unset self stays null here; the library's builder throws instead.
        return new Metadata(self);
      }
    }
  }
}
