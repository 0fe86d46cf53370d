package io.confluent.connect.secured;

import java.util.Map;
import java.util.Objects;

import org.apache.kafka.common.header.Headers;
import org.apache.kafka.connect.data.Schema;
import org.apache.kafka.connect.data.SchemaAndValue;
import org.apache.kafka.connect.storage.Converter;

/**
 * Wrapper converter that wraps an underlying converter (e.g. {@code JsonConverter}),
 * and add support for custom processing (encoding) of produced bytes and custom reverse processing (decoding)
 * of bytes before passing them to delegate converter.
 */
public abstract class SecuredConverter implements Converter {

  /**
   * Null until configure runs; every conversion checks this and throws before that.
   */
  protected Converter converter;

  @Override
  public byte[] fromConnectData(String topic, Schema schema, Object value) {
    Objects.requireNonNull(converter);
    return converter.fromConnectData(topic, schema, value);
  }

  @Override
  public SchemaAndValue toConnectData(String topic, byte[] value) {
    Objects.requireNonNull(converter);
    return converter.toConnectData(topic, value);
  }

  @Override
  public byte[] fromConnectData(String topic, Headers headers, Schema schema, Object value) {
    Objects.requireNonNull(converter);
    return converter.fromConnectData(topic, headers, schema, value);
  }

  @Override
  public SchemaAndValue toConnectData(String topic, Headers headers, byte[] value) {
    Objects.requireNonNull(converter);
    return converter.toConnectData(topic, headers, value);
  }

  @Override
  public void configure(Map<String, ?> config, boolean isKey) {
    // Replaces any earlier converter, so reconfiguring drops the old chain.
    this.converter = buildConverter(config, isKey);
  }

  /**
   * Subclasses choose the inner converter and must return one that is ready to use.
   */
  protected abstract Converter buildConverter(Map<String, ?> config, boolean isKey);
}
