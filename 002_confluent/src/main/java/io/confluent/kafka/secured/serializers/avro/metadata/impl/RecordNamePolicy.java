/*
 * Names the metadata subject after the record's full name, e.g. record com.acme.Order uses
 * "com.acme.Order-metadata"; topic and subject are ignored.
 */
package io.confluent.kafka.secured.serializers.avro.metadata.impl;

import org.apache.avro.Schema;

public class RecordNamePolicy extends AbstractPolicy {
  public RecordNamePolicy() {
    super();
  }

  @Override
  protected String getMetaDataSubject(String topic, String subject, Schema objectSchema) {
    return objectSchema.getFullName() + "-metadata";
  }
}
