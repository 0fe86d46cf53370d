/*
 * A KafkaLinkDataList collection of LinkData, created through DataList.Builder with the private
 * constructor as the factory.
 */
package io.confluent.kafkarest.entities.v3;

import java.util.List;

public final class LinkDataList extends DataList<LinkData> {

  private LinkDataList(ResourceCollection.Metadata metadata, List<LinkData> data) {
    super("KafkaLinkDataList", metadata, data);
  }

  public static DataList.Builder<LinkData, LinkDataList> builder() {
    return new DataList.Builder<>(LinkDataList::new);
  }
}
