package io.confluent.kafka.secured.common.encryption.cipher.impl;

import io.confluent.kafka.secured.common.EncryptionCfgKeys;
import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProvider;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

import java.util.Objects;

/**
 * The parent object for all CipherProviders. It implements much of the common logic.
 */
public abstract class AbstractCipherProvider implements CipherProvider {

    private String defaultCipherName;
    private volatile Cipher defaultCipher;
    private volatile CipherProperties defaultCipherProperties;

    private String name;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDefaultCipherName() {
        return defaultCipherName;
    }

    /**
     * Constructor to initialize basic attributes.
     *
     * @param providerName name of the provider
     * @param defaultCipherName name of the default key
     * @param defaultCipherProperties default properties that will be used during encryption.
     */
    protected AbstractCipherProvider(String providerName, String defaultCipherName, CipherProperties defaultCipherProperties) {
        Objects.requireNonNull(providerName);

        this.name = providerName;
        this.defaultCipherName = defaultCipherName;
        this.defaultCipherProperties = defaultCipherProperties;
    }

    @Override
    public Cipher getDefaultCipher() {
        if( defaultCipher == null ) {
            synchronized( this ) {
                if (defaultCipher == null) {
                    defaultCipher = getCipher(defaultCipherName);
                }
            }
        }

        return defaultCipher;
    }

    @Override
    public CipherProperties getDefaultCipherProperties() {
        if( defaultCipherProperties == null ) {
            synchronized( this ) {
                if (defaultCipherProperties == null) {
                    defaultCipherProperties = new CipherProperties();
                }
            }
        }

        return defaultCipherProperties;
    }

    @Override
    public CipherHandler getDefaultHandler() throws NullPointerException {
        return getHandler( getDefaultCipher(), getDefaultCipherProperties() );
    }

    @Override
    public CipherHandler getHandler(Cipher cipher, CipherProperties cipherProperties) throws NullPointerException {
        Objects.requireNonNull( cipher );

        return cipher.getType() == EncryptionCfgKeys.CIPHER_TYPES.Hash ?
                cipher.getHandler( cipherProperties ) :
                doGetHandler( cipher, cipherProperties  );
    }

    /**
     * Creates the handler for non-hash ciphers.
     *
     * @param cipher cipher for which handler is created.
     * @param cipherProperties properties for the handler.
     *
     * @return handler for the specified cipher.
     */
    protected abstract CipherHandler doGetHandler(Cipher cipher, CipherProperties cipherProperties);

    @Override
    public void pushCipher(Cipher cipher) {
        throw new UnsupportedOperationException();
    }
}
