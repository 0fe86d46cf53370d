/*
 * Byte-array deserializer built on the generic secured deserializer; its last transformer hands
 * the processed bytes back unchanged.
 */
package io.confluent.kafka.secured.serializers.common;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.serializers.SecuredGenericDeserializer;
import io.confluent.kafka.secured.serializers.common.transformer.ByteArrayDeserializerTransformer;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.util.List;
import java.util.Map;

public class SecuredByteArrayDeserializer
    extends SecuredGenericDeserializer<byte[]> {

    /**
     * The parent is configured before the transformer is appended, so this pass-through step lands
     * after whatever the parent puts in the list. Swapping the two calls would move it ahead of
     * those steps and change the order in which they see the data.
     */
    @Override
    protected void onConfiguration(Map<String, ?> configs,
                                   boolean isKey,
                                   String cipherConfigurationPrefix,
                                   String encryptionConfigurationPrefix,
                                   Encryption encryption,
                                   Tokenization tokenization,
                                   List<EncryptionTransformer<?, ?>> transformers) {
        super.onConfiguration(configs, isKey, cipherConfigurationPrefix,
                encryptionConfigurationPrefix, encryption, tokenization, transformers);
        transformers.add(new ByteArrayDeserializerTransformer());
    }


}
