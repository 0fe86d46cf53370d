package io.confluent.kafka.secured.common.configuration;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;

/**
 * A component created by class name that parses its own configuration and is then configured
 * with it.
 */
public interface Configurable {

    AbstractConfig getConfig(EncryptionProperties properties, String name);

    void configure(String name, AbstractConfig config, Map<String, ?> properties);
}
