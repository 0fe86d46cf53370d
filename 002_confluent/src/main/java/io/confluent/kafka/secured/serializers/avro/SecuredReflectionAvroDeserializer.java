/*
 * Builds a secured deserializer that reads Avro by reflection into a given class and then decrypts
 * protected fields. On configuration, the base class runs first. Then the caller's config map gets
 * schema.reflection=true, and an inner Avro deserializer is configured from that map. Two
 * transformers are then appended in order: reflection deserialization, then field decryption. Both
 * share the same inner deserializer and isKey flag.
 */
package io.confluent.kafka.secured.serializers.avro;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.serializers.SecuredGenericDeserializer;
import io.confluent.kafka.secured.serializers.avro.metadata.MetadataPolicyFactory;
import io.confluent.kafka.secured.serializers.avro.transformer.FieldDecryptionTransformer;
import io.confluent.kafka.secured.serializers.avro.transformer.ReflectionAvroDeserializationTransformer;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Generic secured Reflection Avro Deserializer.
 *
 * <p>
 * Standard KafkaAvroDeserializer that automatically enables schema reflection.
 * Transformers:
 * - {@link ReflectionAvroDeserializationTransformer}
 * - {@link FieldDecryptionTransformer}
 *
 */
public class SecuredReflectionAvroDeserializer<T> extends SecuredGenericDeserializer<T> {
  /**
   * The target type handed to the reflection transformer. It is fixed at construction.
   */
  private final Class<T> tClass;

  /**
   * Constructor.
   *
   * @param tClass Class<T> class to deserialize.
   */
  public SecuredReflectionAvroDeserializer(final Class<T> tClass) {
    this.tClass = tClass;
  }

  @Override
  protected void onConfiguration(final Map<String, ?> configs, final boolean isKey,
                                 final String cipherConfigurationPrefix,
                                 final String encryptionConfigurationPrefix,
                                 final Encryption encryption, final Tokenization tokenization,
                                 final List<EncryptionTransformer<?, ?>> transformers) {
    // The base configuration runs before anything is appended, so any transformers it adds come
    // earlier in the list than the two added below.
    super.onConfiguration(configs, isKey, cipherConfigurationPrefix,
        encryptionConfigurationPrefix, encryption, tokenization,
        transformers);

    // The cast requires configs to be a mutable map that accepts Object values. The flag is
    // written into the caller's own map, not a copy, so withReflection and configs are the same
    // object.
    Map<String, ?> withReflection = withReflectionAvroEnabled((Map<String, Object>) configs);

    final SecuredGenericAvroDeserializer.Deserializer deserializer =
        new SecuredGenericAvroDeserializer.Deserializer();
    // The inner deserializer is configured only after the reflection flag is set, so it sees
    // schema.reflection=true.
    deserializer.configure(withReflection, isKey);
    transformers.add(new ReflectionAvroDeserializationTransformer(tClass)
        .setDeserializer(deserializer)
        .setIsKeyTransformer(isKey));
    // The decryption transformer takes its subject name strategy and schema registry client from
    // the deserializer configured above. Its metadata policy is built from the same altered map.
    transformers.add(new FieldDecryptionTransformer()
        .setSubjectNameStrategy(deserializer.getSubjectNameStrategy(isKey))
        .setEncryption(encryption)
        .setTokenization(tokenization)
        .setMetaDataPolicy(
            MetadataPolicyFactory.getPolicy(withReflection, deserializer.getSchemaRegistryClient()))
        .setIsKeyTransformer(isKey));
  }

  private static Map<String, ?> withReflectionAvroEnabled(final Map<String, Object> config) {
    // A null map throws NullPointerException here instead of inside put.
    Objects.requireNonNull(config);
    config.put("schema.reflection", true);
    return config;
  }

}
