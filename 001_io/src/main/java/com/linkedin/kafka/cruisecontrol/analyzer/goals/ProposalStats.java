package com.linkedin.kafka.cruisecontrol.analyzer.goals;

/**
 * How many of a goal's proposals were accepted, and how many were held back as oscillating.
 */
public record ProposalStats(int proposalsAccepted, int proposalsSuspended) {

  public static class Builder {
    private int proposalsAccepted;
    private int proposalsSuspended;

    public void trackProposalAccepted() {
      proposalsAccepted++;
    }

    public void trackProposalSuspended() {
      proposalsSuspended++;
    }

    public void revertProposalsAccepted(int count) {
      proposalsAccepted -= count;
    }

    public ProposalStats build() {
      return new ProposalStats(proposalsAccepted, proposalsSuspended);
    }
  }
}
