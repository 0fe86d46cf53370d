package io.confluent.kafka.odyssey;

import io.confluent.kafka.schemaregistry.client.CachedSchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.kafka.common.config.BrokerType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for creating Schema Registry clients based on broker configuration.
 * 
 * <p>This class implements client management that behaves differently between
 * on-premises and cloud deployments:</p>
 * 
 * <ul>
 *   <li><b>On-Premises (CONFLUENT_PLATFORM)</b>: Manages a singleton client that is
 *       reused across all tenant requests.</li>
 *   <li><b>Cloud (CONFLUENT_CLOUD)</b>: Creates a new client for each request,
 *       allowing per-tenant authentication and LSRC routing.</li>
 * </ul>
 * 
 * <h2>Thread Safety</h2>
 * <p>The on-premises singleton uses double-checked locking,
 * while cloud clients are created per-request without synchronization.</p>
 * 
 * @see SchemaRegistryClient
 * @see BrokerType
 */
class SchemaRegistryClientFactory {
  private static final Logger log = LoggerFactory.getLogger(SchemaRegistryClientFactory.class);
  
  /**
   * Base configurations from broker, used for the on-premises singleton client.
   */
  private final Map<String, Object> baseConfigs;
  
  /**
   * Broker type determining client management strategy.
   */
  private final BrokerType brokerType;
  
  /**
   * Timeout for schema registry requests and connections in milliseconds.
   * Applied to cloud SR clients.
   */
  private final int requestTimeoutMs;

  /**
   * Singleton client for on-premises deployments.
   * Lazily initialized on first use and reused for all subsequent requests.
   */
  private volatile SchemaRegistryClient singletonClient;
  private String singletonUrl;

  /** Lock for double-checked locking on singleton creation. */
  private final Object singletonLock = new Object();
  
  /**
   * Creates a new SchemaRegistryClientFactory.
   *
   * @param baseConfigs        Base configurations from broker config, used for the
   *                           on-premises client
   * @param brokerType         The broker type determining client management strategy
   * @param requestTimeoutMs   Timeout for schema registry request/connection in ms
   */
  public SchemaRegistryClientFactory(Map<String, Object> baseConfigs,
                                     BrokerType brokerType,
                                     int requestTimeoutMs) {
    // The caller's map is copied, so later changes to it do not reach the singleton client.
    this.baseConfigs = baseConfigs != null ? new HashMap<>(baseConfigs) : new HashMap<>();
    this.brokerType = brokerType;
    this.requestTimeoutMs = requestTimeoutMs;

    log.info("SchemaRegistryClientFactory initialized with brokerType={}", this.brokerType);
  }
  
  /**
   * Creates or returns a Schema Registry client configured for the given parameters.
   *
   * <p>The client management strategy depends on the broker type:</p>
   * <ul>
   *   <li>{@code CONFLUENT_PLATFORM}: A singleton client is created on first call and reused
   *       for all subsequent calls, regardless of parameters. Authentication headers are ignored.</li>
   *   <li>{@code CONFLUENT_CLOUD}: A new client is created for each call with the
   *       provided authentication and configuration parameters</li>
   * </ul>
   *
   * @param schemaRegistryUrl  The URL of the Schema Registry to connect to
   * @param lsrcId             Optional LSRC (Logical Schema Registry Cluster) ID for cloud routing
   * @param httpHeaders        Optional HTTP headers (e.g., Authorization)
   * @param cacheCapacity      Maximum number of schemas to cache in the client
   * @return A Schema Registry client configured for the specified parameters
   */
  public SchemaRegistryClient createClient(String schemaRegistryUrl,
                                           Optional<String> lsrcId,
                                           Map<String, String> httpHeaders,
                                           int cacheCapacity) {
    // Checked for both broker types, even though the platform singleton ignores the URL after its
    // first creation.
    if (schemaRegistryUrl == null || schemaRegistryUrl.isBlank()) {
      throw new IllegalArgumentException("Schema Registry URL is required");
    }

    // A null brokerType, which the constructor accepts, throws NullPointerException here.
    switch (brokerType) {
      case CONFLUENT_PLATFORM:
        // On-premises: Singleton pattern to reuse client across all tenants
        if (singletonClient == null) {
          synchronized (singletonLock) {
            if (singletonClient == null) {
              log.info("Creating singleton on-prem SR client for URL: {}", schemaRegistryUrl);
              // Authentication is left to baseConfigs; no HTTP headers are passed
              singletonClient = new CachedSchemaRegistryClient(
                      schemaRegistryUrl, cacheCapacity, baseConfigs, null);
              singletonUrl = schemaRegistryUrl;
            }
          }
        }
        // A different URL is only logged; the existing client is still returned.
        if (singletonUrl != null && !singletonUrl.equals(schemaRegistryUrl)) {
          log.warn("Singleton SR client was created for URL '{}' but requested for '{}' — returning existing client",
                  singletonUrl, schemaRegistryUrl);
        }
        log.debug("Returning singleton on-prem SR client");
        return singletonClient;

      // Each call builds a fresh client that is not cached by the factory. lsrcId must be a
      // non-null Optional here, while httpHeaders may be null.
      case CONFLUENT_CLOUD:
        // Cloud: New client per request with tenant-specific HTTP headers and LSRC
        log.debug("Creating cloud SR client for URL: {} (lsrc={}, cacheCapacity={}, withAuth={})", 
          schemaRegistryUrl, 
          lsrcId.orElse(null),
          cacheCapacity,
          httpHeaders != null && httpHeaders.containsKey("Authorization"));
        
        // Cloud clients get their own configs carrying the request timeout
        Map<String, Object> cloudConfigs = new HashMap<>();
        
        // baseConfigs are not applied to cloud clients; only these timeouts and the optional
        // logical cluster are set. One value covers both connect and read.
        cloudConfigs.put("schema.registry.connect.timeout.ms", requestTimeoutMs);
        cloudConfigs.put("schema.registry.read.timeout.ms", requestTimeoutMs);
        
        // Add LSRC (Logical Schema Registry Cluster) ID if provided.
        // The bearer token itself is passed separately via the httpHeaders Authorization header.
        lsrcId.ifPresent(id -> cloudConfigs.put("bearer.auth.logical.cluster", id));

        // Create new client with cloud configs and HTTP headers (tenant auth tokens)
        return new CachedSchemaRegistryClient(
          schemaRegistryUrl, 
          cacheCapacity, 
          cloudConfigs,
          httpHeaders
        );

      // Reached by any BrokerType constant other than the two handled above.
      default:
        throw new IllegalStateException("Unknown broker type: " + brokerType);
    }
  }
  
}
