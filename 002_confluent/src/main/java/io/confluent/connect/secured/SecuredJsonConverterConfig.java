/*
 * Secured converter settings around Kafka's JsonConverter, accepting the JSON converter's own
 * options alongside the shared security keys.
 */
package io.confluent.connect.secured;

import java.util.Map;

import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.connect.json.JsonConverter;
import org.apache.kafka.connect.json.JsonConverterConfig;
import org.apache.kafka.connect.storage.Converter;

/**
 * JsonConverter with support for sign, compress and encrypt.
 */
public class SecuredJsonConverterConfig extends SecuredConverterConfig {

  public SecuredJsonConverterConfig(Map<?, ?> originals, boolean isKey) {
    super(buildConfigDef(originals, isKey), originals, isKey);
  }

  protected static ConfigDef buildConfigDef(Map<?, ?> originals, boolean isKey) {
    // Copies JsonConverterConfig's definition, so adding the security keys leaves the definition
    // returned by configDef() unchanged.
    ConfigDef configDef = new ConfigDef(JsonConverterConfig.configDef());
    addCommonConfigDef(configDef, originals, isKey);
    return configDef;
  }

  @Override
  protected Converter getInnerConverter() {
    JsonConverter inner = new JsonConverter();
    // The inner converter receives all originals, so JSON options such as schemas.enable come
    // through without any prefix.
    inner.configure(originals(), isKey);
    return inner;
  }
}
