/*
 * Unchecked exception carrying only a message, so no throws clause is needed.
 */
package io.confluent.rbacapi.exceptions;

public class ClusterRegistryConflictException extends RuntimeException {
  public ClusterRegistryConflictException(String message) {
    super(message);
  }
}
