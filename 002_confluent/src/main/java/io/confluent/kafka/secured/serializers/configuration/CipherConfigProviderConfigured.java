/*
 * Adapts a runtime cipher config provider to the CipherConfiguration interface the serializers
 * call. Each getter passes the execution context straight to the wrapped provider, so the cipher
 * name, properties and provider name can change from one call to the next. isValid reports true
 * without checking anything, and a null provider makes every getter throw NullPointerException.
 */
package io.confluent.kafka.secured.serializers.configuration;

import io.confluent.kafka.secured.AbstractRuntimeCipherConfigProvider;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.serializers.SerializationExecutionContext;

public class CipherConfigProviderConfigured implements CipherConfiguration {

    private AbstractRuntimeCipherConfigProvider runtimeCipherConfigProvider;

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String getCipherName(SerializationExecutionContext executionContext) {
        return this.runtimeCipherConfigProvider.getCipherName(executionContext);
    }

    @Override
    public CipherProperties getCipherProperties(SerializationExecutionContext executionContext) {
        // Cipher properties are taken from the provider's key properties; this interface has no
        // separate call for them.
        return this.runtimeCipherConfigProvider.getKeyProperties(executionContext);
    }

    @Override
    public String getProviderName(SerializationExecutionContext executionContext) {
        return this.runtimeCipherConfigProvider.getProviderName(executionContext);
    }

    public CipherConfigProviderConfigured(AbstractRuntimeCipherConfigProvider runtimeCipherConfigProvider) {
        this.runtimeCipherConfigProvider = runtimeCipherConfigProvider;
    }
}
