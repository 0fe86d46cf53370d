/*
 * Converts a ResolveOffsetRangeResponseData message tree to and from Jackson JSON nodes, one
 * nested converter per nested struct. Reading descends from the top object through each topic and
 * its partitions, then into each partition's optional tiered segment list and broker range, and
 * from each tiered segment into its segment files; writing walks the same tree in the same order.
 * Every key is required on read, so a missing key throws a RuntimeException, while the nullable
 * fields accept an explicit JSON null. The version argument is only passed down and quoted in
 * error messages, and _serializeRecords is only passed down; no shown writer branches on it.
 */
package org.apache.kafka.common.message;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.ShortNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.protocol.MessageUtil;

/**
 * Holds no state: every method is static, builds a fresh object or node per call, and delegates
 * each nested struct to the matching nested converter class below.
 */
public class ResolveOffsetRangeResponseDataJsonConverter {
    /**
     * Fields are read in a fixed order, throttleTimeMs then topics, and the first missing or
     * mistyped one aborts with an exception, so a caller never receives a partly filled object.
     */
    public static ResolveOffsetRangeResponseData read(JsonNode _node, short _version) {
        ResolveOffsetRangeResponseData _object = new ResolveOffsetRangeResponseData();
        // Jackson's get returns null only when the key is absent; a key holding JSON null yields a
        // NullNode instead, which passes this check and is handed to MessageUtil.jsonNodeToInt for
        // conversion.
        JsonNode _throttleTimeMsNode = _node.get("throttleTimeMs");
        if (_throttleTimeMsNode == null) {
            throw new RuntimeException("ResolveOffsetRangeResponseData: unable to locate field 'throttleTimeMs', which is mandatory in version " + _version);
        } else {
            _object.throttleTimeMs = MessageUtil.jsonNodeToInt(_throttleTimeMsNode, "ResolveOffsetRangeResponseData");
        }
        JsonNode _topicsNode = _node.get("topics");
        if (_topicsNode == null) {
            throw new RuntimeException("ResolveOffsetRangeResponseData: unable to locate field 'topics', which is mandatory in version " + _version);
        } else {
            if (!_topicsNode.isArray()) {
                throw new RuntimeException("ResolveOffsetRangeResponseData expected a JSON array, but got " + _node.getNodeType());
            }
            // The list is presized to the JSON array's length and attached to the object before it
            // is filled; if any element's read throws, the exception propagates and the object is
            // discarded with it.
            ArrayList<ResolveOffsetRangeResponseData.ResolveOffsetRangeTopicResponse> _collection = new ArrayList<ResolveOffsetRangeResponseData.ResolveOffsetRangeTopicResponse>(_topicsNode.size());
            _object.topics = _collection;
            // Elements are converted in array order, so a topics array of three objects becomes a
            // list of three topic responses in the same order, and an empty array becomes an empty
            // list.
            for (JsonNode _element : _topicsNode) {
                _collection.add(ResolveOffsetRangeTopicResponseJsonConverter.read(_element, _version));
            }
        }
        return _object;
    }
    /**
     * Emits both keys unconditionally, which is what read requires; topics is iterated directly,
     * so it has to be non-null here, and an empty list is written as an empty JSON array.
     */
    public static JsonNode write(ResolveOffsetRangeResponseData _object, short _version, boolean _serializeRecords) {
        ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
        _node.set("throttleTimeMs", new IntNode(_object.throttleTimeMs));
        ArrayNode _topicsArray = new ArrayNode(JsonNodeFactory.instance);
        for (ResolveOffsetRangeResponseData.ResolveOffsetRangeTopicResponse _element : _object.topics) {
            _topicsArray.add(ResolveOffsetRangeTopicResponseJsonConverter.write(_element, _version, _serializeRecords));
        }
        _node.set("topics", _topicsArray);
        return _node;
    }
    /**
     * Convenience overload that forwards with _serializeRecords set to true.
     */
    public static JsonNode write(ResolveOffsetRangeResponseData _object, short _version) {
        return write(_object, _version, true);
    }
    
