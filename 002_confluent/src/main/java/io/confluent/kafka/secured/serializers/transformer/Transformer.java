/*
 * A single step that maps a source to a target for a topic and headers. from and to only recast
 * the generic types and convert nothing.
 */
package io.confluent.kafka.secured.serializers.transformer;

import org.apache.kafka.common.header.Headers;

public interface Transformer<S, T> {
    T transform(String topic, Headers headers, S source);

    default <R> Transformer<R, T> from(Class<R> source) {
        return (Transformer<R, T>) this;
    }

    default <R> Transformer<S, R> to(Class<R> target) {
        return (Transformer<S, R>) this;
    }
}
