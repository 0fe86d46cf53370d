/*
 * Consumer-side pair: SecuredStringDeserializer turns the stored bytes into a String, and
 * StringSerializer encodes it back into bytes.
 */
package io.confluent.ksql.secured.serialization.impl;

import io.confluent.kafka.secured.serializers.common.SecuredStringDeserializer;

import org.apache.kafka.common.serialization.StringSerializer;

public class KafkaStringConsumerDeSer extends AbstractKafkaDeSer<String> {

    public KafkaStringConsumerDeSer() {
        super(new SecuredStringDeserializer(), new StringSerializer());
    }
}
