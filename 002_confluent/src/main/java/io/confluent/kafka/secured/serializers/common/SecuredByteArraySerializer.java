/*
 * Byte-array serializer built on the generic secured serializer; it reports the Kafka byte-array
 * type and puts a pass-through transformer at the head of the chain.
 */
package io.confluent.kafka.secured.serializers.common;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.serializers.SecuredGenericSerializer;
import io.confluent.kafka.secured.serializers.SerializationTypes;
import io.confluent.kafka.secured.serializers.common.transformer.ByteArraySerializerTransformer;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.util.List;
import java.util.Map;

public class SecuredByteArraySerializer
    extends SecuredGenericSerializer<byte[]> {

    /**
     * Always KAFKA_BYTEARRAY, whatever the configuration.
     */
    @Override
    public SerializationTypes getSerializationType() {
        return SerializationTypes.KAFKA_BYTEARRAY;
    }

    @Override
    protected void onConfiguration(Map<String, ?> configs,
                                   boolean isKey,
                                   String cipherConfigurationPrefix,
                                   String encryptionConfigurationPrefix,
                                   Encryption encryption,
                                   Tokenization tokenization,
                                   List<EncryptionTransformer<?, ?>> transformers) {
        // Adding the transformer before the parent call makes it the first entry, so input reaches
        // it before any steps the parent appends. The serializers here add their step first, while
        // the deserializers add theirs last.
        transformers.add(new ByteArraySerializerTransformer());
        super.onConfiguration(configs, isKey, cipherConfigurationPrefix,
                encryptionConfigurationPrefix, encryption, tokenization, transformers);

    }

}
