/*
 * Wraps a MirrorDataList as a ValueResponse, built only through create.
 */
package io.confluent.kafkarest.entities.v3;

public final class ListMirrorsResponse extends ValueResponse<MirrorDataList> {

  private ListMirrorsResponse(MirrorDataList value) {
    super(value);
  }

  public static ListMirrorsResponse create(MirrorDataList value) {
    return new ListMirrorsResponse(value);
  }
}
