/*
 * Wraps one LinkData as a ValueResponse, built only through create.
 */
package io.confluent.kafkarest.entities.v3;

public final class GetLinkResponse extends ValueResponse<LinkData> {

  private GetLinkResponse(LinkData value) {
    super(value);
  }

  public static GetLinkResponse create(LinkData value) {
    return new GetLinkResponse(value);
  }
}
