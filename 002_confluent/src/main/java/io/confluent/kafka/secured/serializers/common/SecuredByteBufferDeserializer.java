/*
 * ByteBuffer deserializer built on the generic secured deserializer; its final step turns the
 * processed bytes into a ByteBuffer with Kafka's ByteBufferDeserializer.
 */
package io.confluent.kafka.secured.serializers.common;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.serializers.SecuredGenericDeserializer;
import io.confluent.kafka.secured.serializers.common.transformer.ByteBufferDeserializerTransformer;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public class SecuredByteBufferDeserializer
        extends SecuredGenericDeserializer<ByteBuffer> {

    @Override
    protected void onConfiguration(Map<String, ?> configs,
                                   boolean isKey,
                                   String cipherConfigurationPrefix,
                                   String encryptionConfigurationPrefix,
                                   Encryption encryption,
                                   Tokenization tokenization,
                                   List<EncryptionTransformer<?, ?>> transformers) {
            // The parent runs first, so the ByteBuffer conversion is appended after any byte-level
            // steps. The key flag is set now because the transformer's own configure passes it to
            // the Kafka deserializer it creates, and must therefore come after this.
            super.onConfiguration(configs, isKey, cipherConfigurationPrefix,
                    encryptionConfigurationPrefix, encryption, tokenization, transformers);
            transformers.add(new ByteBufferDeserializerTransformer().setIsKeyTransformer(isKey));
    }
}
