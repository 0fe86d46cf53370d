/*
 * Records which serializer family wrote a record by storing the enum constant's name in a Kafka
 * header, and reads it back on the consuming side. toHeader and fromHeaders both get the header
 * name from getKeyName, so writer and reader agree on it. Key and value get separate headers, so
 * one record can carry both.
 */
package io.confluent.kafka.secured.serializers;

import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import org.apache.kafka.common.header.Headers;

/**
 * Enum with possible serialization types.
 *
 */
public enum SerializationTypes {
  AVRO,
  JSON,
  KAFKA_BYTEARRAY,
  KAFKA_BYTEBUFFER,
  KAFKA_STRING;

  public void toHeader(final Headers headers, final boolean isKey) {
    // A record without headers is left untouched instead of failing.
    if (headers == null) {
      return;
    }
    // The supplier builds the name bytes with the platform default charset, and only when the
    // helper invokes it.
    HeadersUtils.setIfMissing(headers,
                              getKeyName(isKey),
                              () -> this.toString().getBytes());
  }

  public static SerializationTypes fromHeaders(final Headers headers, final boolean isKey) {
    if (headers != null) {
      final byte[] bytes = HeadersUtils.get(headers, getKeyName(isKey));
      if (bytes != null) {
        // Header bytes are decoded with the default charset, as toHeader encodes them. Unknown
        // text falls through to the default branch.
        switch (new String(bytes)) {
          case "AVRO":
            return AVRO;
          case "JSON":
            return JSON;
          case "KAFKA_BYTEARRAY":
            return KAFKA_BYTEARRAY;
          case "KAFKA_BYTEBUFFER":
            return KAFKA_BYTEBUFFER;
          case "KAFKA_STRING":
            return KAFKA_STRING;
          default:
            break;
        }
      }
    }
    // Returns null when there are no headers, the header is absent, or its text matches no
    // constant.
    return null;
  }

  private static String getKeyName(final boolean isKey) {
    final StringBuilder name = new StringBuilder();
    // For example, isKey=true gives "key.secured.serializer" and false gives
    // "value.secured.serializer".
    name.append(isKey ? "key." : "value.");
    name.append("secured.serializer");
    return name.toString();
  }

}
