// Stands in for the maker's REST server feature that allows or denies resources by name; the stand-in host
// allows every resource, so only the ResourceName annotation is kept.
package io.confluent.kafkarest.extension;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class ResourceAccesslistFeature {

  private ResourceAccesslistFeature() {
  }

  @Retention(RetentionPolicy.RUNTIME)
  @Target({ElementType.METHOD, ElementType.TYPE})
  public @interface ResourceName {
    String value();
  }
}
