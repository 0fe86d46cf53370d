/*
 * Adapts a Kafka Deserializer to the Transformer contract, turning raw bytes into a typed value.
 * The deserializer is either passed in, through the constructor, the setter or the null-checking
 * factory of, or created by configure from the config map. transform refuses to run until one is
 * present, and close releases it.
 */
package io.confluent.kafka.secured.serializers.transformer.impl;

import io.confluent.kafka.secured.serializers.transformer.Transformer;
import io.confluent.kafka.secured.serializers.utils.ConfigUtils;

import java.util.Map;
import java.util.Objects;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.Deserializer;

/**
 * Specialized Transformer for deserialization.
 *
 * @param <T> The resulting type of the serialization.
 */
public class DeserializerTransformer<T> implements Transformer<byte[], T>, Configurable, AutoCloseable {

  private Deserializer<T> deserializer;

  public DeserializerTransformer() {
  }

  public DeserializerTransformer(Deserializer<T> deserializer) {
    this.deserializer = deserializer;
  }

  @Override
  public T transform(String topic, Headers headers, byte[] data) {
    if (deserializer == null) {
      throw new IllegalStateException("Underlying deserializer not configured");
    }
    return deserializer.deserialize(topic, headers, data);
  }

  @Override
  public void configure(Map<String, ?> config) {
    // Instanciate the deserializer
    final Deserializer<T> deserializer = ConfigUtils.instantiate(Deserializer.class, "deserializer", config);
    // The child config under deserializer is handed on. The key flag comes from a String entry
    // named key: if it is absent, or holds any text other than true ignoring case, the value side
    // is assumed.
    deserializer.configure(ConfigUtils.getChildConfig("deserializer", config), Boolean.valueOf((String) config.get("key")));
    this.deserializer = deserializer;
  }

  @Override
  public void close() {
    // Closing is skipped when no deserializer was ever set, so close is harmless before configure.
    if (deserializer != null) {
      deserializer.close();
    }
  }

  public DeserializerTransformer<T> setDeserializer(Deserializer<T> deserializer) {
    this.deserializer = deserializer;
    return this;
  }

  public static <T> DeserializerTransformer<T> of(Deserializer<T> deserializer) {
    Objects.requireNonNull(deserializer);
    return new DeserializerTransformer<>(deserializer);
  }
}
