/*
 * Declares each validator setting once, with its type, default and importance, in a static
 * ConfigDef, parses the props map against it through Kafka's AbstractConfig and offers one typed
 * getter per setting. The registry settings match the parameters of the registry client's
 * constructor, while the key and value flags, subject name strategies, GUID flag and context name
 * decide what is checked and under which subject.
 */
package io.confluent.kafka.schemaregistry.validator;

import io.confluent.kafka.schemaregistry.validator.core.SubjectNames;
import io.confluent.kafka.serializers.subject.TopicNameStrategy;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.util.List;
import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.common.config.ConfigDef.Importance;
import org.apache.kafka.common.config.ConfigDef.Type;

/**
 * The broker's registry settings merged with a topic's validation settings, as the broker hands
 * them to {@link RecordSchemaValidator#configure}.
 */
public class RecordSchemaValidatorConfig extends AbstractConfig {

  /**
   * Public so callers build props maps with the same keys.
   */
  public static final String SCHEMA_REGISTRY_URL_CONFIG = "confluent.schema.registry.url";
  public static final String MAX_CACHE_SIZE_CONFIG = "confluent.schema.registry.max.cache.size";
  public static final String MAX_RETRIES_CONFIG = "confluent.schema.registry.max.retries";
  public static final String RETRIES_WAIT_MS_CONFIG = "confluent.schema.registry.retries.wait.ms";
  public static final String MAX_ID_QUERY_RANGE_CONFIG =
      "confluent.schema.registry.max.id.query.range";
  public static final String BAD_ID_CACHE_TTL_MS_CONFIG =
      "confluent.schema.registry.bad.id.cache.ttl.ms";
  public static final String BAD_SCHEMA_CACHE_TTL_MS_CONFIG =
      "confluent.schema.registry.bad.schema.cache.ttl.ms";
  public static final String KEY_SCHEMA_VALIDATION_CONFIG = "confluent.key.schema.validation";
  public static final String VALUE_SCHEMA_VALIDATION_CONFIG = "confluent.value.schema.validation";
  public static final String KEY_SUBJECT_NAME_STRATEGY_CONFIG =
      "confluent.key.subject.name.strategy";
  public static final String VALUE_SUBJECT_NAME_STRATEGY_CONFIG =
      "confluent.value.subject.name.strategy";
  public static final String GUID_SCHEMA_VALIDATION_CONFIG =
      "confluent.schema.validation.guid.enabled";
  public static final String CONTEXT_NAME_CONFIG = "confluent.schema.validation.context.name";
  public static final String SAMPLES_PER_MIN_CONFIG =
      "confluent.schema.validation.log.samples.per.min";

  /**
   * AbstractConfig converts string values to the declared types, so "true" becomes a boolean and a
   * comma-separated URL string a list; a value it cannot parse fails with a ConfigException.
   */
  private static final ConfigDef CONFIG = new ConfigDef()
      .define(SCHEMA_REGISTRY_URL_CONFIG, Type.LIST, List.of(), Importance.HIGH,
          "Base URLs of the schema registry records are validated against")
      .define(MAX_CACHE_SIZE_CONFIG, Type.INT, 1000, Importance.LOW,
          "Entries kept in each of the client's schema caches")
      .define(MAX_RETRIES_CONFIG, Type.INT, 3, Importance.LOW,
          "Retries of a registry request that failed to connect or got a server error")
      .define(RETRIES_WAIT_MS_CONFIG, Type.INT, 300, Importance.LOW,
          "Wait between those retries")
      .define(MAX_ID_QUERY_RANGE_CONFIG, Type.INT, 0, Importance.LOW,
          "Handed to the registry client")
      .define(BAD_ID_CACHE_TTL_MS_CONFIG, Type.LONG, 60_000L, Importance.LOW,
          "How long a schema id the registry did not know is rejected without asking again")
      .define(BAD_SCHEMA_CACHE_TTL_MS_CONFIG, Type.LONG, 60_000L, Importance.LOW,
          "How long a schema the registry did not know under a subject is rejected without asking")
      .define(KEY_SCHEMA_VALIDATION_CONFIG, Type.BOOLEAN, false, Importance.HIGH,
          "Validate the schema id of record keys")
      .define(VALUE_SCHEMA_VALIDATION_CONFIG, Type.BOOLEAN, false, Importance.HIGH,
          "Validate the schema id of record values")
      .define(KEY_SUBJECT_NAME_STRATEGY_CONFIG, Type.CLASS, TopicNameStrategy.class,
          Importance.MEDIUM, "Subject name strategy of record keys")
      .define(VALUE_SUBJECT_NAME_STRATEGY_CONFIG, Type.CLASS, TopicNameStrategy.class,
          Importance.MEDIUM, "Subject name strategy of record values")
      .define(GUID_SCHEMA_VALIDATION_CONFIG, Type.BOOLEAN, false, Importance.MEDIUM,
          "Also accept schema GUIDs, in the schema-id headers or in the payload")
      .define(CONTEXT_NAME_CONFIG, Type.STRING, SubjectNames.DEFAULT_CONTEXT_NAME,
          Importance.MEDIUM, "Schema registry context the subjects are looked up in")
      .define(SAMPLES_PER_MIN_CONFIG, Type.LONG, 0L, Importance.LOW,
          "Validation failures logged a minute: 0 logs all, a negative value none");

  /**
   * Values are parsed here, so a bad setting fails at construction rather than on first use.
   */
  public RecordSchemaValidatorConfig(Map<String, ?> props) {
    super(CONFIG, props);
  }

  /**
   * A comma-separated string gives one entry per URL; the default is an empty list.
   */
  public List<String> getSchemaRegistryUrls() {
    return getList(SCHEMA_REGISTRY_URL_CONFIG);
  }

  public int getMaxCacheSize() {
    return getInt(MAX_CACHE_SIZE_CONFIG);
  }

  public int getMaxRetries() {
    return getInt(MAX_RETRIES_CONFIG);
  }

  public int getRetriesWaitMs() {
    return getInt(RETRIES_WAIT_MS_CONFIG);
  }

  public int getMaxIdQueryRange() {
    return getInt(MAX_ID_QUERY_RANGE_CONFIG);
  }

  public long getBadIdCacheTtl() {
    return getLong(BAD_ID_CACHE_TTL_MS_CONFIG);
  }

  public long getBadSchemaCacheTtl() {
    return getLong(BAD_SCHEMA_CACHE_TTL_MS_CONFIG);
  }

  public boolean validateKey() {
    return getBoolean(KEY_SCHEMA_VALIDATION_CONFIG);
  }

  public boolean validateValue() {
    return getBoolean(VALUE_SCHEMA_VALIDATION_CONFIG);
  }

  public SubjectNameStrategy keySubjectNameStrategy() {
    // getConfiguredInstance makes a new instance on every call and, for a Configurable class,
    // configures it with the originals, so two calls give two objects.
    return getConfiguredInstance(KEY_SUBJECT_NAME_STRATEGY_CONFIG, SubjectNameStrategy.class);
  }

  public SubjectNameStrategy valueSubjectNameStrategy() {
    return getConfiguredInstance(VALUE_SUBJECT_NAME_STRATEGY_CONFIG, SubjectNameStrategy.class);
  }

  public boolean getEnableGuidSchemaValidation() {
    return getBoolean(GUID_SCHEMA_VALIDATION_CONFIG);
  }

  public String getSchemaValidationContextName() {
    return getString(CONTEXT_NAME_CONFIG);
  }

  public long getSamplesPerMin() {
    return getLong(SAMPLES_PER_MIN_CONFIG);
  }
}
