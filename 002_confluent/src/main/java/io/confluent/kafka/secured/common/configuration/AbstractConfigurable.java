package io.confluent.kafka.secured.common.configuration;

/**
 * Base of the components that ClassLoaderUtils creates by class name.
 */
public abstract class AbstractConfigurable implements Configurable {
}
