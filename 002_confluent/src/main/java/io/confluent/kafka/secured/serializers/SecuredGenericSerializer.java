/*
 * Kafka serializer base that turns a value into bytes through transformer stages chosen from
 * configuration, with subclasses naming the serialization type written to the headers. configure
 * builds Encryption and Tokenization unless they were set earlier, lets onConfiguration add
 * signing, compression and encryption stages, configures each stage and installs them via
 * setStages. serialize writes the type header, then passes the value and headers to transform.
 * This class installs stages only in configure.
 */
package io.confluent.kafka.secured.serializers;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.encryption.EncryptionBuilder;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.common.tokenization.TokenizationBuilder;
import io.confluent.kafka.secured.serializers.transformer.CompositeTransformer;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;
import io.confluent.kafka.secured.serializers.transformer.Transformer;
import io.confluent.kafka.secured.serializers.transformer.impl.CompressTransformer;
import io.confluent.kafka.secured.serializers.transformer.impl.EncryptTransformer;
import io.confluent.kafka.secured.serializers.transformer.impl.SigningTransformer;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.Serializer;

public abstract class SecuredGenericSerializer<S> extends CompositeTransformer<S, byte[]>
    implements Serializer<S> {
  private Encryption encryption;
  private Tokenization tokenization;
  /**
   * Decides whether serialize writes the key's or the value's type header, and whether it clears
   * encryption headers unconditionally.
   */
  private boolean isKey;

  /**
   * Chooses the key's or the value's type header; configure sets it too.
   */
  public SecuredGenericSerializer<S> setIsKeyTransformer(boolean isKey) {
    this.isKey = isKey;
    return this;
  }

  public SecuredGenericSerializer<S> setEncryption(Encryption encryption) {
    this.encryption = encryption;
    return this;
  }

  public SecuredGenericSerializer<S> setTokenization(Tokenization tokenization) {
    this.tokenization = tokenization;
    return this;
  }

  public Encryption getEncryption() {
    return encryption;
  }

  public Tokenization getTokenization() {
    return tokenization;
  }

  /**
   * Subclasses name their payload's format, and serialize writes it to the headers before the
   * stages run.
   */
  public abstract SerializationTypes getSerializationType();

  /**
   * This single-argument configure does nothing; only the isKey overloads set up the stages.
   */
  @Override
  public void configure(Map<String, ?> config) {

  }

  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {
    // Plain Kafka producers land here, reading cipher settings under key.serializer or
    // value.serializer with a null encryption prefix.
    configure(configs, isKey, isKey ? "key.serializer" : "value.serializer");
  }

  public void configure(Map<String, ?> configs, boolean isKey, String cipherConfigurationPrefix) {
    configure(configs, isKey, cipherConfigurationPrefix, null);
  }

  public void configure(Map<String, ?> configs,
                        boolean isKey,
                        String cipherConfigurationPrefix,
                        String encryptionConfigurationPrefix) {
    // This overwrites any value given earlier through setIsKeyTransformer.
    this.isKey = isKey;
    // Setter-supplied objects are kept. Otherwise encryption is built first because the
    // tokenization builder is given it.
    if (encryption == null) {
      encryption =
          EncryptionBuilder.newBuilder()
              .withProperties(configs)
              .withPrefix(encryptionConfigurationPrefix)
              .build();
    }

    if (tokenization == null) {
      tokenization = TokenizationBuilder.newBuilder()
          .withEncryption(encryption)
          .withPrefix(encryptionConfigurationPrefix)
          .withProperties(configs)
          .build();
    }

    List<EncryptionTransformer<?, ?>> transformers = new ArrayList<>();
    onConfiguration(
        configs,
        isKey,
        cipherConfigurationPrefix,
        encryptionConfigurationPrefix,
        encryption,
        tokenization,
        transformers);
    // Each stage is configured with the whole map and finds its own settings through the prefix
    // set in onConfiguration.
    transformers.forEach(t -> t.configure(configs));

    // Raw cast so the typed stage list fits the composite's Object-to-Object stage type.
    setStages((List<Transformer<Object, Object>>) (List) transformers);
  }

  @Override
  public byte[] serialize(String topic, S data) {
    return this.serialize(topic, null, data);
  }

  @Override
  public byte[] serialize(String topic, Headers headers, S data) {
    // Null values, such as tombstones, return null before any header is touched or any stage runs.
    if (data == null) {
      return null;
    }
    // Leftover encryption headers are removed before the type header is written and the stages
    // run, unless a secured key serializer has just written its own to this record.
    if (isKey || SerializationTypes.fromHeaders(headers, true) == null) {
      HeadersUtils.clearEncryptionHeaders(headers);
    }
    // With isKey true this writes the key type header, which a later value serializer on the same
    // record detects through fromHeaders(headers, true).
    getSerializationType().toHeader(headers, isKey);
    return transform(topic, headers, data);
  }

  /**
   * Overridable hook that picks the stages: signing for a non-empty signing key, compression when
   * the compress flag is true, and encryption for a non-empty encryption key. They are added in
   * that order, the reverse of the deserializer's decrypt, decompress, verify list.
   */
  protected void onConfiguration(Map<String, ?> configs,
                                 boolean isKey,
                                 String cipherConfigurationPrefix,
                                 String encryptionConfigurationPrefix,
                                 Encryption encryption,
                                 Tokenization tokenization,
                                 List<EncryptionTransformer<?, ?>> transformers
  ) {
    SecuredGenericSerializerCfg cfg =
        new SecuredGenericSerializerCfg(configs, cipherConfigurationPrefix);

    String signingKey = cfg.getString(SecuredGenericSerializerCfg.SIGNING_KEY);
    if (!StringUtils.isEmpty(signingKey)) {
      transformers.add(
          new SigningTransformer()
              .setConfigurationPrefix(cipherConfigurationPrefix)
              .setEncryption(encryption)
              .setIsKeyTransformer(isKey));
    }

    Boolean shouldCompress = cfg.getBoolean(SecuredGenericSerializerCfg.COMPRESS_KEY);
    if (shouldCompress) {
      transformers.add(
          new CompressTransformer().setConfigurationPrefix(cipherConfigurationPrefix).setIsKeyTransformer(isKey));
    }

    String encryptionKey = cfg.getString(SecuredGenericSerializerCfg.ENCRYPTION_KEY);
    if (!StringUtils.isEmpty(encryptionKey)) {
      transformers.add(
          new EncryptTransformer()
              .setEncryption(encryption)
              .setTokenization(tokenization)
              .setConfigurationPrefix(cipherConfigurationPrefix));
    }
  }
}
