/*
 * Tests the encryption and tokenization facades built from name-and-class settings. It also
 * supplies the keys() and tokenization() settings that the other test classes reuse. Each
 * provider's name picks the prefix of the settings for the next level: "cached" leads to
 * cached.provider.*, whose name "local" leads to local.provider.*. The tests cover default and
 * named keys, signing, hashing, unknown names, a missing nested class, repository chains with a
 * custom generator, and the vault-less provider with an injected repository.
 */
package io.confluent.kafka.secured.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.encryption.EncryptionBuilder;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.common.encryption.cipher.impl.GeneratorCipherProvider;
import io.confluent.kafka.secured.common.encryption.cipher.impl.PropertiesCipherProvider;
import io.confluent.kafka.secured.common.exceptions.CipherProviderNotFoundException;
import io.confluent.kafka.secured.common.exceptions.SigningException;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.common.tokenization.TokenizationBuilder;
import io.confluent.kafka.secured.common.tokenization.repository.impl.InMemoryRepository;
import io.confluent.kafka.secured.common.tokenization.tokenizer.impl.VaultLessTokenProviderBuilder;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.kafka.common.config.ConfigException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

public class EncryptionTokenizationTest {

    /** A cached provider over a properties provider holding an AES key, an RSA pair and SHA-256. */
    public static Map<String, Object> keys() throws Exception {
        // Every call makes a new 2048-bit RSA pair, so signing and verifying must use keys from
        // the same call.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Base64.Encoder b64 = Base64.getEncoder();
        Map<String, Object> props = new HashMap<>();
        props.put("encryption.provider.name", "cached");
        props.put("encryption.provider.class", "io.confluent.kafka.secured.common.encryption.cipher.impl.CachedCipherProviderBuilder");
        props.put("cached.provider.name", "local");
        props.put("cached.provider.class", "io.confluent.kafka.secured.common.encryption.cipher.impl.PropertiesCipherProviderBuilder");
        // k1 is the key used when no key is named, as in encrypt("hello") below.
        props.put("local.provider.default.key", "k1");
        // Entries are comma-separated as name:Type:base64 material; the Hash entry "sha" carries
        // no material.
        props.put("local.provider.keys", "k1:SymmetricKey:" + b64.encodeToString(new byte[16])
                + ",sign:PrivateKey:" + b64.encodeToString(pair.getPrivate().getEncoded())
                + ",verify:PublicKey:" + b64.encodeToString(pair.getPublic().getEncoded()) + ",sha:Hash");
        // The map is a mutable HashMap so that callers can override entries, as the converter
        // tests do with the provider name and class.
        return props;
    }

    /** A default token provider over an in-memory repository. */
    public static Map<String, Object> tokenization() {
        // Map.of gives an immutable map, so callers copy it into their own map with putAll.
        return Map.of("tokenization.provider.name", "tp",
                "tokenization.provider.class", "io.confluent.kafka.secured.common.tokenization.tokenizer.impl.DefaultTokenProviderBuilder",
                "tp.repository.name", "mem",
                "tp.repository.class", "io.confluent.kafka.secured.common.tokenization.repository.impl.InMemoryRepositoryBuilder");
    }

    @Test
    public void encryptsSignsAndHashesThroughConfiguredProviders() throws Exception {
        Encryption encryption = EncryptionBuilder.newBuilder().withProperties(keys()).build();
        String secret = encryption.encrypt("hello");
        assertNotEquals("hello", secret);
        assertEquals("hello", encryption.decrypt(secret));
        // Naming provider "local" and key "k1" directly decrypts what the default cached chain
        // encrypted, which shows the cache uses the inner provider's key.
        assertEquals("hello", encryption.decrypt("local", "k1", new CipherProperties(), secret));

        byte[] data = "data".getBytes();
        // Private key "sign" and public key "verify" come from the same pair, so the signature
        // checks for the original data and fails for "other".
        byte[] signature = encryption.sign(null, "sign", new CipherProperties(), data);
        assertTrue(encryption.verify(null, "verify", new CipherProperties(), signature, data));
        assertTrue(!encryption.verify(null, "verify", new CipherProperties(), signature, "other".getBytes()));
        // The one-argument sign, given no key name, must fail with SigningException under these
        // settings.
        assertThrows(SigningException.class, () -> encryption.sign(data));

        byte[] hash = encryption.encrypt(null, "sha", new CipherProperties("salt=s"), data);
        // 32 bytes is the SHA-256 length of 256 bits divided by 8.
        assertEquals(32, hash.length);
        // Decrypting with the hash entry returns the input bytes unchanged, as the assertion
        // shows.
        assertArrayEquals(hash, encryption.decrypt(null, "sha", new CipherProperties(), hash));
        assertThrows(CipherProviderNotFoundException.class, () -> encryption.encrypt("nowhere", data));

        // A key that the generator makes for a missing name is found again by the next lookup.
        GeneratorCipherProvider generator = new GeneratorCipherProvider("gen", 128, 2048,
                new PropertiesCipherProvider("local", null, new CipherProperties(), List.of()));
        // Asking twice for the same missing name must return the same generated key bytes.
        assertArrayEquals(generator.getCipher("new").getData(), generator.getCipher("new").getData());
    }

