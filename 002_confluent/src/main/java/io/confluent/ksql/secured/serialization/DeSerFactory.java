/*
 * Maps a serialization type to a new consumer-side DeSer. Each call creates its own instance, so
 * every caller configures its own copy. AVRO, JSON, KAFKA_BYTEARRAY and KAFKA_BYTEBUFFER each have
 * their own class, and every other constant falls to the string DeSer. A null type makes the
 * switch throw NullPointerException.
 */
package io.confluent.ksql.secured.serialization;

import io.confluent.kafka.secured.serializers.SerializationTypes;
import io.confluent.ksql.secured.serialization.impl.KafkaAVROConsumerDeSer;
import io.confluent.ksql.secured.serialization.impl.KafkaByteBufferConsumerDeSer;
import io.confluent.ksql.secured.serialization.impl.KafkaBytesConsumerDeSer;
import io.confluent.ksql.secured.serialization.impl.KafkaJSONConsumerDeSer;
import io.confluent.ksql.secured.serialization.impl.KafkaStringConsumerDeSer;

/**
 * The consumer-side DeSer that decrypts data written by the secured serializer of a type.
 */
public class DeSerFactory {

    public static KafkaDeSer getInstance(SerializationTypes type) {
        switch (type) {
            case AVRO:
                return new KafkaAVROConsumerDeSer();
            case JSON:
                return new KafkaJSONConsumerDeSer();
            case KAFKA_BYTEARRAY:
                return new KafkaBytesConsumerDeSer();
            case KAFKA_BYTEBUFFER:
                return new KafkaByteBufferConsumerDeSer();
            default:
                return new KafkaStringConsumerDeSer();
        }
    }
}
