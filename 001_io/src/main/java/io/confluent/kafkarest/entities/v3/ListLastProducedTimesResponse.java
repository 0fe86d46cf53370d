/*
 * Wraps a whole LastProducedTimeDataList as one ValueResponse; the private constructor leaves
 * create as the only factory.
 */
package io.confluent.kafkarest.entities.v3;

public final class ListLastProducedTimesResponse extends ValueResponse<LastProducedTimeDataList> {

  private ListLastProducedTimesResponse(LastProducedTimeDataList value) {
    super(value);
  }

  public static ListLastProducedTimesResponse create(LastProducedTimeDataList value) {
    return new ListLastProducedTimesResponse(value);
  }
}
