package io.confluent.kafka.odyssey;

/**
 * Classifies Schema Registry error codes. A registry error code is an HTTP status followed by two digits
 * (40401: subject not found, 50001: store error); a plain HTTP status is classified the same way.
 */
final class SchemaErrorClassifier {
  private SchemaErrorClassifier() {
  }

  /** Whether the code blames the request (a 4xx status) rather than the registry. */
  static boolean isClientError(int srErrorCode) {
    int status = srErrorCode >= 10_000 ? srErrorCode / 100 : srErrorCode;
    return status >= 400 && status < 500;
  }
}
