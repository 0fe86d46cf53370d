// Stands in for the maker's REST server resource-name factory: pairs of (type, id) segments become a resource name
// such as crn:///kafka=c1/broker=3.
package io.confluent.kafkarest.response;

public final class CrnFactory {

  public String create(String... components) {
    StringBuilder crn = new StringBuilder("crn://");
    for (int i = 0; i + 1 < components.length; i += 2) {
      crn.append('/').append(components[i]).append('=').append(components[i + 1]);
    }
    return crn.toString();
  }
}
