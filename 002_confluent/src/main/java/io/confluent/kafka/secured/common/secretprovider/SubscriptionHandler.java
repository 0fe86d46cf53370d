package io.confluent.kafka.secured.common.secretprovider;

import java.util.Set;

import org.apache.kafka.common.config.ConfigChangeCallback;

/**
 * The main role of {@link SubscriptionHandler} is to expose methods to update when a secret is changed.<br>
 * Example:
 * <ul>
 * <li>
 * subscribe(path, keys, configChangeCallback)
 * </li>
 * <li>
 * it is expected that subscription process will configure polling/monitoring for a given path and
 * the provided {@link ConfigChangeCallback} will be called when any change in secret stored under
 * provided path will occur.
 * </li>
 * </ul>
 *
 */
public interface SubscriptionHandler {
	/**
	 * Configure monitoring of secrets preferably batched for a given secret provider (poll/listen).
	 * 
	 * @param path
	 * @param keys
	 * @param configChangeCallback called with a map of changed secrets for a given provider.
	 */
	public void subscribe(String path, Set<String> keys, ConfigChangeCallback configChangeCallback);

	/**
	 * Remove provided keys monitoring for path.
	 * 
	 * @param path
	 * @param keys
	 * @param configChangeCallback
	 */
	public void unsubscribe(String path, Set<String> keys, ConfigChangeCallback configChangeCallback);

	/**
	 * Stop monitor secrets for a given secrets provider.
	 */
	public void unsubscribeAll();
	
	/**
	 * Called on shutdown, separately from unsubscribeAll, so implementations can release resources
	 * beyond subscriptions.
	 */
	public void close();
}
