package io.confluent.kafka.secured.common.encryption.cipher;

import java.util.HashMap;
import java.util.Map;

/**
 * The providers built from one set of properties, by name, and the default one among them.
 */
public class CipherProviderRegistry {

    private final Map<String, CipherProvider> providers = new HashMap<>();
    private CipherProvider defaultProvider;

    /**
     * Starts empty: each provider builder registers what it builds from these properties.
     */
    public CipherProviderRegistry(Map<String, ?> properties) {
    }

    public synchronized CipherProvider get(String name) {
        return providers.get(name);
    }

    public synchronized void put(CipherProvider provider) {
        providers.put(provider.getName(), provider);
    }

    public synchronized CipherProvider getDefaultProvider() {
        return defaultProvider;
    }

    public synchronized void setDefaultProvider(CipherProvider provider) {
        this.defaultProvider = provider;
    }
}
