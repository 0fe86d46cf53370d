package io.confluent.kafka.secured.serializers.avro.metadata;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.secured.serializers.avro.metadata.impl.EmbeddedPolicy;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for creating metadata policies.
 */
public class MetadataPolicyFactory {
  private static final Logger LOGGER = LoggerFactory.getLogger(MetadataPolicyFactory.class);

  public static MetadataPolicy getPolicy(Map<String, ?> properties, SchemaRegistryClient schemaRegistry) {
    return getPolicy(null, properties, schemaRegistry);
  }

  /**
   * Create the policy from the configuration and schema registry interface specified.
   *
   * @param prefix     Prefix used to build the encryption.metadata.policy configuration key
   * @param properties Configuration properties to use
   * @return A instantiated metadata policy as specified by the configuration provide.
   */
  @SuppressWarnings("unchecked")
  public static MetadataPolicy getPolicy(String prefix, Map<String, ?> properties, SchemaRegistryClient schemaRegistry) {
    String classKey = StringUtils.isEmpty(prefix) ?
        "encryption.metadata.policy" :
        String.format("%s.%s", prefix, "encryption.metadata.policy");
    String classType = (String) properties.get(classKey);
    if (StringUtils.isEmpty(classType)) {
      LOGGER.info("No policy specified, falling back to embedded policy");
      return new EmbeddedPolicy();
    }
    try {
      LOGGER.info("Creating policy instance of type '{}'.", classType);
      Class<MetadataPolicy> tClass = (Class<MetadataPolicy>) Class.forName(classType);
      MetadataPolicy instance = tClass.getConstructor().newInstance();
      instance.configure(properties, schemaRegistry);
      return instance;
    } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException
        | InvocationTargetException e) {
      LOGGER.error("Error instantiating class '{}'", classType, e);
      throw new RuntimeException(e);
    }

  }
}
