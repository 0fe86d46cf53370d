/*
 * Registers this extension's v3 resource classes with JAX-RS in one step. These cover broker
 * removal and unregistration, cluster links and their configs, mirror topic listing and state
 * changes, replica statuses and last-produced times. configure returns true to report the feature
 * as enabled. A new resource class must be added here before it is served.
 */
package io.confluent.kafkarest.resources.v3;

import jakarta.ws.rs.core.Feature;
import jakarta.ws.rs.core.FeatureContext;

public class ExtensionsV3ResourcesFeature implements Feature {

  @Override
  public boolean configure(FeatureContext context) {
    context.register(ExtensionsBrokerAction.class);
    context.register(ExtensionsBrokersResource.class);
    context.register(FailoverMirrorAction.class);
    context.register(LinkResource.class);
    context.register(LinkConfigResource.class);
    context.register(MirrorResource.class);
    context.register(ListAllMirrorsAction.class);
    context.register(PauseMirrorAction.class);
    context.register(PromoteMirrorAction.class);
    context.register(ResumeMirrorAction.class);
    context.register(ListAllReplicaStatusesAction.class);
    context.register(GetLastProducedTimeAction.class);
    context.register(ListAllLastProducedTimesAction.class);
    context.register(ReverseAndStartMirrorAction.class);
    context.register(ReverseAndPauseMirrorAction.class);
    context.register(TruncateAndRestoreMirrorAction.class);
    return true;
  }
}
