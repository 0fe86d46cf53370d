/*
 * A KafkaLinkConfigList collection of LinkConfigData, made through DataList.Builder with the
 * private constructor as the factory.
 */
package io.confluent.kafkarest.entities.v3;

import java.util.List;

public final class LinkConfigDataList extends DataList<LinkConfigData> {

  private LinkConfigDataList(ResourceCollection.Metadata metadata, List<LinkConfigData> data) {
    super("KafkaLinkConfigList", metadata, data);
  }

  public static DataList.Builder<LinkConfigData, LinkConfigDataList> builder() {
    return new DataList.Builder<>(LinkConfigDataList::new);
  }
}
