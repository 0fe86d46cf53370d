/*
 * Wraps a LinkConfigDataList as a ValueResponse; the private constructor leaves create as the only
 * factory.
 */
package io.confluent.kafkarest.entities.v3;

public final class ListLinkConfigsResponse extends ValueResponse<LinkConfigDataList> {

  private ListLinkConfigsResponse(LinkConfigDataList value) {
    super(value);
  }

  public static ListLinkConfigsResponse create(LinkConfigDataList value) {
    return new ListLinkConfigsResponse(value);
  }
}
