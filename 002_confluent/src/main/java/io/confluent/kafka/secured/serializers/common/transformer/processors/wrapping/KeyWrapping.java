/*
 * Encrypts the current data key with the wrapping handler and stores it as a record header named
 * type/wrapping key/data key, which is the name KeyUnwrapping later searches for by suffix.
 */
package io.confluent.kafka.secured.serializers.common.transformer.processors.wrapping;

import io.confluent.kafka.secured.serializers.SerializationExecutionContext;
import io.confluent.kafka.secured.serializers.configuration.CipherConfiguration;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

public class KeyWrapping {

  public void wrapKey(
      final CipherConfiguration encryptionCommandCfg,
      final CipherConfiguration wrappingCfg,
      final SerializationExecutionContext executionContext) {
    var encryptionCipher = executionContext.getCipher(encryptionCommandCfg);
    var wrappingCipherHandler = executionContext.getHandler(wrappingCfg);

    final var wrappingHandlerName =
        KeyWrappingUtils.buildWrappingName(encryptionCipher, wrappingCipherHandler);
    // The wrapped key is passed as a lambda, leaving it to setIfMissing when to encrypt the data
    // key bytes.
    HeadersUtils.setIfMissing(
        executionContext.getHeaders(),
        wrappingHandlerName,
        () -> executionContext.encrypt(encryptionCipher.getData(), wrappingCipherHandler));
  }
}
