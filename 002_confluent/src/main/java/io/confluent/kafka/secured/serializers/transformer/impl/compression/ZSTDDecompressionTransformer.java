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

    try {
      return Zstd.decompress(data, (int) Zstd.decompressedSize(data));
    } catch (ZstdException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void configure(Map<String, ?> configs) {

  }
}
