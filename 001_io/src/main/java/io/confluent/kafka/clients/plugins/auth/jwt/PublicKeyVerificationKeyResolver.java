package io.confluent.kafka.clients.plugins.auth.jwt;

import java.security.Key;
import java.util.List;

import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwx.JsonWebStructure;
import org.jose4j.keys.resolvers.JwksVerificationKeyResolver;
import org.jose4j.keys.resolvers.VerificationKeyResolver;
import org.jose4j.lang.UnresolvableKeyException;

/**
 * Picks the key of a fixed key set that verifies the token; keys without a kid are tried by
 * their signature.
 */
public class PublicKeyVerificationKeyResolver implements VerificationKeyResolver {
  private final JwksVerificationKeyResolver delegate;

  public PublicKeyVerificationKeyResolver(PublicKeyJwks jwks) {
    delegate = new JwksVerificationKeyResolver(jwks.jsonWebKeys());
    delegate.setDisambiguateWithVerifySignature(true);
  }

  @Override
  public Key resolveKey(JsonWebSignature jws, List<JsonWebStructure> nestingContext)
      throws UnresolvableKeyException {
    return delegate.resolveKey(jws, nestingContext);
  }
}
