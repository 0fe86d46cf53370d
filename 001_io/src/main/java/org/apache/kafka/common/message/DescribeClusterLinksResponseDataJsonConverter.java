/*
 * Converts a describe-cluster-links response to and from a Jackson JSON tree, with one nested
 * converter for each nested struct: entries, tasks, task errors and partition-mirror-state
 * category counts. Both directions take the same version number and pass it down, so each nested
 * converter applies its own version rules. On read, a field that is mandatory at the given version
 * must be present or a RuntimeException is thrown; a missing field below its version gets a fixed
 * default, and a field that is present is read at any version. On write, a version-gated field is
 * left out below its version, so a write followed by a read at the same version turns every such
 * field back into its default. The nested TaskData and PartitionMirrorStateCategoryCount
 * converters reject versions below 4 and 6 with UnsupportedVersionException.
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
import org.apache.kafka.common.errors.UnsupportedVersionException;
import org.apache.kafka.common.protocol.MessageUtil;

/**
 * Holds only static methods and nested converter classes, with no fields, so nothing is shared
 * between calls and the methods can be called in any order.
 */
public class DescribeClusterLinksResponseDataJsonConverter {
    /**
     * Builds a fresh response object from a JSON object node. All four top-level fields are
     * required at every version, and any missing one throws before the object is returned. Lookups
     * are by key, so the key order in the JSON does not matter.
     */
    public static DescribeClusterLinksResponseData read(JsonNode _node, short _version) {
        DescribeClusterLinksResponseData _object = new DescribeClusterLinksResponseData();
        // get returns Java null only when the key is absent. An explicit JSON null is a NullNode,
        // which the nullable fields below handle separately.
        JsonNode _throttleTimeMsNode = _node.get("throttleTimeMs");
        if (_throttleTimeMsNode == null) {
            throw new RuntimeException("DescribeClusterLinksResponseData: unable to locate field 'throttleTimeMs', which is mandatory in version " + _version);
        } else {
            // The second argument is the struct name that MessageUtil receives along with the node
            // to convert.
            _object.throttleTimeMs = MessageUtil.jsonNodeToInt(_throttleTimeMsNode, "DescribeClusterLinksResponseData");
        }
        JsonNode _errorCodeNode = _node.get("errorCode");
        if (_errorCodeNode == null) {
            throw new RuntimeException("DescribeClusterLinksResponseData: unable to locate field 'errorCode', which is mandatory in version " + _version);
        } else {
            _object.errorCode = MessageUtil.jsonNodeToShort(_errorCodeNode, "DescribeClusterLinksResponseData");
        }
        JsonNode _errorMessageNode = _node.get("errorMessage");
        if (_errorMessageNode == null) {
            throw new RuntimeException("DescribeClusterLinksResponseData: unable to locate field 'errorMessage', which is mandatory in version " + _version);
        } else {
            // An explicit JSON null is accepted and stored as null. Only a missing key is an
            // error, so {"errorMessage":null} reads fine but an object without the key throws.
            if (_errorMessageNode.isNull()) {
                _object.errorMessage = null;
            } else {
                // Numbers, booleans, arrays and objects are all refused here rather than turned
                // into text by asText.
                if (!_errorMessageNode.isTextual()) {
                    throw new RuntimeException("DescribeClusterLinksResponseData expected a string type, but got " + _node.getNodeType());
                }
                _object.errorMessage = _errorMessageNode.asText();
            }
        }
        JsonNode _entriesNode = _node.get("entries");
        if (_entriesNode == null) {
            throw new RuntimeException("DescribeClusterLinksResponseData: unable to locate field 'entries', which is mandatory in version " + _version);
        } else {
            if (_entriesNode.isNull()) {
                _object.entries = null;
            } else {
                if (!_entriesNode.isArray()) {
                    throw new RuntimeException("DescribeClusterLinksResponseData expected a JSON array, but got " + _node.getNodeType());
                }
                // The list gets the array size as its initial capacity and is attached to the
                // object before it is filled. If an element fails to read, the exception
                // propagates and the partly filled object is never returned.
                ArrayList<DescribeClusterLinksResponseData.EntryData> _collection = new ArrayList<DescribeClusterLinksResponseData.EntryData>(_entriesNode.size());
                _object.entries = _collection;
                for (JsonNode _element : _entriesNode) {
                    // The caller's version is passed to every entry, so the entry-level version
                    // gates below follow the same version as this top-level read.
                    _collection.add(EntryDataJsonConverter.read(_element, _version));
                }
            }
        }
        return _object;
    }
    /**
     * Always emits all four top-level fields, writing NullNode for a null errorMessage or entries.
     * Each entry is written by EntryDataJsonConverter at the same version, so entry fields can be
     * dropped even though no top-level field depends on the version.
     */
    public static JsonNode write(DescribeClusterLinksResponseData _object, short _version, boolean _serializeRecords) {
        ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
        _node.set("throttleTimeMs", new IntNode(_object.throttleTimeMs));
        _node.set("errorCode", new ShortNode(_object.errorCode));
        // A null errorMessage becomes an explicit JSON null instead of an absent key. That keeps
        // the output readable by read, where the key is mandatory.
        if (_object.errorMessage == null) {
            _node.set("errorMessage", NullNode.instance);
        } else {
            _node.set("errorMessage", new TextNode(_object.errorMessage));
        }
        if (_object.entries == null) {
            _node.set("entries", NullNode.instance);
        } else {
            ArrayNode _entriesArray = new ArrayNode(JsonNodeFactory.instance);
            for (DescribeClusterLinksResponseData.EntryData _element : _object.entries) {
                // The _serializeRecords flag is only forwarded to the nested writers. None of the
                // converters shown here reads it.
                _entriesArray.add(EntryDataJsonConverter.write(_element, _version, _serializeRecords));
            }
            _node.set("entries", _entriesArray);
        }
        return _node;
    }
    
