/*
 * Recovers a data key from a record header by decrypting it with the wrapping handler, then
 * installs it in the execution context as the cipher for a configuration. A flag caches the
 * result: after one successful unwrap, later calls return the stored handler without reading
 * headers, until discardUnwrappedKey sets the flag again.
 */
package io.confluent.kafka.secured.serializers.common.transformer.processors.wrapping;

import io.confluent.kafka.secured.common.EncryptionCfgKeys;
import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.CipherFactory;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.exceptions.KeyNotFoundException;
import io.confluent.kafka.secured.serializers.SerializationExecutionContext;
import io.confluent.kafka.secured.serializers.configuration.CipherConfiguration;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyUnwrapping {

  private static final Logger LOGGER = LoggerFactory.getLogger(KeyUnwrapping.class);

  private boolean forceUnwrapping = true;

  public CipherHandler unwrap(
      final CipherConfiguration cipherCfg,
      final CipherConfiguration unwrappingCfg,
      final SerializationExecutionContext executionContext) {
    if (forceUnwrapping) {
      final var cipherName = cipherCfg.getCipherName(executionContext);
      LOGGER.info("Unwrapping key '{}'", cipherName);
      var unwrappingHandler = executionContext.getHandler(unwrappingCfg);
      // The header is found by its suffix. For example, wrapping key 'w' and data key 'k' give
      // '/w/k', which matches the name 'T/w/k' built by buildWrappingName.
      final var wrappedCipherName =
          KeyWrappingUtils.buildWrappingSuffix(cipherName, unwrappingHandler);
      final var header =
          HeadersUtils.findHeaderBySuffix(executionContext.getHeaders(), wrappedCipherName);
      if (header == null) {
        LOGGER.error("No wrapped key found with name '{}'.", wrappedCipherName);
        throw new KeyNotFoundException(
            cipherName, "No wrapped key found with name '" + wrappedCipherName + "'.");
      }

      EncryptionCfgKeys.CIPHER_TYPES keyType =
          KeyWrappingUtils.getKeyType(HeadersUtils.removePrefix(header.key()));
      byte[] encryptedKey = header.value();

      byte[] decryptedKey = executionContext.decrypt(encryptedKey, unwrappingHandler);
      Cipher cipher = CipherFactory.getCipher(cipherName, decryptedKey, keyType);
      executionContext.putCipher(cipher, cipherCfg);
      // The flag is cleared only after the cipher is stored, so a failure above leaves the next
      // call unwrapping again.
      forceUnwrapping = false;
    }

    return executionContext.getHandler(cipherCfg);
  }

  public void discardUnwrappedKey() {
    forceUnwrapping = true;
  }
}
