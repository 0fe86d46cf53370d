package com.linkedin.kafka.cruisecontrol.model;

/**
 * A cell: a group of brokers that the topics of its tenants are kept in.
 */
public record Cell(int id) {
}
