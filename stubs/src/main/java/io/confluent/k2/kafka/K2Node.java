// Stand-in for a node of the K2 storage stack: the broker it runs on.
package io.confluent.k2.kafka;

public class K2Node {
    private final int brokerId;

    public K2Node(int brokerId) {
        this.brokerId = brokerId;
    }

    public int brokerId() {
        return brokerId;
    }
}
