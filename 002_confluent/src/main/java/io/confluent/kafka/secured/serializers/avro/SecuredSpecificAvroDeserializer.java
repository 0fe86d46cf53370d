/*
 * Sets specific.avro.reader=true in the caller's config map, then delegates to the generic secured
 * Avro deserializer. The parent's inner Avro deserializer and its transformers supplier then
 * receive the altered map, which enables the specific Avro reader.
 */
package io.confluent.kafka.secured.serializers.avro;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Generic secured Specific Avro Deserializer.
 *
 * <p>
 * Standard KafkaAvroDeserializer that automatically enables the specific Avro reader.
 * Also supports specific transformers:
 * - AvroDeserializationTransformer
 * - FieldDecryptionTransformer
 *
 */
public class SecuredSpecificAvroDeserializer<T> extends SecuredGenericAvroDeserializer<T> {

  @Override
  protected void onConfiguration(final Map<String, ?> configs, final boolean isKey,
                                 final String cipherConfigurationPrefix,
                                 final String encryptionConfigurationPrefix,
                                 final Encryption encryption, final Tokenization tokenization,
                                 final List<EncryptionTransformer<?, ?>> transformers) {
    // The flag is added before super, because the parent configures its inner deserializer from
    // this map during that call. The cast requires a mutable map.
    super.onConfiguration(withSpecificAvroEnabled((Map<String, Object>) configs), isKey,
                          cipherConfigurationPrefix, encryptionConfigurationPrefix, encryption,
                          tokenization, transformers);

  }

  private static Map<String, ?> withSpecificAvroEnabled(final Map<String, Object> config) {
    Objects.requireNonNull(config);
    // The value is written into the caller's map itself, so the setting stays in that map after
    // configuration.
    config.put("specific.avro.reader", true);
    return config;
  }

}
