/*
 * Adapts a Kafka Serializer to the Transformer contract, turning a typed value into bytes. The
 * serializer comes from the constructor, the setter or the null-checking factory of, or configure
 * builds it from the config map. transform refuses to run until one is set, and close releases it.
 */
package io.confluent.kafka.secured.serializers.transformer.impl;

import io.confluent.kafka.secured.serializers.transformer.Transformer;
import io.confluent.kafka.secured.serializers.utils.ConfigUtils;

import java.util.Map;
import java.util.Objects;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.Serializer;

/**
 * Specialized Transformer for serialization.
 *
 * @param <S> The origin type of the serialization.
 */
public class SerializerTransformer<S> implements Transformer<S, byte[]>, Configurable, AutoCloseable {

  private Serializer<S> serializer;

  public SerializerTransformer() {
  }

  public SerializerTransformer(Serializer<S> serializer) {
    this.serializer = serializer;
  }

  @Override
  public byte[] transform(String topic, Headers headers, S data) {
    if (serializer == null) {
      throw new IllegalStateException("Serializer not configured");
    }
    return serializer.serialize(topic, headers, data);
  }

  @Override
  public void configure(Map<String, ?> config) {
    // Instanciate the serializer
    final Serializer<S> serializer = ConfigUtils.instantiate(Serializer.class, "serializer", config);
    // The child config under serializer is passed on. The key flag is parsed from a String entry
    // named key: if it is missing, or holds anything but true ignoring case, the value side is
    // assumed.
    serializer.configure(ConfigUtils.getChildConfig("serializer", config), Boolean.valueOf((String) config.get("key")));
    this.serializer = serializer;
  }

  @Override
  public void close() {
    // Nothing is closed if no serializer was ever assigned.
    if (serializer != null) {
      serializer.close();
    }
  }

  public SerializerTransformer<S> setSerializer(Serializer<S> serializer) {
    this.serializer = serializer;
    return this;
  }

  public static <S> SerializerTransformer<S> of(Serializer<S> serializer) {
    Objects.requireNonNull(serializer);
    return new SerializerTransformer<>(serializer);
  }
}
