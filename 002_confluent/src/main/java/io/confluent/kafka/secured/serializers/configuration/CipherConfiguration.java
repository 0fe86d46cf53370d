package io.confluent.kafka.secured.serializers.configuration;

import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.serializers.SerializationExecutionContext;

/**
 * Interface with methods defining the API that is used by serializers to get the
 * cipher name, cipher configuration and provider name.
 */
public interface CipherConfiguration {

    /**
     * Tells callers whether this configuration can be used at all.
     */
    public boolean isValid();

    /**
     * The execution context lets implementations pick a cipher per record; fixed configurations
     * ignore it.
     */
    public String getCipherName(SerializationExecutionContext executionContext);

    public CipherProperties getCipherProperties(SerializationExecutionContext executionContext);

    public String getProviderName(SerializationExecutionContext executionContext);

}
