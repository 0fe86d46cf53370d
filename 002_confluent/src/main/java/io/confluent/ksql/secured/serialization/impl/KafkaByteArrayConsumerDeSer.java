/*
 * Consumer-side pair for raw bytes: SecuredByteArrayDeserializer produces the payload, and
 * ByteArraySerializer returns that array as the record bytes.
 */
package io.confluent.ksql.secured.serialization.impl;

import io.confluent.kafka.secured.serializers.common.SecuredByteArrayDeserializer;

import org.apache.kafka.common.serialization.ByteArraySerializer;

public class KafkaByteArrayConsumerDeSer extends AbstractKafkaDeSer<byte[]> {

    public KafkaByteArrayConsumerDeSer() {
        super(new SecuredByteArrayDeserializer(), new ByteArraySerializer());
    }
}
