/*
 * Supplies one shared comparator for sorting resource patterns.
 */
package io.confluent.rbacapi.comparators;

import io.confluent.security.authorizer.ResourcePattern;

import java.util.Comparator;

/**
 * Orders resource patterns by resource type, then pattern type, then name.
 */
public final class MdsResourcePatternComparator {
  /**
   * Type names compare as strings, case-sensitively, so Group sorts before Topic; ties fall to
   * pattern type's natural order, then to name. A null field throws.
   */
  private static final Comparator<ResourcePattern> INSTANCE =
      Comparator.comparing((ResourcePattern p) -> p.resourceType().name())
          .thenComparing(ResourcePattern::patternType)
          .thenComparing(ResourcePattern::name);

  private MdsResourcePatternComparator() {
  }

  public static Comparator<ResourcePattern> getInstance() {
    return INSTANCE;
  }
}
