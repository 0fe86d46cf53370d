/*
 * Runtime exception carrying a message and the cause that triggered it.
 */
package io.confluent.rbacapi.exceptions;

public class ClusterRegistryVerifyException extends RuntimeException {
  public ClusterRegistryVerifyException(String message, Throwable cause) {
    super(message, cause);
  }
}
