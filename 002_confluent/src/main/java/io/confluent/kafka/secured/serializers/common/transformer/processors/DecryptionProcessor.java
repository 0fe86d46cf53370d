/*
 * Decrypts string or byte values through a SerializationExecutionContext, either with the
 * configured data key directly or, when a valid wrapping configuration is present, with a data key
 * unwrapped from a record header by KeyUnwrapping. The public decrypt methods hand back their
 * input unchanged whenever decryption throws. If decryption with the unwrapped key fails, the
 * processor tells KeyUnwrapping to drop its cached key and unwraps once more from the current
 * headers before giving up. Each processor owns one KeyUnwrapping, so an unwrapped key carries
 * over between calls on the same processor.
 */
package io.confluent.kafka.secured.serializers.common.transformer.processors;

import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.common.exceptions.KeyNotFoundException;
import io.confluent.kafka.secured.serializers.SerializationExecutionContext;
import io.confluent.kafka.secured.serializers.common.transformer.processors.wrapping.KeyUnwrapping;
import io.confluent.kafka.secured.serializers.common.transformer.processors.wrapping.KeyWrappingUtils;
import io.confluent.kafka.secured.serializers.configuration.CipherConfiguration;
import io.confluent.kafka.secured.serializers.configuration.CipherConfigurationFactory;
import io.confluent.kafka.secured.serializers.utils.ConfigUtils;

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecryptionProcessor {

  private static final Logger LOGGER = LoggerFactory.getLogger(DecryptionProcessor.class);

  private final CipherConfiguration cipherConfiguration;
  /**
   * Null when the supplied wrapping configuration is not valid; every decrypt path tests this
   * field to choose between direct decryption and decryption with an unwrapped key.
   */
  private final CipherConfiguration unwrappingCipherConfiguration;
  /**
   * Remembers whether the next call must read the wrapped key from the headers again; it starts
   * set, so the first unwrapping call reads the header.
   */
  private final KeyUnwrapping keyUnwrapping = new KeyUnwrapping();

  public DecryptionProcessor(
      final CipherConfiguration cipherConfiguration,
      final CipherConfiguration unwrappingCipherConfiguration) {
    Objects.requireNonNull(cipherConfiguration);
    Objects.requireNonNull(unwrappingCipherConfiguration);
    this.cipherConfiguration = cipherConfiguration;
    // An invalid wrapping configuration is stored as null rather than rejected, which turns
    // unwrapping off; a null argument throws NullPointerException.
    this.unwrappingCipherConfiguration =
        unwrappingCipherConfiguration.isValid() ? unwrappingCipherConfiguration : null;
  }

  public DecryptionProcessor(final Map<String, Object> properties) {
    // Passes both the decryption-specific and the shared property names to ConfigUtils.getValue
    // for the key and its properties; the wrapping setup comes from the wrapping.* properties.
    this(
        CipherConfigurationFactory.createConfiguration(
            ConfigUtils.getValue(properties, "decryption.key", "key"),
            new CipherProperties(
                ConfigUtils.getValue(properties, "decryption.key.properties", "key.properties")),
            (String) properties.get("provider.name")),
        KeyWrappingUtils.getConfig(properties));
  }

  public String decrypt(
      final String valueToDecrypt, final SerializationExecutionContext executionContext) {
    try {
      return doDecrypt(valueToDecrypt, executionContext);
    } catch (Throwable ignore) {
      return valueToDecrypt;
    }
  }

  public byte[] decrypt(
      final byte[] bufferToDecrypt, final SerializationExecutionContext executionContext) {
    try {
      return doDecrypt(bufferToDecrypt, executionContext);
    } catch (Throwable ignore) {
      return bufferToDecrypt;
    }
  }

  // Flow:
  // try decrypt. if failed
  //    if wrapping not defined => error
  //    if error then try again using new key
  //    if succeeded remove previous CIPHER and add the new one on executionContext
  //    if error decrypting the value => error
  //    else everything went fine
  private String doDecrypt(
      final String stringToDecrypt, final SerializationExecutionContext executionContext) {
    try {
      if (unwrappingCipherConfiguration != null) {
        return doDecryptWithWrappedKey(stringToDecrypt, executionContext);
      }
      return executionContext.decrypt(stringToDecrypt, cipherConfiguration);
    } catch (KeyNotFoundException e) {
      throw e;
    } catch (Throwable e) {
      if (unwrappingCipherConfiguration == null) {
        LOGGER.error("Error during decryption.", e);
        throw e;
      }
      LOGGER.warn("Error during decryption. Trying again with new unwrapped key.");
      // Setting the flag makes the retry read the header of the current record and replace the
      // cipher stored in the context, for example when an earlier record left a different
      // unwrapped key in place.
      keyUnwrapping.discardUnwrappedKey();
      try {
        return doDecryptWithWrappedKey(stringToDecrypt, executionContext);
      } catch (Throwable e1) {
        LOGGER.error("After retry - Error during decryption.", e1);
        throw e1;
      }
    }
  }

  private byte[] doDecrypt(
      final byte[] bufferToDecrypt, final SerializationExecutionContext executionContext) {
    try {
      // Same flow as the String version above, applied to raw bytes.
      if (unwrappingCipherConfiguration != null) {
        return doDecryptWithWrappedKey(bufferToDecrypt, executionContext);
      }
      return executionContext.decrypt(bufferToDecrypt, cipherConfiguration);
    } catch (KeyNotFoundException e) {
      throw e;
    } catch (Throwable e) {
      if (unwrappingCipherConfiguration == null) {
        LOGGER.error("Error during decryption.", e);
        throw e;
      }
      LOGGER.warn("Error during decryption. Trying again with new unwrapped key.");
      keyUnwrapping.discardUnwrappedKey();
      try {
        return doDecryptWithWrappedKey(bufferToDecrypt, executionContext);
      } catch (Throwable e1) {
        LOGGER.error("After retry - Error during decryption.", e1);
        throw e1;
      }
    }
  }

  private String doDecryptWithWrappedKey(
      final String stringToDecrypt, final SerializationExecutionContext executionContext) {
    // Unwraps only when the flag is set; otherwise it reuses the handler for the cipher already
    // stored under cipherConfiguration.
    final var cipherHandler =
        keyUnwrapping.unwrap(cipherConfiguration, unwrappingCipherConfiguration, executionContext);
    return executionContext.decrypt(stringToDecrypt, cipherHandler);
  }

  private byte[] doDecryptWithWrappedKey(
      final byte[] bufferToDecrypt, final SerializationExecutionContext executionContext) {
    final var cipherHandler =
        keyUnwrapping.unwrap(cipherConfiguration, unwrappingCipherConfiguration, executionContext);
    return executionContext.decrypt(bufferToDecrypt, cipherHandler);
  }
}
