/*
 * Wraps a single LinkConfigData as a ValueResponse, built only through create.
 */
package io.confluent.kafkarest.entities.v3;

public final class GetLinkConfigResponse extends ValueResponse<LinkConfigData> {

  private GetLinkConfigResponse(LinkConfigData value) {
    super(value);
  }

  public static GetLinkConfigResponse create(LinkConfigData value) {
    return new GetLinkConfigResponse(value);
  }
}
