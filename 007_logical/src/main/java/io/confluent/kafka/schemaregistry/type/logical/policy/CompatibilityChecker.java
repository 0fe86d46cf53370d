package io.confluent.kafka.schemaregistry.type.logical.policy;

/**
 * Compares an original schema with its update; {@link FieldPairing} decides which fields answer to
 * each other.
 */
final class CompatibilityChecker {
  private CompatibilityChecker() {
  }

  /** A field of a record as the checker sees it. */
  static final class FieldView {
    final String name;

    FieldView(String name) {
      this.name = name;
    }
  }
}
