/*
 * Unchecked exception keeping both a message and its underlying cause.
 */
package io.confluent.rbacapi.exceptions;

public class ClusterRegistryUpdateException extends RuntimeException {
  public ClusterRegistryUpdateException(String message, Throwable cause) {
    super(message, cause);
  }
}
