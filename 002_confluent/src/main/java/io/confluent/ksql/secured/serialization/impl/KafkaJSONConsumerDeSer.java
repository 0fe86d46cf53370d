/*
 * Consumer-side pair: SecuredKafkaJsonDeserializer decodes the stored JSON bytes into an object,
 * and KafkaJsonSerializer writes that object back as JSON bytes.
 */
package io.confluent.ksql.secured.serialization.impl;

import io.confluent.kafka.secured.serializers.json.SecuredKafkaJsonDeserializer;
import io.confluent.kafka.serializers.KafkaJsonSerializer;

public class KafkaJSONConsumerDeSer extends AbstractKafkaDeSer<Object> {

    public KafkaJSONConsumerDeSer() {
        super(new SecuredKafkaJsonDeserializer<>(), new KafkaJsonSerializer<>());
    }
}
