/*
 * Reads the compression algorithm for CompressTransformer from a Kafka-style config, defaulting to
 * LZ4 when compression.type is absent.
 */
package io.confluent.kafka.secured.serializers.transformer.impl;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;
import io.confluent.kafka.secured.serializers.transformer.impl.compression.AlgorithmTypes;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

public class CompressTransformerCfg extends AbstractConfig {

  public static final String COMPRESSION_TYPE = "compression.type";
  public static final String COMPRESSION_TYPE_DOC = "Set the compression type.";

  protected static ConfigDef getConfigDef() {
    return new ConfigDef()
        .define(COMPRESSION_TYPE, ConfigDef.Type.STRING, AlgorithmTypes.LZ4.toString(), ConfigDef.Importance.MEDIUM,
            COMPRESSION_TYPE_DOC);
  }

  public CompressTransformerCfg(Map<?, ?> originals, String name) {
    // Lookups run against the map that ConfigurationUtils.withPrefix returns for the given name,
    // not against originals directly.
    this(ConfigurationUtils.withPrefix(originals, name));
  }

  public AlgorithmTypes getAlgorithmType() {
    return AlgorithmTypes.fromString(getString(COMPRESSION_TYPE));
  }

  protected CompressTransformerCfg(Map<?, ?> originals) {
    // Passing true makes AbstractConfig log the parsed values when the object is built.
    super(getConfigDef(), originals, true);
  }

}
