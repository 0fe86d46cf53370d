/*
 * Names the metadata subject after the topic, e.g. topic "orders" uses "orders-metadata".
 */
package io.confluent.kafka.secured.serializers.avro.metadata.impl;

import org.apache.avro.Schema;

public class TopicNamePolicy extends AbstractPolicy {

  protected String getMetaDataSubject(String topic, String subject, Schema objectSchema) {
    return topic + "-metadata";
  }
}
