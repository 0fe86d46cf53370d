/*
 * Builder that first builds the provider this one wraps, then builds and registers itself through
 * the parent builder.
 */
package io.confluent.kafka.secured.common.encryption.cipher.impl;

import io.confluent.kafka.secured.common.configuration.AbstractBuilder;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProvider;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProviderRegistry;

import java.util.Objects;

public abstract class AbstractNestedCipherProviderBuilder extends AbstractCipherProviderBuilder {

    private CipherProvider nestedCipherProvider;

    public CipherProvider getNestedCipherProvider() {
        return nestedCipherProvider;
    }

    public AbstractNestedCipherProviderBuilder withNestedCipherProvider(CipherProvider nestedCipherProvider) {
        this.nestedCipherProvider = nestedCipherProvider;
        return this;
    }

    public CipherProvider build() {

        // Without properties, the nested provider must already have been set with
        // withNestedCipherProvider.
        if (getProperties() != null) {
            // use configurations if available
            Objects.requireNonNull( getPrefix() );

            // The nested provider's name and class are looked up under keys formed from this
            // builder's prefix; its build registers it in the same registry before this provider
            // is registered.
            AbstractBuilder<CipherProvider, CipherProviderRegistry> builder =
                    getInstanceFromProperties("%s.provider.name",
                            "%s.provider.class",
                            getPrefix(),
                            getProperties(),
                            getProviderRegistry()	);

            if( builder != null ) {
                // When no nested builder is found, any provider set through
                // withNestedCipherProvider is kept.
                this.nestedCipherProvider = builder.build();
            }
        }

        // The parent build reads this builder's own settings and calls getCipherProvider, which
        // needs the nested provider set by now.
        return super.build();
    }
}
