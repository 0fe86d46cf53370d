/*
 * Registers and updates Yammer meters and histograms that count, time and classify the process's
 * calls to its dependencies, keyed by target, stage, outcome and error class. The constructor
 * walks the fixed list of valid (target, stage) pairs and, for each pair whose target is owned,
 * creates one latency histogram, one call meter per outcome and one error meter per error class,
 * storing them in three maps. The record methods only look keys up in those maps and throw
 * IllegalArgumentException when a key is missing, so targets not passed to the constructor are
 * rejected at record time. close() removes each registered metric by rebuilding the same name and
 * tag map used at creation.
 */
package io.confluent.kafka.odyssey;

import com.yammer.metrics.core.Histogram;
import com.yammer.metrics.core.Meter;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.server.metrics.KafkaMetricsGroup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Metric family scoping broker calls and latency to a dependency (RM, TP, SR).
 * Group: {@code io.confluent.kafka.schema-management:type=SchemaManagementDependency}.
 *
 * <p>Only the dependencies and stages owned by the process are registered.
 */
public class SchemaManagementDependencyMetrics implements AutoCloseable {

  private static final Logger log = LoggerFactory.getLogger(SchemaManagementDependencyMetrics.class);

  private static final String METRICS_GROUP = "SchemaManagementDependency";
  private static final String CALLS_PER_SEC = "CallsPerSec";
  private static final String LATENCY_MS    = "LatencyMs";
  private static final String ERRORS_PER_SEC = "ErrorsPerSec";

  private static final String TARGET_TAG      = "target";
  private static final String STAGE_TAG       = "stage";
  private static final String OUTCOME_TAG     = "outcome";
  private static final String ERROR_CLASS_TAG = "error_class";

  public enum Target {

    RM("resource_manager"),
    TP("token_platform"),
    SR("schema_registry");

    private final String tagValue;

    Target(String tagValue) {
      this.tagValue = tagValue;
    }

    String tagValue() {
      return tagValue;
    }
  }

  public enum Stage {

    RESOLVE,
    TOKEN,
    VALIDATE,
    ASSOCIATE,
    DELETE_ASSOC,
    UPDATE_ASSOC,
    FETCH;

    /**
     * The {@code stage} tag value: the lowercase constant name.
     */
    String tagValue() {
      // Locale.ROOT keeps the tag independent of the JVM default locale, so DELETE_ASSOC always
      // becomes "delete_assoc".
      return name().toLowerCase(Locale.ROOT);
    }
  }

  public enum Outcome {

    SUCCESS,
    FAILURE;

    String tagValue() {
      return name().toLowerCase(Locale.ROOT);
    }
  }

  public enum ErrorClass {

    CLIENT_ERROR("client_error"),
    SERVER_ERROR("server_error"),
    UNAVAILABLE("unavailable");

    private final String tagValue;

    ErrorClass(String tagValue) {
      this.tagValue = tagValue;
    }

    String tagValue() {
      return tagValue;
    }

    /**
     * Classify an SR error code into CLIENT_ERROR or SERVER_ERROR.
     * Aligned with {@link SchemaErrorClassifier#isClientError(int)}.
     */
    static ErrorClass fromSrCode(int srErrorCode) {
      // Codes the classifier does not call client errors map to SERVER_ERROR; this method never
      // yields UNAVAILABLE.
      return SchemaErrorClassifier.isClientError(srErrorCode) ? CLIENT_ERROR : SERVER_ERROR;
    }
  }

  /**
   * Records give value equality, so keys built fresh in the record methods match the entries
   * stored by the constructor.
   */
  private record CallKey(Target target, Stage stage, Outcome outcome) { }
  private record LatencyKey(Target target, Stage stage) { }
  private record ErrorKey(Target target, Stage stage, ErrorClass errorClass) { }

  /**
   * Seven fixed pairs: RM only resolves, TP only issues tokens, and SR has five stages. Owning
   * only SR registers 5 histograms, 10 call meters and 15 error meters.
   */
  private static final List<LatencyKey> VALID_PAIRS = List.of(
      new LatencyKey(Target.RM, Stage.RESOLVE),
      new LatencyKey(Target.TP, Stage.TOKEN),
      new LatencyKey(Target.SR, Stage.VALIDATE),
      new LatencyKey(Target.SR, Stage.ASSOCIATE),
      new LatencyKey(Target.SR, Stage.DELETE_ASSOC),
      new LatencyKey(Target.SR, Stage.UPDATE_ASSOC),
      new LatencyKey(Target.SR, Stage.FETCH)
  );

  private final KafkaMetricsGroup metricsGroup;
  /**
   * These maps are written only in the constructor; every later method only reads them.
   */
  private final Map<CallKey, Meter> callMeters = new HashMap<>();
  private final Map<LatencyKey, Histogram> latencyHistograms = new HashMap<>();
  private final Map<ErrorKey, Meter> errorMeters = new HashMap<>();

