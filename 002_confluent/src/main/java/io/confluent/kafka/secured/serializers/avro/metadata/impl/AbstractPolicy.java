/*
 * Finds the metadata provider for a record by mapping topic, subject or object schema to a schema
 * registry metadata subject, then fetching that schema and caching the provider built from it.
 * Subclasses pick the subject name, and the supplier given to the constructor builds the provider,
 * which is DefaultMetadataProvider unless a subclass passes its own. configure must run before any
 * lookup so that the registry client is set. Lookups arrive either by latest version or by the id
 * and subject a record header names; each path also fills the other path's cache, and close
 * empties both.
 */
package io.confluent.kafka.secured.serializers.avro.metadata.impl;

import io.confluent.kafka.schemaregistry.client.SchemaMetadata;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;
import io.confluent.kafka.secured.serializers.avro.metadata.MetadataPolicy;
import io.confluent.kafka.secured.serializers.avro.metadata.MetadataProvider;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.kafka.common.header.Headers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("DataFlowIssue")
public abstract class AbstractPolicy implements MetadataPolicy {
  final static Logger LOGGER = LoggerFactory.getLogger(AbstractPolicy.class);
  private SchemaRegistryClient schemaRegistry;
  /**
   * Provider per metadata subject; both lookup paths write it, only the header-less path reads it.
   */
  private final Map<String, MetadataProvider> metadataMap = new HashMap<>();
  /**
   * Providers per metadata subject, then per registry id, so a header naming an older id still
   * resolves.
   */
  private final Map<String, Map<Integer, MetadataProvider>> versionedMetadata = new HashMap<>();
  private final MetadataSupplier metadataSupplier;


  /**
   * Builds a provider from the object schema, the fetched metadata schema, its registry id and
   * subject; this is how subclasses swap the provider type.
   */
  public interface MetadataSupplier {
    MetadataProvider get(Schema objectSchema, Schema metadataSchema, int id, String subject);
  }
  protected  AbstractPolicy(MetadataSupplier metadataSupplier) {
    this.metadataSupplier = metadataSupplier;
  }


  protected  AbstractPolicy() {
    this.metadataSupplier = DefaultMetadataProvider::new;
  }

  @Override
  public void configure(Map<String, ?> configs, SchemaRegistryClient schemaRegistry) {
    this.schemaRegistry = schemaRegistry;
  }

  /**
   * Synchronized, and the cache means the registry is asked once per metadata subject; a newer
   * version registered later is not seen until close clears the cache.
   */
  public synchronized MetadataProvider getMetadata(String topic, String subject, Schema objectSchema) {
    String metadataSubject = getMetaDataSubject(topic, subject, objectSchema);
    return metadataMap.computeIfAbsent(metadataSubject, key -> {
      try {
        LOGGER.info("Getting metadata for '{}'.", metadataSubject);
        // Takes the latest version's id, then fetches the schema by subject and that id.
        SchemaMetadata metadataSchema = schemaRegistry.getLatestSchemaMetadata(metadataSubject);
        int metadataId = metadataSchema.getId();
        Schema metadata = schemaRegistry.getBySubjectAndId(metadataSubject, metadataId);
        // The exception leaves no cache entry, so the next call tries the registry again.
        if (metadata == null) {
          LOGGER.error("No metadata found for subject '{}'.", metadataSubject);
          throw new RuntimeException("Metadata not found." + metadataSubject);
        }
        MetadataProvider metaData = metadataSupplier.get(objectSchema, metadata, metadataId, metadataSubject);
        // Also indexed by id, so a header carrying this id skips the registry.
        versionedMetadata.computeIfAbsent(key, (mapKey) -> new HashMap<>()).put(metaData.getId(), metaData);
        return metaData;
      } catch (IOException | RestClientException e) {
        LOGGER.error("Error getting metadata for topic '{}'.", topic, e);
        throw new RuntimeException(e);
      }
    });
  }

  protected abstract String getMetaDataSubject(String topic, String subject, Schema objectSchema);

  @Override
  public MetadataProvider getMetadata(String topic, Headers headers, String subject, Schema objectSchema) {
    if (headers == null) {
      return getMetadata(topic, subject, objectSchema);
    }
    byte[] bytes = HeadersUtils.get(headers, METADATA_HEADER_KEY);
    if (bytes == null) {
      return getMetadata(topic, subject, objectSchema);
    }
    // Header value is "id:subject" as written by DefaultMetadataProvider.toHeader, e.g.
    // "42:orders-metadata" gives id 42 and subject "orders-metadata"; a subject containing ':'
    // splits into more than two parts and falls back to the latest version.
    String metadata = new String(bytes);
    String[] data = metadata.split(":");
    if (data.length != 2) {
      return getMetadata(topic, subject, objectSchema);
    }
    // A non-numeric id part throws NumberFormatException.
    int metadataId = Integer.parseInt(data[0]);
    // Id 0 is what a provider built with only an object schema writes ("0:null"), so it maps back
    // to embedded metadata.
    if (metadataId == 0) {
      return new EmbeddedMetadataProvider(objectSchema);
    }
    return getMetadata(metadataId, data[1], objectSchema);
  }

  public void close() {
    schemaRegistry = null;
    metadataMap.clear();
    versionedMetadata.clear();
  }

  protected MetadataProvider getMetadata(int metadataId, String metadataSubject, Schema objectSchema) {
    return versionedMetadata.computeIfAbsent(metadataSubject, key -> new HashMap<>()).computeIfAbsent(metadataId, id -> {
      try {
        Schema metadataSchema = schemaRegistry.getBySubjectAndId(metadataSubject, id);
        MetadataProvider metadataProvider = metadataSupplier.get(objectSchema, metadataSchema, metadataId, metadataSubject);
        // Replaces the subject's entry in metadataMap, so later header-less lookups of this
        // subject return this version.
        metadataMap.put(metadataSubject, metadataProvider);
        return metadataProvider;
      } catch (IOException | RestClientException e) {
        LOGGER.error("Error getting metadata for '{}' id '{}'.", metadataSubject, metadataId, e);
        throw new RuntimeException(e);
      }
    });
  }
}
