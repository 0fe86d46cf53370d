package io.confluent.kafkarest.entities;

/** The kinds of long-running broker tasks, by the name their URLs use. */
public enum BrokerTaskType {
  REMOVE_BROKER("remove-broker");

  private final String brokerTaskType;

  BrokerTaskType(String brokerTaskType) {
    this.brokerTaskType = brokerTaskType;
  }

  public String getBrokerTaskType() {
    return brokerTaskType;
  }
}
