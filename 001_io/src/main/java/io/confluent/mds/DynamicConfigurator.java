package io.confluent.mds;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.AlterConfigOp;
import org.apache.kafka.clients.admin.AlterConfigsResult;
import org.apache.kafka.clients.admin.ConfigEntry;
import org.apache.kafka.common.config.ConfigResource;

/**
 * Writes cluster-wide dynamic broker configs (the default of every broker) through the admin
 * client; each broker then hands the new values to its reconfigurable components.
 */
public class DynamicConfigurator {
  private static final ConfigResource CLUSTER_DEFAULT = new ConfigResource(ConfigResource.Type.BROKER, "");

  private final Admin admin;

  public DynamicConfigurator(Admin admin) {
    this.admin = admin;
  }

  public AlterConfigsResult setClusterConfig(Collection<ConfigEntry> configEntries) {
    return admin.incrementalAlterConfigs(Collections.singletonMap(CLUSTER_DEFAULT,
        configEntries.stream()
            .map(entry -> new AlterConfigOp(entry, AlterConfigOp.OpType.SET))
            .collect(Collectors.toList())));
  }
}