    /**
     * Convenience overload that passes true for _serializeRecords.
     */
    public static JsonNode write(DescribeClusterLinksResponseData _object, short _version) {
        return write(_object, _version, true);
    }
    
    /**
     * Reads and writes one entry of the entries list. Its fields fall into unconditional ones and
     * ones gated at versions 1 through 6.
     */
    public static class EntryDataJsonConverter {
        /**
         * Reads every field by key and checks each one in turn. The first missing mandatory field
         * or wrong JSON type throws, so the result is either complete or not returned at all.
         */
        public static DescribeClusterLinksResponseData.EntryData read(JsonNode _node, short _version) {
            DescribeClusterLinksResponseData.EntryData _object = new DescribeClusterLinksResponseData.EntryData();
            JsonNode _linkNameNode = _node.get("linkName");
            if (_linkNameNode == null) {
                throw new RuntimeException("EntryData: unable to locate field 'linkName', which is mandatory in version " + _version);
            } else {
                // linkName is not nullable. A JSON null fails isTextual and throws, unlike
                // remoteClusterId below.
                if (!_linkNameNode.isTextual()) {
                    throw new RuntimeException("EntryData expected a string type, but got " + _node.getNodeType());
                }
                _object.linkName = _linkNameNode.asText();
            }
            JsonNode _linkIdNode = _node.get("linkId");
            if (_linkIdNode == null) {
                throw new RuntimeException("EntryData: unable to locate field 'linkId', which is mandatory in version " + _version);
            } else {
                if (!_linkIdNode.isTextual()) {
                    throw new RuntimeException("EntryData expected a JSON string type, but got " + _node.getNodeType());
                }
                // linkId must be a string that Uuid.fromString accepts. A malformed string fails
                // in that call after the textual check has passed.
                _object.linkId = Uuid.fromString(_linkIdNode.asText());
            }
            JsonNode _remoteClusterIdNode = _node.get("remoteClusterId");
            if (_remoteClusterIdNode == null) {
                throw new RuntimeException("EntryData: unable to locate field 'remoteClusterId', which is mandatory in version " + _version);
            } else {
                // remoteClusterId may be JSON null, while localClusterId below must be a string.
                if (_remoteClusterIdNode.isNull()) {
                    _object.remoteClusterId = null;
                } else {
                    if (!_remoteClusterIdNode.isTextual()) {
                        throw new RuntimeException("EntryData expected a string type, but got " + _node.getNodeType());
                    }
                    _object.remoteClusterId = _remoteClusterIdNode.asText();
                }
            }
            JsonNode _localClusterIdNode = _node.get("localClusterId");
            if (_localClusterIdNode == null) {
                throw new RuntimeException("EntryData: unable to locate field 'localClusterId', which is mandatory in version " + _version);
            } else {
                if (!_localClusterIdNode.isTextual()) {
                    throw new RuntimeException("EntryData expected a string type, but got " + _node.getNodeType());
                }
                _object.localClusterId = _localClusterIdNode.asText();
            }
            JsonNode _topicsNode = _node.get("topics");
            if (_topicsNode == null) {
                throw new RuntimeException("EntryData: unable to locate field 'topics', which is mandatory in version " + _version);
            } else {
                if (_topicsNode.isNull()) {
                    _object.topics = null;
                } else {
                    if (!_topicsNode.isArray()) {
                        throw new RuntimeException("EntryData expected a JSON array, but got " + _node.getNodeType());
                    }
                    // Each topic element must itself be a string. A null or numeric element inside
                    // the array throws, even though the array as a whole may be null.
                    ArrayList<String> _collection = new ArrayList<String>(_topicsNode.size());
                    _object.topics = _collection;
                    for (JsonNode _element : _topicsNode) {
                        if (!_element.isTextual()) {
                            throw new RuntimeException("EntryData element expected a string type, but got " + _node.getNodeType());
                        }
                        _collection.add(_element.asText());
                    }
                }
            }
            JsonNode _linkModeNode = _node.get("linkMode");
            if (_linkModeNode == null) {
                throw new RuntimeException("EntryData: unable to locate field 'linkMode', which is mandatory in version " + _version);
            } else {
                // linkMode, connectionMode and linkState are read as shorts through MessageUtil
                // and have no version gate.
                _object.linkMode = MessageUtil.jsonNodeToShort(_linkModeNode, "EntryData");
            }
            JsonNode _connectionModeNode = _node.get("connectionMode");
            if (_connectionModeNode == null) {
                throw new RuntimeException("EntryData: unable to locate field 'connectionMode', which is mandatory in version " + _version);
            } else {
                _object.connectionMode = MessageUtil.jsonNodeToShort(_connectionModeNode, "EntryData");
            }
            JsonNode _linkStateNode = _node.get("linkState");
            if (_linkStateNode == null) {
                throw new RuntimeException("EntryData: unable to locate field 'linkState', which is mandatory in version " + _version);
            } else {
                _object.linkState = MessageUtil.jsonNodeToShort(_linkStateNode, "EntryData");
            }
            // Example: at version 0 an entry without linkCoordinatorId gets -1, while at version 1
            // or higher the same JSON throws.
            JsonNode _linkCoordinatorIdNode = _node.get("linkCoordinatorId");
            if (_linkCoordinatorIdNode == null) {
                if (_version >= 1) {
                    throw new RuntimeException("EntryData: unable to locate field 'linkCoordinatorId', which is mandatory in version " + _version);
                } else {
                    _object.linkCoordinatorId = -1;
                }
            } else {
                // A present field is read whatever the version, so a version 0 entry that carries
                // linkCoordinatorId keeps the given value instead of -1.
                _object.linkCoordinatorId = MessageUtil.jsonNodeToInt(_linkCoordinatorIdNode, "EntryData");
            }
            JsonNode _linkCoordinatorHostNode = _node.get("linkCoordinatorHost");
            if (_linkCoordinatorHostNode == null) {
                if (_version >= 1) {
                    throw new RuntimeException("EntryData: unable to locate field 'linkCoordinatorHost', which is mandatory in version " + _version);
                } else {
                    // The version 0 default for the host is the empty string, not null. An
                    // explicit JSON null at any version still yields null.
                    _object.linkCoordinatorHost = "";
                }
            } else {
                if (_linkCoordinatorHostNode.isNull()) {
                    _object.linkCoordinatorHost = null;
                } else {
                    if (!_linkCoordinatorHostNode.isTextual()) {
                        throw new RuntimeException("EntryData expected a string type, but got " + _node.getNodeType());
                    }
                    _object.linkCoordinatorHost = _linkCoordinatorHostNode.asText();
                }
            }
            JsonNode _linkCoordinatorPortNode = _node.get("linkCoordinatorPort");
            if (_linkCoordinatorPortNode == null) {
                if (_version >= 1) {
                    throw new RuntimeException("EntryData: unable to locate field 'linkCoordinatorPort', which is mandatory in version " + _version);
                } else {
                    _object.linkCoordinatorPort = -1;
                }
            } else {
                _object.linkCoordinatorPort = MessageUtil.jsonNodeToInt(_linkCoordinatorPortNode, "EntryData");
            }
            JsonNode _linkErrorCodeNode = _node.get("linkErrorCode");
            if (_linkErrorCodeNode == null) {
                // linkErrorCode and linkErrorMessage become mandatory at version 2. Below that
                // they default to 0 and null.
                if (_version >= 2) {
                    throw new RuntimeException("EntryData: unable to locate field 'linkErrorCode', which is mandatory in version " + _version);
                } else {
                    _object.linkErrorCode = (short) 0;
                }
            } else {
                _object.linkErrorCode = MessageUtil.jsonNodeToShort(_linkErrorCodeNode, "EntryData");
            }
            JsonNode _linkErrorMessageNode = _node.get("linkErrorMessage");
            if (_linkErrorMessageNode == null) {
                if (_version >= 2) {
                    throw new RuntimeException("EntryData: unable to locate field 'linkErrorMessage', which is mandatory in version " + _version);
                } else {
                    _object.linkErrorMessage = null;
                }
            } else {
                if (_linkErrorMessageNode.isNull()) {
                    _object.linkErrorMessage = null;
                } else {
                    if (!_linkErrorMessageNode.isTextual()) {
                        throw new RuntimeException("EntryData expected a string type, but got " + _node.getNodeType());
                    }
                    _object.linkErrorMessage = _linkErrorMessageNode.asText();
                }
            }
            JsonNode _remoteLinkStateNode = _node.get("remoteLinkState");
            if (_remoteLinkStateNode == null) {
                // The four remote-link fields become mandatory together at version 3. Below it
                // they default to -1, 0, null and -1L.
                if (_version >= 3) {
                    throw new RuntimeException("EntryData: unable to locate field 'remoteLinkState', which is mandatory in version " + _version);
                } else {
                    _object.remoteLinkState = -1;
                }
            } else {
                _object.remoteLinkState = MessageUtil.jsonNodeToShort(_remoteLinkStateNode, "EntryData");
            }
            JsonNode _remoteLinkErrorCodeNode = _node.get("remoteLinkErrorCode");
            if (_remoteLinkErrorCodeNode == null) {
                if (_version >= 3) {
                    throw new RuntimeException("EntryData: unable to locate field 'remoteLinkErrorCode', which is mandatory in version " + _version);
                } else {
                    _object.remoteLinkErrorCode = (short) 0;
                }
            } else {
                _object.remoteLinkErrorCode = MessageUtil.jsonNodeToShort(_remoteLinkErrorCodeNode, "EntryData");
            }
            JsonNode _remoteLinkErrorMessageNode = _node.get("remoteLinkErrorMessage");
            if (_remoteLinkErrorMessageNode == null) {
                if (_version >= 3) {
                    throw new RuntimeException("EntryData: unable to locate field 'remoteLinkErrorMessage', which is mandatory in version " + _version);
                } else {
                    _object.remoteLinkErrorMessage = null;
                }
            } else {
                if (_remoteLinkErrorMessageNode.isNull()) {
                    _object.remoteLinkErrorMessage = null;
                } else {
                    if (!_remoteLinkErrorMessageNode.isTextual()) {
                        throw new RuntimeException("EntryData expected a string type, but got " + _node.getNodeType());
                    }
                    _object.remoteLinkErrorMessage = _remoteLinkErrorMessageNode.asText();
                }
            }
            JsonNode _remoteLinkStateTimeMsNode = _node.get("remoteLinkStateTimeMs");
            if (_remoteLinkStateTimeMsNode == null) {
                if (_version >= 3) {
                    throw new RuntimeException("EntryData: unable to locate field 'remoteLinkStateTimeMs', which is mandatory in version " + _version);
                } else {
                    _object.remoteLinkStateTimeMs = -1L;
                }
            } else {
                _object.remoteLinkStateTimeMs = MessageUtil.jsonNodeToLong(_remoteLinkStateTimeMsNode, "EntryData");
            }
            // partitionId is gated at version 5 but is checked before tasks, which is gated at
            // version 4. The order only matters for which error a JSON missing several fields
            // reports first.
            JsonNode _partitionIdNode = _node.get("partitionId");
            if (_partitionIdNode == null) {
                if (_version >= 5) {
                    throw new RuntimeException("EntryData: unable to locate field 'partitionId', which is mandatory in version " + _version);
                } else {
                    _object.partitionId = -1;
                }
            } else {
                _object.partitionId = MessageUtil.jsonNodeToInt(_partitionIdNode, "EntryData");
            }
            JsonNode _tasksNode = _node.get("tasks");
            if (_tasksNode == null) {
                if (_version >= 4) {
                    throw new RuntimeException("EntryData: unable to locate field 'tasks', which is mandatory in version " + _version);
                } else {
                    // Below version 4 a missing tasks key gives an empty list rather than null, so
                    // code reading an older entry can iterate over tasks without a null check.
                    _object.tasks = new ArrayList<DescribeClusterLinksResponseData.TaskData>(0);
                }
            } else {
                // An explicit JSON null still yields a null list at any version. Only an absent
                // key falls back to the empty default.
                if (_tasksNode.isNull()) {
                    _object.tasks = null;
                } else {
                    if (!_tasksNode.isArray()) {
                        throw new RuntimeException("EntryData expected a JSON array, but got " + _node.getNodeType());
                    }
                    ArrayList<DescribeClusterLinksResponseData.TaskData> _collection = new ArrayList<DescribeClusterLinksResponseData.TaskData>(_tasksNode.size());
                    _object.tasks = _collection;
                    for (JsonNode _element : _tasksNode) {
                        // TaskDataJsonConverter.read throws UnsupportedVersionException below
                        // version 4. Example: at version 3, "tasks":[] reads as an empty list, but
                        // "tasks":[{...}] fails on its first element.
                        _collection.add(TaskDataJsonConverter.read(_element, _version));
                    }
                }
            }
            JsonNode _partitionMirrorStateCategoryCountsNode = _node.get("partitionMirrorStateCategoryCounts");
            if (_partitionMirrorStateCategoryCountsNode == null) {
                // Same pattern at version 6. Below it a missing key gives an empty list, and a
                // non-empty array fails in the nested reader's version check.
                if (_version >= 6) {
                    throw new RuntimeException("EntryData: unable to locate field 'partitionMirrorStateCategoryCounts', which is mandatory in version " + _version);
                } else {
                    _object.partitionMirrorStateCategoryCounts = new ArrayList<DescribeClusterLinksResponseData.PartitionMirrorStateCategoryCount>(0);
                }
            } else {
                if (_partitionMirrorStateCategoryCountsNode.isNull()) {
                    _object.partitionMirrorStateCategoryCounts = null;
                } else {
                    if (!_partitionMirrorStateCategoryCountsNode.isArray()) {
                        throw new RuntimeException("EntryData expected a JSON array, but got " + _node.getNodeType());
                    }
                    ArrayList<DescribeClusterLinksResponseData.PartitionMirrorStateCategoryCount> _collection = new ArrayList<DescribeClusterLinksResponseData.PartitionMirrorStateCategoryCount>(_partitionMirrorStateCategoryCountsNode.size());
                    _object.partitionMirrorStateCategoryCounts = _collection;
                    for (JsonNode _element : _partitionMirrorStateCategoryCountsNode) {
                        _collection.add(PartitionMirrorStateCategoryCountJsonConverter.read(_element, _version));
                    }
                }
            }
            return _object;
        }
        /**
         * Writes the unconditional fields first, then each gated field only when the version
         * reaches its gate. Example: at version 2 the output has the link error fields but no
         * remote-link, partitionId, tasks or category-count keys.
         */
        public static JsonNode write(DescribeClusterLinksResponseData.EntryData _object, short _version, boolean _serializeRecords) {
            ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
            _node.set("linkName", new TextNode(_object.linkName));
            // toString is called directly on linkId, so linkId must be non-null when writing.
            _node.set("linkId", new TextNode(_object.linkId.toString()));
            if (_object.remoteClusterId == null) {
                _node.set("remoteClusterId", NullNode.instance);
            } else {
                _node.set("remoteClusterId", new TextNode(_object.remoteClusterId));
            }
            _node.set("localClusterId", new TextNode(_object.localClusterId));
            if (_object.topics == null) {
                _node.set("topics", NullNode.instance);
            } else {
                ArrayNode _topicsArray = new ArrayNode(JsonNodeFactory.instance);
                for (String _element : _object.topics) {
                    _topicsArray.add(new TextNode(_element));
                }
                _node.set("topics", _topicsArray);
            }
            _node.set("linkMode", new ShortNode(_object.linkMode));
            _node.set("connectionMode", new ShortNode(_object.connectionMode));
            _node.set("linkState", new ShortNode(_object.linkState));
            // At version 0 the coordinator fields are omitted. Reading that output back at version
            // 0 gives -1, "" and -1 instead of the stored values.
            if (_version >= 1) {
                _node.set("linkCoordinatorId", new IntNode(_object.linkCoordinatorId));
            }
            if (_version >= 1) {
                if (_object.linkCoordinatorHost == null) {
                    _node.set("linkCoordinatorHost", NullNode.instance);
                } else {
                    _node.set("linkCoordinatorHost", new TextNode(_object.linkCoordinatorHost));
                }
            }
            if (_version >= 1) {
                _node.set("linkCoordinatorPort", new IntNode(_object.linkCoordinatorPort));
            }
            if (_version >= 2) {
                _node.set("linkErrorCode", new ShortNode(_object.linkErrorCode));
            }
            if (_version >= 2) {
                if (_object.linkErrorMessage == null) {
                    _node.set("linkErrorMessage", NullNode.instance);
                } else {
                    _node.set("linkErrorMessage", new TextNode(_object.linkErrorMessage));
                }
            }
            if (_version >= 3) {
                _node.set("remoteLinkState", new ShortNode(_object.remoteLinkState));
            }
            if (_version >= 3) {
                _node.set("remoteLinkErrorCode", new ShortNode(_object.remoteLinkErrorCode));
            }
            if (_version >= 3) {
                if (_object.remoteLinkErrorMessage == null) {
                    _node.set("remoteLinkErrorMessage", NullNode.instance);
                } else {
                    _node.set("remoteLinkErrorMessage", new TextNode(_object.remoteLinkErrorMessage));
                }
            }
            if (_version >= 3) {
                _node.set("remoteLinkStateTimeMs", new LongNode(_object.remoteLinkStateTimeMs));
            }
            // ObjectNode keeps insertion order, so partitionId appears in the output before tasks,
            // even though its gate is higher.
            if (_version >= 5) {
                _node.set("partitionId", new IntNode(_object.partitionId));
            }
            // This gate matches the version 4 check inside TaskDataJsonConverter.write, so that
            // check is never reached through this path.
            if (_version >= 4) {
                if (_object.tasks == null) {
                    _node.set("tasks", NullNode.instance);
                } else {
                    ArrayNode _tasksArray = new ArrayNode(JsonNodeFactory.instance);
                    for (DescribeClusterLinksResponseData.TaskData _element : _object.tasks) {
                        _tasksArray.add(TaskDataJsonConverter.write(_element, _version, _serializeRecords));
                    }
                    _node.set("tasks", _tasksArray);
                }
            }
            // This gate matches the version 6 check inside
            // PartitionMirrorStateCategoryCountJsonConverter.write, so lower versions drop the
            // list instead of throwing.
            if (_version >= 6) {
                if (_object.partitionMirrorStateCategoryCounts == null) {
                    _node.set("partitionMirrorStateCategoryCounts", NullNode.instance);
                } else {
                    ArrayNode _partitionMirrorStateCategoryCountsArray = new ArrayNode(JsonNodeFactory.instance);
                    for (DescribeClusterLinksResponseData.PartitionMirrorStateCategoryCount _element : _object.partitionMirrorStateCategoryCounts) {
                        _partitionMirrorStateCategoryCountsArray.add(PartitionMirrorStateCategoryCountJsonConverter.write(_element, _version, _serializeRecords));
                    }
                    _node.set("partitionMirrorStateCategoryCounts", _partitionMirrorStateCategoryCountsArray);
                }
            }
            return _node;
        }
        
