/*
 * Converts a switchover-status request between its message object and a Jackson JSON tree. read
 * requires both the timeoutMs and linkName keys and throws a RuntimeException naming any missing
 * field. write emits the same two keys, and the two-argument write delegates to it with
 * _serializeRecords set to true.
 */
package org.apache.kafka.common.message;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import org.apache.kafka.common.protocol.MessageUtil;

public class DescribeSwitchoverStatusRequestDataJsonConverter {
    public static DescribeSwitchoverStatusRequestData read(JsonNode _node, short _version) {
        DescribeSwitchoverStatusRequestData _object = new DescribeSwitchoverStatusRequestData();
        JsonNode _timeoutMsNode = _node.get("timeoutMs");
        if (_timeoutMsNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusRequestData: unable to locate field 'timeoutMs', which is mandatory in version " + _version);
        } else {
            _object.timeoutMs = MessageUtil.jsonNodeToInt(_timeoutMsNode, "DescribeSwitchoverStatusRequestData");
        }
        JsonNode _linkNameNode = _node.get("linkName");
        if (_linkNameNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusRequestData: unable to locate field 'linkName', which is mandatory in version " + _version);
        } else {
            // linkName may not be JSON null. A null node is not textual, so it fails this check
            // instead of becoming a null field.
            if (!_linkNameNode.isTextual()) {
                throw new RuntimeException("DescribeSwitchoverStatusRequestData expected a string type, but got " + _node.getNodeType());
            }
            _object.linkName = _linkNameNode.asText();
        }
        return _object;
    }
    public static JsonNode write(DescribeSwitchoverStatusRequestData _object, short _version, boolean _serializeRecords) {
        ObjectNode _node =
                new ObjectNode(JsonNodeFactory.instance);
        // Keys are set in the same order read looks them up. ObjectNode keeps insertion order, so
        // the output always lists timeoutMs before linkName.
        _node.set("timeoutMs", new IntNode(_object.timeoutMs));
        _node.set("linkName", new TextNode(_object.linkName));
        return _node;
    }
    public static JsonNode write(DescribeSwitchoverStatusRequestData _object, short _version) {
        return write(_object, _version, true);
    }
}
