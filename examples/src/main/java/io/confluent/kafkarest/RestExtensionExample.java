package io.confluent.kafkarest;

import io.confluent.kafkarest.controllers.ExtensionsControllersModule;
import io.confluent.kafkarest.resources.v3.ExtensionsV3ResourcesFeature;
import io.confluent.kafkarest.response.CrnFactory;
import io.confluent.kafkarest.response.UrlFactory;
import java.net.URI;
import java.util.List;
import java.util.Map;
import org.apache.kafka.clients.admin.InMemoryConfluentAdmin;
import org.apache.kafka.clients.admin.MockAdminClient;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.common.Node;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.TopicPartitionInfo;

/**
 * Does the REST server's part for the REST extension: serves ExtensionsV3ResourcesFeature with its managers on
 * 127.0.0.1 over an in-memory cluster "c1" of brokers 1-3. The source cluster of its links holds topic "orders"
 * (end offsets 100 and 50); "c1" holds topic "events" with two records produced. Usage: RestExtensionExample port
 */
public class RestExtensionExample {

  public static void main(String[] args) throws Exception {
    List<Node> brokers = List.of(new Node(1, "localhost", 9092), new Node(2, "localhost", 9093), new Node(3, "localhost", 9094));
    MockAdminClient source = new MockAdminClient(brokers, brokers.get(0));
    source.addTopic(false, "orders", List.of(new TopicPartitionInfo(0, brokers.get(0), brokers, brokers),
        new TopicPartitionInfo(1, brokers.get(1), brokers, brokers)), Map.of());
    source.updateEndOffsets(Map.of(new TopicPartition("orders", 0), 100L, new TopicPartition("orders", 1), 50L));

    InMemoryConfluentAdmin admin = new InMemoryConfluentAdmin("c1", brokers, source);
    admin.createTopics(List.of(new NewTopic("events", 2, (short) 3))).all().get();
    admin.recordProduced(new TopicPartition("events", 0), 1700000000000L);
    admin.recordProduced(new TopicPartition("events", 1), 1700000005000L);

    String base = "http://127.0.0.1:" + args[0];
    KafkaRestHost.start(URI.create(base + "/"), new ExtensionsV3ResourcesFeature(),
        new ExtensionsControllersModule(admin, new UrlFactory(base), new CrnFactory()));
    System.out.println("Serving the REST extension at " + base + "/v3/clusters/c1");
    Thread.currentThread().join();
  }
}
