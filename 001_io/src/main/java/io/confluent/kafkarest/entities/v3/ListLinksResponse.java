/*
 * Wraps a LinkDataList as a ValueResponse, built only through create.
 */
package io.confluent.kafkarest.entities.v3;

public final class ListLinksResponse extends ValueResponse<LinkDataList> {

  private ListLinksResponse(LinkDataList value) {
    super(value);
  }

  public static ListLinksResponse create(LinkDataList value) {
    return new ListLinksResponse(value);
  }
}
