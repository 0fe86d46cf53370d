/*
 * Wraps a Kafka Connect converter between two byte-to-byte transformers. When writing, the
 * delegate turns Connect data into bytes and the encoder rewrites them. When reading, the decoder
 * restores the bytes before the delegate parses them. All three parts come either from the chained
 * setters or from configure, which builds them through CompositeConverterConfig, and one of these
 * must run before any conversion.
 */
package io.confluent.connect.secured;

import io.confluent.kafka.secured.serializers.transformer.Transformer;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.connect.data.Schema;
import org.apache.kafka.connect.data.SchemaAndValue;
import org.apache.kafka.connect.storage.Converter;
import org.apache.kafka.connect.storage.ConverterType;

/**
 * Wrapper converter that wraps an underlying converter (e.g. {@code JsonConverter}),
 * and add support for custom processing (encoding) of produced bytes and custom reverse processing (decoding)
 * of bytes before passing them to delegate converter.
 */
public class CompositeConverter implements Converter, Configurable {

  private Converter converter;
  private Transformer<byte[], byte[]> encoder;
  private Transformer<byte[], byte[]> decoder;

  @Override
  public SchemaAndValue toConnectData(String topic, byte[] value) {
    // Null headers are passed on to both the decoder and the delegate.
    return toConnectData(topic, null, value);
  }

  @Override
  public byte[] fromConnectData(String topic, Schema schema, Object value) {
    return fromConnectData(topic, null, schema, value);
  }

  @Override
  public SchemaAndValue toConnectData(String topic, Headers headers, byte[] value) {
    // Fails fast with a NullPointerException if neither configure nor the setters have supplied
    // this part.
    Objects.requireNonNull(converter, "Converter not configured");
    Objects.requireNonNull(decoder, "Decoding pipeline not configured");
    // Decoding comes first, so the delegate only ever sees bytes the decoder has already
    // transformed.
    return converter.toConnectData(topic, headers, decoder.transform(topic, headers, value));
  }

  @Override
  public byte[] fromConnectData(String topic, Headers headers, Schema schema, Object value) {
    Objects.requireNonNull(converter, "Converter not configured");
    Objects.requireNonNull(encoder, "Encoding pipeline not configured");
    // The order is the reverse of decoding: the delegate serializes first, then the encoder
    // transforms its output.
    return encoder.transform(topic, headers, converter.fromConnectData(topic, headers, schema, value));
  }

  @Override
  public void configure(Map<String, ?> config, boolean isKey) {
    Map<String, Object> conf = new HashMap<>(config);
    // CompositeConverterConfig hands the delegate only the keys under "converter.", with the
    // prefix stripped, so this entry reaches it as converter.type and tells it whether it converts
    // keys or values.
    conf.put("converter.converter.type",
        isKey ? ConverterType.KEY.getName() : ConverterType.VALUE.getName());
    configure(conf);
  }

  @Override
  public void configure(Map<String, ?> configs) {
    CompositeConverterConfig cfg = new CompositeConverterConfig(configs);
    setConverter(cfg.getConverter());
    setEncoder(cfg.getEncoder());
    setDecoder(cfg.getDecoder());
  }

  /**
   * The setters return this so a wrapper can be built in one chain; nulls are not checked here but
   * at conversion time.
   */
  public CompositeConverter setConverter(Converter converter) {
    this.converter = converter;
    return this;
  }

  public CompositeConverter setEncoder(Transformer<byte[], byte[]> encoder) {
    this.encoder = encoder;
    return this;
  }

  public CompositeConverter setDecoder(Transformer<byte[], byte[]> decoder) {
    this.decoder = decoder;
    return this;
  }

}
