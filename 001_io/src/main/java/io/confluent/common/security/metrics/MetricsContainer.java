/*
 * Creates twelve login sensors in the given Kafka metrics registry when it is constructed. There
 * is one count sensor and one latency sensor for each of six login outcomes: basic, MDS OAuth and
 * OAuth logins, each successful or failed. The getters hand these sensors out. Callers record on
 * the returned sensors; the container only keeps references and records nothing itself.
 */
package io.confluent.common.security.metrics;

import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.metrics.Sensor;
import org.apache.kafka.common.metrics.stats.Avg;
import org.apache.kafka.common.metrics.stats.CumulativeCount;

/**
 * The login sensors of the Jetty login services: a count and an average latency (microseconds)
 * for each kind of login, successful or failed, in the group "login-metrics" of the registry.
 */
public class MetricsContainer {
  public static final String GROUP = "login-metrics";

  private final Metrics metrics;
  private final Sensor basicSuccessLoginCount;
  private final Sensor basicSuccessLoginLatency;
  private final Sensor basicFailedLoginCount;
  private final Sensor basicFailedLoginLatency;
  private final Sensor mdsOauthSuccessLoginCount;
  private final Sensor mdsOauthSuccessLoginLatency;
  private final Sensor mdsOauthFailedLoginCount;
  private final Sensor mdsOauthFailedLoginLatency;
  private final Sensor oauthSuccessLoginCount;
  private final Sensor oauthSuccessLoginLatency;
  private final Sensor oauthFailedLoginCount;
  private final Sensor oauthFailedLoginLatency;

  public MetricsContainer(Metrics metrics) {
    // Must be set before the sensor fields below, because count and latency both register through
    // this registry.
    this.metrics = metrics;
    basicSuccessLoginCount = count("basic-success-login");
    basicSuccessLoginLatency = latency("basic-success-login");
    basicFailedLoginCount = count("basic-failed-login");
    basicFailedLoginLatency = latency("basic-failed-login");
    mdsOauthSuccessLoginCount = count("mds-oauth-success-login");
    mdsOauthSuccessLoginLatency = latency("mds-oauth-success-login");
    mdsOauthFailedLoginCount = count("mds-oauth-failed-login");
    mdsOauthFailedLoginLatency = latency("mds-oauth-failed-login");
    oauthSuccessLoginCount = count("oauth-success-login");
    oauthSuccessLoginLatency = latency("oauth-success-login");
    oauthFailedLoginCount = count("oauth-failed-login");
    oauthFailedLoginLatency = latency("oauth-failed-login");
  }

  /**
   * Registers a sensor and a cumulative count metric under the same name. For example,
   * "basic-success-login" yields sensor and metric "basic-success-login-count" in group
   * login-metrics. Each record call on the sensor adds one to the count.
   */
  private Sensor count(String name) {
    Sensor sensor = metrics.sensor(name + "-count");
    sensor.add(metrics.metricName(name + "-count", GROUP), new CumulativeCount());
    return sensor;
  }

  /**
   * Registers a sensor named name plus "-latency" with one Avg metric named name plus
   * "-latency-avg". For example, "oauth-failed-login" gives sensor "oauth-failed-login-latency"
   * and metric "oauth-failed-login-latency-avg". The metric reports the mean of the values
   * recorded within the registry's sample windows.
   */
  private Sensor latency(String name) {
    Sensor sensor = metrics.sensor(name + "-latency");
    sensor.add(metrics.metricName(name + "-latency-avg", GROUP), new Avg());
    return sensor;
  }

  /**
   * Each getter returns the sensor created in the constructor, so every call yields the same
   * instance.
   */
  public Sensor getBasicSuccessLoginCount() {
    return basicSuccessLoginCount;
  }

  public Sensor getBasicSuccessLoginLatency() {
    return basicSuccessLoginLatency;
  }

  public Sensor getBasicFailedLoginCount() {
    return basicFailedLoginCount;
  }

  public Sensor getBasicFailedLoginLatency() {
    return basicFailedLoginLatency;
  }

  public Sensor getMdsOauthSuccessLoginCount() {
    return mdsOauthSuccessLoginCount;
  }

  public Sensor getMdsOauthSuccessLoginLatency() {
    return mdsOauthSuccessLoginLatency;
  }

  public Sensor getMdsOauthFailedLoginCount() {
    return mdsOauthFailedLoginCount;
  }

  public Sensor getMdsOauthFailedLoginLatency() {
    return mdsOauthFailedLoginLatency;
  }

  public Sensor getOauthSuccessLoginCount() {
    return oauthSuccessLoginCount;
  }

  public Sensor getOauthSuccessLoginLatency() {
    return oauthSuccessLoginLatency;
  }

  public Sensor getOauthFailedLoginCount() {
    return oauthFailedLoginCount;
  }

  public Sensor getOauthFailedLoginLatency() {
    return oauthFailedLoginLatency;
  }
}
