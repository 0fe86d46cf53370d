// Stands in for Apache Kafka's Message as the broker fork has it: read, write, addSize and size also take a
// MessageContext. Each form is a default that calls the other, so Apache's generated messages (which implement
// the two-argument forms) and the fork's (which implement the context forms) both work.
package org.apache.kafka.common.protocol;

import java.util.List;

import org.apache.kafka.common.protocol.types.RawTaggedField;

public interface Message {

    short lowestSupportedVersion();

    short highestSupportedVersion();

    default int size(ObjectSerializationCache cache, short version) {
        return size(cache, version, MessageContext.IDENTITY);
    }

    default int size(ObjectSerializationCache cache, short version, MessageContext context) {
        MessageSizeAccumulator size = new MessageSizeAccumulator();
        addSize(size, cache, version, context);
        return size.totalSize();
    }

    default void addSize(MessageSizeAccumulator size, ObjectSerializationCache cache, short version) {
        addSize(size, cache, version, MessageContext.IDENTITY);
    }

    default void addSize(MessageSizeAccumulator size, ObjectSerializationCache cache, short version, MessageContext context) {
        addSize(size, cache, version);
    }

    default void write(Writable writable, ObjectSerializationCache cache, short version) {
        write(writable, cache, version, MessageContext.IDENTITY);
    }

    default void write(Writable writable, ObjectSerializationCache cache, short version, MessageContext context) {
        write(writable, cache, version);
    }

    default void read(Readable readable, short version) {
        read(readable, version, MessageContext.IDENTITY);
    }

    default void read(Readable readable, short version, MessageContext context) {
        read(readable, version);
    }

    List<RawTaggedField> unknownTaggedFields();

    Message duplicate();
}
