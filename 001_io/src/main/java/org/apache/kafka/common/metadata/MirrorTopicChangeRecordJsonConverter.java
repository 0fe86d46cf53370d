/*
 * Converts MirrorTopicChangeRecord objects to and from Jackson JSON trees, one field at a time.
 * read walks the given node and throws RuntimeException when a mandatory field is missing or has
 * the wrong JSON type. It fills defaults for optional fields that are absent. write builds an
 * ObjectNode and leaves out each optional field whose value equals the default read would supply,
 * so a written record reads back with the same values. The nested
 * MirrorTopicSwitchoverMetadataJsonConverter handles the lastSwitchoverMetadata sub-object, and
 * both outer methods pass it the same version. bumpPartitionLeaderEpochs is the only field whose
 * handling changes with the version.
 */
package org.apache.kafka.common.metadata;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.ShortNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.errors.UnsupportedVersionException;
import org.apache.kafka.common.protocol.MessageUtil;

public class MirrorTopicChangeRecordJsonConverter {
    /**
     * Builds a fresh record and checks the fields in a fixed order, so the first missing or
     * mistyped field decides which exception is thrown. The six leading fields, topicId through
     * mirrorTopicState, are mandatory in every version. The version argument affects only
     * bumpPartitionLeaderEpochs and is otherwise passed on to the nested converter or used in
     * error messages.
     */
    public static MirrorTopicChangeRecord read(JsonNode _node, short _version) {
        MirrorTopicChangeRecord _object = new MirrorTopicChangeRecord();
        JsonNode _topicIdNode = _node.get("topicId");
        if (_topicIdNode == null) {
            throw new RuntimeException("MirrorTopicChangeRecord: unable to locate field 'topicId', which is mandatory in version " + _version);
        } else {
            // topicId must be a JSON string before Uuid.fromString parses it, and a string that is
            // not a valid Uuid fails inside that call rather than here.
            if (!_topicIdNode.isTextual()) {
                throw new RuntimeException("MirrorTopicChangeRecord expected a JSON string type, but got " + _node.getNodeType());
            }
            _object.topicId = Uuid.fromString(_topicIdNode.asText());
        }
        JsonNode _topicNameNode = _node.get("topicName");
        if (_topicNameNode == null) {
            throw new RuntimeException("MirrorTopicChangeRecord: unable to locate field 'topicName', which is mandatory in version " + _version);
        } else {
            if (!_topicNameNode.isTextual()) {
                throw new RuntimeException("MirrorTopicChangeRecord expected a string type, but got " + _node.getNodeType());
            }
            _object.topicName = _topicNameNode.asText();
        }
        JsonNode _clusterLinkIdNode = _node.get("clusterLinkId");
        if (_clusterLinkIdNode == null) {
            throw new RuntimeException("MirrorTopicChangeRecord: unable to locate field 'clusterLinkId', which is mandatory in version " + _version);
        } else {
            // clusterLinkId follows the same string-then-Uuid.fromString path as topicId.
            if (!_clusterLinkIdNode.isTextual()) {
                throw new RuntimeException("MirrorTopicChangeRecord expected a JSON string type, but got " + _node.getNodeType());
            }
            _object.clusterLinkId = Uuid.fromString(_clusterLinkIdNode.asText());
        }
        JsonNode _clusterLinkNameNode = _node.get("clusterLinkName");
        if (_clusterLinkNameNode == null) {
            throw new RuntimeException("MirrorTopicChangeRecord: unable to locate field 'clusterLinkName', which is mandatory in version " + _version);
        } else {
            if (!_clusterLinkNameNode.isTextual()) {
                throw new RuntimeException("MirrorTopicChangeRecord expected a string type, but got " + _node.getNodeType());
            }
            _object.clusterLinkName = _clusterLinkNameNode.asText();
        }
        JsonNode _timeMsNode = _node.get("timeMs");
        if (_timeMsNode == null) {
            throw new RuntimeException("MirrorTopicChangeRecord: unable to locate field 'timeMs', which is mandatory in version " + _version);
        } else {
            // No isTextual or isNumber check is made here; which JSON forms count as a long is
            // left to MessageUtil.jsonNodeToLong, which gets the record name for its own error
            // message.
            _object.timeMs = MessageUtil.jsonNodeToLong(_timeMsNode, "MirrorTopicChangeRecord");
        }
        JsonNode _mirrorTopicStateNode = _node.get("mirrorTopicState");
        if (_mirrorTopicStateNode == null) {
            throw new RuntimeException("MirrorTopicChangeRecord: unable to locate field 'mirrorTopicState', which is mandatory in version " + _version);
        } else {
            if (!_mirrorTopicStateNode.isTextual()) {
                throw new RuntimeException("MirrorTopicChangeRecord expected a string type, but got " + _node.getNodeType());
            }
            _object.mirrorTopicState = _mirrorTopicStateNode.asText();
        }
        JsonNode _bumpPartitionLeaderEpochsNode = _node.get("bumpPartitionLeaderEpochs");
        // Whether a missing value is an error depends on the version. At version 1 a record
        // without the field reads as false, while at version 2 or later the same record throws.
        // When the field is present at any version it must be a JSON boolean.
        if (_bumpPartitionLeaderEpochsNode == null) {
            if (_version >= 2) {
                throw new RuntimeException("MirrorTopicChangeRecord: unable to locate field 'bumpPartitionLeaderEpochs', which is mandatory in version " + _version);
            } else {
                _object.bumpPartitionLeaderEpochs = false;
            }
        } else {
            if (!_bumpPartitionLeaderEpochsNode.isBoolean()) {
                throw new RuntimeException("MirrorTopicChangeRecord expected Boolean type, but got " + _node.getNodeType());
            }
            _object.bumpPartitionLeaderEpochs = _bumpPartitionLeaderEpochsNode.asBoolean();
        }
        JsonNode _previousToPausedStateNode = _node.get("previousToPausedState");
        // Absent and explicit JSON null both give a null string here. Any other non-string value,
        // such as a number, throws.
        if (_previousToPausedStateNode == null) {
            _object.previousToPausedState = null;
        } else {
            if (_previousToPausedStateNode.isNull()) {
                _object.previousToPausedState = null;
            } else {
                if (!_previousToPausedStateNode.isTextual()) {
                    throw new RuntimeException("MirrorTopicChangeRecord expected a string type, but got " + _node.getNodeType());
                }
                _object.previousToPausedState = _previousToPausedStateNode.asText();
            }
        }
        JsonNode _stoppedLogEndOffsetsNode = _node.get("stoppedLogEndOffsets");
        // Absent or JSON null gives a null list, which is distinct from an empty JSON array; an
        // empty array gives an empty ArrayList. Elements keep their array order, so [5, 7] becomes
        // [5L, 7L].
        if (_stoppedLogEndOffsetsNode == null) {
            _object.stoppedLogEndOffsets = null;
        } else {
            if (_stoppedLogEndOffsetsNode.isNull()) {
                _object.stoppedLogEndOffsets = null;
            } else {
                if (!_stoppedLogEndOffsetsNode.isArray()) {
                    throw new RuntimeException("MirrorTopicChangeRecord expected a JSON array, but got " + _node.getNodeType());
                }
                ArrayList<Long> _collection = new ArrayList<Long>(_stoppedLogEndOffsetsNode.size());
                // The list is attached to the object before it is filled. If an element fails
                // conversion, the exception escapes and the partly built record is never returned.
                _object.stoppedLogEndOffsets = _collection;
                for (JsonNode _element : _stoppedLogEndOffsetsNode) {
                    _collection.add(MessageUtil.jsonNodeToLong(_element, "MirrorTopicChangeRecord element"));
                }
            }
        }
        JsonNode _promotedNode = _node.get("promoted");
        // promoted, topicLevelPause and linkLevelPause default to false only when the key is
        // absent. An explicit JSON null is not a boolean, so it throws instead of reading as
        // false.
        if (_promotedNode == null) {
            _object.promoted = false;
        } else {
            if (!_promotedNode.isBoolean()) {
                throw new RuntimeException("MirrorTopicChangeRecord expected Boolean type, but got " + _node.getNodeType());
            }
            _object.promoted = _promotedNode.asBoolean();
        }
        JsonNode _topicLevelPauseNode = _node.get("topicLevelPause");
        if (_topicLevelPauseNode == null) {
            _object.topicLevelPause = false;
        } else {
            if (!_topicLevelPauseNode.isBoolean()) {
                throw new RuntimeException("MirrorTopicChangeRecord expected Boolean type, but got " + _node.getNodeType());
            }
            _object.topicLevelPause = _topicLevelPauseNode.asBoolean();
        }
        JsonNode _linkLevelPauseNode = _node.get("linkLevelPause");
        if (_linkLevelPauseNode == null) {
            _object.linkLevelPause = false;
        } else {
            if (!_linkLevelPauseNode.isBoolean()) {
                throw new RuntimeException("MirrorTopicChangeRecord expected Boolean type, but got " + _node.getNodeType());
            }
            _object.linkLevelPause = _linkLevelPauseNode.asBoolean();
        }
        JsonNode _mirrorStartOffsetsNode = _node.get("mirrorStartOffsets");
        if (_mirrorStartOffsetsNode == null) {
            _object.mirrorStartOffsets = null;
        } else {
            if (_mirrorStartOffsetsNode.isNull()) {
                _object.mirrorStartOffsets = null;
            } else {
                if (!_mirrorStartOffsetsNode.isArray()) {
                    throw new RuntimeException("MirrorTopicChangeRecord expected a JSON array, but got " + _node.getNodeType());
                }
                ArrayList<Long> _collection = new ArrayList<Long>(_mirrorStartOffsetsNode.size());
                _object.mirrorStartOffsets = _collection;
                for (JsonNode _element : _mirrorStartOffsetsNode) {
                    _collection.add(MessageUtil.jsonNodeToLong(_element, "MirrorTopicChangeRecord element"));
                }
            }
        }
        JsonNode _mirrorTopicErrorNode = _node.get("mirrorTopicError");
        // An absent mirrorTopicError defaults to -1, the same value write treats as its default
        // and omits. An explicit JSON null is not special-cased and goes to jsonNodeToShort.
        if (_mirrorTopicErrorNode == null) {
            _object.mirrorTopicError = (short) -1;
        } else {
            _object.mirrorTopicError = MessageUtil.jsonNodeToShort(_mirrorTopicErrorNode, "MirrorTopicChangeRecord");
        }
        JsonNode _nextStateNode = _node.get("nextState");
        if (_nextStateNode == null) {
            _object.nextState = null;
        } else {
            if (_nextStateNode.isNull()) {
                _object.nextState = null;
            } else {
                if (!_nextStateNode.isTextual()) {
                    throw new RuntimeException("MirrorTopicChangeRecord expected a string type, but got " + _node.getNodeType());
                }
                _object.nextState = _nextStateNode.asText();
            }
        }
        JsonNode _stoppedEpochsNode = _node.get("stoppedEpochs");
        // The epoch lists, stoppedEpochs and truncationEpochs, convert elements with jsonNodeToInt
        // into Integer lists. The offset lists use jsonNodeToLong.
        if (_stoppedEpochsNode == null) {
            _object.stoppedEpochs = null;
        } else {
            if (_stoppedEpochsNode.isNull()) {
                _object.stoppedEpochs = null;
            } else {
                if (!_stoppedEpochsNode.isArray()) {
                    throw new RuntimeException("MirrorTopicChangeRecord expected a JSON array, but got " + _node.getNodeType());
                }
                ArrayList<Integer> _collection = new ArrayList<Integer>(_stoppedEpochsNode.size());
                _object.stoppedEpochs = _collection;
                for (JsonNode _element : _stoppedEpochsNode) {
                    _collection.add(MessageUtil.jsonNodeToInt(_element, "MirrorTopicChangeRecord element"));
                }
            }
        }
        JsonNode _truncationOffsetsNode = _node.get("truncationOffsets");
        if (_truncationOffsetsNode == null) {
            _object.truncationOffsets = null;
        } else {
            if (_truncationOffsetsNode.isNull()) {
                _object.truncationOffsets = null;
            } else {
                if (!_truncationOffsetsNode.isArray()) {
                    throw new RuntimeException("MirrorTopicChangeRecord expected a JSON array, but got " + _node.getNodeType());
                }
                ArrayList<Long> _collection = new ArrayList<Long>(_truncationOffsetsNode.size());
                _object.truncationOffsets = _collection;
                for (JsonNode _element : _truncationOffsetsNode) {
                    _collection.add(MessageUtil.jsonNodeToLong(_element, "MirrorTopicChangeRecord element"));
                }
            }
        }
        JsonNode _truncationEpochsNode = _node.get("truncationEpochs");
        if (_truncationEpochsNode == null) {
            _object.truncationEpochs = null;
        } else {
            if (_truncationEpochsNode.isNull()) {
                _object.truncationEpochs = null;
            } else {
                if (!_truncationEpochsNode.isArray()) {
                    throw new RuntimeException("MirrorTopicChangeRecord expected a JSON array, but got " + _node.getNodeType());
                }
                ArrayList<Integer> _collection = new ArrayList<Integer>(_truncationEpochsNode.size());
                _object.truncationEpochs = _collection;
                for (JsonNode _element : _truncationEpochsNode) {
                    _collection.add(MessageUtil.jsonNodeToInt(_element, "MirrorTopicChangeRecord element"));
                }
            }
        }
        JsonNode _stoppedSequenceNumberNode = _node.get("stoppedSequenceNumber");
        // An absent stoppedSequenceNumber defaults to 0L. write omits the field exactly when the
        // value is 0, so the two stay symmetric.
        if (_stoppedSequenceNumberNode == null) {
            _object.stoppedSequenceNumber = 0L;
        } else {
            _object.stoppedSequenceNumber = MessageUtil.jsonNodeToLong(_stoppedSequenceNumberNode, "MirrorTopicChangeRecord");
        }
        JsonNode _lastSwitchoverMetadataNode = _node.get("lastSwitchoverMetadata");
        // The nested object is parsed by the inner converter with the same version. Absent or JSON
        // null leaves the field null, and the nested field checks run only when a value is
        // present.
        if (_lastSwitchoverMetadataNode == null) {
            _object.lastSwitchoverMetadata = null;
        } else {
            if (_lastSwitchoverMetadataNode.isNull()) {
                _object.lastSwitchoverMetadata = null;
            } else {
                _object.lastSwitchoverMetadata = MirrorTopicSwitchoverMetadataJsonConverter.read(_lastSwitchoverMetadataNode, _version);
            }
        }
        return _object;
    }
    /**
     * Mandatory fields are always set, in the same order read checks them, and Jackson's
     * ObjectNode keeps that insertion order in the output. Optional fields are set only when they
     * differ from read's defaults. _serializeRecords is only passed down to the nested converter.
     */
    public static JsonNode write(MirrorTopicChangeRecord _object, short _version, boolean _serializeRecords) {
        ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
        // topicId and clusterLinkId are written through Uuid.toString, the form Uuid.fromString
        // accepts in read.
        _node.set("topicId", new TextNode(_object.topicId.toString()));
        _node.set("topicName", new TextNode(_object.topicName));
        _node.set("clusterLinkId", new TextNode(_object.clusterLinkId.toString()));
        _node.set("clusterLinkName", new TextNode(_object.clusterLinkName));
        _node.set("timeMs", new LongNode(_object.timeMs));
        _node.set("mirrorTopicState", new TextNode(_object.mirrorTopicState));
        // The field is gated by version. At version 2 or later it is always written, even when
        // false. Below version 2 a false value is silently omitted, which read turns back into
        // false, while a true value would be lost, so UnsupportedVersionException is thrown
        // instead.
        if (_version >= 2) {
            _node.set("bumpPartitionLeaderEpochs", BooleanNode.valueOf(_object.bumpPartitionLeaderEpochs));
        } else {
            if (_object.bumpPartitionLeaderEpochs) {
                throw new UnsupportedVersionException("Attempted to write a non-default bumpPartitionLeaderEpochs at version " + _version);
            }
        }
        // A null optional string is left out rather than written as JSON null. read treats both
        // the same way.
        if (_object.previousToPausedState != null) {
            _node.set("previousToPausedState", new TextNode(_object.previousToPausedState));
        }
        if (_object.stoppedLogEndOffsets != null) {
            ArrayNode _stoppedLogEndOffsetsArray = new ArrayNode(JsonNodeFactory.instance);
            // Each Long is unboxed into a LongNode, so a null element in the list cannot be
            // written and raises NullPointerException. An empty non-null list is still written as
            // an empty array, unlike a null list.
            for (Long _element : _object.stoppedLogEndOffsets) {
                _stoppedLogEndOffsetsArray.add(new LongNode(_element));
            }
            _node.set("stoppedLogEndOffsets", _stoppedLogEndOffsetsArray);
        }
        // The three booleans are written only when true. A false value is left out, and read turns
        // the missing key back into false.
        if (_object.promoted) {
            _node.set("promoted", BooleanNode.valueOf(_object.promoted));
        }
        if (_object.topicLevelPause) {
            _node.set("topicLevelPause", BooleanNode.valueOf(_object.topicLevelPause));
        }
        if (_object.linkLevelPause) {
            _node.set("linkLevelPause", BooleanNode.valueOf(_object.linkLevelPause));
        }
        if (_object.mirrorStartOffsets != null) {
            ArrayNode _mirrorStartOffsetsArray = new ArrayNode(JsonNodeFactory.instance);
            for (Long _element : _object.mirrorStartOffsets) {
                _mirrorStartOffsetsArray.add(new LongNode(_element));
            }
            _node.set("mirrorStartOffsets", _mirrorStartOffsetsArray);
        }
        // The error code is written as a ShortNode only when it is not -1, the default read uses
        // for a missing key.
        if (_object.mirrorTopicError != (short) -1) {
            _node.set("mirrorTopicError", new ShortNode(_object.mirrorTopicError));
        }
        if (_object.nextState != null) {
            _node.set("nextState", new TextNode(_object.nextState));
        }
        if (_object.stoppedEpochs != null) {
            ArrayNode _stoppedEpochsArray = new ArrayNode(JsonNodeFactory.instance);
            // The epoch lists are written as IntNode elements, matching the jsonNodeToInt
            // conversion used when reading them.
            for (Integer _element : _object.stoppedEpochs) {
                _stoppedEpochsArray.add(new IntNode(_element));
            }
            _node.set("stoppedEpochs", _stoppedEpochsArray);
        }
        if (_object.truncationOffsets != null) {
            ArrayNode _truncationOffsetsArray = new ArrayNode(JsonNodeFactory.instance);
            for (Long _element : _object.truncationOffsets) {
                _truncationOffsetsArray.add(new LongNode(_element));
            }
            _node.set("truncationOffsets", _truncationOffsetsArray);
        }
        if (_object.truncationEpochs != null) {
            ArrayNode _truncationEpochsArray = new ArrayNode(JsonNodeFactory.instance);
            for (Integer _element : _object.truncationEpochs) {
                _truncationEpochsArray.add(new IntNode(_element));
            }
            _node.set("truncationEpochs", _truncationEpochsArray);
        }
        // A sequence number of 0 is left out, and read restores 0L for the missing key.
        if (_object.stoppedSequenceNumber != 0L) {
            _node.set("stoppedSequenceNumber", new LongNode(_object.stoppedSequenceNumber));
        }
        if (_object.lastSwitchoverMetadata != null) {
            // The nested object is built by the inner converter with the same version and
            // _serializeRecords. Its result is set under lastSwitchoverMetadata only when the
            // field is non-null.
            _node.set("lastSwitchoverMetadata", MirrorTopicSwitchoverMetadataJsonConverter.write(_object.lastSwitchoverMetadata, _version, _serializeRecords));
        }
        return _node;
    }
    /**
     * Convenience overload that always passes true for _serializeRecords.
     */
    public static JsonNode write(MirrorTopicChangeRecord _object, short _version) {
        return write(_object, _version, true);
    }
    
