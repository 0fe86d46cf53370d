/*
 * Secured converter settings around Kafka's ByteArrayConverter; the definition holds only the
 * shared security keys, with no inner converter keys added.
 */
package io.confluent.connect.secured;

import java.util.Map;

import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.connect.converters.ByteArrayConverter;
import org.apache.kafka.connect.storage.Converter;

/**
 * Serialize to raw byte array.
 */
public class SecuredByteArrayConverterConfig extends SecuredConverterConfig {

  public SecuredByteArrayConverterConfig(Map<?, ?> originals, boolean isKey) {
    super(buildConfigDef(originals, isKey), originals, isKey);
  }

  protected static ConfigDef buildConfigDef(Map<?, ?> originals, boolean isKey) {
    ConfigDef configDef = new ConfigDef();
    addCommonConfigDef(configDef, originals, isKey);
    return configDef;
  }

  @Override
  protected Converter getInnerConverter() {
    ByteArrayConverter inner = new ByteArrayConverter();
    // The inner converter receives all originals, including converter.type and the security
    // settings.
    inner.configure(originals(), isKey);
    return inner;
  }
}