        public static JsonNode write(DescribeClusterLinksResponseData.EntryData _object, short _version) {
            return write(_object, _version, true);
        }
    }
    
    /**
     * Converts one category-count pair, which exists only from version 6 on.
     */
    public static class PartitionMirrorStateCategoryCountJsonConverter {
        public static DescribeClusterLinksResponseData.PartitionMirrorStateCategoryCount read(JsonNode _node, short _version) {
            DescribeClusterLinksResponseData.PartitionMirrorStateCategoryCount _object = new DescribeClusterLinksResponseData.PartitionMirrorStateCategoryCount();
            // The version check comes after the object is created but before any field is read. A
            // version below 6 always fails, whatever the JSON holds.
            if (_version < 6) {
                throw new UnsupportedVersionException("Can't read version " + _version + " of PartitionMirrorStateCategoryCount");
            }
            JsonNode _partitionMirrorStateCategoryNode = _node.get("partitionMirrorStateCategory");
            if (_partitionMirrorStateCategoryNode == null) {
                throw new RuntimeException("PartitionMirrorStateCategoryCount: unable to locate field 'partitionMirrorStateCategory', which is mandatory in version " + _version);
            } else {
                // The category must be a non-null string. A JSON null is refused here because
                // there is no isNull branch.
                if (!_partitionMirrorStateCategoryNode.isTextual()) {
                    throw new RuntimeException("PartitionMirrorStateCategoryCount expected a string type, but got " + _node.getNodeType());
                }
                _object.partitionMirrorStateCategory = _partitionMirrorStateCategoryNode.asText();
            }
            JsonNode _countNode = _node.get("count");
            if (_countNode == null) {
                throw new RuntimeException("PartitionMirrorStateCategoryCount: unable to locate field 'count', which is mandatory in version " + _version);
            } else {
                // count has no version gate beyond the struct-level check and is read as an int
                // through MessageUtil.
                _object.count = MessageUtil.jsonNodeToInt(_countNode, "PartitionMirrorStateCategoryCount");
            }
            return _object;
        }
        public static JsonNode write(DescribeClusterLinksResponseData.PartitionMirrorStateCategoryCount _object, short _version, boolean _serializeRecords) {
            // The check runs before any node is built, so a version below 6 produces no partial
            // output.
            if (_version < 6) {
                throw new UnsupportedVersionException("Can't write version " + _version + " of PartitionMirrorStateCategoryCount");
            }
            ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
            _node.set("partitionMirrorStateCategory", new TextNode(_object.partitionMirrorStateCategory));
            _node.set("count", new IntNode(_object.count));
            return _node;
        }
        
