package io.confluent.telemetry.exporter.kafka;

import io.confluent.telemetry.exporter.ClientConfig;

import java.util.Map;

import org.apache.kafka.common.config.ConfigDef;

/** The named settings of a Kafka producer client; ClientConfig defines the required "type". */
public class ProducerClientConfig extends ClientConfig {

  public ProducerClientConfig(String name, Map<String, Object> originals, boolean doLog) {
    super(name, new ConfigDef(), originals, doLog);
  }
}
