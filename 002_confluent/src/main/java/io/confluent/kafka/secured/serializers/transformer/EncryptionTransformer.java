/*
 * A Transformer that can also be configured from a map and can receive encryption, tokenization, a
 * key flag and a configuration prefix. Each default setter ignores its argument and returns this,
 * so implementations override only the setters they use.
 */
package io.confluent.kafka.secured.serializers.transformer;

import io.confluent.common.Configurable;
import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;

public interface EncryptionTransformer<S, T> extends Transformer<S, T>, Configurable {

    default EncryptionTransformer<S, T> setEncryption(Encryption encryption) {
        return this;
    }

    default EncryptionTransformer<S, T> setTokenization(Tokenization tokenization) {
        return this;
    }

    default EncryptionTransformer<S, T> setIsKeyTransformer(boolean isKey) {
        return this;
    }

    default EncryptionTransformer<S, T> setConfigurationPrefix(String configurationPrefix) {
        return this;
    }
}
