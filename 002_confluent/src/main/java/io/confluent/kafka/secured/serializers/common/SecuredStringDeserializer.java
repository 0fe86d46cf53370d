/*
 * String deserializer built on the generic secured deserializer; it ends the transformer chain
 * with Kafka's StringDeserializer to decode the processed bytes.
 */
package io.confluent.kafka.secured.serializers.common;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.serializers.SecuredGenericDeserializer;
import io.confluent.kafka.secured.serializers.common.transformer.StringDeserializerTransformer;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.util.List;
import java.util.Map;

public class SecuredStringDeserializer
    extends SecuredGenericDeserializer<String> {

    @Override
    protected void onConfiguration(Map<String,?> configs,
                                   boolean isKey, String cipherConfigurationPrefix,
                                   String encryptionConfigurationPrefix,
                                   Encryption encryption,Tokenization tokenization,
                                   List<EncryptionTransformer<?, ?>> transformers) {
        // The parent is configured first, so decoding is appended after any steps it adds and gets
        // their output bytes. The key flag lets the StringDeserializer read the key or the value
        // encoding setting.
        super.onConfiguration(configs, isKey, cipherConfigurationPrefix,
                encryptionConfigurationPrefix, encryption, tokenization, transformers);
        transformers.add(new StringDeserializerTransformer().setIsKeyTransformer(isKey));
    }
}
