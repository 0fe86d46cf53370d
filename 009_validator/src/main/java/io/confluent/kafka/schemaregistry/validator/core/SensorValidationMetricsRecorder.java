/*
 * Counts validation outcomes on Kafka metrics sensors: one sensor per outcome (record seen,
 * rejected, retried) for each schema-id placement, plus three registry-error counters. Each sensor
 * sits in a public AtomicReference, so callers can set or swap it at any time after construction.
 * Every public method ends in incrementSensor, which skips recording while its reference is still
 * empty. The three outcome methods choose the sensor by switching on SchemaIdType.
 */
package io.confluent.kafka.schemaregistry.validator.core;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.kafka.common.metrics.Sensor;

public final class SensorValidationMetricsRecorder implements ValidationMetricsRecorder {
    /**
     * Error counters are not split by schema-id placement; each kind of error has one sensor.
     */
    public final AtomicReference<Sensor> connectionErrorsSensor = new AtomicReference<>();
    public final AtomicReference<Sensor> clientErrorsSensor = new AtomicReference<>();
    public final AtomicReference<Sensor> serverErrorsSensor = new AtomicReference<>();

    /**
     * Outcome counters come in one trio per outcome, indexed by HEADER, PAYLOAD and NONE.
     */
    public final AtomicReference<Sensor> headerRecordSensor = new AtomicReference<>();
    public final AtomicReference<Sensor> payloadRecordSensor = new AtomicReference<>();
    public final AtomicReference<Sensor> noneRecordSensor = new AtomicReference<>();

    public final AtomicReference<Sensor> headerRejectedSensor = new AtomicReference<>();
    public final AtomicReference<Sensor> payloadRejectedSensor = new AtomicReference<>();
    public final AtomicReference<Sensor> noneRejectedSensor = new AtomicReference<>();

    public final AtomicReference<Sensor> headerRetrySensor = new AtomicReference<>();
    public final AtomicReference<Sensor> payloadRetrySensor = new AtomicReference<>();
    public final AtomicReference<Sensor> noneRetrySensor = new AtomicReference<>();

    @Override
    public void recordRecord(SchemaIdType schemaIdType) {
        // A null schemaIdType makes this enum switch throw NullPointerException, and any constant
        // other than the three listed falls to default and records nothing.
        switch (schemaIdType) {
            case HEADER:
                incrementSensor(headerRecordSensor);
                break;
            case PAYLOAD:
                incrementSensor(payloadRecordSensor);
                break;
            case NONE:
                incrementSensor(noneRecordSensor);
                break;
            default:
                break;
        }
    }

    @Override
    public void recordRejected(SchemaIdType schemaIdType) {
        // Follows the same routing as recordRecord, but onto the rejected trio.
        switch (schemaIdType) {
            case HEADER:
                incrementSensor(headerRejectedSensor);
                break;
            case PAYLOAD:
                incrementSensor(payloadRejectedSensor);
                break;
            case NONE:
                incrementSensor(noneRejectedSensor);
                break;
            default:
                break;
        }
    }

    @Override
    public void recordRetry(SchemaIdType schemaIdType) {
        // Follows the same routing as recordRecord, but onto the retry trio.
        switch (schemaIdType) {
            case HEADER:
                incrementSensor(headerRetrySensor);
                break;
            case PAYLOAD:
                incrementSensor(payloadRetrySensor);
                break;
            case NONE:
                incrementSensor(noneRetrySensor);
                break;
            default:
                break;
        }
    }

    @Override
    public void recordConnectionError() {
        incrementSensor(connectionErrorsSensor);
    }

    @Override
    public void recordClientError() {
        incrementSensor(clientErrorsSensor);
    }

    @Override
    public void recordServerError() {
        incrementSensor(serverErrorsSensor);
    }

    /**
     * The reference is read once into a local, so a concurrent set to null between the check and
     * the call cannot cause a NullPointerException. Sensor.record() with no argument records the
     * value 1.0, so each call adds one event.
     */
    private static void incrementSensor(AtomicReference<Sensor> atomicSensor) {
        Sensor sensor = atomicSensor.get();
        if (sensor != null) {
            sensor.record();
        }
    }
}
