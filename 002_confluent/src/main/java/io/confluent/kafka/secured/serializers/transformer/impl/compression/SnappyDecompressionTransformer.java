/*
 * Expands bytes written by the Snappy compression transformer. Null returns null, and an
 * IOException from Snappy, such as for input that is not Snappy data, is rethrown as
 * UncheckedIOException. Configure reads no settings.
 */
package io.confluent.kafka.secured.serializers.transformer.impl.compression;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import org.apache.kafka.common.header.Headers;
import org.xerial.snappy.Snappy;

/**
 * Restores data compressed with Snappy.
 */
public class SnappyDecompressionTransformer implements CompressionTransformer {

  @Override
  public byte[] transform(String topic, Headers headers, byte[] data) {
    if (data == null) {
      return null;
    }
    try {
      return Snappy.uncompress(data);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public void configure(Map<String, ?> configs) {
  }
}
