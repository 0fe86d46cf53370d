// Stands in for the maker's REST server v3 resource metadata: a resource's self URL and resource name, and a
// relationship to another resource by URL.
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public final class Resource {

  private Resource() {
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public static final class Metadata {
    private final String self;
    private final String resourceName;

    private Metadata(String self, String resourceName) {
      this.self = self;
      this.resourceName = resourceName;
    }

    @JsonProperty("self")
    public String getSelf() {
      return self;
    }

    @JsonProperty("resource_name")
    public String getResourceName() {
      return resourceName;
    }

    public static Builder builder() {
      return new Builder();
    }

    public static final class Builder {
      private String self;
      private String resourceName;

      public Builder setSelf(String self) {
        this.self = self;
        return this;
      }

      public Builder setResourceName(String resourceName) {
        this.resourceName = resourceName;
        return this;
      }

      public Metadata build() {
        // An unset self goes through as null here, whereas the library's builder throws when self
        // is missing.
        return new Metadata(self, resourceName);
      }
    }
  }

  public static final class Relationship {
    private final String related;

    private Relationship(String related) {
      this.related = related;
    }

    @JsonProperty("related")
    public String getRelated() {
      return related;
    }

    public static Relationship create(String related) {
      return new Relationship(related);
    }
  }
}