  /**
   * Construct metrics. Only the targets owned by this process are registered;
   * the {@code (target, stage)} pairs themselves are fixed.
   */
  public SchemaManagementDependencyMetrics(Set<Target> ownedTargets) {
    Objects.requireNonNull(ownedTargets, "ownedTargets must not be null");
    this.metricsGroup =
        new KafkaMetricsGroup("io.confluent.kafka.schema-management", METRICS_GROUP);

    for (LatencyKey pair : VALID_PAIRS) {
      // An empty owned set registers nothing, and every later record call then throws.
      if (!ownedTargets.contains(pair.target())) {
        continue;
      }
      latencyHistograms.put(
          pair,
          metricsGroup.newHistogram(
              LATENCY_MS,
              true,
              latencyTags(pair.target(), pair.stage())));
      for (Outcome outcome : Outcome.values()) {
        callMeters.put(
            new CallKey(pair.target(), pair.stage(), outcome),
            metricsGroup.newMeter(
                CALLS_PER_SEC,
                "requests",
                TimeUnit.SECONDS,
                callTags(pair.target(), pair.stage(), outcome)));
      }
      for (ErrorClass errorClass : ErrorClass.values()) {
        ErrorKey key = new ErrorKey(pair.target(), pair.stage(), errorClass);
        errorMeters.put(
            key,
            metricsGroup.newMeter(
                ERRORS_PER_SEC,
                "errors",
                TimeUnit.SECONDS,
                errorTags(key)));
      }
    }
  }

  /**
   * Mark {@code CallsPerSec}. IAE if the {@code (target, stage, outcome)} triple
   * is not a supported dependency call.
   */
  public void recordCall(Target target, Stage stage, Outcome outcome) {
    // A null or unowned argument builds a key absent from the map, so it ends in the exception
    // below, not a NullPointerException.
    Meter meter = callMeters.get(new CallKey(target, stage, outcome));
    if (meter == null) {
      throw new IllegalArgumentException(
          "Unsupported (target, stage, outcome) triple: "
              + target + "/" + stage + "/" + outcome);
    }
    meter.mark();
  }

  /** Record operation latency. IAE if the {@code (target, stage)} pair is invalid. */
  public void recordLatency(Target target, Stage stage, long latencyMs) {
    Histogram h = latencyHistograms.get(new LatencyKey(target, stage));
    if (h == null) {
      throw new IllegalArgumentException(
          "Unsupported (target, stage) pair: " + target + "/" + stage);
    }
    h.update(latencyMs);
  }

  /** Convenience: record latency and call mark with the dependency-call outcome of the operation. */
  public void recordOutcome(Target target, Stage stage, Outcome outcome, long latencyMs) {
    // Latency goes first, so an unsupported pair throws before any call meter is marked.
    recordLatency(target, stage, latencyMs);
    recordCall(target, stage, outcome);
  }

  public void recordError(Target target, Stage stage, ErrorClass errorClass) {
    errorMeter(target, stage, errorClass).mark();
  }

  public void recordError(Target target, Stage stage, ErrorClass errorClass, long count) {
    // Zero or negative counts return before the key is checked, so an unsupported pair with count
    // 0 does not throw.
    if (count <= 0L) {
      return;
    }
    errorMeter(target, stage, errorClass).mark(count);
  }

  private Meter errorMeter(Target target, Stage stage, ErrorClass errorClass) {
    Meter meter = errorMeters.get(new ErrorKey(target, stage, errorClass));
    if (meter == null) {
      throw new IllegalArgumentException(
          "Unsupported (target, stage) pair for error: " + target + "/" + stage);
    }
    return meter;
  }

  private static Map<String, String> latencyTags(Target target, Stage stage) {
    // The tag maps built here and in the two helpers below must equal the ones used at
    // registration for removeMetric in close() to match them.
    return Map.of(
        TARGET_TAG, target.tagValue(),
        STAGE_TAG, stage.tagValue());
  }

  private static Map<String, String> callTags(Target target, Stage stage, Outcome outcome) {
    return Map.of(
        TARGET_TAG, target.tagValue(),
        STAGE_TAG, stage.tagValue(),
        OUTCOME_TAG, outcome.tagValue());
  }

  private static Map<String, String> errorTags(ErrorKey key) {
    return Map.of(
        TARGET_TAG, key.target().tagValue(),
        STAGE_TAG, key.stage().tagValue(),
        ERROR_CLASS_TAG, key.errorClass().tagValue());
  }

  /**
   * Each owned pair adds three error meters, one per error class; owning all three targets gives 7
   * × 3 = 21.
   */
  int errorMeterCount() {
    return errorMeters.size();
  }

  @Override
  public void close() {
    // Tags are rebuilt from the stored keys because the maps keep only the metric objects, not
    // their registration tags.
    for (LatencyKey key : latencyHistograms.keySet()) {
      safeRemove(LATENCY_MS, latencyTags(key.target(), key.stage()));
    }
    for (CallKey key : callMeters.keySet()) {
      safeRemove(
          CALLS_PER_SEC,
          callTags(key.target(), key.stage(), key.outcome()));
    }
    for (ErrorKey key : errorMeters.keySet()) {
      safeRemove(ERRORS_PER_SEC, errorTags(key));
    }
  }

  /**
   * A failed removal is logged and swallowed so that close() goes on to remove the remaining
   * metrics.
   */
  private void safeRemove(String name, Map<String, String> tags) {
    try {
      metricsGroup.removeMetric(name, tags);
    } catch (RuntimeException ex) {
      log.warn("Failed to remove metric {} {} during close", name, tags, ex);
    }
  }
}
