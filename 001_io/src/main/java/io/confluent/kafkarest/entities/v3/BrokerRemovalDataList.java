/*
 * A KafkaBrokerRemovalList collection of BrokerRemovalData; builder hands DataList.Builder this
 * class's private constructor so that build can create it.
 */
package io.confluent.kafkarest.entities.v3;

import java.util.List;

public final class BrokerRemovalDataList extends DataList<BrokerRemovalData> {

  private BrokerRemovalDataList(ResourceCollection.Metadata metadata, List<BrokerRemovalData> data) {
    super("KafkaBrokerRemovalList", metadata, data);
  }

  public static DataList.Builder<BrokerRemovalData, BrokerRemovalDataList> builder() {
    return new DataList.Builder<>(BrokerRemovalDataList::new);
  }
}
