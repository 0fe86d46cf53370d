// Stands in for the broker fork's CpcConfigs, which no Apache Kafka release has: the settings of the CPC
// tenant-metadata store, declared with the types the store reads them as.
package org.apache.kafka.server.config;

import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.common.config.ConfigDef.Importance;
import org.apache.kafka.common.config.ConfigDef.Type;

/**
 * Names the CPC tenant-metadata settings and declares them in CONFIG_DEF, where the topic key has
 * no default, so ConfigDef.parse throws ConfigException when it is missing; the _DEFAULT constants
 * are not wired into the definition.
 */
public class CpcConfigs {
  public static final String CPC_METADATA_TOPIC_CONFIG = "confluent.cpc.metadata.topic";
  public static final String CPC_METADATA_TOPIC_LOAD_TIMEOUT_MS_CONFIG = "confluent.cpc.metadata.topic.load.timeout.ms";
  public static final long CPC_METADATA_TOPIC_LOAD_TIMEOUT_MS_DEFAULT = 300_000L;
  public static final String CPC_METADATA_TOPIC_REPLICATION_FACTOR_CONFIG =
      "confluent.cpc.metadata.topic.replication.factor";
  public static final String CPC_TENANT_DELETE_CHECK_MS_CONFIG = "confluent.cpc.tenant.delete.check.ms";
  public static final long CPC_TENANT_DELETE_CHECK_MS_DEFAULT = 600_000L;
  public static final String CPC_TENANT_DELETE_BATCH_SIZE_CONFIG = "confluent.cpc.tenant.delete.batch.size";
  public static final String CPC_DEFAULT_TENANT_BROKER_REQUEST_PERCENTAGE_CONFIG =
      "confluent.cpc.default.tenant.broker.request.percentage";

  /** Unset values stay null; the store applies its own fallbacks. */
  public static final ConfigDef CONFIG_DEF = new ConfigDef()
      .define(CPC_METADATA_TOPIC_CONFIG, Type.STRING, Importance.HIGH, "Compacted topic holding tenant metadata.")
      .define(CPC_METADATA_TOPIC_LOAD_TIMEOUT_MS_CONFIG, Type.LONG, null, Importance.MEDIUM,
          "How long to wait for the metadata topic to be created and read.")
      .define(CPC_METADATA_TOPIC_REPLICATION_FACTOR_CONFIG, Type.SHORT, null, Importance.MEDIUM,
          "Replication factor of the metadata topic.")
      .define(CPC_TENANT_DELETE_CHECK_MS_CONFIG, Type.LONG, null, Importance.LOW,
          "Interval between checks for deactivated tenants to delete; below 1 disables them.")
      .define(CPC_TENANT_DELETE_BATCH_SIZE_CONFIG, Type.INT, null, Importance.LOW,
          "Deactivated tenants deleted per check.")
      .define(CPC_DEFAULT_TENANT_BROKER_REQUEST_PERCENTAGE_CONFIG, Type.DOUBLE, null, Importance.LOW,
          "Request percentage quota of a tenant whose metadata sets none.");
}
