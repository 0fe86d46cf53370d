package io.confluent.kafkarest.entities;

/** The largest record timestamp of a topic, in ms since the epoch (-1 when nothing was produced). */
public final class LastProducedTime {
  private final String clusterId;
  private final String topicName;
  private final long timestamp;

  public LastProducedTime(String clusterId, String topicName, long timestamp) {
    this.clusterId = clusterId;
    this.topicName = topicName;
    this.timestamp = timestamp;
  }

  public String getClusterId() {
    return clusterId;
  }

  public String getTopicName() {
    return topicName;
  }

  public long getTimestamp() {
    return timestamp;
  }
}
