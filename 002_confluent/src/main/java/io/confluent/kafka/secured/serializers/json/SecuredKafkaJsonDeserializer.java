/*
 * Deserializer that adds a JSON parsing stage to the transformer list the generic deserializer
 * builds. The JSON transformer is created with the serializer's key flag and configuration map,
 * and it turns bytes into T.
 */
package io.confluent.kafka.secured.serializers.json;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.serializers.SecuredGenericDeserializer;
import io.confluent.kafka.secured.serializers.json.tranformer.JsonDeserializerTransformer;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.util.List;
import java.util.Map;

public class SecuredKafkaJsonDeserializer<T> extends SecuredGenericDeserializer<T> {

    @Override
    protected void onConfiguration(Map<String, ?> configs, boolean isKey, String cipherConfigurationPrefix,
            String encryptionConfigurationPrefix, Encryption encryption, Tokenization tokenization,
            List<EncryptionTransformer<?, ?>> transformers) {
        // Calling super first puts the JSON stage after the parent's stages, which is the reverse
        // of the order the JSON serializer uses.
        super.onConfiguration(configs, isKey, cipherConfigurationPrefix, encryptionConfigurationPrefix, encryption, tokenization, transformers);
        JsonDeserializerTransformer<T> transformer = new JsonDeserializerTransformer<T>()
                .setIsKeyTransformer(isKey);
        // configure reads the key flag when it builds the KafkaJsonDeserializer, so
        // setIsKeyTransformer has to run before it.
        transformer.configure(configs);
        transformers.add(transformer);
    }

}
