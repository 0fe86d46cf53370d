/*
 * Reads a topic through KafkaBasedLog without writing to it. The constructor passes each argument
 * to the parent unchanged. The single override makes the producer factory return null, so this log
 * builds no producer of its own, and the producer configs it is given may be null.
 */
package io.confluent.kafka.cpc.multitenant;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.connect.util.Callback;
import org.apache.kafka.connect.util.KafkaBasedLog;
import org.apache.kafka.connect.util.TopicAdmin;

/**
 * A {@link KafkaBasedLog} that only reads its topic: it creates no producer, so its producer configs
 * may be null.
 */
class ReadOnlyKafkaBasedLog<K, V> extends KafkaBasedLog<K, V> {
  ReadOnlyKafkaBasedLog(String topic, Map<String, Object> producerConfigs,
                        Map<String, Object> consumerConfigs,
                        Supplier<TopicAdmin> topicAdminSupplier,
                        Callback<ConsumerRecord<K, V>> consumedCallback, Time time,
                        Consumer<TopicAdmin> initializer) {
    super(topic, producerConfigs, consumerConfigs, topicAdminSupplier, consumedCallback, time, initializer);
  }

  @Override
  protected Producer<K, V> createProducer() {
    return null;
  }
}
