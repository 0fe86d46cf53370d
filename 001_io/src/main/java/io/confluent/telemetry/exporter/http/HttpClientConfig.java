package io.confluent.telemetry.exporter.http;

import io.confluent.telemetry.exporter.ClientConfig;

import java.util.Map;

import org.apache.kafka.common.config.ConfigDef;

/** The named settings of an HTTP telemetry client; ClientConfig defines the required "type". */
public class HttpClientConfig extends ClientConfig {

  public HttpClientConfig(String name, Map<String, Object> originals, boolean doLog) {
    super(name, new ConfigDef(), originals, doLog);
  }
}
