package com.linkedin.kafka.cruisecontrol.monitor;

/**
 * How complete the monitored load behind a cluster model must be before a goal may use it.
 *
 * @param minRequiredNumWindows            the least number of metric windows
 * @param minMonitoredPartitionsPercentage the least share of the partitions that must be monitored
 * @param includeAllTopics                 whether every topic must be in the model
 */
public record ModelCompletenessRequirements(int minRequiredNumWindows, double minMonitoredPartitionsPercentage,
                                            boolean includeAllTopics) {
}
