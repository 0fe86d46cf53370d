/*
 * Reads the decompression algorithm for DecompressTransformer from a Kafka-style config, falling
 * back to LZ4 when decompression.type is not set.
 */
package io.confluent.kafka.secured.serializers.transformer.impl;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;
import io.confluent.kafka.secured.serializers.transformer.impl.compression.AlgorithmTypes;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

public class DecompressTransformerCfg extends AbstractConfig {

  public static final String DECOMPRESSION_TYPE = "decompression.type";
  public static final String DECOMPRESSION_TYPE_DOC = "Set the decompression type.";

  protected static ConfigDef getConfigDef() {
    return new ConfigDef()
        .define(DECOMPRESSION_TYPE, ConfigDef.Type.STRING, AlgorithmTypes.LZ4.toString(),
            ConfigDef.Importance.MEDIUM, DECOMPRESSION_TYPE_DOC);
  }

  public DecompressTransformerCfg(Map<?, ?> originals, String name) {
    // Values resolve from the map returned by ConfigurationUtils.withPrefix for the given name
    // rather than from originals itself.
    this(ConfigurationUtils.withPrefix(originals, name));
  }

  public AlgorithmTypes getAlgorithmType() {
    return AlgorithmTypes.fromString(getString(DECOMPRESSION_TYPE));
  }

  protected DecompressTransformerCfg(Map<?, ?> originals) {
    // The true flag asks AbstractConfig to log the parsed values at construction.
    super(getConfigDef(), originals, true);
  }

}
