package com.linkedin.kafka.cruisecontrol.detector;

import com.linkedin.kafka.cruisecontrol.analyzer.OptimizerResult;
import java.util.Optional;

/**
 * A goal violation check, with the result of the optimization it ran where it ran one.
 */
public record GoalViolations(long creationTime, Optional<OptimizerResult> optimizerResult) implements Anomaly {
}
