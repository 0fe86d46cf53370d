/*
 * Converts a request to resolve offset ranges between its message object and a Jackson JSON tree.
 * The top-level read and write cover the range limit, the isolation level and a list of topics.
 * Each topic goes through the topic converter, which hands each of its partitions to the partition
 * converter. Topic ids travel as strings, produced with Uuid.toString and parsed back with
 * Uuid.fromString. Reading throws a RuntimeException on the first missing mandatory key or wrongly
 * shaped node, and the version argument is used only in error messages or forwarded to nested
 * calls.
 */
package org.apache.kafka.common.message;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.ShortNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.protocol.MessageUtil;

public class ResolveOffsetRangeRequestDataJsonConverter {
    /**
     * Looks up maxNumRanges, isolationLevel and topics in that order. The first one that is absent
     * ends the read with an exception, and keys not listed here are never looked at.
     */
    public static ResolveOffsetRangeRequestData read(JsonNode _node, short _version) {
        ResolveOffsetRangeRequestData _object = new ResolveOffsetRangeRequestData();
        JsonNode _maxNumRangesNode = _node.get("maxNumRanges");
        if (_maxNumRangesNode == null) {
            throw new RuntimeException("ResolveOffsetRangeRequestData: unable to locate field 'maxNumRanges', which is mandatory in version " + _version);
        } else {
            _object.maxNumRanges = MessageUtil.jsonNodeToInt(_maxNumRangesNode, "ResolveOffsetRangeRequestData");
        }
        JsonNode _isolationLevelNode = _node.get("isolationLevel");
        if (_isolationLevelNode == null) {
            throw new RuntimeException("ResolveOffsetRangeRequestData: unable to locate field 'isolationLevel', which is mandatory in version " + _version);
        } else {
            // The isolation level is held as a byte, so the byte conversion in MessageUtil is used
            // rather than the int one.
            _object.isolationLevel = MessageUtil.jsonNodeToByte(_isolationLevelNode, "ResolveOffsetRangeRequestData");
        }
        JsonNode _topicsNode = _node.get("topics");
        if (_topicsNode == null) {
            throw new RuntimeException("ResolveOffsetRangeRequestData: unable to locate field 'topics', which is mandatory in version " + _version);
        } else {
            if (!_topicsNode.isArray()) {
                throw new RuntimeException("ResolveOffsetRangeRequestData expected a JSON array, but got " + _node.getNodeType());
            }
            // The list is sized to the array length and attached before it is filled. An empty
            // topics array gives an empty list, and a failing topic read discards the whole partly
            // built object.
            ArrayList<ResolveOffsetRangeRequestData.ResolveOffsetRangeTopic> _collection = new ArrayList<ResolveOffsetRangeRequestData.ResolveOffsetRangeTopic>(_topicsNode.size());
            _object.topics = _collection;
            for (JsonNode _element : _topicsNode) {
                _collection.add(ResolveOffsetRangeTopicJsonConverter.read(_element, _version));
            }
        }
        return _object;
    }
    /**
     * The isolation level is widened from a byte to a ShortNode, which still comes out as a plain
     * JSON number, so the reader gets an ordinary integer node back.
     */
    public static JsonNode write(ResolveOffsetRangeRequestData _object, short _version, boolean _serializeRecords) {
        ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
        _node.set("maxNumRanges", new IntNode(_object.maxNumRanges));
        _node.set("isolationLevel", new ShortNode(_object.isolationLevel));
        ArrayNode _topicsArray = new ArrayNode(JsonNodeFactory.instance);
        for (ResolveOffsetRangeRequestData.ResolveOffsetRangeTopic _element : _object.topics) {
            _topicsArray.add(ResolveOffsetRangeTopicJsonConverter.write(_element, _version, _serializeRecords));
        }
        _node.set("topics", _topicsArray);
        return _node;
    }
    /**
     * Overload that always passes true for the records flag.
     */
    public static JsonNode write(ResolveOffsetRangeRequestData _object, short _version) {
        return write(_object, _version, true);
    }
    
