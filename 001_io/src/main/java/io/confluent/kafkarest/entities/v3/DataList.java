/*
 * Base of the v3 list responses: a subclass passes its kind string up, and the three getters give
 * the kind, metadata and data JSON properties. DataList.Builder collects metadata and items, then
 * calls the subclass constructor reference it was given.
 */
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.function.BiFunction;

/** A listed collection of v3 resources: its kind, its metadata (the collection's self URL) and the resources. */
public abstract class DataList<T> {
  private final String kind;
  private final ResourceCollection.Metadata metadata;
  private final List<T> data;

  /**
   * Package-private, so only types in this package can extend it.
   */
  DataList(String kind, ResourceCollection.Metadata metadata, List<T> data) {
    this.kind = kind;
    this.metadata = metadata;
    this.data = data;
  }

  @JsonProperty("kind")
  public String getKind() {
    return kind;
  }

  @JsonProperty("metadata")
  public ResourceCollection.Metadata getMetadata() {
    return metadata;
  }

  @JsonProperty("data")
  public List<T> getData() {
    return data;
  }

  public static final class Builder<T, L extends DataList<T>> {
    private final BiFunction<ResourceCollection.Metadata, List<T>, L> factory;
    private ResourceCollection.Metadata metadata;
    private List<T> data;

    Builder(BiFunction<ResourceCollection.Metadata, List<T>, L> factory) {
      this.factory = factory;
    }

    public Builder<T, L> setMetadata(ResourceCollection.Metadata metadata) {
      this.metadata = metadata;
      return this;
    }

    public Builder<T, L> setData(List<T> data) {
      this.data = data;
      return this;
    }

    public L build() {
      // List.copyOf makes the data immutable and throws NullPointerException if setData was never
      // called or an item is null; metadata may still be null.
      return factory.apply(metadata, List.copyOf(data));
    }
  }
}
