package io.confluent.kafka.secured.serializers.transformer.impl;

import io.confluent.kafka.secured.serializers.transformer.Transformer;
import io.confluent.kafka.secured.serializers.utils.ConfigUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.Deserializer;

/**
 * The type Transformer deserializer.
 *
 * @param <T> the type parameter
 */
public class TransformerDeserializer<T> implements Deserializer<T>, Configurable {

  private Transformer<byte[], T> transformer;

  /**
   * Instantiates a new Transformer deserializer.
   *
   * @param transformer the transformer
   */
  public TransformerDeserializer(Transformer<byte[], T> transformer) {
    this.transformer = transformer;
  }

  /**
   * Instantiates a new Transformer deserializer.
   */
  public TransformerDeserializer() {
  }

  @Override
  public T deserialize(String topic, byte[] data) {
    return deserialize(topic, null, data);
  }

  @Override
  public T deserialize(String topic, Headers headers, byte[] data) {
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
   * @return this deserializer
   */
  public TransformerDeserializer<T> setTransformer(Transformer<byte[], T> transformer) {
    this.transformer = transformer;
    return this;
  }

  /**
   * Of transformer deserializer.
   *
   * @param <T>         the type parameter
   * @param transformer the transformer
   * @return the transformer deserializer
   */
  public static <T> Deserializer<T> of(Transformer<byte[], T> transformer) {
    Objects.requireNonNull(transformer);
    return new TransformerDeserializer<>(transformer);
  }
}
