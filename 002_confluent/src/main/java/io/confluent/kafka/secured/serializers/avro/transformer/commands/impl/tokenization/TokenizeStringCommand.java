/*
 * Turns a string field into a token through the tokenization held in the execution context. If a
 * "pattern" property was configured, a formatted token is asked for instead of a plain one. Empty
 * text is returned without being tokenized.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.tokenization;

import io.confluent.kafka.secured.serializers.SerializationExecutionContext;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.AbstractAvroCommand;

import java.util.Map;

import org.apache.avro.Schema;
import org.apache.commons.lang3.StringUtils;

public class TokenizeStringCommand<T> extends AbstractAvroCommand<T> {

    private final String format;

    public TokenizeStringCommand(Map<String, Object> properties, Schema.Field field) {
        super(field);
        // If "pattern" is missing or null, format is null, and processValue then treats it the
        // same as an empty pattern.
        this.format = (String)properties.getOrDefault("pattern", null);
    }

    @Override
    public Object processValue(Object value, SerializationExecutionContext executionContext) {
        String valueToTokenize = value.toString();
        if (StringUtils.isEmpty(valueToTokenize)) {
            // This returns the String form rather than the original object, so an empty Utf8 comes
            // back as "".
            return valueToTokenize;
        } else {
            // For example, "abc" with no pattern goes to getToken("abc"), and with pattern P it
            // goes to getFormattedToken("abc", P).
            if (StringUtils.isEmpty(format)) {
                return executionContext.getTokenization().getToken(valueToTokenize);
            } else {
                return executionContext.getTokenization().getFormattedToken(valueToTokenize, format);
            }
        }
    }
}
