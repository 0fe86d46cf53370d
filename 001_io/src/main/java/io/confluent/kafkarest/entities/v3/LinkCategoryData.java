package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

/** How many mirror partitions of a link are in one state category. */
public final class LinkCategoryData {
  @JsonProperty("state_category")
  public final String stateCategory;
  @JsonProperty("count")
  public final int count;

  public LinkCategoryData(String stateCategory, int count) {
    this.stateCategory = stateCategory;
    this.count = count;
  }
}
