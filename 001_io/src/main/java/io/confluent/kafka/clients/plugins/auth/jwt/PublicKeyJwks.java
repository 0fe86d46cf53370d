/*
 * Reads PEM public keys from a file into Java PublicKey objects, then converts them into jose4j
 * JSON Web Keys for signature verification. loadPublicKey extracts each PEM block and decodes it
 * as RSA or, failing that, as EC. The constructor wraps each key as a JWK. jsonWebKeys returns
 * that list itself, not a copy.
 */
package io.confluent.kafka.clients.plugins.auth.jwt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jose4j.jwk.JsonWebKey;
import org.jose4j.lang.JoseException;

/**
 * A fixed set of verification keys, read from PEM ("BEGIN PUBLIC KEY" blocks, RSA or EC).
 */
public class PublicKeyJwks {
  /**
   * The body group stops at the first hyphen, and Base64 text never contains one, so each match
   * spans exactly one block.
   */
  private static final Pattern PEM_PUBLIC_KEY = Pattern.compile(
      "-----BEGIN PUBLIC KEY-----([^-]+)-----END PUBLIC KEY-----");

  private final List<JsonWebKey> jsonWebKeys = new ArrayList<>();

  public PublicKeyJwks(Collection<PublicKey> publicKeys) {
    for (PublicKey publicKey : publicKeys) {
      try {
        jsonWebKeys.add(JsonWebKey.Factory.newJwk(publicKey));
      } catch (JoseException e) {
        throw new IllegalArgumentException("Unsupported public key " + publicKey.getAlgorithm(), e);
      }
    }
  }

  public List<JsonWebKey> jsonWebKeys() {
    return jsonWebKeys;
  }

  public static Collection<PublicKey> loadPublicKey(String path) throws IOException {
    List<PublicKey> keys = new ArrayList<>();
    Matcher matcher = PEM_PUBLIC_KEY.matcher(Files.readString(Path.of(path)));
    while (matcher.find()) {
      // The MIME decoder skips the line breaks inside a PEM body.
      keys.add(decode(Base64.getMimeDecoder().decode(matcher.group(1).trim())));
    }
    // A file with no matching block fails here rather than yielding an empty key set.
    if (keys.isEmpty()) {
      throw new IOException("No PEM public key in " + path);
    }
    return keys;
  }

  private static PublicKey decode(byte[] der) throws IOException {
    // Both algorithms parse the same X.509 SubjectPublicKeyInfo encoding. A failure under RSA
    // falls through to EC, and an IOException is thrown only when both fail.
    for (String algorithm : new String[] {"RSA", "EC"}) {
      try {
        return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(der));
      } catch (GeneralSecurityException e) {
        // try the next algorithm
      }
    }
    throw new IOException("Neither an RSA nor an EC public key");
  }
}