    /**
     * Reads and writes the nested switchover metadata. Its three fields, errorCode, errorMessage
     * and messagesTruncated, are mandatory in every version, so the version appears only in error
     * messages.
     */
    public static class MirrorTopicSwitchoverMetadataJsonConverter {
        public static MirrorTopicChangeRecord.MirrorTopicSwitchoverMetadata read(JsonNode _node, short _version) {
            MirrorTopicChangeRecord.MirrorTopicSwitchoverMetadata _object = new MirrorTopicChangeRecord.MirrorTopicSwitchoverMetadata();
            JsonNode _errorCodeNode = _node.get("errorCode");
            if (_errorCodeNode == null) {
                throw new RuntimeException("MirrorTopicSwitchoverMetadata: unable to locate field 'errorCode', which is mandatory in version " + _version);
            } else {
                // errorCode is converted by MessageUtil.jsonNodeToShort, which produces its own
                // error for values it cannot read as a short.
                _object.errorCode = MessageUtil.jsonNodeToShort(_errorCodeNode, "MirrorTopicSwitchoverMetadata");
            }
            JsonNode _errorMessageNode = _node.get("errorMessage");
            if (_errorMessageNode == null) {
                throw new RuntimeException("MirrorTopicSwitchoverMetadata: unable to locate field 'errorMessage', which is mandatory in version " + _version);
            } else {
                // errorMessage must be a JSON string, and a JSON null here throws because the
                // field is not nullable.
                if (!_errorMessageNode.isTextual()) {
                    throw new RuntimeException("MirrorTopicSwitchoverMetadata expected a string type, but got " + _node.getNodeType());
                }
                _object.errorMessage = _errorMessageNode.asText();
            }
            JsonNode _messagesTruncatedNode = _node.get("messagesTruncated");
            if (_messagesTruncatedNode == null) {
                throw new RuntimeException("MirrorTopicSwitchoverMetadata: unable to locate field 'messagesTruncated', which is mandatory in version " + _version);
            } else {
                _object.messagesTruncated = MessageUtil.jsonNodeToLong(_messagesTruncatedNode, "MirrorTopicSwitchoverMetadata");
            }
            return _object;
        }
        /**
         * All three fields are written unconditionally, matching read, which requires all three.
         * Neither _version nor _serializeRecords changes the output.
         */
        public static JsonNode write(MirrorTopicChangeRecord.MirrorTopicSwitchoverMetadata _object, short _version, boolean _serializeRecords) {
            ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
            _node.set("errorCode", new ShortNode(_object.errorCode));
            _node.set("errorMessage", new TextNode(_object.errorMessage));
            _node.set("messagesTruncated", new LongNode(_object.messagesTruncated));
            return _node;
        }
        /**
         * Overload that passes true for _serializeRecords. The result is the same because the
         * three-argument write ignores that flag.
         */
        public static JsonNode write(MirrorTopicChangeRecord.MirrorTopicSwitchoverMetadata _object, short _version) {
            return write(_object, _version, true);
        }
    }
}
