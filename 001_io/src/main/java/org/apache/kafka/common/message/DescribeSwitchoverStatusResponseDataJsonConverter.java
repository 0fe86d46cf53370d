/*
 * Turns a switchover-status response into a Jackson JSON tree and back, including its nested
 * topic, task and task-error entries. The top-level read takes each scalar field in turn, then
 * passes every element of the topics and tasks arrays to TopicDataJsonConverter and
 * TaskDataJsonConverter. TaskDataJsonConverter in turn passes its errors array to
 * TaskErrorDataJsonConverter. write follows the same path, building an ObjectNode with its keys in
 * read's order and passing the version and _serializeRecords flag down to each nested writer.
 * Every key is mandatory on read, and an explicit JSON null is accepted only for the nullable
 * fields.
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
 * Holds only static methods. Each nested converter class handles one repeated structure and has
 * its own read, write and two-argument write overload.
 */
public class DescribeSwitchoverStatusResponseDataJsonConverter {
    /**
     * Builds a fresh response object and fills it field by field. The first missing or mistyped
     * field aborts with a RuntimeException, so a partially filled object is never returned.
     */
    public static DescribeSwitchoverStatusResponseData read(JsonNode _node, short _version) {
        DescribeSwitchoverStatusResponseData _object = new DescribeSwitchoverStatusResponseData();
        JsonNode _throttleTimeMsNode = _node.get("throttleTimeMs");
        if (_throttleTimeMsNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusResponseData: unable to locate field 'throttleTimeMs', which is mandatory in version " + _version);
        } else {
            // throttleTimeMs is read as an int, and errorCode below as a short, both through
            // MessageUtil helpers that are given the message name.
            _object.throttleTimeMs = MessageUtil.jsonNodeToInt(_throttleTimeMsNode, "DescribeSwitchoverStatusResponseData");
        }
        JsonNode _errorCodeNode = _node.get("errorCode");
        if (_errorCodeNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusResponseData: unable to locate field 'errorCode', which is mandatory in version " + _version);
        } else {
            _object.errorCode = MessageUtil.jsonNodeToShort(_errorCodeNode, "DescribeSwitchoverStatusResponseData");
        }
        JsonNode _errorMessageNode = _node.get("errorMessage");
        if (_errorMessageNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusResponseData: unable to locate field 'errorMessage', which is mandatory in version " + _version);
        } else {
            // errorMessage is nullable, so an explicit JSON null becomes a null field. The key
            // itself must still be present: {"errorMessage": null} is accepted, while leaving the
            // key out throws above.
            if (_errorMessageNode.isNull()) {
                _object.errorMessage = null;
            } else {
                if (!_errorMessageNode.isTextual()) {
                    throw new RuntimeException("DescribeSwitchoverStatusResponseData expected a string type, but got " + _node.getNodeType());
                }
                _object.errorMessage = _errorMessageNode.asText();
            }
        }
        JsonNode _linkNameNode = _node.get("linkName");
        if (_linkNameNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusResponseData: unable to locate field 'linkName', which is mandatory in version " + _version);
        } else {
            // linkName is not nullable. A JSON null fails isTextual and throws instead of being
            // stored as null.
            if (!_linkNameNode.isTextual()) {
                throw new RuntimeException("DescribeSwitchoverStatusResponseData expected a string type, but got " + _node.getNodeType());
            }
            _object.linkName = _linkNameNode.asText();
        }
        JsonNode _linkIdNode = _node.get("linkId");
        if (_linkIdNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusResponseData: unable to locate field 'linkId', which is mandatory in version " + _version);
        } else {
            // linkId must be a JSON string, so a number or a null node is rejected before any
            // parsing.
            if (!_linkIdNode.isTextual()) {
                throw new RuntimeException("DescribeSwitchoverStatusResponseData expected a JSON string type, but got " + _node.getNodeType());
            }
            // The text is parsed with Uuid.fromString, the counterpart of the Uuid.toString() that
            // write uses, so a written linkId reads back to the same value.
            _object.linkId = Uuid.fromString(_linkIdNode.asText());
        }
        JsonNode _remoteClusterIdNode = _node.get("remoteClusterId");
        if (_remoteClusterIdNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusResponseData: unable to locate field 'remoteClusterId', which is mandatory in version " + _version);
        } else {
            // remoteClusterId accepts null, unlike localClusterId below, which must be text.
            if (_remoteClusterIdNode.isNull()) {
                _object.remoteClusterId = null;
            } else {
                if (!_remoteClusterIdNode.isTextual()) {
                    throw new RuntimeException("DescribeSwitchoverStatusResponseData expected a string type, but got " + _node.getNodeType());
                }
                _object.remoteClusterId = _remoteClusterIdNode.asText();
            }
        }
        JsonNode _localClusterIdNode = _node.get("localClusterId");
        if (_localClusterIdNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusResponseData: unable to locate field 'localClusterId', which is mandatory in version " + _version);
        } else {
            if (!_localClusterIdNode.isTextual()) {
                throw new RuntimeException("DescribeSwitchoverStatusResponseData expected a string type, but got " + _node.getNodeType());
            }
            _object.localClusterId = _localClusterIdNode.asText();
        }
        JsonNode _switchoverStateNode = _node.get("switchoverState");
        if (_switchoverStateNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusResponseData: unable to locate field 'switchoverState', which is mandatory in version " + _version);
        } else {
            // switchoverState is narrowed to a byte on read and widened to a ShortNode on write. A
            // stored value of 3 is written as the JSON number 3 and read back as byte 3.
            _object.switchoverState = MessageUtil.jsonNodeToByte(_switchoverStateNode, "DescribeSwitchoverStatusResponseData");
        }
        JsonNode _linkStateNode = _node.get("linkState");
        if (_linkStateNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusResponseData: unable to locate field 'linkState', which is mandatory in version " + _version);
        } else {
            _object.linkState = MessageUtil.jsonNodeToShort(_linkStateNode, "DescribeSwitchoverStatusResponseData");
        }
        JsonNode _remoteLinkStateNode = _node.get("remoteLinkState");
        if (_remoteLinkStateNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusResponseData: unable to locate field 'remoteLinkState', which is mandatory in version " + _version);
        } else {
            _object.remoteLinkState = MessageUtil.jsonNodeToShort(_remoteLinkStateNode, "DescribeSwitchoverStatusResponseData");
        }
        JsonNode _switchoverTypeNode = _node.get("switchoverType");
        if (_switchoverTypeNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusResponseData: unable to locate field 'switchoverType', which is mandatory in version " + _version);
        } else {
            // switchoverType follows the same pattern as switchoverState: a byte on read and a
            // short on write.
            _object.switchoverType = MessageUtil.jsonNodeToByte(_switchoverTypeNode, "DescribeSwitchoverStatusResponseData");
        }
        JsonNode _linkErrorCodeNode = _node.get("linkErrorCode");
        if (_linkErrorCodeNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusResponseData: unable to locate field 'linkErrorCode', which is mandatory in version " + _version);
        } else {
            // The link and remote-link error pairs follow the top-level errorCode and errorMessage
            // rules. The code is a required short, and the message is a required key that may be
            // null.
            _object.linkErrorCode = MessageUtil.jsonNodeToShort(_linkErrorCodeNode, "DescribeSwitchoverStatusResponseData");
        }
        JsonNode _linkErrorMessageNode = _node.get("linkErrorMessage");
        if (_linkErrorMessageNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusResponseData: unable to locate field 'linkErrorMessage', which is mandatory in version " + _version);
        } else {
            if (_linkErrorMessageNode.isNull()) {
                _object.linkErrorMessage = null;
            } else {
                if (!_linkErrorMessageNode.isTextual()) {
                    throw new RuntimeException("DescribeSwitchoverStatusResponseData expected a string type, but got " + _node.getNodeType());
                }
                _object.linkErrorMessage = _linkErrorMessageNode.asText();
            }
        }
        JsonNode _remoteLinkErrorCodeNode = _node.get("remoteLinkErrorCode");
        if (_remoteLinkErrorCodeNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusResponseData: unable to locate field 'remoteLinkErrorCode', which is mandatory in version " + _version);
        } else {
            _object.remoteLinkErrorCode = MessageUtil.jsonNodeToShort(_remoteLinkErrorCodeNode, "DescribeSwitchoverStatusResponseData");
        }
        JsonNode _remoteLinkErrorMessageNode = _node.get("remoteLinkErrorMessage");
        if (_remoteLinkErrorMessageNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusResponseData: unable to locate field 'remoteLinkErrorMessage', which is mandatory in version " + _version);
        } else {
            if (_remoteLinkErrorMessageNode.isNull()) {
                _object.remoteLinkErrorMessage = null;
            } else {
                if (!_remoteLinkErrorMessageNode.isTextual()) {
                    throw new RuntimeException("DescribeSwitchoverStatusResponseData expected a string type, but got " + _node.getNodeType());
                }
                _object.remoteLinkErrorMessage = _remoteLinkErrorMessageNode.asText();
            }
        }
        // topics may be JSON null, which leaves the field null rather than an empty list. An empty
        // array [] instead yields an empty ArrayList, and write keeps the two cases apart.
        JsonNode _topicsNode = _node.get("topics");
        if (_topicsNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusResponseData: unable to locate field 'topics', which is mandatory in version " + _version);
        } else {
            if (_topicsNode.isNull()) {
                _object.topics = null;
            } else {
                if (!_topicsNode.isArray()) {
                    throw new RuntimeException("DescribeSwitchoverStatusResponseData expected a JSON array, but got " + _node.getNodeType());
                }
                // The list is sized from the array node up front and attached to the object before
                // it is filled. If an element fails, the exception leaves read and the object is
                // dropped.
                ArrayList<DescribeSwitchoverStatusResponseData.TopicData> _collection = new ArrayList<DescribeSwitchoverStatusResponseData.TopicData>(_topicsNode.size());
                _object.topics = _collection;
                for (JsonNode _element : _topicsNode) {
                    // Each element is parsed with the same version. An element that lacks any
                    // TopicData key makes the nested read throw, which fails the whole response.
                    _collection.add(TopicDataJsonConverter.read(_element, _version));
                }
            }
        }
        JsonNode _tasksNode = _node.get("tasks");
        if (_tasksNode == null) {
            throw new RuntimeException("DescribeSwitchoverStatusResponseData: unable to locate field 'tasks', which is mandatory in version " + _version);
        } else {
            if (_tasksNode.isNull()) {
                _object.tasks = null;
            } else {
                if (!_tasksNode.isArray()) {
                    throw new RuntimeException("DescribeSwitchoverStatusResponseData expected a JSON array, but got " + _node.getNodeType());
                }
                ArrayList<DescribeSwitchoverStatusResponseData.TaskData> _collection = new ArrayList<DescribeSwitchoverStatusResponseData.TaskData>(_tasksNode.size());
                _object.tasks = _collection;
                for (JsonNode _element : _tasksNode) {
                    // tasks gets the same null-versus-array handling as topics, with each element
                    // passed to TaskDataJsonConverter.
                    _collection.add(TaskDataJsonConverter.read(_element, _version));
                }
            }
        }
        return _object;
    }
    /**
     * Writes every field unconditionally, in the order read looks them up. Because ObjectNode
     * keeps insertion order, the output key order is fixed. _version and _serializeRecords are
     * passed unchanged to the nested writers.
     */
    public static JsonNode write(DescribeSwitchoverStatusResponseData _object, short _version, boolean _serializeRecords) {
        ObjectNode _node =
                new ObjectNode(JsonNodeFactory.instance);
        _node.set("throttleTimeMs", new IntNode(_object.throttleTimeMs));
        _node.set("errorCode", new ShortNode(_object.errorCode));
        // Nullable strings are written as NullNode rather than left out, because read demands that
        // every key be present.
        if (_object.errorMessage == null) {
            _node.set("errorMessage", NullNode.instance);
        } else {
            _node.set("errorMessage", new TextNode(_object.errorMessage));
        }
        _node.set("linkName", new TextNode(_object.linkName));
        // linkId must be set before writing, since toString is called on it directly.
        _node.set("linkId", new TextNode(_object.linkId.toString()));
        if (_object.remoteClusterId == null) {
            _node.set("remoteClusterId", NullNode.instance);
        } else {
            _node.set("remoteClusterId", new TextNode(_object.remoteClusterId));
        }
        _node.set("localClusterId", new TextNode(_object.localClusterId));
        // Byte fields are widened to ShortNode, since JSON has only a number type. read narrows
        // them back with jsonNodeToByte.
        _node.set("switchoverState", new ShortNode(_object.switchoverState));
        _node.set("linkState", new ShortNode(_object.linkState));
        _node.set("remoteLinkState", new ShortNode(_object.remoteLinkState));
        _node.set("switchoverType", new ShortNode(_object.switchoverType));
        _node.set("linkErrorCode", new ShortNode(_object.linkErrorCode));
        if (_object.linkErrorMessage == null) {
            _node.set("linkErrorMessage", NullNode.instance);
        } else {
            _node.set("linkErrorMessage", new TextNode(_object.linkErrorMessage));
        }
        _node.set("remoteLinkErrorCode", new ShortNode(_object.remoteLinkErrorCode));
        if (_object.remoteLinkErrorMessage == null) {
            _node.set("remoteLinkErrorMessage", NullNode.instance);
        } else {
            _node.set("remoteLinkErrorMessage", new TextNode(_object.remoteLinkErrorMessage));
        }
        // A null list becomes JSON null and an empty list becomes [], so read restores the same
        // distinction.
        if (_object.topics == null) {
            _node.set("topics", NullNode.instance);
        } else {
            ArrayNode _topicsArray = new ArrayNode(JsonNodeFactory.instance);
            for (DescribeSwitchoverStatusResponseData.TopicData _element : _object.topics) {
                // Elements are written in list order, so read rebuilds the list in the same order.
                _topicsArray.add(TopicDataJsonConverter.write(_element, _version, _serializeRecords));
            }
            _node.set("topics", _topicsArray);
        }
        if (_object.tasks == null) {
            _node.set("tasks", NullNode.instance);
        } else {
            ArrayNode _tasksArray = new ArrayNode(JsonNodeFactory.instance);
            for (DescribeSwitchoverStatusResponseData.TaskData _element : _object.tasks) {
                _tasksArray.add(TaskDataJsonConverter.write(_element, _version, _serializeRecords));
            }
            _node.set("tasks", _tasksArray);
        }
        return _node;
    }
    /**
     * Convenience overload that fixes _serializeRecords to true.
     */
    public static JsonNode write(DescribeSwitchoverStatusResponseData _object, short _version) {
        return write(_object, _version, true);
    }
    
