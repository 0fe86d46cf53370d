/*
 * Builds and parses the header names that link a wrapped data key to its wrapping key, and reads
 * the wrapping cipher configuration from properties. The full name and the suffix share the
 * '/wrapper/data' tail, so a header written with one can be found with the other.
 */
package io.confluent.kafka.secured.serializers.common.transformer.processors.wrapping;

import io.confluent.kafka.secured.common.EncryptionCfgKeys;
import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.serializers.configuration.CipherConfiguration;
import io.confluent.kafka.secured.serializers.configuration.CipherConfigurationFactory;

import java.util.Map;

public class KeyWrappingUtils {

  public static String buildWrappingName(final Cipher encryptionCipher,
      final CipherHandler wrappingCipherHandler) {
    // For type 'T', wrapping key 'w' and data key 'k', this yields 'T/w/k'.
    return String.format("%s/%s/%s", encryptionCipher.getType(),
        wrappingCipherHandler.getCipher().getName(), encryptionCipher.getName());
  }

  public static String buildWrappingSuffix(
      final String cipherName, final CipherHandler wrappingCipherHandler) {
    return String.format("/%s/%s", wrappingCipherHandler.getCipher().getName(), cipherName);
  }

  public static EncryptionCfgKeys.CIPHER_TYPES getKeyType(final String wrappingName) {
    final var elements = wrappingName.split("/");
    // String.split drops trailing empty parts, so a name made only of slashes gives an empty array
    // and a null type.
    if (elements.length == 0) {
      return null;
    }
    return EncryptionCfgKeys.CIPHER_TYPES.fromString(elements[0]);
  }

  public static CipherConfiguration getConfig(final Map<String, Object> properties) {
    // Wrapping settings come from the wrapping.* property names; the overload below also passes a
    // root key to CipherConfigurationFactory.
    return CipherConfigurationFactory.createConfiguration(
        properties,
        "wrapping.provider",
        "wrapping.key",
        "wrapping.provider.name",
        "wrapping.key.properties");
  }

  public static CipherConfiguration getConfig(
      final Map<String, Object> properties, final String rootKey) {
    return CipherConfigurationFactory.createConfiguration(
        properties,
        rootKey,
        "wrapping.provider",
        "wrapping.key",
        "wrapping.provider.name",
        "wrapping.key.properties");
  }
}
