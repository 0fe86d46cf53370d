// Stands in for the maker's common-config Configurable (not on Maven Central): a class configured from a map.
package io.confluent.common;

import java.util.Map;

public interface Configurable {

  void configure(Map<String, ?> configs);
}