    /**
     * Maps the broker-side offset range, two long fields, to and from a JSON object with the keys
     * startOffset and endOffset.
     */
    public static class BrokerMetadataJsonConverter {
        public static ResolveOffsetRangeResponseData.BrokerMetadata read(JsonNode _node, short _version) {
            ResolveOffsetRangeResponseData.BrokerMetadata _object = new ResolveOffsetRangeResponseData.BrokerMetadata();
            JsonNode _startOffsetNode = _node.get("startOffset");
            if (_startOffsetNode == null) {
                throw new RuntimeException("BrokerMetadata: unable to locate field 'startOffset', which is mandatory in version " + _version);
            } else {
                // Both offsets go through MessageUtil.jsonNodeToLong, so any conversion rules or
                // type checks for numeric input are those of that helper.
                _object.startOffset = MessageUtil.jsonNodeToLong(_startOffsetNode, "BrokerMetadata");
            }
            JsonNode _endOffsetNode = _node.get("endOffset");
            if (_endOffsetNode == null) {
                throw new RuntimeException("BrokerMetadata: unable to locate field 'endOffset', which is mandatory in version " + _version);
            } else {
                _object.endOffset = MessageUtil.jsonNodeToLong(_endOffsetNode, "BrokerMetadata");
            }
            return _object;
        }
        /**
         * Writes the two offsets as LongNode values in the same key order that read expects; the
         * version and _serializeRecords arguments are not used here.
         */
        public static JsonNode write(ResolveOffsetRangeResponseData.BrokerMetadata _object, short _version, boolean _serializeRecords) {
            ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
            _node.set("startOffset", new LongNode(_object.startOffset));
            _node.set("endOffset", new LongNode(_object.endOffset));
            return _node;
        }
        public static JsonNode write(ResolveOffsetRangeResponseData.BrokerMetadata _object, short _version) {
            return write(_object, _version, true);
        }
    }
    
