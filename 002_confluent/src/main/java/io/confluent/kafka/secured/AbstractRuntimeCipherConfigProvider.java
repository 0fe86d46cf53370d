package io.confluent.kafka.secured;

import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.serializers.SerializationExecutionContext;

/**
 * Chooses the key, its properties and its provider for each record. A subclass is named under a
 * "config.provider" setting and created by CipherConfigurationFactory, which configures it with
 * the settings when it is Configurable.
 */
public abstract class AbstractRuntimeCipherConfigProvider {

    public abstract String getCipherName(SerializationExecutionContext executionContext);

    public abstract CipherProperties getKeyProperties(SerializationExecutionContext executionContext);

    public abstract String getProviderName(SerializationExecutionContext executionContext);
}
