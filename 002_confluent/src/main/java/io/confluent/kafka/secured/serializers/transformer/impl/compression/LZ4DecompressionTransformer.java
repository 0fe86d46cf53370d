/*
 * Restores a raw LZ4 block using the original length that the compressing side stored in a header,
 * since the fast decompressor must be told the exact output size. configure must run before
 * transform unless a decompressor was injected.
 */
package io.confluent.kafka.secured.serializers.transformer.impl.compression;

import java.util.Map;

import net.jpountz.lz4.LZ4Factory;
import net.jpountz.lz4.LZ4FastDecompressor;

import org.apache.kafka.common.header.Headers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type Lz 4 decompression transformer.
 */
public class LZ4DecompressionTransformer implements CompressionTransformer {

  private static final Logger LOGGER = LoggerFactory.getLogger(LZ4DecompressionTransformer.class);
  private LZ4FastDecompressor decompressor;

  /**
   * Sets decompressor.
   *
   * @param decompressor the decompressor
   * @return this transformer
   */
  public LZ4DecompressionTransformer setDecompressor(LZ4FastDecompressor decompressor) {
    this.decompressor = decompressor;
    return this;
  }


  @Override
  public byte[] transform(String topic, Headers headers, byte[] dataToDecompress) {
    final int decompressedLength = getOriginalSizeFromHeaders(headers);

    // Without the header the bytes are assumed uncompressed and returned as they are.
    if (decompressedLength == UNKNOWN_ORIGINAL_SIZE) {
      LOGGER.warn("Missing decompress length header. Data may not be compressed.");
      return dataToDecompress;
    }

    // An LZ4 block expands to at most 255 bytes per compressed byte.
    if (decompressedLength < 0
        || (long) decompressedLength > (long) dataToDecompress.length * 255L) {
      throw new IllegalArgumentException("Invalid decompress length header: "
          + decompressedLength);
    }

    // With 10 compressed bytes, a header value of up to 2550 passes the check above, which bounds
    // this allocation.
    final byte[] restored = new byte[decompressedLength];

    // Exactly decompressedLength bytes are written into restored.
    decompressor.decompress(dataToDecompress, 0, restored, 0, decompressedLength);

    return restored;
  }

  @Override
  public void configure(Map<String, ?> configs) {
    if (decompressor == null) {
      decompressor = LZ4Factory.fastestJavaInstance().fastDecompressor();
    }
  }
}
