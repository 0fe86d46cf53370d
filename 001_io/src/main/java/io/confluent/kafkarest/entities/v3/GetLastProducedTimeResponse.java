/*
 * Wraps a single LastProducedTimeData as a ValueResponse; the private constructor leaves create as
 * the only factory.
 */
package io.confluent.kafkarest.entities.v3;

public final class GetLastProducedTimeResponse extends ValueResponse<LastProducedTimeData> {

  private GetLastProducedTimeResponse(LastProducedTimeData value) {
    super(value);
  }

  public static GetLastProducedTimeResponse create(LastProducedTimeData value) {
    return new GetLastProducedTimeResponse(value);
  }
}
