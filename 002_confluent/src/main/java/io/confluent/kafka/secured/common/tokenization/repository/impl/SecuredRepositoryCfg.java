package io.confluent.kafka.secured.common.tokenization.repository.impl;

import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

/**
 * Settings of a {@link SecuredRepository}.
 */
public class SecuredRepositoryCfg {

    /**
     * The key, and its properties, that values are encrypted or decrypted with.
     */
    public interface CipherConfiguration {

        String getKeyName();

        CipherProperties getCipherProperties();
    }
}
