// Stands in for the broker fork's EntityType: the kinds of names a MessageContext maps.
package org.apache.kafka.common.protocol;

public enum EntityType {
    LINK_NAME
}
