package io.confluent.kafka.secured.serializers.avro;

/**
 * Class for adopting the KafkaAvroDeserializer.
 *
 * <p>
 * This class is a container for standard KafkaAvroDeserializer
 * Basically it just a standard avro deserializer with implementation
 * that added the decrypting.
 *
 *
 */
@SuppressWarnings("unused")
public class SecuredKafkaAvroDeserializer extends SecuredGenericAvroDeserializer<Object> {
}
