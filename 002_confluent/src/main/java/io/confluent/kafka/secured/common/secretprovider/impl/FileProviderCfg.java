/*
 * Provider configuration that adds nothing of its own, handing the property map straight to
 * SecretsProviderCfg.
 */
package io.confluent.kafka.secured.common.secretprovider.impl;

import io.confluent.kafka.secured.common.secretprovider.SecretsProviderCfg;

import java.util.Map;

public class FileProviderCfg extends SecretsProviderCfg {
	
    public FileProviderCfg(Map<String, ?> properties) {
    	super(properties);
    }
}
