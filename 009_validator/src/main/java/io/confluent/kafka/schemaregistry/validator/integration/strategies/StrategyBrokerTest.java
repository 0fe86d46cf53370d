/*
 * Shared base for the subject-name-strategy broker tests. createProducer builds a producer with a
 * String key serializer, a KafkaAvroSerializer value serializer and a chosen value subject name
 * strategy. createTopic makes topic "test" with value validation on and a chosen strategy set on
 * the broker side. Subclasses call createTopic in setUp and createProducer in each test, pairing
 * matching or differing strategies.
 */
package io.confluent.kafka.schemaregistry.validator.integration.strategies;

import io.confluent.kafka.schemaregistry.avro.AvroCompatibilityLevel;
import io.confluent.kafka.schemaregistry.validator.integration.RecordSchemaValidatorIntegrationTestHarness;
import io.confluent.kafka.serializers.KafkaAvroSerializer;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.common.serialization.StringSerializer;

public class StrategyBrokerTest extends RecordSchemaValidatorIntegrationTestHarness {
  public StrategyBrokerTest() {
    super(1, true, AvroCompatibilityLevel.NONE.name);
  }

  protected KafkaProducer<Object, Object> createProducer(Class<?> strategyClass) {
    Properties props = getProducerProps();
    props.put("key.serializer", StringSerializer.class);
    props.put("value.serializer", KafkaAvroSerializer.class);
    // The producer side takes the Class object itself, whereas createTopic passes getName()
    // because topic configs are a String-to-String map.
    props.put("value.subject.name.strategy", strategyClass);
    return new KafkaProducer<>(props);
  }

  protected void createTopic(Class<?> subjectNameClass) {
    NewTopic testTopic = new NewTopic("test", 1, (short) 1);
    Map<String, String> topicProps = new HashMap<>();
    topicProps.put(
        "confluent.value.schema.validation",
        "true"
    );
    topicProps.put(
        "confluent.value.subject.name.strategy",
        subjectNameClass.getName()
    );
    testTopic.configs(topicProps);
    createTopicThroughAdminClient(testTopic);
  }
}