    /**
     * Leaf converter for one partition entry: an int index and a long start offset.
     */
    public static class ResolveOffsetRangePartitionJsonConverter {
        public static ResolveOffsetRangeRequestData.ResolveOffsetRangePartition read(JsonNode _node, short _version) {
            ResolveOffsetRangeRequestData.ResolveOffsetRangePartition _object = new ResolveOffsetRangeRequestData.ResolveOffsetRangePartition();
            JsonNode _partitionIndexNode = _node.get("partitionIndex");
            if (_partitionIndexNode == null) {
                throw new RuntimeException("ResolveOffsetRangePartition: unable to locate field 'partitionIndex', which is mandatory in version " + _version);
            } else {
                _object.partitionIndex = MessageUtil.jsonNodeToInt(_partitionIndexNode, "ResolveOffsetRangePartition");
            }
            JsonNode _startOffsetNode = _node.get("startOffset");
            if (_startOffsetNode == null) {
                throw new RuntimeException("ResolveOffsetRangePartition: unable to locate field 'startOffset', which is mandatory in version " + _version);
            } else {
                // Offsets go through the long conversion and are written back as a LongNode, so
                // they keep their 64-bit range both ways.
                _object.startOffset = MessageUtil.jsonNodeToLong(_startOffsetNode, "ResolveOffsetRangePartition");
            }
            return _object;
        }
        public static JsonNode write(ResolveOffsetRangeRequestData.ResolveOffsetRangePartition _object, short _version, boolean _serializeRecords) {
            ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
            _node.set("partitionIndex", new IntNode(_object.partitionIndex));
            _node.set("startOffset", new LongNode(_object.startOffset));
            return _node;
        }
        public static JsonNode write(ResolveOffsetRangeRequestData.ResolveOffsetRangePartition _object, short _version) {
            return write(_object, _version, true);
        }
    }
    
    /**
     * Handles one topic: its id and the list of partition entries under it.
     */
    public static class ResolveOffsetRangeTopicJsonConverter {
        public static ResolveOffsetRangeRequestData.ResolveOffsetRangeTopic read(JsonNode _node, short _version) {
            ResolveOffsetRangeRequestData.ResolveOffsetRangeTopic _object = new ResolveOffsetRangeRequestData.ResolveOffsetRangeTopic();
            JsonNode _topicIdNode = _node.get("topicId");
            if (_topicIdNode == null) {
                throw new RuntimeException("ResolveOffsetRangeTopic: unable to locate field 'topicId', which is mandatory in version " + _version);
            } else {
                // The id must be a JSON string. Because this check runs before Uuid.fromString, a
                // number or an object is rejected with this converter's message and never reaches
                // the parser.
                if (!_topicIdNode.isTextual()) {
                    throw new RuntimeException("ResolveOffsetRangeTopic expected a JSON string type, but got " + _node.getNodeType());
                }
                // Uuid.fromString turns the text into the id object. Nothing here catches its
                // parsing failures, so they propagate out of read unchanged.
                _object.topicId = Uuid.fromString(_topicIdNode.asText());
            }
            JsonNode _partitionsNode = _node.get("partitions");
            if (_partitionsNode == null) {
                throw new RuntimeException("ResolveOffsetRangeTopic: unable to locate field 'partitions', which is mandatory in version " + _version);
            } else {
                if (!_partitionsNode.isArray()) {
                    throw new RuntimeException("ResolveOffsetRangeTopic expected a JSON array, but got " + _node.getNodeType());
                }
                // The partitions keep the order of the JSON array, and an empty array gives an
                // empty list.
                ArrayList<ResolveOffsetRangeRequestData.ResolveOffsetRangePartition> _collection = new ArrayList<ResolveOffsetRangeRequestData.ResolveOffsetRangePartition>(_partitionsNode.size());
                _object.partitions = _collection;
                for (JsonNode _element : _partitionsNode) {
                    _collection.add(ResolveOffsetRangePartitionJsonConverter.read(_element, _version));
                }
            }
            return _object;
        }
        public static JsonNode write(ResolveOffsetRangeRequestData.ResolveOffsetRangeTopic _object, short _version, boolean _serializeRecords) {
            ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
            // The id is written with toString, the same form the reader parses back with
            // Uuid.fromString.
            _node.set("topicId", new TextNode(_object.topicId.toString()));
            ArrayNode _partitionsArray = new ArrayNode(JsonNodeFactory.instance);
            for (ResolveOffsetRangeRequestData.ResolveOffsetRangePartition _element : _object.partitions) {
                _partitionsArray.add(ResolveOffsetRangePartitionJsonConverter.write(_element, _version, _serializeRecords));
            }
            _node.set("partitions", _partitionsArray);
            return _node;
        }
        public static JsonNode write(ResolveOffsetRangeRequestData.ResolveOffsetRangeTopic _object, short _version) {
            return write(_object, _version, true);
        }
    }
}
