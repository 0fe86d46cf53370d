/*
 * Builds an RSA public-key cipher from an X.509 certificate. The certificate bytes are parsed with
 * the JDK CertificateFactory, and only the certificate's encoded public key is kept. The result
 * therefore uses RSAPublicCipher's handler and copy.
 */
package io.confluent.kafka.secured.common.encryption.cipher.handlers.impl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertCipher extends RSAPublicCipher {

    private static final Logger LOGGER = LoggerFactory.getLogger(CertCipher.class);

    /**
     * The byte array is parsed as an X.509 certificate before super runs. A parse failure surfaces
     * as a RuntimeException from getSecurityCertificate.
     */
    public CertCipher(final String name, final byte[] key) {
        this(name,
                getSecurityCertificate("X.509", key));
    }

    public CertCipher(final String name, final X509Certificate crt) {
        super(name, crt.getPublicKey().getEncoded());
    }

    /**
     * Only the first certificate in the stream is read. type must name a CertificateFactory type
     * that produces X509Certificate; otherwise the cast throws ClassCastException.
     */
    public static X509Certificate getSecurityCertificate(final String type, final byte[] encoded) {
        try {
            final InputStream stream = new ByteArrayInputStream(encoded);
            final CertificateFactory cf = CertificateFactory.getInstance(type);
            return (X509Certificate) cf.generateCertificate(stream);
        } catch (CertificateException e) {
            LOGGER.error("Error creating certificate.", e);
            throw new RuntimeException(e);
        }
    }
}