    /**
     * Converts one partition's result, which combines an index, an error code, an optional error
     * text and two optional range descriptions.
     */
    public static class ResolveOffsetPartitionResponseJsonConverter {
        public static ResolveOffsetRangeResponseData.ResolveOffsetPartitionResponse read(JsonNode _node, short _version) {
            ResolveOffsetRangeResponseData.ResolveOffsetPartitionResponse _object = new ResolveOffsetRangeResponseData.ResolveOffsetPartitionResponse();
            JsonNode _partitionIndexNode = _node.get("partitionIndex");
            if (_partitionIndexNode == null) {
                throw new RuntimeException("ResolveOffsetPartitionResponse: unable to locate field 'partitionIndex', which is mandatory in version " + _version);
            } else {
                _object.partitionIndex = MessageUtil.jsonNodeToInt(_partitionIndexNode, "ResolveOffsetPartitionResponse");
            }
            JsonNode _errorCodeNode = _node.get("errorCode");
            if (_errorCodeNode == null) {
                throw new RuntimeException("ResolveOffsetPartitionResponse: unable to locate field 'errorCode', which is mandatory in version " + _version);
            } else {
                // The error code is converted by MessageUtil.jsonNodeToShort, matching the
                // ShortNode that write emits for it.
                _object.errorCode = MessageUtil.jsonNodeToShort(_errorCodeNode, "ResolveOffsetPartitionResponse");
            }
            // The key must be present even when there is no message: an explicit JSON null becomes
            // a Java null, while a non-string value such as a number throws instead of being
            // converted to text.
            JsonNode _errorMessageNode = _node.get("errorMessage");
            if (_errorMessageNode == null) {
                throw new RuntimeException("ResolveOffsetPartitionResponse: unable to locate field 'errorMessage', which is mandatory in version " + _version);
            } else {
                if (_errorMessageNode.isNull()) {
                    _object.errorMessage = null;
                } else {
                    if (!_errorMessageNode.isTextual()) {
                        throw new RuntimeException("ResolveOffsetPartitionResponse expected a string type, but got " + _node.getNodeType());
                    }
                    _object.errorMessage = _errorMessageNode.asText();
                }
            }
            // JSON null and an empty array stay distinct: null leaves tieredSegmentRange as null,
            // while [] produces an empty list, and write reproduces whichever form the object
            // holds.
            JsonNode _tieredSegmentRangeNode = _node.get("tieredSegmentRange");
            if (_tieredSegmentRangeNode == null) {
                throw new RuntimeException("ResolveOffsetPartitionResponse: unable to locate field 'tieredSegmentRange', which is mandatory in version " + _version);
            } else {
                if (_tieredSegmentRangeNode.isNull()) {
                    _object.tieredSegmentRange = null;
                } else {
                    if (!_tieredSegmentRangeNode.isArray()) {
                        throw new RuntimeException("ResolveOffsetPartitionResponse expected a JSON array, but got " + _node.getNodeType());
                    }
                    ArrayList<ResolveOffsetRangeResponseData.TieredSegmentMetadata> _collection = new ArrayList<ResolveOffsetRangeResponseData.TieredSegmentMetadata>(_tieredSegmentRangeNode.size());
                    _object.tieredSegmentRange = _collection;
                    for (JsonNode _element : _tieredSegmentRangeNode) {
                        // Each array element is a full tiered segment object, read by the nested
                        // converter, which in turn reads that segment's file list.
                        _collection.add(TieredSegmentMetadataJsonConverter.read(_element, _version));
                    }
                }
            }
            // Like the other nullable fields, brokerRange may be JSON null, but otherwise it is
            // parsed as a nested object with both offsets required.
            JsonNode _brokerRangeNode = _node.get("brokerRange");
            if (_brokerRangeNode == null) {
                throw new RuntimeException("ResolveOffsetPartitionResponse: unable to locate field 'brokerRange', which is mandatory in version " + _version);
            } else {
                if (_brokerRangeNode.isNull()) {
                    _object.brokerRange = null;
                } else {
                    _object.brokerRange = BrokerMetadataJsonConverter.read(_brokerRangeNode, _version);
                }
            }
            return _object;
        }
        public static JsonNode write(ResolveOffsetRangeResponseData.ResolveOffsetPartitionResponse _object, short _version, boolean _serializeRecords) {
            ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
            _node.set("partitionIndex", new IntNode(_object.partitionIndex));
            _node.set("errorCode", new ShortNode(_object.errorCode));
            // Null fields are written as explicit JSON nulls rather than omitted, because read
            // throws when a key is missing, so omitting one would break the round trip.
            if (_object.errorMessage == null) {
                _node.set("errorMessage", NullNode.instance);
            } else {
                _node.set("errorMessage", new TextNode(_object.errorMessage));
            }
            // A null list becomes JSON null and a non-null list, even an empty one, becomes an
            // array, so the null-versus-empty distinction that read keeps survives writing.
            if (_object.tieredSegmentRange == null) {
                _node.set("tieredSegmentRange", NullNode.instance);
            } else {
                ArrayNode _tieredSegmentRangeArray = new ArrayNode(JsonNodeFactory.instance);
                for (ResolveOffsetRangeResponseData.TieredSegmentMetadata _element : _object.tieredSegmentRange) {
                    _tieredSegmentRangeArray.add(TieredSegmentMetadataJsonConverter.write(_element, _version, _serializeRecords));
                }
                _node.set("tieredSegmentRange", _tieredSegmentRangeArray);
            }
            if (_object.brokerRange == null) {
                _node.set("brokerRange", NullNode.instance);
            } else {
                _node.set("brokerRange", BrokerMetadataJsonConverter.write(_object.brokerRange, _version, _serializeRecords));
            }
            return _node;
        }
        public static JsonNode write(ResolveOffsetRangeResponseData.ResolveOffsetPartitionResponse _object, short _version) {
            return write(_object, _version, true);
        }
    }
    
