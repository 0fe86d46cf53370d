/*
 * Parses one provider's settings: keys under "name." are stripped of that prefix, checked against
 * a definition with an optional default key and a required key list, and each list entry is turned
 * into a cipher.
 */
package io.confluent.kafka.secured.common.encryption.cipher.impl;

import io.confluent.kafka.secured.common.EncryptionCfgKeys;
import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;
import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.CipherFactory;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProviderCfgBuilder;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

public class PropertiesCipherProviderCfg extends AbstractConfig {

    public static final String KEYS = "provider.keys";
    public static final String KEYS_DOC = "Keys as name:type:base64 entries; type is SymmetricKey (AES), "
            + "PrivateKey (RSA PKCS#8), PublicKey (RSA X.509) or Hash (SHA-256, no key data).";

    protected static ConfigDef getConfigDef() {
        return CipherProviderCfgBuilder
                .newBuilder()
                .withOptionalDefaultKey()
                .with(cfg -> cfg.define(KEYS, ConfigDef.Type.LIST, ConfigDef.Importance.HIGH, KEYS_DOC))
                .build();
    }

    public PropertiesCipherProviderCfg(Map<?, ?> originals, String name) {
        // AbstractConfig throws ConfigException when provider.keys is absent, since it has no
        // default.
        super(getConfigDef(), ConfigurationUtils.withPrefix(originals, name), true);
    }

    public List<Cipher> getCiphers() {
        List<Cipher> ciphers = new ArrayList<>();
        for (String entry : getList(KEYS)) {
            // "k1:SymmetricKey:<base64>" gives name k1, type SymmetricKey and the decoded bytes;
            // parts after the third are ignored.
            String[] parts = entry.split(":");
            if (parts.length < 2) {
                throw new IllegalArgumentException(String.format("Key entry '%s' is not name:type:base64.", entry));
            }
            // An entry without key data, e.g. "h:Hash", passes a null key, which the SHA-256
            // cipher does not take.
            byte[] key = parts.length > 2 ? Base64.getDecoder().decode(parts[2]) : null;
            // The type is matched ignoring case; an unknown type throws IllegalArgumentException.
            ciphers.add(CipherFactory.getCipher(parts[0], key, EncryptionCfgKeys.CIPHER_TYPES.fromString(parts[1])));
        }
        return ciphers;
    }
}
