package io.confluent.kafka.secured.serializers.transformer.impl.compression;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

/**
 * The type Lz 4 compression cfg.
 */
public class LZ4CompressionCfg extends AbstractConfig {

  public static final String COMPRESSION_LEVEL = "compression.ratio";
  public static final String COMPRESSION_LEVEL_DOC = "Set the compression level.";

  protected static ConfigDef getConfigDef() {
    return new ConfigDef()
        .define(COMPRESSION_LEVEL,
            ConfigDef.Type.INT, -1,
            ConfigDef.Importance.MEDIUM,
            COMPRESSION_LEVEL_DOC);
  }

  /**
   * Instantiates a new Lz 4 compression cfg.
   *
   * @param originals     the originals
   * @param configPrefix the config prefix
   */
  public LZ4CompressionCfg(Map<?, ?> originals, String configPrefix) {
    this(ConfigurationUtils.withPrefix(originals, configPrefix));
  }

  /**
   * Instantiates a new Lz 4 compression cfg.
   *
   * @param originals the originals
   */
  protected LZ4CompressionCfg(Map<?, ?> originals) {
    super(getConfigDef(), originals, true);
  }

}
