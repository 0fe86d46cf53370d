/*
 * Lists mirrors as a KafkaMirrorDataList, each with a self URL built from the list URL.
 */
package io.confluent.kafkarest.entities.v3;

import io.confluent.kafkarest.entities.Mirror;
import java.util.List;
import java.util.stream.Collectors;

public final class MirrorDataList extends DataList<MirrorData> {

  private MirrorDataList(ResourceCollection.Metadata metadata, List<MirrorData> data) {
    super("KafkaMirrorDataList", metadata, data);
  }

  /**
   * The mirrors listed at the given URL ({@code .../links/<link or ->/mirrors}), each with its self
   * URL under its own link.
   */
  public static DataList.Builder<MirrorData, MirrorDataList> builder(String url, List<Mirror> mirrors) {
    // Keeps the URL up to and including the last /links/. For .../clusters/c1/links/-/mirrors this
    // gives .../clusters/c1/links/, and mirror t1 on link L1 then gets .../links/L1/mirrors/t1.
    // Without /links/ in the URL, lastIndexOf gives -1 and the prefix is the URL's first six
    // characters.
    String links = url.substring(0, url.lastIndexOf("/links/") + "/links/".length());
    return new DataList.Builder<MirrorData, MirrorDataList>(MirrorDataList::new)
        .setMetadata(ResourceCollection.Metadata.builder().setSelf(url).build())
        .setData(mirrors.stream()
            .map(mirror -> MirrorData.fromMirror(mirror)
                .setMetadata(Resource.Metadata.builder().setSelf(links + mirror.getLinkName() + "/mirrors/" + mirror.getMirrorTopicName()).build())
                .build())
            .collect(Collectors.toList()));
  }
}
