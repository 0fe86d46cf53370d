/*
 * Sets specific.avro.reader=true in the caller's config map before delegating to the generic
 * secured Avro serializer. The parent's field encryption and Avro serialization transformers, and
 * its inner Avro serializer, are all configured from that altered map.
 */
package io.confluent.kafka.secured.serializers.avro;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Generic secured Specific Avro Serializer.
 *
 * <p>
 * Standard KafkaAvroSerializer that automatically enables the specific Avro reader setting.
 *
 */
public class SecuredSpecificAvroSerializer<T> extends SecuredGenericAvroSerializer<T> {

  @Override
  protected void onConfiguration(final Map<String, ?> configs, final boolean isKey,
                                 final String cipherConfigurationPrefix,
                                 final String encryptionConfigurationPrefix,
                                 final Encryption encryption, final Tokenization tokenization,
                                 final List<EncryptionTransformer<?, ?>> transformers) {
    // The flag goes in before super runs, since the parent configures its serializer from this
    // same map. A map that rejects put would fail here.
    super.onConfiguration(withSpecificAvroEnabled((Map<String, Object>) configs), isKey,
                          cipherConfigurationPrefix, encryptionConfigurationPrefix, encryption,
                          tokenization, transformers);
  }

  private static Map<String, ?> withSpecificAvroEnabled(final Map<String, Object> config) {
    Objects.requireNonNull(config);
    // The entry is written in place, and the returned map is the same instance that was passed in.
    config.put("specific.avro.reader", true);
    return config;
  }
}
