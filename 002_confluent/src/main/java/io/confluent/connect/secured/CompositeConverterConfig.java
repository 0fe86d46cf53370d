/*
 * Parses the wrapper's settings and builds its three parts by reflection: the converter class is
 * required, while encoder and decoder default to NoopTransformer. Each part is created with its
 * no-argument constructor and checked against the expected type. If it is Configurable, it is
 * configured with only the settings under its own prefix, with that prefix stripped.
 */
package io.confluent.connect.secured;

import io.confluent.kafka.secured.serializers.transformer.Transformer;
import io.confluent.kafka.secured.serializers.transformer.impl.NoopTransformer;

import java.util.Map;
import java.util.Objects;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.common.config.ConfigException;
import org.apache.kafka.common.utils.Utils;
import org.apache.kafka.connect.storage.Converter;

/**
 * Wrapper converter (configuration) that wraps an underlying converter (e.g. {@code JsonConverter}),
 * and add support for custom processing (encoding) of produced bytes and custom reverse processing (decoding)
 * of bytes before passing them to delegate converter.
 */
public class CompositeConverterConfig extends AbstractConfig {

  /**
   * "converter" is declared without a default, so it is required and a map lacking it makes the
   * constructor throw ConfigException.
   */
  private static ConfigDef configDef = new ConfigDef()
      .define("converter",
          ConfigDef.Type.CLASS,
          ConfigDef.Importance.HIGH,
          "Underlying converter class")
      .define("encoder",
          ConfigDef.Type.CLASS,
          NoopTransformer.class,
          ConfigDef.Importance.HIGH,
          "byte[] to byte[] transformer applied after conversion from Connect to bytes during serialization")
      .define("decoder",
          ConfigDef.Type.CLASS,
          NoopTransformer.class,
          ConfigDef.Importance.HIGH,
          "byte[] to byte[] transformer applied before conversion from bytes to Connect during deserialization");

  public CompositeConverterConfig(Map<?, ?> originals) {
    // The false argument turns off logging of the parsed values.
    super(configDef, originals, false);
  }

  public Converter getConverter() {
    return createConfiguredInstance("converter", Converter.class);
  }

  /**
   * Unchecked because the raw Transformer class cannot carry the byte[] type arguments, so only
   * the raw type is checked at runtime.
   */
  @SuppressWarnings("unchecked")
  public Transformer<byte[], byte[]> getEncoder() {
    return createConfiguredInstance("encoder", Transformer.class);
  }

  @SuppressWarnings("unchecked")
  public Transformer<byte[], byte[]> getDecoder() {
    return createConfiguredInstance("decoder", Transformer.class);
  }

  private <T> T createConfiguredInstance(String key, Class<T> t) {
    // Example: with encoder.level=3 in the originals, the encoder is configured with level=3.
    return createConfiguredInstance(getClass(key), t, originalsWithPrefix(key + "."));
  }

  private <T> T createConfiguredInstance(Class<?> k, Class<T> t, Map<String, Object> configPairs) {
    Objects.requireNonNull(k);
    Objects.requireNonNull(t);
    Object instance = Utils.newInstance(k);
    // Rejects a class of the wrong type before any configure call and reports both class names.
    if (!t.isInstance(instance))
      throw new ConfigException(k + " is not an instance of " + t.getName());

    // Instances that are not Configurable are returned without seeing their prefixed settings.
    if (instance instanceof Configurable)
      ((Configurable) instance).configure(configPairs);
    return t.cast(instance);
  }
}
