/*
 * Converts a cluster-link status report between its message object and a Jackson JSON tree, in
 * both directions. The top-level read and write handle the broker id, the timeout and a list of
 * per-link entries, and hand each entry to the nested link converter. That converter in turn hands
 * each of its per-partition entries to the nested mirror-state converter. Reading throws a
 * RuntimeException on the first missing mandatory field or wrongly typed node, while every write
 * emits all fields. The version argument only appears in error text or is passed down unchanged,
 * and the records flag is only forwarded.
 */
package org.apache.kafka.common.message;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;

import org.apache.kafka.common.protocol.MessageUtil;

public class ReportClusterLinkStatusRequestDataJsonConverter {
    /**
     * Builds a fresh message by looking up each mandatory key in turn, and keys not named here are
     * never read. Because the checks run in order, input missing both brokerId and
     * linkMirrorStates reports only brokerId.
     */
    public static ReportClusterLinkStatusRequestData read(JsonNode _node, short _version) {
        ReportClusterLinkStatusRequestData _object = new ReportClusterLinkStatusRequestData();
        JsonNode _brokerIdNode = _node.get("brokerId");
        if (_brokerIdNode == null) {
            throw new RuntimeException("ReportClusterLinkStatusRequestData: unable to locate field 'brokerId', which is mandatory in version " + _version);
        } else {
            // Converting the node to an int is left to MessageUtil, which is given the message
            // name for its own error text.
            _object.brokerId = MessageUtil.jsonNodeToInt(_brokerIdNode, "ReportClusterLinkStatusRequestData");
        }
        JsonNode _timeoutMsNode = _node.get("timeoutMs");
        if (_timeoutMsNode == null) {
            throw new RuntimeException("ReportClusterLinkStatusRequestData: unable to locate field 'timeoutMs', which is mandatory in version " + _version);
        } else {
            _object.timeoutMs = MessageUtil.jsonNodeToInt(_timeoutMsNode, "ReportClusterLinkStatusRequestData");
        }
        JsonNode _linkMirrorStatesNode = _node.get("linkMirrorStates");
        if (_linkMirrorStatesNode == null) {
            throw new RuntimeException("ReportClusterLinkStatusRequestData: unable to locate field 'linkMirrorStates', which is mandatory in version " + _version);
        } else {
            // A value that is present but is not an array, such as a string, is rejected before
            // any element is read.
            if (!_linkMirrorStatesNode.isArray()) {
                throw new RuntimeException("ReportClusterLinkStatusRequestData expected a JSON array, but got " + _node.getNodeType());
            }
            // The list is sized to the JSON array length and attached to the object before it is
            // filled. An empty array gives an empty list, and an exception from any element's read
            // abandons the whole object. For example, [{"linkName":"a","mirrorStates":[]}] gives
            // one LinkMirrorState whose mirror list is empty.
            ArrayList<ReportClusterLinkStatusRequestData.LinkMirrorState> _collection = new ArrayList<ReportClusterLinkStatusRequestData.LinkMirrorState>(_linkMirrorStatesNode.size());
            _object.linkMirrorStates = _collection;
            for (JsonNode _element : _linkMirrorStatesNode) {
                _collection.add(LinkMirrorStateJsonConverter.read(_element, _version));
            }
        }
        return _object;
    }
    /**
     * Emits keys in the same order the reader checks them. Each link entry is written with the
     * same version and records flag, so nested writers see identical arguments.
     */
    public static JsonNode write(ReportClusterLinkStatusRequestData _object, short _version, boolean _serializeRecords) {
        ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
        _node.set("brokerId", new IntNode(_object.brokerId));
        _node.set("timeoutMs", new IntNode(_object.timeoutMs));
        ArrayNode _linkMirrorStatesArray = new ArrayNode(JsonNodeFactory.instance);
        for (ReportClusterLinkStatusRequestData.LinkMirrorState _element : _object.linkMirrorStates) {
            _linkMirrorStatesArray.add(LinkMirrorStateJsonConverter.write(_element, _version, _serializeRecords));
        }
        _node.set("linkMirrorStates", _linkMirrorStatesArray);
        return _node;
    }
    /**
     * Convenience overload that passes true for the records flag.
     */
    public static JsonNode write(ReportClusterLinkStatusRequestData _object, short _version) {
        return write(_object, _version, true);
    }
    
