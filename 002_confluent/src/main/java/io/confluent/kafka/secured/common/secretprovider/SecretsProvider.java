package io.confluent.kafka.secured.common.secretprovider;

import java.util.Map;

/**
 * At {@link SecretsProvider} it is expected to provide access to secret data.
 *
 */
public interface SecretsProvider<T extends SecretsProviderCfg> {

	/**
	 * Get {@link SubscriptionHandler} configured with its configuration
	 * 
	 * @param config
	 * @return
	 */
	public SubscriptionHandler getSubscriptionHandler(T config);

	/**
	 * Get secret data by providing secret path and some secret key.
	 * 
	 * @param path identifies secret in Secrets Provider
	 * @param key  identifies key in a given secret
	 * @return
	 */
	public String getSecret(String path, String key);

	/**
	 * Get configuration for a given secrets provider;
	 * 
	 * @param props
	 * @return
	 */
	public T getConfig(Map<String, ?> props);

	/**
	 * Configure secrets provider with a given configuration
	 * 
	 * @param config
	 */
	public void configure(T config);

}
