/*
 * Parses the settings for StaticNamePolicy, which needs only the metadata subject name.
 */
package io.confluent.kafka.secured.serializers.avro.metadata.impl;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

public class StaticNamePolicyCfg extends AbstractConfig {

  public static String METADATA_NAME = "encryption.metadata.name";
  public static String METADATA_NAME_DOC = "Name of the metadata to use for encryption/tokenization work.";

  protected static ConfigDef getConfigDef() {
    // No default is given, so Kafka's ConfigDef treats the key as required and a config map
    // without it fails with a ConfigException.
    return new ConfigDef().define(METADATA_NAME, ConfigDef.Type.STRING, ConfigDef.Importance.HIGH, METADATA_NAME_DOC);
  }

  public StaticNamePolicyCfg(Map<String, ?> configs) {
    // The true flag makes AbstractConfig log the parsed values.
    super(getConfigDef(), configs, true);
  }
}
