/*
 * Base class for handlers that bind one Cipher to a set of CipherProperties. Every cryptographic
 * operation here throws UnsupportedOperationException naming the concrete class, and canSign and
 * canVerify report false. A subclass therefore supports only the operations it overrides. The
 * handler's name starts as the cipher's name and can be changed on its own afterwards.
 */
package io.confluent.kafka.secured.common.encryption.cipher.handlers.impl;

import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCipherHandler implements CipherHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractCipherHandler.class);

    /**
     * setKey replaces this field. Subclasses that have already cached keys or JCE ciphers built
     * from it keep using those cached objects after a replacement.
     */
    private Cipher cipher;
    private String name;
    final CipherProperties properties;

    @Override
    public Cipher getCipher() {
        return cipher;
    }

    @Override
    public void setKey(final Cipher cipher) {
        this.cipher = cipher;
    }

    /**
     * The RSA handlers use this as their canSign or canVerify answer. The constructor rejects
     * null, so it can only be false after setKey(null).
     */
    protected boolean hasCipher() {
        return this.cipher != null;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public CipherProperties getProperties() {
        return properties;
    }

    /**
     * Both arguments must be non-null, or Objects.requireNonNull throws NullPointerException. The
     * same properties instance is kept and returned by getProperties.
     */
    protected AbstractCipherHandler(final Cipher cipher, final CipherProperties defaultProperties) {
        Objects.requireNonNull(cipher);
        Objects.requireNonNull(defaultProperties);

        this.name = cipher.getName();
        this.properties = defaultProperties;
        this.cipher  = cipher;
    }

    /**
     * Convenience constructor for handlers that need no settings; it supplies a new
     * CipherProperties.
     */
    protected AbstractCipherHandler(final Cipher cipher) {
        this(cipher, new CipherProperties());
    }

    /**
     * These defaults fail loudly instead of returning empty output, so a caller that uses an
     * unsupported operation by mistake gets an exception.
     */
    @Override
    public byte[] encrypt(final byte[] bufferToEncrypt) {
        throw new UnsupportedOperationException(String.format("Handler of type '%s' doesn't support data encryption.", this.getClass().getName()));
    }

    @Override
    public byte[] decrypt(final byte[] bufferToDecrypt) {
        throw new UnsupportedOperationException(String.format("Handler of type '%s' doesn't support data decryption.", this.getClass().getName()));
    }

    @Override
    public boolean canSign() {
        return false;
    }

    @Override
    public byte[] sign(final byte[] dataToSign) {
        throw new UnsupportedOperationException(String.format("Handler of type '%s' doesn't support data signing.", this.getClass().getName()));
    }

    @Override
    public boolean canVerify() {
        return false;
    }

    @Override
    public boolean verify(final byte[] signature, final byte[] dataToVerify) {
        throw new UnsupportedOperationException(String.format("Handler of type '%s' doesn't support data verification.", this.getClass().getName()));
    }
}
