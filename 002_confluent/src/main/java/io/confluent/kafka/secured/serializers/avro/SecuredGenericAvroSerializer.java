package io.confluent.kafka.secured.serializers.avro;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.serializers.SecuredGenericSerializer;
import io.confluent.kafka.secured.serializers.SerializationTypes;
import io.confluent.kafka.secured.serializers.avro.metadata.MetadataPolicyFactory;
import io.confluent.kafka.secured.serializers.avro.transformer.AvroSerializationTransformer;
import io.confluent.kafka.secured.serializers.avro.transformer.FieldEncryptionTransformer;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;
import io.confluent.kafka.serializers.KafkaAvroSerializer;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.avro.Schema;
import org.apache.commons.lang3.StringUtils;

/**
 * Generic secured Avro Serializer.
 *
 * <p>
 * This class is a container for standard {@link KafkaAvroSerializer}
 * Basically its just adding avro transformer implementation to simplify work with Avro.
 * This serializer automatically adds the following transformers:
 * - {@link FieldEncryptionTransformer}
 * - {@link AvroSerializationTransformer}
 *
 */
public class SecuredGenericAvroSerializer<T> extends SecuredGenericSerializer<T> {

  /**
   * {@link KafkaAvroSerializer} exposing members needed by the transformers.
   */
  public static class Serializer extends KafkaAvroSerializer {
    // made public for package dependencies.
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
      return schemaRegistry;
    }

    /**
     * Return key or value based subject name strategy.
     * @param isKey true for key strategy, false for value.
     * @return SubjectNameStrategy.
     */
    public SubjectNameStrategy<Schema> getSubjectNameStrategy(final boolean isKey) {
      return isKey ? (SubjectNameStrategy) keySubjectNameStrategy : (SubjectNameStrategy) valueSubjectNameStrategy;
    }
  }

  @Override
  public SerializationTypes getSerializationType() {
    return SerializationTypes.AVRO;
  }

  @Override
  protected void onConfiguration(final Map<String, ?> configs,
                                 final boolean isKey,
                                 final String cipherConfigurationPrefix,
                                 final String encryptionConfigurationPrefix,
                                 final Encryption encryption,
                                 final Tokenization tokenization,
                                 final List<EncryptionTransformer<?, ?>> transformers) {

    // Converted to its text form, so either a String or a Boolean value set for this key
    // can enable copying.
    final String copyRequired = Objects.toString(configs.get("encryption.value.immutable"), null);
    final Serializer serializer = new Serializer();
    serializer.configure(configs, isKey);
    // Fields are encrypted before Avro serialization, and both run before the parent's
    // transformers, which are appended afterwards.
    transformers.add(
          new FieldEncryptionTransformer()
          .setSubjectNameStrategy(serializer.getSubjectNameStrategy(isKey))
          .setEncryption(encryption)
          .setTokenization(tokenization)
          .setMetaDataPolicy(MetadataPolicyFactory.getPolicy(configs, serializer.getSchemaRegistryClient()))
          .setIsKeyTransformer(isKey)
          .setCopyRequired(!StringUtils.isEmpty(copyRequired) && Boolean.parseBoolean(copyRequired)));
    transformers.add(
          new AvroSerializationTransformer()
          .setSerializer(serializer)
          .setIsKeyTransformer(isKey));
    // Called last so the parent sees the Avro transformers already in the list.
    super.onConfiguration(configs, isKey, cipherConfigurationPrefix,
        encryptionConfigurationPrefix, encryption, tokenization,
        transformers);
  }
}