    /**
     * Converts one entry of the tasks array. Its errors list is passed on to
     * TaskErrorDataJsonConverter.
     */
    public static class TaskDataJsonConverter {
        public static DescribeSwitchoverStatusResponseData.TaskData read(JsonNode _node, short _version) {
            DescribeSwitchoverStatusResponseData.TaskData _object = new DescribeSwitchoverStatusResponseData.TaskData();
            // name is a required string that may not be null. Failures here are reported under
            // TaskData rather than the outer response.
            JsonNode _nameNode = _node.get("name");
            if (_nameNode == null) {
                throw new RuntimeException("TaskData: unable to locate field 'name', which is mandatory in version " + _version);
            } else {
                if (!_nameNode.isTextual()) {
                    throw new RuntimeException("TaskData expected a string type, but got " + _node.getNodeType());
                }
                _object.name = _nameNode.asText();
            }
            JsonNode _stateNode = _node.get("state");
            if (_stateNode == null) {
                throw new RuntimeException("TaskData: unable to locate field 'state', which is mandatory in version " + _version);
            } else {
                // state is a short here, unlike in TopicData, where state is a nullable string.
                _object.state = MessageUtil.jsonNodeToShort(_stateNode, "TaskData");
            }
            // errors may be JSON null or an array, and each element is read by
            // TaskErrorDataJsonConverter with the same version.
            JsonNode _errorsNode = _node.get("errors");
            if (_errorsNode == null) {
                throw new RuntimeException("TaskData: unable to locate field 'errors', which is mandatory in version " + _version);
            } else {
                if (_errorsNode.isNull()) {
                    _object.errors = null;
                } else {
                    if (!_errorsNode.isArray()) {
                        throw new RuntimeException("TaskData expected a JSON array, but got " + _node.getNodeType());
                    }
                    // As with the top-level arrays, the list is presized from the node and
                    // attached before filling, so a failing element still aborts the whole read.
                    ArrayList<DescribeSwitchoverStatusResponseData.TaskErrorData> _collection = new ArrayList<DescribeSwitchoverStatusResponseData.TaskErrorData>(_errorsNode.size());
                    _object.errors = _collection;
                    for (JsonNode _element : _errorsNode) {
                        _collection.add(TaskErrorDataJsonConverter.read(_element, _version));
                    }
                }
            }
            return _object;
        }
        /**
         * Writes name, state and errors in read order. A null errors list becomes JSON null and an
         * empty one becomes [].
         */
        public static JsonNode write(DescribeSwitchoverStatusResponseData.TaskData _object, short _version, boolean _serializeRecords) {
            ObjectNode _node =
                    new ObjectNode(JsonNodeFactory.instance);
            _node.set("name", new TextNode(_object.name));
            _node.set("state", new ShortNode(_object.state));
            if (_object.errors == null) {
                _node.set("errors", NullNode.instance);
            } else {
                ArrayNode _errorsArray = new ArrayNode(JsonNodeFactory.instance);
                for (DescribeSwitchoverStatusResponseData.TaskErrorData _element : _object.errors) {
                    _errorsArray.add(TaskErrorDataJsonConverter.write(_element, _version, _serializeRecords));
                }
                _node.set("errors", _errorsArray);
            }
            return _node;
        }
        /**
         * Defaults _serializeRecords to true.
         */
        public static JsonNode write(DescribeSwitchoverStatusResponseData.TaskData _object, short _version) {
            return write(_object, _version, true);
        }
    }
    
