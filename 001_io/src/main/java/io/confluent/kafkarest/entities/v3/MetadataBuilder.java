/*
 * Defers building a resource until its metadata is known. The factory given at construction runs
 * on build with the metadata last set, or with null if setMetadata was never called.
 */
package io.confluent.kafkarest.entities.v3;

import java.util.function.Function;

/** Builds a resource once its metadata is set. */
public final class MetadataBuilder<T> {
  private final Function<Resource.Metadata, T> factory;
  private Resource.Metadata metadata;

  MetadataBuilder(Function<Resource.Metadata, T> factory) {
    this.factory = factory;
  }

  public MetadataBuilder<T> setMetadata(Resource.Metadata metadata) {
    this.metadata = metadata;
    return this;
  }

  public T build() {
    return factory.apply(metadata);
  }
}
