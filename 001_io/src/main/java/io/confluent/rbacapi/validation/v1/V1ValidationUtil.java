/*
 * Checks a ClusterInfo against the Bean Validation constraints declared on it and throws a
 * ConstraintViolationException that carries every violation when any exist.
 */
package io.confluent.rbacapi.validation.v1;

import io.confluent.rbacapi.entities.ClusterInfo;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.util.Set;

/**
 * Runs the v1 constraints of an entity through the validation provider.
 */
public class V1ValidationUtil {
  /**
   * Built once per instance from the default provider and reused by each verifyClusterInfo call.
   */
  private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

  public void verifyClusterInfo(ClusterInfo clusterInfo) {
    Set<ConstraintViolation<ClusterInfo>> violations = validator.validate(clusterInfo);
    if (!violations.isEmpty()) {
      throw new ConstraintViolationException(violations);
    }
  }
}
