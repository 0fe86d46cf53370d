// Base of the stand-ins for the broker fork's generated cluster-link message data (describe cluster links,
// describe mirrors, report cluster link status): plain holders of the fields that the admin handlers read. The
// fork's wire format can't be had, so these messages are handed on as objects and never written as bytes.
package org.apache.kafka.common.message;

import java.util.Collections;
import java.util.List;

import org.apache.kafka.common.protocol.ApiMessage;
import org.apache.kafka.common.protocol.Message;
import org.apache.kafka.common.protocol.MessageContext;
import org.apache.kafka.common.protocol.MessageSizeAccumulator;
import org.apache.kafka.common.protocol.ObjectSerializationCache;
import org.apache.kafka.common.protocol.Readable;
import org.apache.kafka.common.protocol.Writable;
import org.apache.kafka.common.protocol.types.RawTaggedField;

public abstract class StandInMessageData implements ApiMessage {

    @Override
    public short apiKey() {
        return -1;
    }

    @Override
    public short lowestSupportedVersion() {
        return 0;
    }

    @Override
    public short highestSupportedVersion() {
        return 6;
    }

    @Override
    public void addSize(MessageSizeAccumulator size, ObjectSerializationCache cache, short version, MessageContext context) {
        throw noWireFormat();
    }

    @Override
    public void write(Writable writable, ObjectSerializationCache cache, short version, MessageContext context) {
        throw noWireFormat();
    }

    @Override
    public void read(Readable readable, short version, MessageContext context) {
        throw noWireFormat();
    }

    @Override
    public List<RawTaggedField> unknownTaggedFields() {
        return Collections.emptyList();
    }

    @Override
    public Message duplicate() {
        throw noWireFormat();
    }

    private UnsupportedOperationException noWireFormat() {
        return new UnsupportedOperationException(getClass().getSimpleName() + " has no wire format in this stand-in");
    }
}
