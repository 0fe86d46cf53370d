package io.confluent.kafka.secured.common.secretprovider;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;

/**
 * Configuration common to every {@link SecretsProvider}: the polling interval.
 */
public class SecretsProviderCfg extends AbstractConfig {

    public SecretsProviderCfg(Map<String, ?> properties) {
        super(SecretsProviderCfgBuilder.newBuilder().withPolling().build(), properties);
    }
}
