package io.confluent.kafka.secured.serializers.transformer.impl.compression;

import io.confluent.kafka.secured.serializers.transformer.Transformer;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;

/**
 * The interface Compression transformer extends  {@link Transformer Transformer}
 * and {@link Configurable Configurable}.
 */
public interface CompressionTransformer extends Transformer<byte[], byte[]>, Configurable {

  String COMPRESS_LENGTH = "compress.length";
  int UNKNOWN_ORIGINAL_SIZE = -1;


  /**
   * Set configuration prefix.
   *
   * @param configurationPrefix the config prefix
   * @return the compression transformer
   */
  default CompressionTransformer setConfigurationPrefix(String configurationPrefix) {
    return this;
  }


  /**
   * Add original size to headers.
   *
   * @param length  the length
   * @param headers the headers
   */
  default void addOriginalSizeToHeaders(int length, Headers headers) {
    HeadersUtils.setIfMissing(headers, COMPRESS_LENGTH, () -> new byte[]{
        (byte) ((length >> 24) & 0xFF),
        (byte) ((length >> 16) & 0xFF),
        (byte) ((length >> 8) & 0xFF),
        (byte) (length & 0xFF)
    });
  }

  /**
   * Gets original size from headers.
   *
   * @param headers the headers
   * @return the original size from headers
   */
  default int getOriginalSizeFromHeaders(Headers headers) {

    final byte[] decompressLengthBytes = HeadersUtils.get(headers, COMPRESS_LENGTH);

    if (decompressLengthBytes == null) {
      return UNKNOWN_ORIGINAL_SIZE;
    }

    if (decompressLengthBytes.length != Integer.BYTES) {
      throw new IllegalArgumentException("Invalid decompress length header.");
    }

    return ((0xFF & decompressLengthBytes[0]) << 24
        | (0xFF & decompressLengthBytes[1]) << 16
        | (0xFF & decompressLengthBytes[2]) << 8
        | 0xFF & decompressLengthBytes[3]);
  }
}
