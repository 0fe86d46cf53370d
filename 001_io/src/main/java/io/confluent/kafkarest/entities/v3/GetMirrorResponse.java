/*
 * Wraps one MirrorData as a ValueResponse, built only through create.
 */
package io.confluent.kafkarest.entities.v3;

public final class GetMirrorResponse extends ValueResponse<MirrorData> {

  private GetMirrorResponse(MirrorData value) {
    super(value);
  }

  public static GetMirrorResponse create(MirrorData value) {
    return new GetMirrorResponse(value);
  }
}
