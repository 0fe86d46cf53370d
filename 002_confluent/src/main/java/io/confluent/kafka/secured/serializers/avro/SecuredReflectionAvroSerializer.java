/*
 * Sets schema.reflection=true in the caller's config map before handing it to the generic secured
 * Avro serializer. Its field encryption and Avro serialization transformers, and the Avro
 * serializer it configures, therefore all see the reflection flag.
 */
package io.confluent.kafka.secured.serializers.avro;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Generic secured Reflection Avro Serializer.
 *
 * <p>
 * Standard KafkaAvroSerializer that automatically enables schema reflection.
 *
 */
public class SecuredReflectionAvroSerializer<T> extends SecuredGenericAvroSerializer<T> {

  @Override
  protected void onConfiguration(final Map<String, ?> configs, final boolean isKey,
                                 final String cipherConfigurationPrefix,
                                 final String encryptionConfigurationPrefix,
                                 final Encryption encryption, final Tokenization tokenization,
                                 final List<EncryptionTransformer<?, ?>> transformers) {
    // The flag must be in the map before super runs, because the parent configures its Avro
    // serializer from this same map. The map must be mutable, since put writes into it.
    super.onConfiguration(withReflectionAvroEnabled((Map<String, Object>) configs), isKey,
                          cipherConfigurationPrefix, encryptionConfigurationPrefix, encryption,
                          tokenization, transformers);
  }

  private static Map<String, ?> withReflectionAvroEnabled(final Map<String, Object> config) {
    Objects.requireNonNull(config);
    // The change is made in place on the shared map, and that same instance is returned.
    config.put("schema.reflection", true);
    return config;
  }
}
