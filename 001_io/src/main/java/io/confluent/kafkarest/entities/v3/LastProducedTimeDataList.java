/*
 * A KafkaLastProducedTimeList collection of LastProducedTimeData, created through DataList.Builder
 * with this class's private constructor as the factory.
 */
package io.confluent.kafkarest.entities.v3;

import java.util.List;

public final class LastProducedTimeDataList extends DataList<LastProducedTimeData> {

  private LastProducedTimeDataList(ResourceCollection.Metadata metadata, List<LastProducedTimeData> data) {
    super("KafkaLastProducedTimeList", metadata, data);
  }

  public static DataList.Builder<LastProducedTimeData, LastProducedTimeDataList> builder() {
    return new DataList.Builder<>(LastProducedTimeDataList::new);
  }
}
