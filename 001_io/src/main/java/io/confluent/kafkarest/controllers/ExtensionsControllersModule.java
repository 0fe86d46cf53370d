/*
 * Binds into HK2 the managers for links, mirrors, link configs, last-produced times, replica
 * status and brokers, plus the URL and CrnFactory factories, so resources can inject them by
 * interface. Each manager is built once, when configure runs, over the single admin client given
 * to the constructor. Each is bound as that one instance.
 */
package io.confluent.kafkarest.controllers;

import io.confluent.kafkarest.response.CrnFactory;
import io.confluent.kafkarest.response.UrlFactory;
import org.apache.kafka.clients.admin.ConfluentAdmin;
import org.glassfish.hk2.utilities.binding.AbstractBinder;

/**
 * Hands the REST extension's managers, built over one extended admin client, and the URL and resource-name
 * factories to the resources that ExtensionsV3ResourcesFeature registers.
 */
public final class ExtensionsControllersModule extends AbstractBinder {
  private final ConfluentAdmin adminClient;
  private final UrlFactory urlFactory;
  private final CrnFactory crnFactory;

  public ExtensionsControllersModule(ConfluentAdmin adminClient, UrlFactory urlFactory, CrnFactory crnFactory) {
    this.adminClient = adminClient;
    this.urlFactory = urlFactory;
    this.crnFactory = crnFactory;
  }

  @Override
  protected void configure() {
    // One ClusterManager is shared by every manager below, so they all resolve clusters through
    // the same instance and the same admin client.
    ClusterManager clusterManager = new ClusterManager(adminClient);
    bind(new LinkManagerImpl(adminClient, clusterManager)).to(LinkManager.class);
    bind(new MirrorManagerImpl(adminClient, clusterManager)).to(MirrorManager.class);
    bind(new LinkConfigManagerImpl(adminClient, clusterManager)).to(LinkConfigManager.class);
    bind(new LastProducedTimeManagerImpl(adminClient, clusterManager)).to(LastProducedTimeManager.class);
    bind(new ReplicaStatusManagerImpl(adminClient, clusterManager)).to(ReplicaStatusManager.class);
    bind(new ExtensionsBrokerManagerImpl(adminClient, clusterManager)).to(ExtensionsBrokerManager.class);
    // The factories are not built here; they are bound as the very instances passed to the
    // constructor.
    bind(urlFactory).to(UrlFactory.class);
    bind(crnFactory).to(CrnFactory.class);
  }
}