        public static JsonNode write(DescribeClusterLinksResponseData.PartitionMirrorStateCategoryCount _object, short _version) {
            return write(_object, _version, true);
        }
    }
    
    /**
     * Converts one task of an entry, which exists only from version 4 on. Its errors list is
     * handled by TaskErrorDataJsonConverter.
     */
    public static class TaskDataJsonConverter {
        public static DescribeClusterLinksResponseData.TaskData read(JsonNode _node, short _version) {
            DescribeClusterLinksResponseData.TaskData _object = new DescribeClusterLinksResponseData.TaskData();
            // Reached from EntryDataJsonConverter.read only when a tasks array has at least one
            // element, since an empty array never calls this method.
            if (_version < 4) {
                throw new UnsupportedVersionException("Can't read version " + _version + " of TaskData");
            }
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
                _object.state = MessageUtil.jsonNodeToShort(_stateNode, "TaskData");
            }
            // errors may be JSON null, giving a null list. Otherwise each element must be an
            // object that TaskErrorDataJsonConverter can read.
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
                    ArrayList<DescribeClusterLinksResponseData.TaskErrorData> _collection = new ArrayList<DescribeClusterLinksResponseData.TaskErrorData>(_errorsNode.size());
                    _object.errors = _collection;
                    for (JsonNode _element : _errorsNode) {
                        // The same version is passed on, though the task-error reader has no
                        // version gate of its own.
                        _collection.add(TaskErrorDataJsonConverter.read(_element, _version));
                    }
                }
            }
            return _object;
        }
        public static JsonNode write(DescribeClusterLinksResponseData.TaskData _object, short _version, boolean _serializeRecords) {
            // As in read, a version below 4 throws before anything is written.
            if (_version < 4) {
                throw new UnsupportedVersionException("Can't write version " + _version + " of TaskData");
            }
            ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
            _node.set("name", new TextNode(_object.name));
            _node.set("state", new ShortNode(_object.state));
            // A null errors list becomes an explicit JSON null, which read accepts, so null
            // survives a round trip.
            if (_object.errors == null) {
                _node.set("errors", NullNode.instance);
            } else {
                ArrayNode _errorsArray = new ArrayNode(JsonNodeFactory.instance);
                for (DescribeClusterLinksResponseData.TaskErrorData _element : _object.errors) {
                    _errorsArray.add(TaskErrorDataJsonConverter.write(_element, _version, _serializeRecords));
                }
                _node.set("errors", _errorsArray);
            }
            return _node;
        }
        
        public static JsonNode write(DescribeClusterLinksResponseData.TaskData _object, short _version) {
            return write(_object, _version, true);
        }
    }
    
    /**
     * Converts one task error with no version check, since it is only reached through TaskData,
     * which already requires version 4.
     */
    public static class TaskErrorDataJsonConverter {
        /**
         * Both fields are mandatory. errorCode must convert to a short, and errorMessage may be
         * JSON null but not missing.
         */
        public static DescribeClusterLinksResponseData.TaskErrorData read(JsonNode _node, short _version) {
            DescribeClusterLinksResponseData.TaskErrorData _object = new DescribeClusterLinksResponseData.TaskErrorData();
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
         * Always writes both keys, using NullNode for a null message, so the output satisfies the
         * mandatory-key checks in read.
         */
        public static JsonNode write(DescribeClusterLinksResponseData.TaskErrorData _object, short _version, boolean _serializeRecords) {
            ObjectNode _node = new ObjectNode(JsonNodeFactory.instance);
            _node.set("errorCode", new ShortNode(_object.errorCode));
            if (_object.errorMessage == null) {
                _node.set("errorMessage", NullNode.instance);
            } else {
                _node.set("errorMessage", new TextNode(_object.errorMessage));
            }
            return _node;
        }
        
        public static JsonNode write(DescribeClusterLinksResponseData.TaskErrorData _object, short _version) {
            return write(_object, _version, true);
        }
    }
}
