/*
 * Consumer-side pair for ByteBuffer payloads: SecuredByteBufferDeserializer yields a buffer, which
 * ByteBufferSerializer turns back into a byte array for the record.
 */
package io.confluent.ksql.secured.serialization.impl;

import io.confluent.kafka.secured.serializers.common.SecuredByteBufferDeserializer;

import java.nio.ByteBuffer;

import org.apache.kafka.common.serialization.ByteBufferSerializer;

public class KafkaByteBufferConsumerDeSer extends AbstractKafkaDeSer<ByteBuffer> {

    public KafkaByteBufferConsumerDeSer() {
        super(new SecuredByteBufferDeserializer(), new ByteBufferSerializer());
    }
}
