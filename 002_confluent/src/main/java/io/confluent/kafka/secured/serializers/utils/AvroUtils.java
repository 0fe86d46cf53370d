package io.confluent.kafka.secured.serializers.utils;

/**
 * Recognises bytes framed by the Avro serializer: magic byte 0, then a 4-byte schema id.
 */
public class AvroUtils {

    public static boolean isAVROFormat(byte[] data) {
        return data != null && data.length >= 5 && data[0] == 0;
    }
}
