// Stands in for the maker's REST library annotation that names the metric a resource method is timed under. The
// stand-in host keeps no metrics, so the annotation only carries the name.
package io.confluent.rest.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface PerformanceMetric {
  String value();
}
