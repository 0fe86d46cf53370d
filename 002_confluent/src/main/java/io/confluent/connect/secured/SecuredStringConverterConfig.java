/*
 * Secured converter settings around Kafka's StringConverter, accepting the string converter's own
 * options alongside the shared security keys.
 */
package io.confluent.connect.secured;

import java.util.Map;

import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.connect.storage.Converter;
import org.apache.kafka.connect.storage.StringConverter;
import org.apache.kafka.connect.storage.StringConverterConfig;

/**
 * Serialize to UTF-8 string
 */
public class SecuredStringConverterConfig extends SecuredConverterConfig {

  public SecuredStringConverterConfig(Map<?, ?> originals, boolean isKey) {
    super(buildConfigDef(originals, isKey), originals, isKey);
  }

  protected static ConfigDef buildConfigDef(Map<?, ?> originals, boolean isKey) {
    // Copies StringConverterConfig's definition, so adding the security keys leaves the definition
    // returned by configDef() unchanged.
    ConfigDef configDef = new ConfigDef(StringConverterConfig.configDef());
    addCommonConfigDef(configDef, originals, isKey);
    return configDef;
  }

  @Override
  protected Converter getInnerConverter() {
    StringConverter inner = new StringConverter();
    // The inner converter receives all originals, so its own options and converter.type come
    // through without any prefix.
    inner.configure(originals(), isKey);
    return inner;
  }
}
