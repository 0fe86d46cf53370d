package com.linkedin.kafka.cruisecontrol.analyzer.goals.internals;

/**
 * Proposals with the reasons behind them, which an optimizer may have goals record. The optimizer of this build asks
 * for none, so the builders carry nothing.
 */
public final class DetailedProposal {

  private DetailedProposal() {
  }

  public static class Builder {
  }

  public static class DetailedReasonBuilder {
  }
}
