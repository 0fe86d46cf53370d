/*
 * Consumer-side pair: SecuredKafkaAvroDeserializer decodes the stored Avro bytes, and a plain
 * KafkaAvroSerializer re-encodes the resulting object.
 */
package io.confluent.ksql.secured.serialization.impl;

import io.confluent.kafka.secured.serializers.avro.SecuredKafkaAvroDeserializer;
import io.confluent.kafka.serializers.KafkaAvroSerializer;

public class KafkaAVROConsumerDeSer extends AbstractKafkaDeSer<Object> {

    public KafkaAVROConsumerDeSer() {
        super(new SecuredKafkaAvroDeserializer(), new KafkaAvroSerializer());
    }
}
