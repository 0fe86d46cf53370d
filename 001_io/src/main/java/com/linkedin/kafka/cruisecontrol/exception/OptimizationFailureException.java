package com.linkedin.kafka.cruisecontrol.exception;

/**
 * Thrown when an optimization cannot be made.
 */
public class OptimizationFailureException extends Exception {

  public OptimizationFailureException(String message) {
    super(message);
  }
}
