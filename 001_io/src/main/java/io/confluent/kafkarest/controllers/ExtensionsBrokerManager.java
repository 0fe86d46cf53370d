/*
 * Declares the asynchronous broker operations, each scoped to a cluster id: removing several
 * brokers or one, with a flag for shutting them down, and unregistering a single broker.
 */
package io.confluent.kafkarest.controllers;

import io.confluent.kafkarest.entities.BrokerRemoval;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Removes brokers from a cluster and unregisters removed ones. */
public interface ExtensionsBrokerManager {

  CompletableFuture<List<BrokerRemoval>> removeBrokers(String clusterId, List<Integer> brokerIds, boolean shouldShutdown);

  CompletableFuture<BrokerRemoval> removeBroker(String clusterId, int brokerId, boolean shouldShutdown);

  CompletableFuture<Void> unregisterBroker(String clusterId, int brokerId);
}
