/*
 * Compresses a payload with zstd at a configurable level and records the uncompressed length in a
 * header. The level comes from setCompressionRatio or, if still unset when configure runs, from
 * the compression.ratio key read under the configured prefix, with default -5.
 */
package io.confluent.kafka.secured.serializers.transformer.impl.compression;

import com.github.luben.zstd.Zstd;

import io.confluent.common.config.ConfigException;

import java.util.Map;

import org.apache.kafka.common.header.Headers;

/**
 * The type Zstd compression transformer.
 */
public class ZSTDCompressionTransformer implements CompressionTransformer {

  /**
   * -10 lies outside the accepted range of -5 to 22 and so marks the level as unset.
   */
  private int compressionRatio = -10;
  private String configurationPrefix;

  @Override
  public ZSTDCompressionTransformer setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  /**
   * Sets compression ratio.
   *
   * @param compressionRatio the compression ratio
   * @return this transformer
   */
  public ZSTDCompressionTransformer setCompressionRatio(int compressionRatio) {
    // Rejects out-of-range values such as 23 or -6 at once, rather than at compression time.
    if (compressionRatio >= -5 && compressionRatio <= 22) {
      this.compressionRatio = compressionRatio;
      return this;
    }
    throw new ConfigException("ZStd compression level has to be within <-5;22> range");
  }

  @Override
  public byte[] transform(String topic, Headers headers, byte[] data) {
    if (data == null) {
      return null;
    }

    addOriginalSizeToHeaders(data.length, headers);

    return Zstd.compress(data, compressionRatio);
  }

  @Override
  public void configure(Map<String, ?> configs) {
    if (compressionRatio == -10) {
      final ZSTDCompressionCfg compressionCfg = new ZSTDCompressionCfg(configs, configurationPrefix);
      this.compressionRatio = compressionCfg.getInt(ZSTDCompressionCfg.COMPRESSION_LEVEL);
    }
  }
}
