/*
 * Serializer that reports JSON as its type and puts a JSON-encoding stage into the transformer
 * list before the generic serializer adds its own. The stage uses KafkaJsonSerializer with the
 * same configuration map and key flag that this serializer receives, so the value is turned into
 * bytes before any later stage handles it.
 */
package io.confluent.kafka.secured.serializers.json;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.serializers.SecuredGenericSerializer;
import io.confluent.kafka.secured.serializers.SerializationTypes;
import io.confluent.kafka.secured.serializers.json.tranformer.JsonSerializerTransformer;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.util.List;
import java.util.Map;

/**
 * JSON serializer for Kafka implementing the encryption; the JSON serialization stage
 * is added before the stages configured by the generic serializer.
 */
public class SecuredKafkaJsonSerializer<T> extends SecuredGenericSerializer<T> {

    @Override
    public SerializationTypes getSerializationType() {
        return SerializationTypes.JSON;
    }

    @Override
    protected void onConfiguration(Map<String, ?> configs,
                                              boolean isKey,
                                              String cipherConfigurationPrefix,
                                              String encryptionConfigurationPrefix,
                                              Encryption encryption,
                                              Tokenization tokenization,
                                              List<EncryptionTransformer<?, ?>> transformers) {

        // Adding the stage before super.onConfiguration means the list already holds the JSON
        // stage when the parent appends to it. The JSON deserializer appends after super, which
        // reverses this order.
        JsonSerializerTransformer<T> transformer = new JsonSerializerTransformer<T>()
                .setIsKeyTransformer(isKey);
        // The key flag has to be set before configure, because configure creates the
        // KafkaJsonSerializer with whatever flag is set at that point.
        transformer.configure(configs);
        transformers.add(transformer);

        super.onConfiguration(
                configs,
                isKey,
                cipherConfigurationPrefix,
                encryptionConfigurationPrefix,
                encryption,
                tokenization,
                transformers);
    }
}
