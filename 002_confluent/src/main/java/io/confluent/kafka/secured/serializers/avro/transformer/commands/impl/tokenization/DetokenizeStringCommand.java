/*
 * Replaces a token in a string field with the value it stands for. The lookup goes through the
 * tokenization held in the execution context.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.tokenization;

import io.confluent.kafka.secured.serializers.SerializationExecutionContext;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.AbstractAvroCommand;

import org.apache.avro.Schema;
import org.apache.commons.lang3.StringUtils;

public class DetokenizeStringCommand<T> extends AbstractAvroCommand<T> {

    public DetokenizeStringCommand(Schema.Field field) {
        super(field);
    }

    @Override
    public Object processValue(Object value, SerializationExecutionContext executionContext) {
        String toDetokenize = value.toString();
        // An empty text skips the lookup and returns the original object, which may be an empty
        // Utf8. A null value has already thrown at toString.
        if (StringUtils.isEmpty(toDetokenize)) {
            return value;
        }
        return executionContext.getTokenization().getValue(toDetokenize);
    }
}
