/*
 * Holds a named client's settings on top of Kafka's AbstractConfig, with every definition extended
 * by a required string 'type' field naming one of two client kinds. getType reads that field back
 * through parseType, which turns a null, empty or unknown value into a ConfigException.
 * reconfigure merges overrides into the original settings and checks that the kind is unchanged.
 * It then builds a fresh producer or HTTP config of that kind, keeping the name and logging flag.
 */
package io.confluent.telemetry.exporter;

import io.confluent.shaded.com.google.common.base.Preconditions;
import io.confluent.telemetry.exporter.http.HttpClientConfig;
import io.confluent.telemetry.exporter.kafka.ProducerClientConfig;

import java.util.Arrays;
import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.common.config.ConfigException;

public abstract class ClientConfig extends AbstractConfig {
  
  private final String name;
  private final boolean doLog;

  public static enum ClientConfigType{
    kafkaProducer,
    httpTelemetryClient
  }
  
  public static final String TYPE_CONFIG = "type";
  public static final String TYPE_CONFIG_DOC = "The type of the client config. Value must be one of " + Arrays.toString(ClientConfigType.values());
  
  /**
   * Builds a new ConfigDef from the given one and adds 'type' with no default, so a config lacking
   * it fails to load.
   */
  private static ConfigDef defineClientConfig(ConfigDef def) {
    // add 'type' field required by all client configs
    return new ConfigDef(def)
        .define(TYPE_CONFIG, ConfigDef.Type.STRING, ConfigDef.Importance.HIGH, TYPE_CONFIG_DOC);
  }

  public ClientConfig(String name, ConfigDef definition, Map<?, ?> originals, boolean doLog) {
    // All configs must at least have a 'type' field
    super(defineClientConfig(definition), originals, doLog);
    this.name = name;
    this.doLog = doLog;
  }
  
  public String getName() {
    return this.name;
  }
  
  public ClientConfigType getType() {
    return parseType(getString(TYPE_CONFIG));
  }
  
  /**
   * Takes any object so raw map values can be checked too; matching is by exact enum name, e.g.
   * "kafkaProducer" passes but "KafkaProducer" throws.
   */
  public static ClientConfigType parseType(Object value) {
    if (value == null || value.toString().isEmpty()) {
      throw new ConfigException("'" + TYPE_CONFIG + "' is a required config");
    }
    try {
      return ClientConfigType.valueOf(value.toString());
    } catch (IllegalArgumentException iae) {
      throw new ConfigException("'" + TYPE_CONFIG + "' must be one of: "
          + Arrays.asList(ClientConfig.ClientConfigType.values()) + " however we found '" + value + "'");
    }
  }
  
  public ClientConfig reconfigure(Map<String, ?> overrides) {
    Map<String, Object> newRawConfig = originals();
    // Overrides replace keys of the same name, so an overriding "type" is what the check below
    // compares.
    newRawConfig.putAll(overrides);
    ClientConfigType oldClientConfigType = this.getType();
    ClientConfigType newClientConfigType = parseType(newRawConfig.get(TYPE_CONFIG));
    // Changing the kind, e.g. kafkaProducer to httpTelemetryClient, throws
    // IllegalArgumentException.
    Preconditions.checkArgument(
        newClientConfigType == oldClientConfigType,
        "Reconfigured Named Client must stay the same type (old=%s new=%s)",
        oldClientConfigType, newClientConfigType);
    // Returns a new config of the old kind; this instance is left unchanged.
    if (ClientConfigType.kafkaProducer.equals(oldClientConfigType)) {
      return new ProducerClientConfig(this.name, newRawConfig, this.doLog);   
    }
    else if (ClientConfigType.httpTelemetryClient.equals(oldClientConfigType)) {
      return new HttpClientConfig(this.name, newRawConfig, this.doLog);
    }
    else {
      throw new RuntimeException("unexpected Client Config Type value");
    }
  }

}
