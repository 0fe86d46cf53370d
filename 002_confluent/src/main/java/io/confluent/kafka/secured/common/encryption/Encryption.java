/*
 * Routes encrypt, decrypt, sign and verify requests for strings and byte arrays to a CipherHandler
 * taken from a CipherProvider. Each public overload first picks a handler: the default handler of
 * the default provider, the default handler of a named provider, or a named cipher with
 * properties. It then calls the overload that takes a CipherHandler, which does the work. The
 * default provider and the registry are fixed when the object is built, named providers are looked
 * up in the registry, and an empty provider name falls back to the default. Strings are UTF-8
 * encoded and Base64 wrapped around the cipher bytes, while byte arrays go to and from the cipher
 * with no extra layer.
 */
package io.confluent.kafka.secured.common.encryption;

import io.confluent.kafka.secured.common.encryption.cipher.CipherProvider;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProviderRegistry;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.common.exceptions.CipherProviderNotFoundException;
import io.confluent.kafka.secured.common.exceptions.KeyNotFoundException;
import io.confluent.kafka.secured.common.exceptions.SigningException;
import io.confluent.kafka.secured.common.exceptions.VerifyException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Encryption {

    private static final Logger LOGGER = LoggerFactory.getLogger(Encryption.class);

    /**
     * Provider used whenever the provider name is null or empty, and the source of the default
     * handler for the overloads that take no provider name.
     */
    private final CipherProvider cipherProvider;
    private final CipherProviderRegistry registeredProviders;

    public CipherProviderRegistry getRegisteredProviders() {
        return registeredProviders;
    }

    /**
     * Both arguments must be non-null. This constructor stores the provider as this object's
     * default but does not add it to the registry.
     */
    public Encryption(final CipherProvider provider, final CipherProviderRegistry registeredProviders) {
        Objects.requireNonNull(registeredProviders);
        Objects.requireNonNull(provider);
        this.registeredProviders = registeredProviders;
        this.cipherProvider = provider;
    }

    /**
     * The registry's default provider is not null-checked here. If it is null, the
     * NullPointerException appears later, when a handler is resolved through it.
     */
    public Encryption(final CipherProviderRegistry registeredProviders) {
        Objects.requireNonNull(registeredProviders);
        this.registeredProviders = registeredProviders;
        this.cipherProvider = registeredProviders.getDefaultProvider();
    }

    /**
     * A null or empty name picks this object's default provider. Otherwise the registry result is
     * returned, and callers treat a null result as an unknown provider name.
     */
    public CipherProvider getCipherProvider(final String providerName) {
        if (StringUtils.isEmpty(providerName)) {
            return this.cipherProvider;
        }

        return this.registeredProviders.get(providerName);
    }

    public String encrypt(final String stringToEncrypt) throws IllegalArgumentException, KeyNotFoundException {
        return encrypt(getDefaultCipherHandler(this.cipherProvider), stringToEncrypt);
    }

    public String encrypt(final String providerName, final String stringToEncrypt) throws IllegalArgumentException, KeyNotFoundException, CipherProviderNotFoundException {
        return encrypt(getDefaultCipherHandler(providerName), stringToEncrypt);
    }

    /**
     * An empty cipherName falls back to the default handler of the default provider, and
     * cipherProperties are then ignored.
     */
    public String encrypt(final String cipherName, final CipherProperties cipherProperties, final String stringToEncrypt) throws IllegalArgumentException, KeyNotFoundException {
        return encrypt(getCipherHandler(this.cipherProvider, cipherName, cipherProperties), stringToEncrypt);
    }

    public String encrypt(final String providerName, final String cipherName, final CipherProperties cipherProperties, final String stringToEncrypt) throws IllegalArgumentException, KeyNotFoundException, CipherProviderNotFoundException {
        return encrypt(getCipherHandler(providerName, cipherName, cipherProperties), stringToEncrypt);
    }

    /**
     * Null or empty input is returned before the handler is checked, so a null handler is accepted
     * for such input. A handler that reports encryption unsupported is logged and rejected with
     * UnsupportedOperationException, where decrypt would hand the input back instead. Base64 adds
     * about a third to the size: 16 cipher bytes become 24 characters.
     */
    public String encrypt(final CipherHandler cipherHandler, final String stringToEncrypt) throws IllegalArgumentException, KeyNotFoundException {
        if (StringUtils.isEmpty(stringToEncrypt)) {
            return stringToEncrypt;
        }

        Objects.requireNonNull(cipherHandler);

        if (cipherHandler.encryptionUnsupported()) {
            LOGGER.error("Cipher '{}' cannot be used for encryption.", cipherHandler.getCipher().getName());
            throw new UnsupportedOperationException(String.format("Cipher '%s' cannot be used for encryption.", cipherHandler.getCipher().getName()));
        }

        // The plain text is turned into bytes with UTF-8, and the cipher
        // output is Base64 encoded, so the result is a printable string that
        // decrypt(CipherHandler, String) can read back.
        return new String(Base64.getEncoder().encode(cipherHandler.encrypt(stringToEncrypt.getBytes(StandardCharsets.UTF_8))));
    }

    public String decrypt(final String stringToDecrypt) throws IllegalArgumentException, KeyNotFoundException {
        return decrypt(getDefaultCipherHandler(this.cipherProvider), stringToDecrypt);
    }

    public String decrypt(final String providerName, final String stringToDecrypt) throws IllegalArgumentException, KeyNotFoundException, CipherProviderNotFoundException {
        return decrypt(getDefaultCipherHandler(providerName), stringToDecrypt);
    }

    public String decrypt(final String cipherName, final CipherProperties cipherProperties, final String stringToDecrypt) throws IllegalArgumentException, KeyNotFoundException {
        return decrypt(getCipherHandler(this.cipherProvider, cipherName, cipherProperties), stringToDecrypt);
    }

    public String decrypt(final String providerName, final String cipherName, final CipherProperties cipherProperties, final String stringToDecrypt) throws IllegalArgumentException, KeyNotFoundException {
        return decrypt(getCipherHandler(providerName, cipherName, cipherProperties), stringToDecrypt);
    }

    /**
     * The handler is null-checked before the empty test here, so a null handler fails even on
     * empty input, the reverse of the string encrypt order. When the handler cannot decrypt, the
     * input is returned as it came in, still in its Base64 form.
     */
    public String decrypt(final CipherHandler cipherHandler, final String dataToDecrypt) throws IllegalArgumentException, KeyNotFoundException {

        Objects.requireNonNull(cipherHandler);

        if ((StringUtils.isEmpty(dataToDecrypt)) || (cipherHandler.decryptionUnsupported())) {
            return dataToDecrypt;
        }

        // Input that is not valid Base64 makes the decoder throw IllegalArgumentException before
        // the handler is reached. The result bytes are read as UTF-8.
        return new String(cipherHandler.decrypt(Base64.getDecoder().decode(dataToDecrypt)), StandardCharsets.UTF_8);
    }

    public byte[] encrypt(final byte[] dataToEncrypt) throws IllegalArgumentException, KeyNotFoundException {
        return encrypt(getDefaultCipherHandler(this.cipherProvider), dataToEncrypt);
    }

    public byte[] encrypt(final String providerName, final byte[] dataToEncrypt) throws IllegalArgumentException, KeyNotFoundException, CipherProviderNotFoundException {
        return encrypt(getDefaultCipherHandler(providerName), dataToEncrypt);
    }

    public byte[] encrypt(final String cipherName, final CipherProperties cipherProperties, final byte[] dataToEncrypt) throws IllegalArgumentException, KeyNotFoundException {
        return encrypt(getCipherHandler(this.cipherProvider, cipherName, cipherProperties), dataToEncrypt);
    }

    public byte[] encrypt(final String providerName, final String cipherName, final CipherProperties cipherProperties, final byte[] dataToEncrypt) throws IllegalArgumentException, KeyNotFoundException, CipherProviderNotFoundException {
        return encrypt(getCipherHandler(providerName, cipherName, cipherProperties), dataToEncrypt);
    }

    /**
     * Same checks as the string form, but the raw cipher output is returned with no Base64 layer.
     * Its result must therefore be read back with a byte-array decrypt overload, not the string
     * one.
     */
    public byte[] encrypt(final CipherHandler cipherHandler, final byte[] dataToEncrypt) throws IllegalArgumentException, KeyNotFoundException {

        if ((dataToEncrypt == null) || (dataToEncrypt.length == 0)) {
            return dataToEncrypt;
        }

        Objects.requireNonNull(cipherHandler);

        if (cipherHandler.encryptionUnsupported()) {
            LOGGER.error("Cipher '{}' cannot be used for encryption.", cipherHandler.getCipher().getName());
            throw new UnsupportedOperationException(String.format("Cipher '%s' cannot be used for encryption.", cipherHandler.getCipher().getName()));
        }

        return cipherHandler.encrypt(dataToEncrypt);
    }

    public byte[] decrypt(final byte[] dataToDecrypt) throws IllegalArgumentException, KeyNotFoundException {
        return decrypt(getDefaultCipherHandler(this.cipherProvider), dataToDecrypt);
    }

    public byte[] decrypt(final String providerName, final byte[] dataToDecrypt) throws IllegalArgumentException, KeyNotFoundException, CipherProviderNotFoundException {
        return decrypt(getDefaultCipherHandler(providerName), dataToDecrypt);
    }

    public byte[] decrypt(final String cipherName, final CipherProperties cipherProperties, final byte[] dataToDecrypt) throws IllegalArgumentException, KeyNotFoundException {
        return decrypt(getCipherHandler(this.cipherProvider, cipherName, cipherProperties), dataToDecrypt);
    }

    public byte[] decrypt(final String providerName, final String cipherName, final CipherProperties cipherProperties, final byte[] dataToDecrypt) throws IllegalArgumentException, KeyNotFoundException {
        return decrypt(getCipherHandler(providerName, cipherName, cipherProperties), dataToDecrypt);
    }

    /**
     * The handler itself is not null-checked. Null or empty data returns before the handler is
     * touched. Otherwise a null handler throws NullPointerException at decryptionUnsupported, and
     * a handler that cannot decrypt gets the data returned unchanged.
     */
    public byte[] decrypt(final CipherHandler cipherHandler, final byte[] dataToDecrypt) throws IllegalArgumentException, KeyNotFoundException {
        if ((dataToDecrypt == null) || (dataToDecrypt.length == 0) || cipherHandler.decryptionUnsupported()) {
            return dataToDecrypt;
        }

        return cipherHandler.decrypt(dataToDecrypt);
    }

    /**
     * Uses the default provider's default handler. If its canSign is false, the error is logged
     * and a SigningException carrying the handler's name is thrown. Unlike encrypt, null or empty
     * data is passed to the handler as is.
     */
    public byte[] sign(final byte[] dataToSign) throws SigningException {
        CipherHandler cipherHandler = getDefaultCipherHandler(this.cipherProvider);

        if (!cipherHandler.canSign()) {
            LOGGER.error("Default key cannot be used for signing.");
            throw new SigningException(cipherHandler.getName(), "Default key cannot be used for signing.");
        }

        return cipherHandler.sign(dataToSign);
    }

    /**
     * The provider is resolved by name, with empty meaning the default provider. The cipher is
     * also resolved by name, with empty meaning that provider's default handler. The handler is
     * then required to report canSign before it signs.
     */
    public byte[] sign(final String providerName, final String cipherName, final CipherProperties cipherProperties, final byte[] dataToSign) throws KeyNotFoundException, SigningException, CipherProviderNotFoundException {
        CipherHandler cipherHandler = getCipherHandler(providerName, cipherName, cipherProperties);

        if (!cipherHandler.canSign()) {
            LOGGER.error("Key '{}' cannot be used for signing.", cipherName);
            throw new SigningException(cipherName, String.format("Key '%s' cannot be used for signing.", cipherName));
        }

        return cipherHandler.sign(dataToSign);
    }

    /**
     * canVerify is checked before delegating, and the boolean comes straight from the handler's
     * verify.
     */
    public boolean verify(final byte[] signature, final byte[] dataToSign) throws VerifyException {
        CipherHandler cipherHandler = getDefaultCipherHandler(this.cipherProvider);

        if (!cipherHandler.canVerify()) {
            LOGGER.error("Default key cannot be used for verifying.");
            throw new VerifyException(cipherHandler.getName(), "Default key cannot be used for verifying.");
        }

        return cipherHandler.verify(signature, dataToSign);
    }

    /**
     * Resolves the handler the same way as the named sign overload, then requires canVerify.
     */
    public boolean verify(final String providerName, final String cipherName, final CipherProperties cipherProperties, final byte[] signature, final byte[] dataToSign) throws VerifyException, KeyNotFoundException, CipherProviderNotFoundException {
        CipherHandler cipherHandler = getCipherHandler(providerName, cipherName, cipherProperties);

        if (!cipherHandler.canVerify()) {
            LOGGER.error("Key '{}' cannot be used for verifying.", cipherName);
            throw new VerifyException(cipherName, String.format("Key '%s' cannot be used for verifying.", cipherName));
        }

        return cipherHandler.verify(signature, dataToSign);
    }

    /**
     * A null provider fails at once with NullPointerException. This is where a null default
     * provider left by the registry-only constructor shows up.
     */
    private CipherHandler getDefaultCipherHandler(final CipherProvider cipherProvider) throws KeyNotFoundException, NullPointerException {
        Objects.requireNonNull(cipherProvider);
        return cipherProvider.getDefaultHandler();
    }

    /**
     * A non-empty name that the registry cannot resolve, such as "x" with no provider "x"
     * registered, is logged and raised as CipherProviderNotFoundException. An empty name also ends
     * here if the default provider is null.
     */
    private CipherHandler getDefaultCipherHandler(final String providerName) throws KeyNotFoundException, CipherProviderNotFoundException {
        CipherProvider cipherProvider = getCipherProvider(providerName);

        if (cipherProvider == null) {
            LOGGER.error("No key provider named '{}'.", providerName);
            throw new CipherProviderNotFoundException(providerName, String.format("No key provider named '%s'.", providerName));
        }

        return getDefaultCipherHandler(cipherProvider);
    }

    /**
     * An empty cipherName yields the provider's default handler and ignores cipherProperties.
     * Otherwise the provider maps the name to a cipher and builds a handler from it and the
     * properties. A null handler is raised as NullPointerException, so callers never receive null.
     */
    private CipherHandler getCipherHandler(final CipherProvider cipherProvider, final String cipherName, final CipherProperties cipherProperties) throws KeyNotFoundException {

        if (StringUtils.isEmpty(cipherName)) {
            return getDefaultCipherHandler(cipherProvider);
        }

        final CipherHandler handler = cipherProvider.getHandler(cipherProvider.getCipher(cipherName), cipherProperties);
        Objects.requireNonNull(handler);

        return handler;
    }

    /**
     * keyName is passed on as the cipher name. Provider resolution and its not-found error match
     * getDefaultCipherHandler(String).
     */
    private CipherHandler getCipherHandler(final String providerName, final String keyName, final CipherProperties cipherProperties) throws KeyNotFoundException, CipherProviderNotFoundException {
        CipherProvider cipherProvider = getCipherProvider(providerName);

        if (cipherProvider == null) {
            LOGGER.error("No key provider named '{}'.", providerName);
            throw new CipherProviderNotFoundException(providerName, String.format("No key provider named '%s'.", providerName));
        }

        return getCipherHandler(cipherProvider, keyName, cipherProperties);
    }
}
