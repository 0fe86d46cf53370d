/*
 * Runtime exception carrying just a message, with no cause attached.
 */
package io.confluent.rbacapi.exceptions;

public class ClusterRegistryNoAccessException extends RuntimeException {
  public ClusterRegistryNoAccessException(String message) {
    super(message);
  }
}
