// Stands in for the maker's shared base of the Avro serializer and deserializer (not on Maven Central).
// Settings read: schema.registry.url (mock://<scope> selects the in-memory registry of that scope, else the
// comma-separated HTTP base URLs), key.subject.name.strategy and value.subject.name.strategy (a class or class
// name, default TopicNameStrategy) and schema.reflection.
package io.confluent.kafka.serializers;

import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.client.CachedSchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.MockSchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.serializers.subject.TopicNameStrategy;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.kafka.common.config.ConfigException;
import org.apache.kafka.common.utils.Utils;

/**
 * Reads only the registry address, the two subject name strategies and schema.reflection in this
 * stub, while the library's serde base reads many more settings, such as use.latest.version.
 */
public abstract class AbstractKafkaAvroSerDe {

  public static final String SCHEMA_REGISTRY_URL_CONFIG = "schema.registry.url";
  private static final String MOCK_URL_PREFIX = "mock://";
  /**
   * This stub fixes the cache size, while the library's serde takes it from
   * max.schemas.per.subject, whose default is 1000.
   */
  private static final int CACHE_CAPACITY = 1000;

  protected SchemaRegistryClient schemaRegistry;
  protected Object keySubjectNameStrategy = new TopicNameStrategy();
  protected Object valueSubjectNameStrategy = new TopicNameStrategy();
  protected boolean useSchemaReflection;

  protected void configureSerDe(Map<String, ?> configs) {
    if (schemaRegistry == null) {
      Object urls = configs.get(SCHEMA_REGISTRY_URL_CONFIG);
      if (urls == null) {
        throw new ConfigException("Missing required configuration \"" + SCHEMA_REGISTRY_URL_CONFIG + "\"");
      }
      String url = urls instanceof List ? String.join(",", (List<String>) urls) : urls.toString();
      schemaRegistry = url.startsWith(MOCK_URL_PREFIX)
          ? MockSchemaRegistryClient.forScope(url.substring(MOCK_URL_PREFIX.length()))
          : new CachedSchemaRegistryClient(url, CACHE_CAPACITY, configs, null);
    }
    keySubjectNameStrategy = strategy(configs, "key.subject.name.strategy", keySubjectNameStrategy);
    valueSubjectNameStrategy = strategy(configs, "value.subject.name.strategy", valueSubjectNameStrategy);
    useSchemaReflection = flag(configs, "schema.reflection", false);
  }

  private static Object strategy(Map<String, ?> configs, String key, Object current) {
    Object value = configs.get(key);
    if (value == null) {
      return current;
    }
    try {
      Class<?> type = value instanceof Class ? (Class<?>) value : Class.forName(value.toString().trim());
      SubjectNameStrategy<?> strategy = (SubjectNameStrategy<?>) Utils.newInstance(type);
      strategy.configure(configs);
      return strategy;
    } catch (ClassNotFoundException | ClassCastException e) {
      throw new ConfigException(key, value, "not a subject name strategy class");
    }
  }

  protected static boolean flag(Map<String, ?> configs, String key, boolean defaultValue) {
    Object value = configs.get(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value.toString().trim());
  }

  /** The subject of the value's schema, by the key's or the value's strategy. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  protected String getSubjectName(String topic, boolean isKey, Object value, Schema schema) {
    SubjectNameStrategy strategy = (SubjectNameStrategy) (isKey ? keySubjectNameStrategy : valueSubjectNameStrategy);
    return strategy.subjectName(topic, isKey, new AvroSchema(schema));
  }
}
