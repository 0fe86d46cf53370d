/*
 * Gzip-compresses a payload and records its uncompressed length in a header for the decompressing
 * side; a null payload passes through as null.
 */
package io.confluent.kafka.secured.serializers.transformer.impl.compression;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.kafka.common.header.Headers;

/**
 * The type Gzip compression transformer.
 */
public class GZIPCompressionTransform implements CompressionTransformer {

  @Override
  public byte[] transform(String topic, Headers headers, byte[] data) {
    if (data == null) {
      return null;
    }
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();

    // Closing the stream at the end of this block writes the gzip trailer, so the buffer is read
    // only afterwards.
    try (GZIPOutputStream gzip = new GZIPOutputStream(baos)) {
      gzip.write(data);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    addOriginalSizeToHeaders(data.length, headers);

    return baos.toByteArray();
  }

  @Override
  public void configure(Map<String, ?> configs) {

  }
}
