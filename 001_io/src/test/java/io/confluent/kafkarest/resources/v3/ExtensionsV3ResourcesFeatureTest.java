/*
 * Runs the extension v3 REST resources on a real HTTP server and drives them with JSON requests.
 * The server sits in front of an in-memory admin for cluster "c1" that mirrors from a mock source
 * cluster. All tests share that admin and server, so links, mirrors and topics created in one test
 * stay visible to the others. Each test checks status codes and response fields for one group of
 * endpoints: links and link configs, mirror topics and their state changes, last produced times
 * and replica status, and broker removal.
 */
package io.confluent.kafkarest.resources.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.confluent.kafkarest.KafkaRestHost;
import io.confluent.kafkarest.controllers.ExtensionsControllersModule;
import io.confluent.kafkarest.response.CrnFactory;
import io.confluent.kafkarest.response.UrlFactory;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import org.apache.kafka.clients.admin.InMemoryConfluentAdmin;
import org.apache.kafka.clients.admin.MockAdminClient;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.common.Node;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.TopicPartitionInfo;
import org.glassfish.grizzly.http.server.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ExtensionsV3ResourcesFeatureTest {
  /**
   * Three brokers on one host. They also act as the replicas and in-sync replicas of each source
   * partition.
   */
  private static final List<Node> BROKERS = List.of(new Node(1, "localhost", 9092), new Node(2, "localhost", 9093),
      new Node(3, "localhost", 9094));
  private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
  private static InMemoryConfluentAdmin admin;
  private static HttpServer server;
  private static String base;

  @BeforeAll
  public static void start() throws Exception {
    // The source cluster holds topic "orders" with partition 0 at end offset 100 and partition 1
    // at 50. Mirror lag and truncation counts are checked against these values.
    MockAdminClient source = new MockAdminClient(BROKERS, BROKERS.get(0));
    source.addTopic(false, "orders", List.of(new TopicPartitionInfo(0, BROKERS.get(0), BROKERS, BROKERS),
        new TopicPartitionInfo(1, BROKERS.get(1), BROKERS, BROKERS)), Map.of());
    source.updateEndOffsets(Map.of(new TopicPartition("orders", 0), 100L, new TopicPartition("orders", 1), 50L));
    admin = new InMemoryConfluentAdmin("c1", BROKERS, source);
    // Binds port 0 to get a free port, then closes the socket so the REST server can bind that
    // port.
    try (ServerSocket socket = new ServerSocket(0)) {
      base = "http://127.0.0.1:" + socket.getLocalPort();
    }
    server = KafkaRestHost.start(URI.create(base + "/"), new ExtensionsV3ResourcesFeature(),
        new ExtensionsControllersModule(admin, new UrlFactory(base), new CrnFactory()));
  }

  @AfterAll
  public static void stop() {
    server.shutdownNow();
  }

  /** Sends a request and returns its status and JSON body (null when empty). */
  private static Map.Entry<Integer, JsonNode> call(String method, String path, String body) throws Exception {
    HttpResponse<String> response = CLIENT.send(HttpRequest.newBuilder(URI.create(base + path))
        .header("Content-Type", "application/json")
        .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
        .build(), HttpResponse.BodyHandlers.ofString());
    // An empty body maps to null rather than being parsed, so callers must not dereference the
    // result of a 204.
    return new java.util.AbstractMap.SimpleEntry<>(response.statusCode(), response.body().isEmpty() ? null : new ObjectMapper().readTree(response.body()));
  }

  private static JsonNode expect(int status, String method, String path, String body) throws Exception {
    Map.Entry<Integer, JsonNode> response = call(method, path, body);
    // The failure message carries the response body, so a wrong status shows the server's error.
    assertEquals(status, response.getKey(), method + " " + path + ": " + response.getValue());
    return response.getValue();
  }

  @Test
  public void testLinksAndLinkConfigs() throws Exception {
    String links = "/v3/clusters/c1/links";
    // The link is created from the query parameter name plus a JSON body holding its source
    // cluster and initial configs.
    expect(201, "POST", links + "?link_name=l1", "{\"source_cluster_id\":\"src\",\"configs\":[{\"name\":\"a\",\"value\":\"1\"}]}");
    // Config "a" appears twice, and the error names that key even though "b" comes first.
    JsonNode duplicate = expect(400, "POST", links + "?link_name=l2",
        "{\"configs\":[{\"name\":\"b\",\"value\":\"1\"},{\"name\":\"a\",\"value\":\"1\"},{\"name\":\"a\",\"value\":\"2\"}]}");
    assertTrue(duplicate.get("message").asText().endsWith("key: a"), duplicate.toString());
    // Reusing the name l1 is refused with 400, not 409.
    expect(400, "POST", links + "?link_name=l1", "{\"source_cluster_id\":\"src\"}");
    JsonNode link = expect(200, "GET", links + "/l1", null);
    assertEquals("src", link.get("source_cluster_id").asText());
    // The self URL is built from the base URL given to UrlFactory.
    assertEquals(base + links + "/l1", link.get("metadata").get("self").asText());
    assertTrue(expect(200, "GET", links, null).get("data").findValuesAsText("link_name").contains("l1"));
    expect(404, "GET", links + "/nope", null);
    // An unknown cluster id gives 404 even on a list request.
    expect(404, "GET", "/v3/clusters/c2/links", null);

    expect(204, "PUT", links + "/l1/configs/a", "{\"value\":\"2\"}");
    assertEquals("2", expect(200, "GET", links + "/l1/configs/a", null).get("value").asText());
    assertEquals(1, expect(200, "GET", links + "/l1/configs", null).get("data").size());
    expect(204, "DELETE", links + "/l1/configs/a", null);
    expect(404, "GET", links + "/l1/configs/a", null);
    // A config update without "value" is refused.
    expect(400, "PUT", links + "/l1/configs/a", "{}");

    expect(204, "DELETE", links + "/l1", null);
    expect(404, "DELETE", links + "/l1", null);
  }

  private static JsonNode alter(int status, String action, String body) throws Exception {
    // The action is appended after a colon and may carry its own query string, as
    // truncate-and-restore does.
    return expect(status, "POST", "/v3/clusters/c1/links/lm/mirrors:" + action, body);
  }

  @Test
  public void testMirrors() throws Exception {
    String mirrors = "/v3/clusters/c1/links/lm/mirrors";
    expect(201, "POST", "/v3/clusters/c1/links?link_name=lm", "{}");
    expect(201, "POST", mirrors, "{\"source_topic_name\":\"orders\",\"mirror_topic_name\":\"orders\"}");
    // A source topic missing on the source cluster gives 404.
    expect(404, "POST", mirrors, "{\"source_topic_name\":\"missing\",\"mirror_topic_name\":\"missing\"}");
    JsonNode mirror = expect(200, "GET", mirrors + "/orders", null);
    assertEquals("ACTIVE", mirror.get("mirror_status").asText());
    // The lag per partition equals the source end offsets, 100 and 50.
    assertEquals(List.of("100", "50"), mirror.get("mirror_lags").findValuesAsText("lag"));
    assertEquals(1, expect(200, "GET", mirrors, null).get("data").size());
    // "-" stands for every link, and the status filter matches "active" against ACTIVE.
    assertEquals(1, expect(200, "GET", "/v3/clusters/c1/links/-/mirrors?mirror_status=active", null).get("data").size());
    assertEquals(0, expect(200, "GET", mirrors + "?mirror_status=STOPPED", null).get("data").size());
    expect(404, "GET", mirrors + "/nope", null);

    String orders = "{\"mirror_topic_names\":[\"orders\"]}";
    alter(200, "pause", orders);
    assertEquals("PAUSED", expect(200, "GET", mirrors + "/orders", null).get("mirror_status").asText());
    // A repeated pause still returns 200 overall; the failure shows as error_code 400 on the item.
    assertEquals(400, alter(200, "pause", orders).get("data").get(0).get("error_code").asInt());
    alter(200, "resume", "{\"mirror_topic_name_pattern\":\"ord.*\"}");
    JsonNode promote = alter(200, "promote", orders).get("data").get(0);
    // Promote is refused per item while the mirror lags, unlike the failover below.
    assertTrue(promote.get("error_message").asText().contains("mirror lag"), promote.toString());
    // An invalid regular expression, or a body with neither names nor a pattern, fails the whole
    // request with 400.
    alter(400, "failover", "{\"mirror_topic_name_pattern\":\"(\"}");
    alter(400, "failover", "{}");
    // A successful item carries no error_code field at all.
    assertTrue(alter(200, "failover", orders).get("data").get(0).get("error_code") == null);
    assertEquals("STOPPED", expect(200, "GET", mirrors + "/orders", null).get("mirror_status").asText());

    // Moving partition 0 on the in-memory admin to 120 puts it 20 past the source's 100, so the
    // restore reports 20 messages truncated.
    admin.updateEndOffsets(Map.of(new TopicPartition("orders", 0), 120L));
    JsonNode restored = alter(200, "truncate-and-restore?include_partition_level_truncation_data=true", orders).get("data").get(0);
    assertEquals(20, restored.get("messages_truncated").asLong());
    // The result has one truncation entry per partition, two for "orders".
    assertEquals(2, restored.get("partition_level_truncation_data").size());
    alter(200, "reverse-and-pause-mirror", orders);
    assertEquals("STOPPED", expect(200, "GET", mirrors + "/orders", null).get("mirror_status").asText());
    // Reverse-and-start on a topic already reversed and paused is refused per item with 400.
    assertEquals(400, alter(200, "reverse-and-start-mirror", orders).get("data").get(0).get("error_code").asInt());

    // listed across links, each mirror's self URL names its own link
    expect(201, "POST", "/v3/clusters/c1/links?link_name=lm2", "{}");
    expect(201, "POST", "/v3/clusters/c1/links/lm2/mirrors", "{\"source_topic_name\":\"orders\",\"mirror_topic_name\":\"orders-2\"}");
    JsonNode all = expect(200, "GET", "/v3/clusters/c1/links/-/mirrors", null);
    // The list's own self URL keeps the "-" link segment.
    assertEquals(base + "/v3/clusters/c1/links/-/mirrors", all.get("metadata").get("self").asText());
    assertEquals(2, all.get("data").size());
    for (JsonNode item : all.get("data")) {
      // Strips the base so the item's self URL can be requested as a path. Each URL must resolve
      // under the mirror's own link.
      JsonNode self = expect(200, "GET", item.get("metadata").get("self").asText().substring(base.length()), null);
      assertEquals(item.get("mirror_topic_name"), self.get("mirror_topic_name"));
    }
  }

  @Test
  public void testLastProducedTimesAndReplicaStatuses() throws Exception {
    // Two partitions with replication factor 2, on the shared admin.
    admin.createTopics(List.of(new NewTopic("events", 2, (short) 2))).all().get();
    admin.recordProduced(new TopicPartition("events", 0), 1000L);
    admin.recordProduced(new TopicPartition("events", 1), 2000L);
    // The topic-level value is the latest of its partitions: max(1000, 2000) = 2000.
    assertEquals(2000L, expect(200, "GET", "/v3/clusters/c1/topics/events/last-produced-time", null)
        .get("last_produced_time").asLong());
    assertTrue(expect(200, "GET", "/v3/clusters/c1/topics/-/last-produced-time", null).get("data")
        .findValuesAsText("topic_name").contains("events"));
    expect(404, "GET", "/v3/clusters/c1/topics/nope/last-produced-time", null);

    JsonNode statuses = expect(200, "GET", "/v3/clusters/c1/topics/-/partitions/-/replica-status", null).get("data");
    long eventLeaders = 0;
    for (JsonNode status : statuses) {
      if (status.get("topic_name").asText().equals("events")) {
        eventLeaders += status.get("is_leader").asBoolean() ? 1 : 0;
        // Each single recordProduced leaves every replica of that partition at log end offset 1.
        assertEquals(1, status.get("log_end_offset").asLong());
      }
    }
    // Two partitions times two replicas give four rows, but only one leader per partition.
    assertEquals(2, eventLeaders);
  }

  @Test
  public void testBrokerRemovalAndUnregister() throws Exception {
    // The batch delete is accepted asynchronously and lists one entry per requested broker.
    JsonNode removals = expect(202, "POST", "/v3/clusters/c1/brokers:delete", "{\"broker_ids\":[2]}");
    assertEquals(2, removals.get("data").get(0).get("broker_id").asInt());
    JsonNode removal = expect(202, "DELETE", "/v3/clusters/c1/brokers/3?should_shutdown=false", null);
    assertEquals("crn:///kafka=c1/broker=3", removal.get("metadata").get("resource_name").asText());
    assertEquals(base + "/v3/clusters/c1/brokers/3/tasks/remove-broker", removal.get("broker_task").get("related").asText());
    // A second removal of a broker already being removed gives 400; an unknown broker gives 404.
    expect(400, "DELETE", "/v3/clusters/c1/brokers/3", null);
    expect(404, "DELETE", "/v3/clusters/c1/brokers/9", null);
    assertEquals(3, expect(202, "POST", "/v3/clusters/c1/brokers/3:unregister", "{}").get("broker_id").asInt());
    // Once broker 3 has been unregistered, a second unregister finds no broker.
    expect(404, "POST", "/v3/clusters/c1/brokers/3:unregister", "{}");
  }
}