    /**
     * Converts one topic entry, which is a topic id plus the ordered list of per-partition
     * responses.
     */
    public static class ResolveOffsetRangeTopicResponseJsonConverter {
        public static ResolveOffsetRangeResponseData.ResolveOffsetRangeTopicResponse read(JsonNode _node, short _version) {
            ResolveOffsetRangeResponseData.ResolveOffsetRangeTopicResponse _object = new ResolveOffsetRangeResponseData.ResolveOffsetRangeTopicResponse();
            JsonNode _topicIdNode = _node.get("topicId");
            if (_topicIdNode == null) {
                throw new RuntimeException("ResolveOffsetRangeTopicResponse: unable to locate field 'topicId', which is mandatory in version " + _version);
            } else {
                // The id must be a JSON string; its text is then parsed by Uuid.fromString, so a
                // string that is not a valid Uuid fails inside that parser.
                if (!_topicIdNode.isTextual()) {
                    throw new RuntimeException("ResolveOffsetRangeTopicResponse expected a JSON string type, but got " + _node.getNodeType());
                }
                // The parsed Uuid replaces any default topicId the new object was created with.
                _object.topicId = Uuid.fromString(_topicIdNode.asText());
            }
            JsonNode _partitionsNode = _node.get("partitions");
            if (_partitionsNode == null) {
                throw new RuntimeException("ResolveOffsetRangeTopicResponse: unable to locate field 'partitions', which is mandatory in version " + _version);
            } else {
                if (!_partitionsNode.isArray()) {
                    throw new RuntimeException("ResolveOffsetRangeTopicResponse expected a JSON array, but got " + _node.getNodeType());
                }
                ArrayList<ResolveOffsetRangeResponseData.ResolveOffsetPartitionResponse> _collection = new ArrayList<ResolveOffsetRangeResponseData.ResolveOffsetPartitionResponse>(_partitionsNode.size());
                _object.partitions = _collection;
                // Partitions keep their JSON array order; each one is read in full, including its
                // nested ranges, before the next element is started.
                for (JsonNode _element : _partitionsNode) {
                    _collection.add(ResolveOffsetPartitionResponseJsonConverter.read(_element, _version));
                }
            }
            return _object;
        }
        public static JsonNode write(ResolveOffsetRangeResponseData.ResolveOffsetRangeTopicResponse _object, short _version, boolean _serializeRecords) {
            ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
            // topicId is converted with toString, so it must be non-null here, and read parses the
            // same text back with Uuid.fromString.
            _node.set("topicId", new TextNode(_object.topicId.toString()));
            ArrayNode _partitionsArray = new ArrayNode(JsonNodeFactory.instance);
            // partitions is iterated directly and therefore must be non-null on write; each
            // partition writer adds explicit nulls for its own absent optional fields.
            for (ResolveOffsetRangeResponseData.ResolveOffsetPartitionResponse _element : _object.partitions) {
                _partitionsArray.add(ResolveOffsetPartitionResponseJsonConverter.write(_element, _version, _serializeRecords));
            }
            _node.set("partitions", _partitionsArray);
            return _node;
        }
        public static JsonNode write(ResolveOffsetRangeResponseData.ResolveOffsetRangeTopicResponse _object, short _version) {
            return write(_object, _version, true);
        }
    }
    
    /**
     * Converts one file entry of a tiered segment: a fragment type byte, a locator string and a
     * byte-position range given as two longs.
     */
    public static class SegmentFileMetadataJsonConverter {
        public static ResolveOffsetRangeResponseData.SegmentFileMetadata read(JsonNode _node, short _version) {
            ResolveOffsetRangeResponseData.SegmentFileMetadata _object = new ResolveOffsetRangeResponseData.SegmentFileMetadata();
            JsonNode _fragmentTypeByteNode = _node.get("fragmentTypeByte");
            if (_fragmentTypeByteNode == null) {
                throw new RuntimeException("SegmentFileMetadata: unable to locate field 'fragmentTypeByte', which is mandatory in version " + _version);
            } else {
                // The fragment type is narrowed to a byte by MessageUtil.jsonNodeToByte; the range
                // it accepts is decided by that helper, not here.
                _object.fragmentTypeByte = MessageUtil.jsonNodeToByte(_fragmentTypeByteNode, "SegmentFileMetadata");
            }
            JsonNode _locatorNode = _node.get("locator");
            if (_locatorNode == null) {
                throw new RuntimeException("SegmentFileMetadata: unable to locate field 'locator', which is mandatory in version " + _version);
            } else {
                // locator has no null branch, so unlike errorMessage a JSON null value fails the
                // isTextual check and throws.
                if (!_locatorNode.isTextual()) {
                    throw new RuntimeException("SegmentFileMetadata expected a string type, but got " + _node.getNodeType());
                }
                _object.locator = _locatorNode.asText();
            }
            JsonNode _startBytePositionNode = _node.get("startBytePosition");
            if (_startBytePositionNode == null) {
                throw new RuntimeException("SegmentFileMetadata: unable to locate field 'startBytePosition', which is mandatory in version " + _version);
            } else {
                // Both byte positions are converted with MessageUtil.jsonNodeToLong and are
                // written back as LongNode values.
                _object.startBytePosition = MessageUtil.jsonNodeToLong(_startBytePositionNode, "SegmentFileMetadata");
            }
            JsonNode _endBytePositionNode = _node.get("endBytePosition");
            if (_endBytePositionNode == null) {
                throw new RuntimeException("SegmentFileMetadata: unable to locate field 'endBytePosition', which is mandatory in version " + _version);
            } else {
                _object.endBytePosition = MessageUtil.jsonNodeToLong(_endBytePositionNode, "SegmentFileMetadata");
            }
            return _object;
        }
        public static JsonNode write(ResolveOffsetRangeResponseData.SegmentFileMetadata _object, short _version, boolean _serializeRecords) {
            ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
            // JSON has no byte node type used here, so the byte is widened to a short; for example
            // a stored byte of -1 is written as the short -1 and read back through jsonNodeToByte.
            _node.set("fragmentTypeByte", new ShortNode((short) _object.fragmentTypeByte));
            // The locator is written as a TextNode without a null check, and read only accepts a
            // string for this key.
            _node.set("locator", new TextNode(_object.locator));
            _node.set("startBytePosition", new LongNode(_object.startBytePosition));
            _node.set("endBytePosition", new LongNode(_object.endBytePosition));
            return _node;
        }
        public static JsonNode write(ResolveOffsetRangeResponseData.SegmentFileMetadata _object, short _version) {
            return write(_object, _version, true);
        }
    }
    
