/*
 * Identity transformer that returns its input unchanged, shared through a single instance.
 */
package io.confluent.kafka.secured.serializers.transformer.impl;

import io.confluent.kafka.secured.serializers.transformer.Transformer;

import org.apache.kafka.common.header.Headers;

public class NoopTransformer<S> implements Transformer<S, S> {

  @Override
  public S transform(String topic, Headers headers, S source) {
    return source;
  }

  private static final NoopTransformer<?> instance = new NoopTransformer<>();

  public static <T> NoopTransformer<T> instance() {
    // The unchecked cast holds for any T because the class keeps no state of its element type.
    return (NoopTransformer<T>) NoopTransformer.instance;
  }
}