    /**
     * Converts one entry of a task's errors list: a required short code and a required key for the
     * message, which may be null.
     */
    public static class TaskErrorDataJsonConverter {
        public static DescribeSwitchoverStatusResponseData.TaskErrorData read(JsonNode _node, short _version) {
            DescribeSwitchoverStatusResponseData.TaskErrorData _object = new DescribeSwitchoverStatusResponseData.TaskErrorData();
            JsonNode _errorCodeNode = _node.get("errorCode");
            if (_errorCodeNode == null) {
                throw new RuntimeException("TaskErrorData: unable to locate field 'errorCode', which is mandatory in version " + _version);
            } else {
                _object.errorCode = MessageUtil.jsonNodeToShort(_errorCodeNode, "TaskErrorData");
            }
            JsonNode _errorMessageNode = _node.get("errorMessage");
            if (_errorMessageNode == null) {
                throw new RuntimeException("TaskErrorData: unable to locate field 'errorMessage', which is mandatory in version " + _version);
            } else {
                // A JSON null message is kept as null, while any other non-text node throws.
                if (_errorMessageNode.isNull()) {
                    _object.errorMessage = null;
                } else {
                    if (!_errorMessageNode.isTextual()) {
                        throw new RuntimeException("TaskErrorData expected a string type, but got " + _node.getNodeType());
                    }
                    _object.errorMessage = _errorMessageNode.asText();
                }
            }
            return _object;
        }
        /**
         * Always writes both keys, using NullNode for a null message so that read still finds the
         * key.
         */
        public static JsonNode write(DescribeSwitchoverStatusResponseData.TaskErrorData _object, short _version, boolean _serializeRecords) {
            ObjectNode _node =
                    new ObjectNode(JsonNodeFactory.instance);
            _node.set("errorCode", new ShortNode(_object.errorCode));
            if (_object.errorMessage == null) {
                _node.set("errorMessage", NullNode.instance);
            } else {
                _node.set("errorMessage", new TextNode(_object.errorMessage));
            }
            return _node;
        }
        public static JsonNode write(DescribeSwitchoverStatusResponseData.TaskErrorData _object, short _version) {
            return write(_object, _version, true);
        }
    }
    
