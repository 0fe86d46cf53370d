/*
 * Hashes data with a MessageDigest whose algorithm comes from the handler properties, optionally
 * feeding a configured salt in before the data. The hashing is one way: decrypt hands its input
 * back unchanged, and decryptionUnsupported reports true so callers can tell.
 */
package io.confluent.kafka.secured.common.encryption.cipher.handlers.impl;

import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SHA256CipherHandler extends AbstractCipherHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger( SHA256CipherHandler.class );

    private final static String DEFAULT_ALGORITHM = "SHA-256";
    private final static String ALGORITHM_KEY = "algorithm";

    private final byte[] salt;
    private final boolean hasSalt;
    private final String algorithm;

    public SHA256CipherHandler(Cipher cipher, CipherProperties properties ) {
        super( cipher, properties);

        // An absent or empty salt property both leave hasSalt false, so the digest then covers
        // only the data.
        String salt = properties.get("salt");
        if( StringUtils.isNotEmpty( salt )) {
            this.salt = salt.getBytes();
            hasSalt = true;
        }
        else {
            hasSalt = false;
            this.salt = null;
        }
        // Any digest name the JDK supports may be set under "algorithm"; an unknown name only
        // fails later, when encrypt calls MessageDigest.getInstance.
        this.algorithm = properties.getOrDefault( ALGORITHM_KEY, DEFAULT_ALGORITHM );
    }

    @Override
    public byte[] encrypt(byte[] bufferToEncrypt) {

        try {
            // A new MessageDigest per call keeps no state between calls, so concurrent encrypts
            // share nothing.
            MessageDigest sha256 = MessageDigest.getInstance( algorithm );

            if( hasSalt ) {
                // Salt bytes are fed first, so the result is the digest of salt followed by data;
                // for example salt "ab" with data "cd" hashes the same bytes as unsalted "abcd".
                sha256.update( salt );
            }
            return sha256.digest( bufferToEncrypt );
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("Error creating message digest '{}'.", algorithm, e);
            throw new RuntimeException( e );
        }
    }

    @Override
    public boolean decryptionUnsupported() {
        return true;
    }

    @Override
    public byte[] decrypt(byte[] bufferToDecrypt) {
        LOGGER.trace("Nothing to decrypt, digest are 1 way encryption.");
        return bufferToDecrypt;
    }
}
