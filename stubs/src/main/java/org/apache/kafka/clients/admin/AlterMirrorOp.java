// Stands in for the broker fork's AlterMirrorOp: the state changes the extended admin client asks of a mirror topic.
package org.apache.kafka.clients.admin;

public enum AlterMirrorOp {
    PAUSE, RESUME, PROMOTE, FAILOVER, REVERSE_AND_START_REMOTE_MIRROR, REVERSE_AND_PAUSE_REMOTE_MIRROR, TRUNCATE_AND_RESTORE
}
