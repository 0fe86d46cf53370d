/*
 * Signs record bytes and stores the signature in a header, passing the data itself through
 * unchanged. The Encryption service, signing cipher name, provider name and cipher properties may
 * be injected with setters. configure fills in any that are missing from the signing.* entries,
 * read as prefix.signing.key and so on when a prefix is set. transform signs with the named cipher
 * or, when no name is known, with the Encryption service's default signing, and writes the result
 * under key.signature or value.signature depending on the key flag.
 */
package io.confluent.kafka.secured.serializers.transformer.impl;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.encryption.EncryptionBuilder;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.common.exceptions.SigningException;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SigningTransformer implements EncryptionTransformer<byte[], byte[]>, Configurable {

  private static final Logger LOGGER = LoggerFactory.getLogger(SigningTransformer.class);

  private boolean forKey;
  private String configurationPrefix;
  private Encryption encryption;
  private String signingCipherName;
  private CipherProperties cipherProperties;
  private String cipherProviderName;

  public SigningTransformer() {
  }

  public SigningTransformer setSigningCipherName(String signingCipherName) {
    this.signingCipherName = signingCipherName;
    return this;
  }

  public SigningTransformer setCipherProperties(CipherProperties cipherProperties) {
    this.cipherProperties = cipherProperties;
    return this;
  }

  public SigningTransformer setCipherProviderName(String cipherProviderName) {
    this.cipherProviderName = cipherProviderName;
    return this;
  }

  @Override
  public SigningTransformer setEncryption(Encryption encryption) {
    this.encryption = encryption;
    return this;
  }

  @Override
  public SigningTransformer setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  @Override
  public SigningTransformer setIsKeyTransformer(boolean forKey) {
    this.forKey = forKey;
    return this;
  }

  @Override
  public void configure(Map<String, ?> map) {
    if (encryption == null) {
      encryption = EncryptionBuilder.newBuilder().withProperties(map).build();
    }
    final boolean noPrefix = StringUtils.isEmpty(configurationPrefix);
    // Names count as missing when null or empty. With prefix value, for example, the lookup key
    // becomes value.signing.key.
    if (StringUtils.isEmpty(signingCipherName)) {
      if (noPrefix) {
        this.signingCipherName = (String) map.get("signing.key");
      } else {
        this.signingCipherName = (String) map.get(String.format("%s.%s", configurationPrefix, "signing.key"));
      }
    }
    if (StringUtils.isEmpty(cipherProviderName)) {
      if (noPrefix) {
        this.cipherProviderName = (String) map.get("signing.provider.name");
      } else {
        this.cipherProviderName = (String) map.get(String.format("%s.%s", configurationPrefix, "signing.provider.name"));
      }
    }
    // The properties are built from whatever string the lookup returns, which is null when the
    // entry is absent.
    if (cipherProperties == null) {
      if (noPrefix) {
        this.cipherProperties = new CipherProperties((String) map.get("signing.key.properties"));
      } else {
        this.cipherProperties = new CipherProperties((String) map.get(String.format("%s.%s", configurationPrefix, "signing.key.properties")));
      }
    }
  }

  @Override
  public byte[] transform(String topic, Headers headers, byte[] data) {
    // An empty signing name falls back to encryption.sign(data), which ignores the provider name
    // and cipher properties.
    var signature = StringUtils.isEmpty(signingCipherName)
        ? encryption.sign(data)
        : encryption.sign(this.cipherProviderName, this.signingCipherName, this.cipherProperties, data);
    // A null or zero-length signature is logged and turned into a SigningException naming the
    // cipher, so transform returns only once a non-empty signature exists.
    if (signature == null || signature.length == 0) {
      LOGGER.warn("No signature returned.");
      throw new SigningException(this.signingCipherName, "No signature returned.");
    }
    // The signature is supplied through a lambda, and the input bytes are returned exactly as
    // given.
    HeadersUtils.setIfMissing(headers,
        forKey ? SignatureKeys.SIGNATURE_KEY_FORKEY : SignatureKeys.SIGNATURE_KEY_FORVALUE, () -> signature);
    return data;
  }


}
