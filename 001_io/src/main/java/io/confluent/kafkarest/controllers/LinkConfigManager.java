/*
 * Declares the asynchronous operations on one cluster link's configs, addressed by cluster id and
 * link name: listing them all, looking one up by name, setting a value, and resetting a config.
 */
package io.confluent.kafkarest.controllers;

import io.confluent.kafkarest.entities.LinkConfig;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/** Lists, gets, updates and resets the configs of a cluster link. */
public interface LinkConfigManager {

  CompletableFuture<List<LinkConfig>> listLinkConfigs(String clusterId, String linkName);

  CompletableFuture<Optional<LinkConfig>> getLinkConfig(String clusterId, String linkName, String configName);

  CompletableFuture<Void> updateLinkConfig(String clusterId, String linkName, String configName, String newValue);

  CompletableFuture<Void> resetLinkConfig(String clusterId, String linkName, String configName);
}
