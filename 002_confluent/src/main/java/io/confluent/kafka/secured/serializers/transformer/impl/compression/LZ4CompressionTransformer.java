/*
 * Compresses a payload as a raw LZ4 block and stores the uncompressed length in a header, which
 * the decompressor needs to size its output. configure must run before transform, since it creates
 * the compressor unless one was injected. setConfigurationPrefix must come before configure for a
 * prefixed level key to be found.
 */
package io.confluent.kafka.secured.serializers.transformer.impl.compression;

import java.util.Arrays;
import java.util.Map;

import net.jpountz.lz4.LZ4Compressor;
import net.jpountz.lz4.LZ4Factory;

import org.apache.kafka.common.header.Headers;

/**
 * The type Lz 4 compression transformer.
 */
public class LZ4CompressionTransformer implements CompressionTransformer {

  /**
   * -1 means unset: configure then reads the level from config, whose default is also -1.
   */
  private int compressionLevel = -1;
  private String configurationPrefix;
  private LZ4Compressor compressor;

  /**
   * Sets compressor.
   *
   * @param compressor the compressor
   * @return this transformer
   */
  public LZ4CompressionTransformer setCompressor(LZ4Compressor compressor) {
    this.compressor = compressor;
    return this;
  }

  /**
   * Sets compression level.
   *
   * @param compressionLevel the compression level
   * @return this transformer
   */
  public LZ4CompressionTransformer setCompressionLevel(int compressionLevel) {
    this.compressionLevel = compressionLevel;
    return this;
  }

  @Override
  public LZ4CompressionTransformer setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  @Override
  public byte[] transform(String topic, Headers headers, byte[] dataToCompress) {
    if (dataToCompress == null) {
      return null;
    }
    final int decompressedLength = dataToCompress.length;

    // The worst-case size is allocated up front, and the copy below trims the result to the actual
    // compressed length.
    final int maxCompressedLength = compressor.maxCompressedLength(decompressedLength);
    final byte[] compressed = new byte[maxCompressedLength];

    final int compressedLength = compressor.compress(dataToCompress, 0, decompressedLength,
        compressed, 0, maxCompressedLength);
    addOriginalSizeToHeaders(decompressedLength, headers);
    return Arrays.copyOf(compressed, compressedLength);
  }

  @Override
  public void configure(Map<String, ?> configs) {
    if (compressor == null) {
      if (compressionLevel == -1) {
        final LZ4CompressionCfg lz4CompressionCfg =
            new LZ4CompressionCfg(configs, configurationPrefix);
        compressionLevel = lz4CompressionCfg.getInt(LZ4CompressionCfg.COMPRESSION_LEVEL);
      }
      // A level above -1 selects the high compressor, capped at 17 (a configured 20 becomes 17);
      // -1 or below selects the fast compressor.
      compressor = compressionLevel > -1 ? LZ4Factory.fastestJavaInstance().highCompressor(
          compressionLevel > 17 ? 17 : compressionLevel) :
          LZ4Factory.fastestJavaInstance().fastCompressor();
    }
  }
}
