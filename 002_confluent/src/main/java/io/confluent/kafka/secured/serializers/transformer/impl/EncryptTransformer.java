/*
 * Encrypts record bytes through an EncryptionProcessor built from two cipher configurations: one
 * for the payload cipher and one for wrapping keys. Values injected through the fluent setters
 * take precedence. configure derives the rest from the property map, optionally under a prefix,
 * creates the processor, and then builds the Encryption and Tokenization services. Each transform
 * call bundles topic, headers, input bytes and both services into a new
 * SerializationExecutionContext for the processor.
 */
package io.confluent.kafka.secured.serializers.transformer.impl;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.encryption.EncryptionBuilder;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.common.tokenization.TokenizationBuilder;
import io.confluent.kafka.secured.serializers.SerializationExecutionContext;
import io.confluent.kafka.secured.serializers.common.transformer.processors.EncryptionProcessor;
import io.confluent.kafka.secured.serializers.common.transformer.processors.wrapping.KeyWrappingUtils;
import io.confluent.kafka.secured.serializers.configuration.CipherConfiguration;
import io.confluent.kafka.secured.serializers.configuration.CipherConfigurationFactory;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;

/**
 * Promise to encrypt the data using a provided configuration.
 */
public class EncryptTransformer implements EncryptionTransformer<byte[], byte[]>, Configurable {

  private String configurationPrefix;
  private Encryption encryption;
  private Tokenization tokenization;

  private CipherConfiguration encryptionCipherConfiguration;
  private CipherConfiguration cipherWrappingConfiguration;

  private EncryptionProcessor processor;

  public EncryptTransformer() {
  }

  public EncryptTransformer setEncryptionCipherConfiguration(CipherConfiguration encryptionCipherConfiguration) {
    this.encryptionCipherConfiguration = encryptionCipherConfiguration;
    return this;
  }

  public EncryptTransformer setCipherWrappingConfiguration(CipherConfiguration cipherWrappingConfiguration) {
    this.cipherWrappingConfiguration = cipherWrappingConfiguration;
    return this;
  }

  @Override
  public EncryptTransformer setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  @Override
  public EncryptTransformer setEncryption(Encryption encryption) {
    this.encryption = encryption;
    return this;
  }

  @Override
  public EncryptTransformer setTokenization(Tokenization tokenization) {
    this.tokenization = tokenization;
    return this;
  }

  @Override
  public byte[] transform(String topic, Headers headers, byte[] data) {
    // configure must have run first: there is no lazy creation here, so a null processor fails
    // with a NullPointerException.
    return processor.encrypt(data, new SerializationExecutionContext(topic, headers, data, encryption, tokenization));
  }

  @Override
  public void configure(Map<String, ?> map) {
    // A null or empty prefix picks the overloads without a prefix. Otherwise the prefix is passed
    // with the same encryption.* key names.
    var hasPrefix = !StringUtils.isEmpty(configurationPrefix);
    if (encryptionCipherConfiguration == null) {
      this.encryptionCipherConfiguration = hasPrefix
          ? CipherConfigurationFactory.createConfiguration((Map) map, configurationPrefix, "encryption.config.provider",
              "encryption.key", "encryption.provider.name", "encryption.key.properties")
          : CipherConfigurationFactory.createConfiguration((Map) map, "encryption.config.provider", "encryption.key",
              "encryption.provider.name", "encryption.key.properties");
    }
    if (cipherWrappingConfiguration == null) {
      this.cipherWrappingConfiguration = hasPrefix ? KeyWrappingUtils.getConfig((Map) map, configurationPrefix)
          : KeyWrappingUtils.getConfig((Map) map);
    }
    // If we have now the configurations ready, lets initialize it.
    if (processor == null) {
      // The processor is created only once. A later configure call keeps the processor built from
      // the first configurations, even if setters have changed them since.
      processor = new EncryptionProcessor(encryptionCipherConfiguration, cipherWrappingConfiguration);
    }
    if (encryption == null) {
      encryption = EncryptionBuilder.newBuilder().withProperties(map).build();
    }
    if (tokenization == null) {
      // This follows encryption because the tokenization builder receives that instance; an
      // injected tokenization is left as is.
      tokenization = TokenizationBuilder.newBuilder().withEncryption(encryption).withProperties(map).build();
    }
  }
}
