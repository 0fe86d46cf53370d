/*
 * Defines the callbacks a validator reports through: per-record outcomes keyed by schema-id
 * placement, and registry errors split into connection, client and server kinds. Implementations
 * decide where the counts go.
 */
package io.confluent.kafka.schemaregistry.validator.core;

public interface ValidationMetricsRecorder {
    /**
     * This shared implementation ignores every call, so it records no metrics at all.
     */
    ValidationMetricsRecorder NOOP = new ValidationMetricsRecorder() {
        @Override
        public void recordRecord(SchemaIdType schemaIdType) {
        }

        @Override
        public void recordRejected(SchemaIdType schemaIdType) {
        }

        @Override
        public void recordRetry(SchemaIdType schemaIdType) {
        }

        @Override
        public void recordConnectionError() {
        }

        @Override
        public void recordClientError() {
        }

        @Override
        public void recordServerError() {
        }
    };

    void recordRecord(SchemaIdType schemaIdType);

    void recordRejected(SchemaIdType schemaIdType);

    void recordRetry(SchemaIdType schemaIdType);

    void recordConnectionError();

    void recordClientError();

    void recordServerError();
}
