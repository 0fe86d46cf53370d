/*
 * Unchecked exception whose sole content is the message passed in.
 */
package io.confluent.rbacapi.exceptions;

public class ClusterRegistryGenericClientErrorException extends RuntimeException {
  public ClusterRegistryGenericClientErrorException(String message) {
    super(message);
  }
}
