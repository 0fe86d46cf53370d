/*
 * Mixin that builds a Percentiles stat for queue sizes and reads the data-plane percentile values
 * back. Implementers supply MetricGroup and PercentileNamePrefix. Each metric is named
 * metricNamePrefix + PercentileNamePrefix + suffix, in MetricGroup with the given tags. The
 * suffixes are p90, p95, p98 and p99.
 */
package kafka.server

import kafka.network.DataPlaneAcceptor
import org.apache.kafka.common.MetricName
import org.apache.kafka.common.metrics.stats.{Percentile, Percentiles}
import org.apache.kafka.common.metrics.stats.Percentiles.BucketSizing
import org.apache.kafka.common.metrics.{Metrics => kMetrics}

/**
 * Helper to create valid metric name and configure value for queue size percentile metrics
 */
trait QueueSizePercentiles {
  protected val MetricGroup: String
  protected val PercentileNamePrefix: String
  private val Buckets = 1000
  /**
   * Also serves as the whitelist used by valid, so only these four suffixes are accepted.
   */
  private val percentileSuffixToValue: collection.Map[String, Double] =
    Map("p90" -> 90.0, "p95" -> 95.0, "p98" -> 98.0, "p99" -> 99.0)

  def createPercentiles(metrics: kMetrics, queueSize: Int, metricNamePrefix: String, tags: collection.Map[String, String] = Map.empty): Percentiles = {
    val prefix = metricNamePrefix.concat(PercentileNamePrefix)
    val percentiles = percentileSuffixToValue.map { case (suffix, value) =>
      new Percentile(queueSizeMetricName(metrics, prefix + suffix, tags), value)
    }.toList

    // 4000 equal-width buckets spanning 0 to queueSize. For example, queueSize 500 gives buckets
    // 0.125 wide. Values above queueSize fall outside the tracked range.
    new Percentiles(Buckets * 4,
      /* min value */           0.0,
      /* max value */           queueSize,
      BucketSizing.CONSTANT,
      percentiles: _*
    )
  }

  def dataPlaneQueueSize(metrics: kMetrics, percentileSuffix: String, tagKey: String, tagValue: String): Double = {
    dataPlaneQueueSize(metrics, percentileSuffix, Map(tagKey -> tagValue))
  }

  /**
   * Get value of queue size metrics.
   */
  def dataPlaneQueueSize(metrics: kMetrics, percentileSuffix: String, tags: collection.Map[String, String] = Map.empty): Double = {
    // The read side always uses DataPlaneAcceptor.MetricPrefix, so it finds only percentiles that
    // were created with that same metricNamePrefix and matching tags.
    val name = DataPlaneAcceptor.MetricPrefix.concat(PercentileNamePrefix).concat(percentileSuffix)
    // Kafka Metrics returns null for an unregistered name; wrapping it in Option turns that case
    // into a 0.0 result.
    val metricOpt = Option(metrics.metric(queueSizeMetricName(metrics, name, tags)))
    metricOpt match {
      case Some(metric) => metric.metricValue.asInstanceOf[Double]
      case _ => 0.0
    }
  }

  /**
   * Used to check a caller-supplied suffix before passing it to dataPlaneQueueSize.
   */
  def valid(suffix: String): Boolean = percentileSuffixToValue.keySet.contains(suffix)

  private def queueSizeMetricName(metrics: kMetrics, name: String, tags: collection.Map[String, String]): MetricName = {
    import scala.jdk.CollectionConverters._
    metrics.metricName(name, MetricGroup, tags.asJava)
  }
}
