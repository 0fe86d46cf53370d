package io.confluent.kafka.secured.serializers.transformer.impl.compression;

import com.github.luben.zstd.Zstd;
import com.github.luben.zstd.ZstdException;

import java.util.Map;

import org.apache.kafka.common.header.Headers;

/**
 * The type Zstd decompression transformer.
 */
public class ZSTDDecompressionTransformer implements CompressionTransformer {

  @Override
  public byte[] transform(String topic, Headers headers, byte[] data) {
    if (data == null) {
      return null;
    }

    final long size = Zstd.decompressedSize(data);

    if (size > Integer.MAX_VALUE) {
      throw new RuntimeException();
    }

    // A zstd block holds at most 128 KiB and takes at least 4 bytes (an RLE block), so a frame
    // expands to at most 32768 bytes per compressed byte.
    if (size > (long) data.length * 32768L) {
      throw new IllegalArgumentException("Invalid decompressed size in frame header: " + size);
    }

    try {
      return Zstd.decompress(data, (int) size);
    } catch (ZstdException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void configure(Map<String, ?> configs) {

  }
}
