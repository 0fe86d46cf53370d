/*
 * Unchecked exception holding only its message; callers need not declare it.
 */
package io.confluent.rbacapi.exceptions;

public class ClusterRegistryNotFoundException extends RuntimeException {
  public ClusterRegistryNotFoundException(String message) {
    super(message);
  }
}
