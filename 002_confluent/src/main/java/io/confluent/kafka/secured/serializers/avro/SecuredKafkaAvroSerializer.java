package io.confluent.kafka.secured.serializers.avro;

/**
 * Class for adopting the KafkaAvroSerializer.
 *
 * <p>
 * This class is a container for standard KafkaAvroSerializer
 * Basically it just a standard avro serializer with implementation
 * that added the encrypting.
 *
 */
@SuppressWarnings("unused")
public class SecuredKafkaAvroSerializer extends SecuredGenericAvroSerializer<Object> {
}