    /**
     * Converts one entry of the topics array: a topic name, its error code and message, a nullable
     * text state and a truncated-message count.
     */
    public static class TopicDataJsonConverter {
        public static DescribeSwitchoverStatusResponseData.TopicData read(JsonNode _node, short _version) {
            DescribeSwitchoverStatusResponseData.TopicData _object = new DescribeSwitchoverStatusResponseData.TopicData();
            // topic must be a string and may not be null, because a JSON null fails isTextual.
            JsonNode _topicNode = _node.get("topic");
            if (_topicNode == null) {
                throw new RuntimeException("TopicData: unable to locate field 'topic', which is mandatory in version " + _version);
            } else {
                if (!_topicNode.isTextual()) {
                    throw new RuntimeException("TopicData expected a string type, but got " + _node.getNodeType());
                }
                _object.topic = _topicNode.asText();
            }
            JsonNode _errorCodeNode = _node.get("errorCode");
            if (_errorCodeNode == null) {
                throw new RuntimeException("TopicData: unable to locate field 'errorCode', which is mandatory in version " + _version);
            } else {
                _object.errorCode = MessageUtil.jsonNodeToShort(_errorCodeNode, "TopicData");
            }
            JsonNode _errorMessageNode = _node.get("errorMessage");
            if (_errorMessageNode == null) {
                throw new RuntimeException("TopicData: unable to locate field 'errorMessage', which is mandatory in version " + _version);
            } else {
                if (_errorMessageNode.isNull()) {
                    _object.errorMessage = null;
                } else {
                    if (!_errorMessageNode.isTextual()) {
                        throw new RuntimeException("TopicData expected a string type, but got " + _node.getNodeType());
                    }
                    _object.errorMessage = _errorMessageNode.asText();
                }
            }
            // state here is text and may be JSON null, so a stored null comes back as null after a
            // write and read.
            JsonNode _stateNode = _node.get("state");
            if (_stateNode == null) {
                throw new RuntimeException("TopicData: unable to locate field 'state', which is mandatory in version " + _version);
            } else {
                if (_stateNode.isNull()) {
                    _object.state = null;
                } else {
                    if (!_stateNode.isTextual()) {
                        throw new RuntimeException("TopicData expected a string type, but got " + _node.getNodeType());
                    }
                    _object.state = _stateNode.asText();
                }
            }
            JsonNode _switchoverMessagesTruncatedNode = _node.get("switchoverMessagesTruncated");
            if (_switchoverMessagesTruncatedNode == null) {
                throw new RuntimeException("TopicData: unable to locate field 'switchoverMessagesTruncated', which is mandatory in version " + _version);
            } else {
                // switchoverMessagesTruncated is read as a long and written as a LongNode, so
                // values beyond int range keep their full width. For example, 5000000000 is
                // written and read back unchanged.
                _object.switchoverMessagesTruncated = MessageUtil.jsonNodeToLong(_switchoverMessagesTruncatedNode, "TopicData");
            }
            return _object;
        }
        /**
         * Writes the five TopicData keys in read order, using NullNode for errorMessage and state
         * when they are null.
         */
        public static JsonNode write(DescribeSwitchoverStatusResponseData.TopicData _object, short _version, boolean _serializeRecords) {
            ObjectNode _node =
                    new ObjectNode(JsonNodeFactory.instance);
            _node.set("topic", new TextNode(_object.topic));
            _node.set("errorCode", new ShortNode(_object.errorCode));
            if (_object.errorMessage == null) {
                _node.set("errorMessage", NullNode.instance);
            } else {
                _node.set("errorMessage", new TextNode(_object.errorMessage));
            }
            if (_object.state == null) {
                _node.set("state", NullNode.instance);
            } else {
                _node.set("state", new TextNode(_object.state));
            }
            _node.set("switchoverMessagesTruncated", new LongNode(_object.switchoverMessagesTruncated));
            return _node;
        }
        /**
         * Defaults _serializeRecords to true.
         */
        public static JsonNode write(DescribeSwitchoverStatusResponseData.TopicData _object, short _version) {
            return write(_object, _version, true);
        }
    }
}
