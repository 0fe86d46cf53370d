// Stand-in for the K2 storage stack that a broker serves partitions from; the project only hands it
// on to the metadata lookup, so it carries nothing.
package io.confluent.k2.kafka;

public class K2Stack {
}