    /**
     * Handles one link entry: a name string plus its list of per-partition mirror states, each of
     * which MirrorStateJsonConverter handles.
     */
    public static class LinkMirrorStateJsonConverter {
        public static ReportClusterLinkStatusRequestData.LinkMirrorState read(JsonNode _node, short _version) {
            ReportClusterLinkStatusRequestData.LinkMirrorState _object = new ReportClusterLinkStatusRequestData.LinkMirrorState();
            JsonNode _linkNameNode = _node.get("linkName");
            if (_linkNameNode == null) {
                throw new RuntimeException("LinkMirrorState: unable to locate field 'linkName', which is mandatory in version " + _version);
            } else {
                // Only a JSON string is accepted here; a number such as 5 is not turned into text
                // and throws instead.
                if (!_linkNameNode.isTextual()) {
                    throw new RuntimeException("LinkMirrorState expected a string type, but got " + _node.getNodeType());
                }
                _object.linkName = _linkNameNode.asText();
            }
            JsonNode _mirrorStatesNode = _node.get("mirrorStates");
            if (_mirrorStatesNode == null) {
                throw new RuntimeException("LinkMirrorState: unable to locate field 'mirrorStates', which is mandatory in version " + _version);
            } else {
                if (!_mirrorStatesNode.isArray()) {
                    throw new RuntimeException("LinkMirrorState expected a JSON array, but got " + _node.getNodeType());
                }
                // Uses the same size-then-fill pattern as the top-level list, and the list keeps
                // the element order of the JSON array.
                ArrayList<ReportClusterLinkStatusRequestData.MirrorState> _collection = new ArrayList<ReportClusterLinkStatusRequestData.MirrorState>(_mirrorStatesNode.size());
                _object.mirrorStates = _collection;
                for (JsonNode _element : _mirrorStatesNode) {
                    _collection.add(MirrorStateJsonConverter.read(_element, _version));
                }
            }
            return _object;
        }
        /**
         * Writes the link name as text and appends each mirror state in list order, so reading the
         * result back restores the same order.
         */
        public static JsonNode write(ReportClusterLinkStatusRequestData.LinkMirrorState _object, short _version, boolean _serializeRecords) {
            ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
            _node.set("linkName", new TextNode(_object.linkName));
            ArrayNode _mirrorStatesArray = new ArrayNode(JsonNodeFactory.instance);
            for (ReportClusterLinkStatusRequestData.MirrorState _element : _object.mirrorStates) {
                _mirrorStatesArray.add(MirrorStateJsonConverter.write(_element, _version, _serializeRecords));
            }
            _node.set("mirrorStates", _mirrorStatesArray);
            return _node;
        }
        public static JsonNode write(ReportClusterLinkStatusRequestData.LinkMirrorState _object, short _version) {
            return write(_object, _version, true);
        }
    }
    
    /**
     * Leaf converter for one partition's mirror state: a partition id and two strings, with no
     * nested lists.
     */
    public static class MirrorStateJsonConverter {
        /**
         * All three keys are mandatory. A missing or non-string topicName or mirrorState throws
         * before any later key is examined.
         */
        public static ReportClusterLinkStatusRequestData.MirrorState read(JsonNode _node, short _version) {
            ReportClusterLinkStatusRequestData.MirrorState _object = new ReportClusterLinkStatusRequestData.MirrorState();
            JsonNode _partitionIdNode = _node.get("partitionId");
            if (_partitionIdNode == null) {
                throw new RuntimeException("MirrorState: unable to locate field 'partitionId', which is mandatory in version " + _version);
            } else {
                _object.partitionId = MessageUtil.jsonNodeToInt(_partitionIdNode, "MirrorState");
            }
            JsonNode _topicNameNode = _node.get("topicName");
            if (_topicNameNode == null) {
                throw new RuntimeException("MirrorState: unable to locate field 'topicName', which is mandatory in version " + _version);
            } else {
                if (!_topicNameNode.isTextual()) {
                    throw new RuntimeException("MirrorState expected a string type, but got " + _node.getNodeType());
                }
                _object.topicName = _topicNameNode.asText();
            }
            JsonNode _mirrorStateNode = _node.get("mirrorState");
            if (_mirrorStateNode == null) {
                throw new RuntimeException("MirrorState: unable to locate field 'mirrorState', which is mandatory in version " + _version);
            } else {
                if (!_mirrorStateNode.isTextual()) {
                    throw new RuntimeException("MirrorState expected a string type, but got " + _node.getNodeType());
                }
                _object.mirrorState = _mirrorStateNode.asText();
            }
            return _object;
        }
        /**
         * Writes all three fields every time; the version and the records flag have no effect at
         * this level.
         */
        public static JsonNode write(ReportClusterLinkStatusRequestData.MirrorState _object, short _version, boolean _serializeRecords) {
            ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
            _node.set("partitionId", new IntNode(_object.partitionId));
            _node.set("topicName", new TextNode(_object.topicName));
            _node.set("mirrorState", new TextNode(_object.mirrorState));
            return _node;
        }
        public static JsonNode write(ReportClusterLinkStatusRequestData.MirrorState _object, short _version) {
            return write(_object, _version, true);
        }
    }
}
