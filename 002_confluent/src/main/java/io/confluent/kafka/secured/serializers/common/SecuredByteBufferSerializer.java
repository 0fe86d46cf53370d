/*
 * ByteBuffer serializer built on the generic secured serializer; it reports the Kafka ByteBuffer
 * type and first turns the input buffer into bytes with Kafka's ByteBufferSerializer.
 */
package io.confluent.kafka.secured.serializers.common;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.serializers.SecuredGenericSerializer;
import io.confluent.kafka.secured.serializers.SerializationTypes;
import io.confluent.kafka.secured.serializers.common.transformer.ByteBufferSerializerTransformer;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public class SecuredByteBufferSerializer
    extends SecuredGenericSerializer<ByteBuffer> {

    /**
     * Always KAFKA_BYTEBUFFER.
     */
    @Override
    public SerializationTypes getSerializationType() {
        return SerializationTypes.KAFKA_BYTEBUFFER;
    }

    @Override
    protected void onConfiguration(Map<String, ?> configs, boolean isKey,
                                   String cipherConfigurationPrefix,
                                   String encryptionConfigurationPrefix,
                                   Encryption encryption, Tokenization tokenization,
                                   List<EncryptionTransformer<?, ?>> transformers) {
        // Added before the parent call, so the buffer-to-bytes conversion heads the list and any
        // later steps receive byte arrays. The key flag is stored first so the transformer's
        // configure can hand it to the Kafka serializer.
        transformers.add(new ByteBufferSerializerTransformer().setIsKeyTransformer(isKey));
        super.onConfiguration(configs, isKey, cipherConfigurationPrefix, encryptionConfigurationPrefix
                ,encryption, tokenization, transformers);
    }

}
