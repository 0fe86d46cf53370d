package io.confluent.kafka.clients.plugins.auth.jwt;

/**
 * A JWT that failed verification: bad signature, unknown key, wrong issuer or audience, expired.
 */
public class JwtVerificationException extends Exception {
  public JwtVerificationException(String message, Throwable cause) {
    super(message, cause);
  }
}
