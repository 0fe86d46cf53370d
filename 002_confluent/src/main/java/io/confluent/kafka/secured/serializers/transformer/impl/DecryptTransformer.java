/*
 * Decrypts record bytes through a DecryptionProcessor built from two cipher configurations: one
 * for the payload cipher and one for unwrapping keys. Values injected through the fluent setters
 * take precedence. configure derives only those still null from the property map, optionally under
 * a prefix, and then builds the Encryption and Tokenization services. Each transform call wraps
 * topic, headers, input bytes and both services in a fresh SerializationExecutionContext and hands
 * it, with the data, to the processor.
 */
package io.confluent.kafka.secured.serializers.transformer.impl;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.encryption.EncryptionBuilder;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.common.tokenization.TokenizationBuilder;
import io.confluent.kafka.secured.serializers.SerializationExecutionContext;
import io.confluent.kafka.secured.serializers.common.transformer.processors.DecryptionProcessor;
import io.confluent.kafka.secured.serializers.common.transformer.processors.wrapping.KeyWrappingUtils;
import io.confluent.kafka.secured.serializers.configuration.CipherConfiguration;
import io.confluent.kafka.secured.serializers.configuration.CipherConfigurationFactory;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;

/**
 * Promise to decrypt the data using a provided configuration.
 */
public class DecryptTransformer implements EncryptionTransformer<byte[], byte[]>, Configurable {

  private String configurationPrefix;
  private Encryption encryption;
  private Tokenization tokenization;

  private CipherConfiguration decryptionCipherConfiguration;
  private CipherConfiguration cipherUnwrappingConfiguration;

  private DecryptionProcessor processor;

  public DecryptTransformer() {
  }

  public DecryptTransformer setDecryptionCipherConfiguration(CipherConfiguration encryptionCipherConfiguration) {
    this.decryptionCipherConfiguration = encryptionCipherConfiguration;
    return this;
  }

  public DecryptTransformer setCipherUnwappingConfiguration(CipherConfiguration cipherWrappingConfiguration) {
    this.cipherUnwrappingConfiguration = cipherWrappingConfiguration;
    return this;
  }

  @Override
  public DecryptTransformer setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  @Override
  public DecryptTransformer setEncryption(Encryption encryption) {
    this.encryption = encryption;
    return this;
  }

  @Override
  public DecryptTransformer setTokenization(Tokenization tokenization) {
    this.tokenization = tokenization;
    return this;
  }

  @Override
  public byte[] transform(String topic, Headers headers, byte[] data) {
    // The processor is built lazily, so transform also works when configurations were injected by
    // setters and configure was never called. The configurations are read at this first use.
    if (this.processor == null) {
      this.processor = new DecryptionProcessor(this.decryptionCipherConfiguration, this.cipherUnwrappingConfiguration);
    }
    return processor.decrypt(data, new SerializationExecutionContext(topic, headers, data, encryption, tokenization));
  }

  @Override
  public void configure(Map<String, ?> map) {
    // A null or empty prefix selects the factory and KeyWrappingUtils overloads that take no
    // prefix. Any other prefix is passed along with the same decryption.* key names.
    var hasPrefix = !StringUtils.isEmpty(configurationPrefix);
    if (decryptionCipherConfiguration == null) {
      this.decryptionCipherConfiguration = hasPrefix
          ? CipherConfigurationFactory.createConfiguration((Map) map, configurationPrefix, "decryption.config.provider",
              "decryption.key", "decryption.provider.name", "decryption.key.properties")
          : CipherConfigurationFactory.createConfiguration((Map) map, "decryption.config.provider", "decryption.key",
              "decryption.provider.name", "decryption.key.properties");
    }
    if (cipherUnwrappingConfiguration == null) {
      this.cipherUnwrappingConfiguration = hasPrefix ? KeyWrappingUtils.getConfig((Map) map, configurationPrefix)
          : KeyWrappingUtils.getConfig((Map) map);
    }
    // If we have now the configurations ready, lets initialize it.
    processor = new DecryptionProcessor(decryptionCipherConfiguration, cipherUnwrappingConfiguration);
    if (encryption == null) {
      encryption = EncryptionBuilder.newBuilder().withProperties(map).build();
    }
    if (tokenization == null) {
      // This runs after encryption is resolved because the tokenization builder is given that
      // instance; an injected tokenization is kept unchanged.
      tokenization = TokenizationBuilder.newBuilder().withEncryption(encryption).withProperties(map).build();
    }
  }
}
