/*
 * Kafka deserializer that turns record bytes back into a value by running them through transformer
 * stages chosen from configuration. configure builds an Encryption and a Tokenization unless the
 * setters supplied them, lets onConfiguration add decrypt, decompress and verify stages as
 * enabled, configures each stage and installs the list through setStages. deserialize then hands
 * the bytes and headers to transform. This class installs stages only in configure.
 */
package io.confluent.kafka.secured.serializers;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.encryption.EncryptionBuilder;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.common.tokenization.TokenizationBuilder;
import io.confluent.kafka.secured.serializers.transformer.CompositeTransformer;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;
import io.confluent.kafka.secured.serializers.transformer.Transformer;
import io.confluent.kafka.secured.serializers.transformer.impl.DecompressTransformer;
import io.confluent.kafka.secured.serializers.transformer.impl.DecryptTransformer;
import io.confluent.kafka.secured.serializers.transformer.impl.VerifyTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.header.Headers;

public class SecuredGenericDeserializer<T> extends CompositeTransformer<byte[], T>
    implements org.apache.kafka.common.serialization.Deserializer<T> {
  private Encryption encryption;
  private Tokenization tokenization;

  public SecuredGenericDeserializer<T> setEncryption(Encryption encryption) {
    this.encryption = encryption;
    return this;
  }

  public SecuredGenericDeserializer<T> setTokenization(Tokenization tokenization) {
    this.tokenization = tokenization;
    return this;
  }

  public Encryption getEncryption() {
    return encryption;
  }

  public Tokenization getTokenization() {
    return tokenization;
  }

  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {
    // Plain Kafka clients land here: cipher settings are read under key.deserializer or
    // value.deserializer, with a null encryption prefix.
    configure(configs, isKey, isKey ? "key.deserializer" : "value.deserializer");
  }

  public void configure(Map<String, ?> configs, boolean isKey, String cipherConfigurationPrefix) {
    configure(configs, isKey, cipherConfigurationPrefix, null);
  }

  public void configure(Map<String, ?> configs,
                        boolean isKey,
                        String cipherConfigurationPrefix,
                        String encryptionConfigurationPrefix) {
    // Objects passed in through the setters before configure are kept. Otherwise both are built
    // from the configs, encryption first because the tokenization builder is given it.
    if (encryption == null) {
      encryption =
          EncryptionBuilder.newBuilder().withProperties(configs)
              .withPrefix(encryptionConfigurationPrefix).build();
    }

    if (tokenization == null) {
      tokenization =
          TokenizationBuilder.newBuilder().withEncryption(encryption)
              .withPrefix(encryptionConfigurationPrefix).withProperties(configs).build();
    }

    List<EncryptionTransformer<?, ?>> transformers = new ArrayList<>();
    onConfiguration(
        configs,
        isKey,
        cipherConfigurationPrefix,
        encryptionConfigurationPrefix,
        encryption,
        tokenization,
        transformers
    );
    // Every stage sees the whole config map and finds its own settings through the prefix set in
    // onConfiguration.
    transformers.forEach(t -> t.configure(configs));

    // The raw List cast lets the typed stage list stand in as the composite's Object-to-Object
    // stages.
    setStages((List<Transformer<Object, Object>>) (List) transformers);
  }

  @Override
  public T deserialize(String topic, Headers headers, byte[] data) {
    // Null payloads, such as tombstones, return null without running any stage.
    if (data == null) {
      return null;
    }
    return transform(topic, headers, data);
  }

  @Override
  public T deserialize(String topic, byte[] bytes) {
    return deserialize(topic, null, bytes);
  }

  /**
   * Overridable hook that decides the stages. Decryption is added only for a non-empty
   * decryption.key, decompression only when decompression is true, and verification only for a
   * non-empty verify.key, in that order, which reverses the serializer's sign, compress, encrypt
   * list.
   */
  protected void onConfiguration(Map<String, ?> configs,
                                 boolean isKey,
                                 String cipherConfigurationPrefix,
                                 String encryptionConfigurationPrefix,
                                 Encryption encryption,
                                 Tokenization tokenization,
                                 List<EncryptionTransformer<?, ?>> transformers
  ) {
    SecuredGenericDeserializerCfg cfg =
        new SecuredGenericDeserializerCfg(configs, cipherConfigurationPrefix);
    String decryptionKey = cfg.getString(SecuredGenericDeserializerCfg.DECRYPTION_KEY);
    if (!StringUtils.isEmpty(decryptionKey)) {
      transformers.add(
          new DecryptTransformer()
              .setEncryption(encryption)
              .setTokenization(tokenization)
              .setConfigurationPrefix(cipherConfigurationPrefix));
    }

    // The config definition gives decompression a false default, so getBoolean yields a value and
    // the unboxing in the if never meets a null.
    Boolean shouldDecompress = cfg.getBoolean(SecuredGenericDeserializerCfg.DECOMPRESS_KEY);
    if (shouldDecompress) {
      transformers.add(
          new DecompressTransformer().setConfigurationPrefix(cipherConfigurationPrefix).setIsKeyTransformer(isKey));
    }

    String verifyKey = cfg.getString(SecuredGenericDeserializerCfg.VERIFY_KEY);
    if (!StringUtils.isEmpty(verifyKey)) {
      transformers.add(
          new VerifyTransformer()
              .setConfigurationPrefix(cipherConfigurationPrefix)
              .setEncryption(encryption)
              .setIsKeyTransformer(isKey));
    }
  }

  /**
   * This single-argument configure does nothing; setup happens only through the isKey overloads.
   */
  @Override
  public void configure(Map<String, ?> config) {
  }

  /**
   * Narrower contract that takes only the bytes, with no topic or headers.
   */
  public interface Deserializer<T> {
    T deserialize(byte[] data);
  }
}
