package io.confluent.kafka.secured.serializers.transformer.impl;

import io.confluent.kafka.secured.serializers.transformer.Transformer;
import io.confluent.kafka.secured.serializers.utils.ConfigUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.Serializer;

/**
 * The type Transformer  serializer.
 *
 * @param <T> the type parameter
 */
public class TransformerSerializer<T> implements Serializer<T>, Configurable {

  private Transformer<T, byte[]> transformer;

  /**
   * Instantiates a new Transformer serializer.
   *
   * @param transformer the transformer
   */
  public TransformerSerializer(Transformer<T, byte[]> transformer) {
    this.transformer = transformer;
  }

  /**
   * Instantiates a new Transformer serializer.
   */
  public TransformerSerializer() {
  }

  @Override
  public byte[] serialize(String topic, T data) {
    return serialize(topic, null, data);
  }

  @Override
  public byte[] serialize(String topic, Headers headers, T data) {
    if (transformer == null) {
      throw new IllegalStateException("Transformer not set");
    }
    return transformer.transform(topic, headers, data);
  }

  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {
    final Map<String, Object> newConfigs = new HashMap<>(configs);
    newConfigs.put("key", String.valueOf(isKey));
    configure(newConfigs);
  }

  @Override
  public void configure(Map<String, ?> configs) {
    transformer = ConfigUtils.instantiate(Transformer.class, "transformer", configs);
  }

  @Override
  public void close() {
    if (transformer instanceof AutoCloseable) {
      try {
        ((AutoCloseable) transformer).close();
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Sets transformer.
   *
   * @param transformer the transformer
   * @return this serializer
   */
  public TransformerSerializer<T> setTransformer(Transformer<T, byte[]> transformer) {
    this.transformer = transformer;
    return this;
  }

  /**
   * Of serializer.
   *
   * @param <T>         the type parameter
   * @param transformer the transformer
   * @return the transformer serializer
   */
  public static <T> Serializer<T> of(Transformer<T, byte[]> transformer) {
    Objects.requireNonNull(transformer);
    return new TransformerSerializer<>(transformer);
  }
}
