/*
 * Checks a record's signature before letting its bytes through: the signature is read from a
 * record header and checked against the payload by an Encryption instance, and the payload is
 * returned unchanged only when the check passes. Setters may inject the Encryption, cipher name,
 * provider name and cipher properties, and configure fills in only those still unset, from plain
 * or prefixed config keys. Setters therefore take effect only when called before configure. The
 * key/value flag set through setIsKeyTransformer decides which header is read.
 */
package io.confluent.kafka.secured.serializers.transformer.impl;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.encryption.EncryptionBuilder;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.common.exceptions.VerifyException;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type Verify transformer.
 */
public class VerifyTransformer implements EncryptionTransformer<byte[], byte[]>, Configurable {

  private static final Logger LOGGER = LoggerFactory.getLogger(SigningTransformer.class);

  /**
   * Selects the signature header: key.signature when true, value.signature when false.
   */
  private boolean forKey;
  /**
   * Joined with a dot in front of each verify.* key in configure; null or empty means the keys are
   * read without a prefix.
   */
  private String configurationPrefix;
  private Encryption encryption;
  private String verifyCipherName;
  private CipherProperties cipherProperties;
  private String cipherProviderName;

  @Override
  public VerifyTransformer setIsKeyTransformer(boolean forKey) {
    this.forKey = forKey;
    return this;
  }

  @Override
  public VerifyTransformer setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  @Override
  public VerifyTransformer setEncryption(Encryption encryption) {
    this.encryption = encryption;
    return this;
  }

  /**
   * Sets verify cipher alias.
   *
   * @param verifyCipherName the verify cipher alias
   * @return this transformer
   */
  public VerifyTransformer setVerifyCipherName(String verifyCipherName) {
    this.verifyCipherName = verifyCipherName;
    return this;
  }

  /**
   * Sets cipher properties.
   *
   * @param cipherProperties the cipher properties
   * @return this transformer
   */
  public VerifyTransformer setCipherProperties(CipherProperties cipherProperties) {
    this.cipherProperties = cipherProperties;
    return this;
  }

  /**
   * Sets cipher provider name.
   *
   * @param cipherProviderName the cipher provider name
   * @return this transformer
   */
  public VerifyTransformer setCipherProviderName(String cipherProviderName) {
    this.cipherProviderName = cipherProviderName;
    return this;
  }

  @Override
  public void configure(Map<String, ?> configs) {
    if (encryption == null) {
      // Built from the whole config map only when no Encryption was injected through
      // setEncryption.
      encryption = EncryptionBuilder.newBuilder().withProperties(configs).build();
    }
    final boolean noPrefix = StringUtils.isEmpty(configurationPrefix);
    // Each of the three settings is read from configs only while still unset; with prefix "value"
    // the key looked up here becomes "value.verify.key".
    if (StringUtils.isEmpty(verifyCipherName)) {
      if (noPrefix) {
        verifyCipherName = (String) configs.get("verify.key");
      } else {
        verifyCipherName = (String) configs.get(String.format("%s.%s",
            configurationPrefix, "verify.key"));
      }
    }
    if (StringUtils.isEmpty(cipherProviderName)) {
      if (noPrefix) {
        cipherProviderName = (String) configs.get("verify.provider.name");
      } else {
        cipherProviderName = (String) configs.get(String.format("%s.%s",
            configurationPrefix, "verify.provider.name"));
      }
    }
    if (cipherProperties == null) {
      if (noPrefix) {
        cipherProperties = new CipherProperties((String) configs.get("verify.key.properties"));
      } else {
        cipherProperties = new CipherProperties((String) configs.get(String.format("%s.%s",
            configurationPrefix, "verify.key.properties")));
      }
    }
  }

  @Override
  public byte[] transform(String topic, Headers headers, byte[] data) {
    final byte[] signature =
        HeadersUtils.get(headers, forKey ? "key.signature" : "value.signature");

    // A record without the expected header fails before any verification is attempted.
    if (signature == null) {
      LOGGER.error("Signature not found.");
      throw new VerifyException(verifyCipherName, "Signature not found.");
    }

    // With no cipher name the Encryption's default verification is used; otherwise the named
    // cipher, provider and properties decide the check.
    final boolean isVerified = StringUtils.isEmpty(verifyCipherName) ?
        encryption.verify(signature, data)
        :
        encryption.verify(cipherProviderName, verifyCipherName, cipherProperties, signature, data);

    if (!isVerified) {
      LOGGER.error("Signature doesn't match.");
      throw new VerifyException(verifyCipherName, "Signature doesn't match.");
    }

    // The payload passes through untouched, so this transformer only gates the data.
    return data;
  }
}