    @Test
    public void nestedProviderWithoutItsClassIsAConfigError() throws Exception {
        Map<String, Object> props = keys();
        // cached.provider.name still names "local", but without its class the build must fail at
        // once with a ConfigException.
        props.remove("cached.provider.class");
        assertThrows(ConfigException.class, () -> EncryptionBuilder.newBuilder().withProperties(props).build());
    }

    @Test
    public void tokenizesThroughConfiguredProviderRepositoriesAndGenerators() {
        // The chain is: provider tp, then repository "cache" (a cached repository with the
        // generator "upper"), then repository "mem" in memory.
        Map<String, Object> props = new HashMap<>();
        props.put("tokenization.provider.name", "tp");
        props.put("tokenization.provider.class", "io.confluent.kafka.secured.common.tokenization.tokenizer.impl.DefaultTokenProviderBuilder");
        props.put("tp.repository.name", "cache");
        props.put("tp.repository.class", "io.confluent.kafka.secured.common.tokenization.repository.impl.CachedRepositoryBuilder");
        props.put("tp.repository.generators", "upper");
        // The generator's class and its key sit under tp.repository.upper.*. The key "Upper" is
        // the bracketed name that patterns use, as in "[Upper]" below.
        props.put("tp.repository.upper.class", UpperGenerator.class.getName());
        props.put("tp.repository.upper.key", "Upper");
        props.put("cache.repository.name", "mem");
        props.put("cache.repository.class", "io.confluent.kafka.secured.common.tokenization.repository.impl.InMemoryRepositoryBuilder");
        Tokenization tokenization = TokenizationBuilder.newBuilder().withProperties(props).build();

        String token = tokenization.getToken("john");
        // The same value gives the same token because the repository keeps the mapping and
        // getValue reverses it.
        assertEquals(token, tokenization.getToken("john"));
        assertEquals("john", tokenization.getValue(token));
        assertTrue(tokenization.getFormattedToken("4111", "[CreditCard:type=VISA]").startsWith("4"));
        // A plain pattern is filled with a token that matches it, here three digits, a dash and
        // two capital letters.
        assertTrue(tokenization.getFormattedToken("abc", "[0-9]{3}-[A-Z]{2}").matches("[0-9]{3}-[A-Z]{2}"));
        assertEquals("MARY", tokenization.getFormattedToken("mary", "[Upper]"));
        // A bracketed name that no generator has must throw.
        assertThrows(RuntimeException.class, () -> tokenization.getFormattedToken("x", "[Nothing]"));

        // A hash repository over a no-op one keeps no values: a token resolves to itself.
        props.put("tp.repository.class", "io.confluent.kafka.secured.common.tokenization.repository.impl.HashRepositoryBuilder");
        props.put("cache.repository.class", "io.confluent.kafka.secured.common.tokenization.repository.impl.NoopRepositoryBuilder");
        Tokenization hashed = TokenizationBuilder.newBuilder().withProperties(props).build();
        String hashToken = hashed.getToken("john");
        // "john".hashCode() is 3267851, so the token is "31dd0b".
        assertEquals(Integer.toHexString("john".hashCode()), hashToken);
        assertEquals(hashToken, hashed.getValue(hashToken));
    }

    /**
     * The 10-second timeout makes the test fail if tokenizing does not finish.
     */
    @Test
    @Timeout(10)
    public void vaultLessKeepsTheFormatAndReadsItsGroupSizeWithAnInjectedRepository() {
        Map<String, Object> props = Map.of("vl.repository.group.size", "2");
        // The provider is built directly with an injected repository, so no repository name or
        // class settings are needed; only the group size under the "vl" prefix is read.
        Tokenization tokenization = TokenizationBuilder.newBuilder().withTokenProvider(
                new VaultLessTokenProviderBuilder().withRepository(new InMemoryRepository("mem"))
                        .withPrefix("vl").withProperties(props).build()).build();
        String token = tokenization.getToken("4111-ab22");
        // The asserted shape keeps the layout of "4111-ab22": four digits, the dash, two letters,
        // then two letters or digits.
        assertTrue(token.matches("[0-9]{4}-[a-zA-Z]{2}[0-9a-zA-Z]{2}"), token);
        assertEquals("4111-ab22", tokenization.getValue(token));
    }

    /**
     * The class is named by class name in the settings, so it is created reflectively; as a public
     * static nested class it needs no enclosing instance.
     */
    public static class UpperGenerator implements io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.Generator {
        @Override
        public void configure(Map<String, String> parameters) {
        }

        @Override
        public String generate(String value, String format) {
            // The format is ignored, so "mary" becomes "MARY" whatever pattern chose this
            // generator.
            return value.toUpperCase();
        }
    }
}
