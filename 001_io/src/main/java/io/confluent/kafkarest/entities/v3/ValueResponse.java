package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonValue;

/** A response whose JSON body is the one value it wraps. */
public abstract class ValueResponse<T> {
  private final T value;

  ValueResponse(T value) {
    this.value = value;
  }

  @JsonValue
  public T getValue() {
    return value;
  }
}
