// Stands in for the broker's ClusterLinkUtils (a Scala object), here only logicalCluster: the logical cluster id of a
// tenant prefix, which is the prefix without its trailing '_' ("lkc-a_" gives "lkc-a").
package kafka.server.link;

public final class ClusterLinkUtils {

  private ClusterLinkUtils() {
  }

  public static String logicalCluster(String tenantPrefix) {
    return tenantPrefix.endsWith("_") ? tenantPrefix.substring(0, tenantPrefix.length() - 1) : tenantPrefix;
  }
}
