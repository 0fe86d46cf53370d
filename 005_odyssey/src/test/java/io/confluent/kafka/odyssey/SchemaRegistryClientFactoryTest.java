/*
 * Checks how SchemaRegistryClientFactory hands out clients per broker type against a local
 * registry server. The platform factory returns one shared client for every call, even when a
 * later call names another URL. The cloud factory builds a new client on each call and rejects a
 * blank URL. Both are checked by reading the server's version through the client.
 */
package io.confluent.kafka.odyssey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryServer;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.apache.kafka.common.config.BrokerType;
import org.junit.jupiter.api.Test;

class SchemaRegistryClientFactoryTest {
  @Test
  void platformSharesOneClientAndCloudCreatesOnePerCall() throws Exception {
    try (SchemaRegistryServer registry = new SchemaRegistryServer(List.of(), "7.9.0")) {
      SchemaRegistryClientFactory platform =
          new SchemaRegistryClientFactory(Map.of(), BrokerType.CONFLUENT_PLATFORM, 5_000);
      SchemaRegistryClient shared = platform.createClient(registry.url(), Optional.empty(), null, 10);
      // The second call gets the same client although its URL differs, so the platform factory
      // ignores the arguments after the first call.
      assertSame(shared, platform.createClient("http://127.0.0.1:1", Optional.empty(), null, 10));
      assertEquals("7.9.0", shared.getSchemaRegistryServerVersion().getVersion());

      SchemaRegistryClientFactory cloud = new SchemaRegistryClientFactory(null, BrokerType.CONFLUENT_CLOUD, 5_000);
      SchemaRegistryClient first = cloud.createClient(registry.url(), Optional.of("lsrc-1"),
          Map.of("Authorization", "Bearer token"), 10);
      // Two calls to the cloud factory, with and without an id and headers, return distinct
      // clients.
      assertNotSame(first, cloud.createClient(registry.url(), Optional.empty(), null, 10));
      assertEquals("7.9.0", first.getSchemaRegistryServerVersion().getVersion());
      // A URL of only whitespace is expected to fail with IllegalArgumentException.
      assertThrows(IllegalArgumentException.class, () -> cloud.createClient(" ", Optional.empty(), null, 10));
    }
  }
}
