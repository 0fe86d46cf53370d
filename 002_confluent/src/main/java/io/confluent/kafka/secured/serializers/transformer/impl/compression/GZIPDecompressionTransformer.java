/*
 * Inflates a gzip payload by streaming it into a growing buffer; unlike the LZ4 path it needs no
 * length header, and a null payload passes through as null.
 */
package io.confluent.kafka.secured.serializers.transformer.impl.compression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.kafka.common.header.Headers;

/**
 * The type Gzip decompression transformer.
 */
public class GZIPDecompressionTransformer implements CompressionTransformer {

  @Override
  public byte[] transform(String topic, Headers headers, byte[] data) {
    if (data == null) {
      return null;
    }
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
        byte[] buffer = new byte[8192];
        while (true) {
          // A negative count marks the end of the stream; each chunk of up to 8192 bytes is
          // appended as it is read.
          final int r = gzip.read(buffer);
          if (r < 0) {
            break;
          }
          baos.write(buffer, 0, r);
        }

      }
    } catch (IOException e) {
      // I/O failures, including a corrupt gzip stream, surface as unchecked exceptions.
      throw new RuntimeException(e);
    }
    return baos.toByteArray();
  }

  @Override
  public void configure(Map<String, ?> configs) {

  }
}
