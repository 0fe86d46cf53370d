/*
 * String serializer built on the generic secured serializer; it reports the Kafka string type and
 * encodes input with Kafka's StringSerializer as the first transformer.
 */
package io.confluent.kafka.secured.serializers.common;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.serializers.SecuredGenericSerializer;
import io.confluent.kafka.secured.serializers.SerializationTypes;
import io.confluent.kafka.secured.serializers.common.transformer.StringSerializerTransformer;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.util.List;
import java.util.Map;

public class SecuredStringSerializer extends SecuredGenericSerializer<String> {

    /**
     * Always KAFKA_STRING.
     */
    @Override
    public SerializationTypes getSerializationType() {
        return SerializationTypes.KAFKA_STRING;
    }

    @Override
    protected void onConfiguration(Map<String, ?> configs,
                                   boolean isKey, String cipherConfigurationPrefix,
                                   String encryptionConfigurationPrefix,
                                   Encryption encryption,Tokenization tokenization,
                                   List<EncryptionTransformer<?, ?>> transformers) {
        // Placed before the parent call, so string encoding is the first step and any later steps
        // work on bytes. The key flag picks the key or the value encoding setting once the
        // transformer is configured.
        transformers.add(new StringSerializerTransformer().setIsKeyTransformer(isKey));
        super.onConfiguration(configs, isKey, cipherConfigurationPrefix,
                encryptionConfigurationPrefix,encryption,tokenization, transformers);

    }

}
