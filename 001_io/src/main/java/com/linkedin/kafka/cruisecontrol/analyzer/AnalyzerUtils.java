package com.linkedin.kafka.cruisecontrol.analyzer;

/**
 * Helpers of the analyzer.
 */
public final class AnalyzerUtils {

  private AnalyzerUtils() {
  }

  /**
   * @return 1 if d1 is more than epsilon above d2, -1 if d2 is more than epsilon above d1, otherwise 0.
   */
  public static int compare(double d1, double d2, double epsilon) {
    if (d1 - d2 > epsilon) {
      return 1;
    }
    return d2 - d1 > epsilon ? -1 : 0;
  }
}
