/*
 * Producer-side pair: a plain KafkaAvroDeserializer decodes the outgoing Avro bytes, and
 * SecuredKafkaAvroSerializer encodes the object again for sending.
 */
package io.confluent.ksql.secured.serialization.impl;

import io.confluent.kafka.secured.serializers.avro.SecuredKafkaAvroSerializer;
import io.confluent.kafka.serializers.KafkaAvroDeserializer;

public class KafkaAVROProducerDeSer extends AbstractKafkaDeSer<Object> {

    public KafkaAVROProducerDeSer() {
        super(new KafkaAvroDeserializer(), new SecuredKafkaAvroSerializer());
    }
}
