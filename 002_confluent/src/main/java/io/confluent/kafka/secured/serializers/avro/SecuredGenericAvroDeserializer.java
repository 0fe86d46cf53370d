package io.confluent.kafka.secured.serializers.avro;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.serializers.SecuredGenericDeserializer;
import io.confluent.kafka.secured.serializers.avro.metadata.MetadataPolicyFactory;
import io.confluent.kafka.secured.serializers.avro.transformer.AvroDeserializationTransformer;
import io.confluent.kafka.secured.serializers.avro.transformer.FieldDecryptionTransformer;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;
import io.confluent.kafka.serializers.GenericContainerWithVersion;
import io.confluent.kafka.serializers.KafkaAvroDeserializer;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;

/**
 * Generic secured Avro Deserializer.
 *
 * <p>
 * This class is a container for standard {@link KafkaAvroDeserializer}
 * Basically its just adding avro transformer implementation to simplify work with Avro.
 * The default constructor adds the following transformers:
 * - {@link AvroDeserializationTransformer}
 * - {@link FieldDecryptionTransformer}
 * <p> To supply other transformers use constructor {@link SecuredGenericAvroDeserializer#SecuredGenericAvroDeserializer(TransformersSupplier)}
 *
 */
public class SecuredGenericAvroDeserializer<T> extends SecuredGenericDeserializer<T> {

  /**
   * Supplies transformers once the deserializer is configured.
   * Each time the {@link #onConfiguration(Map, boolean, String, String, Encryption, Tokenization, List)}
   * is called, this supplier is asked for additional transformers.
   */
  @FunctionalInterface
  public interface TransformersSupplier {

    /**
     * Called to add transformers for secured avro.
     * @param configs Raw configuration Map. Could be used to extract different secured serializers configurations.
     * @param isKey {@code true} for key deserializer, {@code false} for value deserializer.
     * @param cipherConfigurationPrefix cipher configuration prefix used in configs.
     * @param encryptionConfigurationPrefix encryption configuration prefix used in configs.
     * @param encryption Instance of {@link Encryption} created using configurations map
     * @param tokenization Instance of {@link Tokenization} created using configurations map
     * @param deserializer KafkaAvroDeserializer instance to use by transformer
     * @return List of additional {@link EncryptionTransformer}, appended to the transformers list.
     */
    List<EncryptionTransformer<?, ?>> get(Map<String, ?> configs, boolean isKey,
                                          String cipherConfigurationPrefix, String encryptionConfigurationPrefix,
                                          Encryption encryption, Tokenization tokenization,
                                          SecuredGenericAvroDeserializer.Deserializer deserializer);
  }

  /**
   * {@link KafkaAvroDeserializer} exposing members needed by the transformers.
   */
  @SuppressWarnings("WeakerAccess")
  public static class Deserializer extends KafkaAvroDeserializer {
    // made public for package dependencies.
    @Override
    public GenericContainerWithVersion deserializeWithSchemaAndVersion(final String topic,
                                                                       final boolean isKey,
                                                                       final byte[] payload) {
      // Overridden only to widen access so transformers in other packages can call it.
      return super.deserializeWithSchemaAndVersion(topic, isKey, payload);
    }

    @Override
    public String getSubjectName(final String topic,
                                 final boolean isKey,
                                 final Object record,
                                 final Schema schema) {
      return super.getSubjectName(topic, isKey, record, schema);
    }

    /**
     * Return schema registry.
     * @return Schema registry.
     */
    public SchemaRegistryClient getSchemaRegistryClient() {
      // May be null until configure has run.
      return schemaRegistry;
    }

    /**
     * Return key or value based subject name strategy.
     * @param isKey true for key strategy, false for value.
     * @return SubjectNameStrategy.
     */
    public SubjectNameStrategy<Schema> getSubjectNameStrategy(final boolean isKey) {
      // Raw casts let both strategy fields be returned as the Avro-typed strategy.
      return isKey ? (SubjectNameStrategy) keySubjectNameStrategy : (SubjectNameStrategy) valueSubjectNameStrategy;
    }
  }

  private final TransformersSupplier transformersSupplier;

  /**
   * Default constructor.
   * Uses a supplier adding Avro deserialization and field decryption transformers.
   */
  public SecuredGenericAvroDeserializer() {
    // Order matters: the payload is first Avro-deserialized, then fields of the resulting record
    // are decrypted.
    this((
            configs,
            isKey,
            cipherConfigurationPrefix,
            encryptionConfigurationPrefix,
            encryption,
            tokenization,
            deserializer) -> {
      final List<EncryptionTransformer<?, ?>> transformers = new ArrayList<>();
      transformers.add(new AvroDeserializationTransformer()
              .setDeserializer(deserializer)
              .setIsKeyTransformer(isKey));
      transformers.add(new FieldDecryptionTransformer()
          .setSubjectNameStrategy(deserializer.getSubjectNameStrategy(isKey))
          .setEncryption(encryption)
          .setTokenization(tokenization)
          .setMetaDataPolicy(
              MetadataPolicyFactory.getPolicy(configs, deserializer.getSchemaRegistryClient()))
          .setIsKeyTransformer(isKey));
      return transformers;
    });
  }

  /**
   * Constructor with a custom transformers supplier.
   *
   * @param transformersSupplier TransformersSupplier. @see {@link TransformersSupplier}
   */
  public SecuredGenericAvroDeserializer(final TransformersSupplier transformersSupplier) {
    this.transformersSupplier = transformersSupplier;
  }

  @Override
  protected void onConfiguration(final Map<String, ?> configs, final boolean isKey,
                                 final String cipherConfigurationPrefix,
                                 final String encryptionConfigurationPrefix,
                                 final Encryption encryption, final Tokenization tokenization,
                                 final List<EncryptionTransformer<?, ?>> transformers) {
    // The parent's transformers are added first, so supplied transformers always run after them.
    super.onConfiguration(configs, isKey, cipherConfigurationPrefix, encryptionConfigurationPrefix,
        encryption, tokenization, transformers);
    // A new inner deserializer is created and configured on every configuration call, with the
    // same configs and key flag as this one.
    final Deserializer deserializer = new Deserializer();
    deserializer.configure(configs, isKey);
    final List<EncryptionTransformer<?, ?>> suppliedTransformers = transformersSupplier.get(configs, isKey, cipherConfigurationPrefix, encryptionConfigurationPrefix, encryption, tokenization, deserializer);
    // A supplier may return null to add nothing.
    if (suppliedTransformers != null) {
      transformers.addAll(suppliedTransformers);
    }
  }
}
