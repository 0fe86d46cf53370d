/*
 * Encrypts values with a configured data key through a SerializationExecutionContext. When a valid
 * wrapping configuration is given, it also stores the data key, encrypted with the wrapping key,
 * in the context headers via KeyWrapping. String input is encoded as UTF-8 before encryption and
 * comes back as Base64 text; byte input comes back as raw ciphertext.
 */
package io.confluent.kafka.secured.serializers.common.transformer.processors;

import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.serializers.SerializationExecutionContext;
import io.confluent.kafka.secured.serializers.common.transformer.processors.wrapping.KeyWrapping;
import io.confluent.kafka.secured.serializers.common.transformer.processors.wrapping.KeyWrappingUtils;
import io.confluent.kafka.secured.serializers.configuration.CipherConfiguration;
import io.confluent.kafka.secured.serializers.configuration.CipherConfigurationFactory;
import io.confluent.kafka.secured.serializers.utils.ConfigUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;

public class EncryptionProcessor {

  private final CipherConfiguration wrappingCipherConfiguration;
  private final CipherConfiguration cipherConfiguration;
  private final KeyWrapping keyWrapping = new KeyWrapping();

  public EncryptionProcessor(
      final CipherConfiguration cipherConfiguration,
      final CipherConfiguration wrappingCipherConfiguration) {
    Objects.requireNonNull(cipherConfiguration);
    Objects.requireNonNull(wrappingCipherConfiguration);
    this.cipherConfiguration = cipherConfiguration;
    // An invalid wrapping configuration becomes null, which skips key wrapping on every encrypt
    // call.
    this.wrappingCipherConfiguration =
        wrappingCipherConfiguration.isValid() ? wrappingCipherConfiguration : null;
  }

  public EncryptionProcessor(final Map<String, Object> properties) {
    // Looks up the key and the key properties through ConfigUtils.getValue, under both the
    // encryption-specific name and the shared name.
    this(
        CipherConfigurationFactory.createConfiguration(
            ConfigUtils.getValue(properties, "encryption.key", "key"),
            new CipherProperties(
                ConfigUtils.getValue(properties, "encryption.key.properties", "key.properties")),
            (String) properties.get("provider.name")),
        KeyWrappingUtils.getConfig(properties));
  }

  public String encrypt(
      final String valueToEncrypt, final SerializationExecutionContext executionContext) {
    final byte[] encryptedValueByte = encrypt(valueToEncrypt.getBytes(StandardCharsets.UTF_8), executionContext);
    // Uses standard Base64 with padding, so the ciphertext bytes can travel as text.
    return Base64.getEncoder().encodeToString(encryptedValueByte);
  }

  public byte[] encrypt(
      final byte[] valueToEncrypt, final SerializationExecutionContext executionContext) {
    final byte[] encryptedValue = executionContext.encrypt(valueToEncrypt, cipherConfiguration);
    // Wrapping runs after encryption and reads the data key back from the context with getCipher,
    // so the header holds the key that produced this ciphertext.
    if (wrappingCipherConfiguration != null) {
      keyWrapping.wrapKey(cipherConfiguration, wrappingCipherConfiguration, executionContext);
    }
    return encryptedValue;
  }
}