    /**
     * Converts one tiered segment: an offset range given as two longs, plus the list of files that
     * make up the segment.
     */
    public static class TieredSegmentMetadataJsonConverter {
        public static ResolveOffsetRangeResponseData.TieredSegmentMetadata read(JsonNode _node, short _version) {
            ResolveOffsetRangeResponseData.TieredSegmentMetadata _object = new ResolveOffsetRangeResponseData.TieredSegmentMetadata();
            JsonNode _startOffsetNode = _node.get("startOffset");
            if (_startOffsetNode == null) {
                throw new RuntimeException("TieredSegmentMetadata: unable to locate field 'startOffset', which is mandatory in version " + _version);
            } else {
                _object.startOffset = MessageUtil.jsonNodeToLong(_startOffsetNode, "TieredSegmentMetadata");
            }
            JsonNode _endOffsetNode = _node.get("endOffset");
            if (_endOffsetNode == null) {
                throw new RuntimeException("TieredSegmentMetadata: unable to locate field 'endOffset', which is mandatory in version " + _version);
            } else {
                _object.endOffset = MessageUtil.jsonNodeToLong(_endOffsetNode, "TieredSegmentMetadata");
            }
            // segmentFiles has no null branch, so it must be a JSON array, possibly empty; JSON
            // null fails the isArray check and throws.
            JsonNode _segmentFilesNode = _node.get("segmentFiles");
            if (_segmentFilesNode == null) {
                throw new RuntimeException("TieredSegmentMetadata: unable to locate field 'segmentFiles', which is mandatory in version " + _version);
            } else {
                if (!_segmentFilesNode.isArray()) {
                    throw new RuntimeException("TieredSegmentMetadata expected a JSON array, but got " + _node.getNodeType());
                }
                ArrayList<ResolveOffsetRangeResponseData.SegmentFileMetadata> _collection = new ArrayList<ResolveOffsetRangeResponseData.SegmentFileMetadata>(_segmentFilesNode.size());
                _object.segmentFiles = _collection;
                for (JsonNode _element : _segmentFilesNode) {
                    _collection.add(SegmentFileMetadataJsonConverter.read(_element, _version));
                }
            }
            return _object;
        }
        /**
         * Writes the offsets first and then the file array, one entry per file in list order;
         * segmentFiles must be non-null because it is iterated directly.
         */
        public static JsonNode write(ResolveOffsetRangeResponseData.TieredSegmentMetadata _object, short _version, boolean _serializeRecords) {
            ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
            _node.set("startOffset", new LongNode(_object.startOffset));
            _node.set("endOffset", new LongNode(_object.endOffset));
            ArrayNode _segmentFilesArray = new ArrayNode(JsonNodeFactory.instance);
            for (ResolveOffsetRangeResponseData.SegmentFileMetadata _element : _object.segmentFiles) {
                _segmentFilesArray.add(SegmentFileMetadataJsonConverter.write(_element, _version, _serializeRecords));
            }
            _node.set("segmentFiles", _segmentFilesArray);
            return _node;
        }
        /**
         * Convenience overload that forwards with _serializeRecords set to true, as the other
         * converters' two-argument write methods do.
         */
        public static JsonNode write(ResolveOffsetRangeResponseData.TieredSegmentMetadata _object, short _version) {
            return write(_object, _version, true);
        }
    }
}
