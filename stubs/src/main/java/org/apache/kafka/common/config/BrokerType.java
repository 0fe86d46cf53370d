// Stands in for the broker fork's BrokerType, which no Apache Kafka release has: the kind of deployment a
// broker runs in.
package org.apache.kafka.common.config;

public enum BrokerType {
  CONFLUENT_PLATFORM,
  CONFLUENT_CLOUD
}
