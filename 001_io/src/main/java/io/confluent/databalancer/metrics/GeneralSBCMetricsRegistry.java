/*
 * Wraps a Yammer metrics registry so the balancer's histograms and gauges share one naming scheme:
 * group kafka.databalancer, type the owning class's simple name, and the given metric name.
 */
package io.confluent.databalancer.metrics;

import com.yammer.metrics.core.Gauge;
import com.yammer.metrics.core.Histogram;
import com.yammer.metrics.core.MetricName;
import com.yammer.metrics.core.MetricsRegistry;
import java.util.function.Supplier;

/**
 * Registers the balancer's metrics in a Yammer registry, named by group, the class that owns them, and name.
 */
public class GeneralSBCMetricsRegistry {
  public static final String METRIC_GROUP = "kafka.databalancer";
  private final MetricsRegistry registry;

  public GeneralSBCMetricsRegistry(MetricsRegistry registry) {
    this.registry = registry;
  }

  public static MetricName metricName(Class<?> owner, String name) {
    return new MetricName(METRIC_GROUP, owner.getSimpleName(), name);
  }

  public Histogram newHistogram(Class<?> owner, String name) {
    // The true flag asks Yammer for a biased histogram, which weights recent samples more heavily.
    return registry.newHistogram(metricName(owner, name), true);
  }

  public <T> Gauge<T> newGauge(Class<?> owner, String name, Supplier<T> value) {
    return registry.newGauge(metricName(owner, name), new Gauge<T>() {
      @Override
      public T value() {
        // Reads the supplier on every poll, so the gauge reports a live value rather than one
        // fixed at registration.
        return value.get();
      }
    });
  }
}
