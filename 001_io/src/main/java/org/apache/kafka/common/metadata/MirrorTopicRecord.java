/*
 * Holds one mirror-topic metadata record and converts it to and from a compact binary form. Eight
 * fixed fields come first: three UUIDs, four strings and one long. They are followed by a
 * tagged-field section in which each of the thirteen optional fields appears only when it differs
 * from its default. Serializing takes two calls in order: addSize measures every field and fills
 * the ObjectSerializationCache with string bytes and array byte counts, and write reads those
 * cached values back while emitting bytes. Reading resets every optional field to its default
 * before walking the tags, keeps unrecognized tags as raw fields, and hands tag 12 to the nested
 * MirrorTopicSwitchoverMetadata, which follows the same read, size and write pattern.
 */
package org.apache.kafka.common.metadata;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.errors.UnsupportedVersionException;
import org.apache.kafka.common.protocol.ApiMessage;
import org.apache.kafka.common.protocol.EntityType;
import org.apache.kafka.common.protocol.Message;
import org.apache.kafka.common.protocol.MessageContext;
import org.apache.kafka.common.protocol.MessageSizeAccumulator;
import org.apache.kafka.common.protocol.MessageUtil;
import org.apache.kafka.common.protocol.ObjectSerializationCache;
import org.apache.kafka.common.protocol.Readable;
import org.apache.kafka.common.protocol.Writable;
import org.apache.kafka.common.protocol.types.CompactArrayOf;
import org.apache.kafka.common.protocol.types.Field;
import org.apache.kafka.common.protocol.types.RawTaggedField;
import org.apache.kafka.common.protocol.types.RawTaggedFieldWriter;
import org.apache.kafka.common.protocol.types.Schema;
import org.apache.kafka.common.protocol.types.Type;
import org.apache.kafka.common.utils.ByteUtils;

/**
 * Fields are package-private and reached through the accessors. Setters return this, so a record
 * can be built in one chained expression. The no-argument constructor sets every field to the
 * value that write treats as absent, so a fresh record writes a tagged section with a count of
 * zero until something is set.
 */
public class MirrorTopicRecord implements ApiMessage {
    Uuid topicId;
    String topicName;
    Uuid clusterLinkId;
    String clusterLinkName;
    String sourceTopicName;
    Uuid sourceTopicId;
    String mirrorTopicState;
    long timeMs;
    /**
     * Sent as tag 5, although it is declared first among the optional fields. Null leaves the tag
     * out, while an empty list is still written, as a zero-length array whose count varint is 1.
     */
    List<Long> mirrorStartOffsets;
    String previousToPausedState;
    List<Long> stoppedLogEndOffsets;
    boolean promoted;
    boolean topicLevelPause;
    boolean linkLevelPause;
    /**
     * -1 is the default and is never written; any other value goes out under tag 6 as two bytes.
     */
    short mirrorTopicError;
    String nextState;
    List<Integer> stoppedEpochs;
    List<Long> truncationOffsets;
    List<Integer> truncationEpochs;
    /**
     * 0 is the default and is left out of the tagged section; any other value goes out under tag
     * 11 as eight bytes.
     */
    long stoppedSequenceNumber;
    /**
     * Null leaves tag 12 out; when set, the struct is written behind its own size prefix and a
     * presence marker, and duplicate copies it through its own duplicate.
     */
    MirrorTopicSwitchoverMetadata lastSwitchoverMetadata;
    /**
     * Tagged fields that read did not recognize, kept as raw bytes so that write can emit them
     * again after the known tags. Stays null until read meets an unknown tag or
     * unknownTaggedFields is called.
     */
    private List<RawTaggedField> _unknownTaggedFields;
    /**
     * Describes the same layout that read and write walk by hand: the eight fixed fields in order,
     * then the tagged section keyed by tag number. Tag 5 is listed first here, but write emits
     * tags in ascending number order, so 5 goes out between 4 and 6.
     */
    public static final Schema SCHEMA_0 = new Schema(
        new Field("topic_id", Type.UUID, "The unique ID of this mirror topic."),
        new Field("topic_name", Type.COMPACT_STRING, "The name of this mirror topic. For debugging purposes only."),
        new Field("cluster_link_id", Type.UUID, "The unique ID of this cluster link."),
        new Field("cluster_link_name", Type.COMPACT_STRING, "The name of this cluster link. For debugging purposes only."),
        new Field("source_topic_name", Type.COMPACT_STRING, "The name of the source topic for this mirror topic."),
        new Field("source_topic_id", Type.UUID, "The unique ID of the source topic for this mirror topic. Will be Uuid#ZERO_UUID if source topic does not support topic IDs."),
        new Field("mirror_topic_state", Type.COMPACT_STRING, "The state of the mirror topic."),
        new Field("time_ms", Type.INT64, "The epoch time at which the state change occurred."),
        Field.TaggedFieldsSection.of(
            5, new Field("mirror_start_offsets", CompactArrayOf.nullable(Type.INT64), "List of earliest offsets to start mirroring from, ordered by partition. By default, mirroring starts from the first available offset."),
            0, new Field("previous_to_paused_state", Type.COMPACT_NULLABLE_STRING, "The state this mirror topic will go into if unpaused. Null if mirror topic is not paused."),
            1, new Field("stopped_log_end_offsets", CompactArrayOf.nullable(Type.INT64), "List of log end offsets ordered by partition ids that the mirror topic was stopped at if mirror topic was state. Null if mirror topic is not stopped."),
            2, new Field("promoted", Type.BOOLEAN, "Set to true if the mirror topic is promoted. This will be set to false when the mirror topic is failed over. This is only valid when the mirror topic state is PendingStopped."),
            3, new Field("topic_level_pause", Type.BOOLEAN, "Set to true if the mirror topic is paused explicitly by user."),
            4, new Field("link_level_pause", Type.BOOLEAN, "Set to true if the mirror topics are paused by pausing the cluster link."),
            6, new Field("mirror_topic_error", Type.INT16, "Reason for mirror topic failure, if this mirror is in failed state."),
            7, new Field("next_state", Type.COMPACT_NULLABLE_STRING, "The state the remote mirror topic will go into after synchronization. Null if mirror topic is not in PendingSynchronize state."),
            8, new Field("stopped_epochs", CompactArrayOf.nullable(Type.INT32), "List of destination partition leader epochs ordered by partition ids before the mirror topic was stopped, if mirror topic is in stopped state. Null if mirror topic is not stopped."),
            9, new Field("truncation_offsets", CompactArrayOf.nullable(Type.INT64), "List of log end offsets ordered by partition ids for the mirror topic in the PendingSetupForRestoreMirror state that we could truncate to. Null if mirror topic is not in a PendingSetupForRestoreMirror state."),
            10, new Field("truncation_epochs", CompactArrayOf.nullable(Type.INT32), "List of partition leader epochs for the mirror topic in the PendingSetupForRestoreMirror state used to determine truncation offsets. Null if mirror topic is not in a PendingSetupForRestoreMirror state."),
            11, new Field("stopped_sequence_number", Type.INT64, "The stopped sequence number for this mirror topic. Only updated when converting topic to a stopped mirror topic."),
            12, new Field("last_switchover_metadata", MirrorTopicSwitchoverMetadata.SCHEMA_0, "Topic-specific information about the last switchover operation.")
        ));

    /**
     * Version 1 reuses the version 0 layout, so both supported versions share one byte layout.
     */
    public static final Schema SCHEMA_1 = SCHEMA_0;
    /**
     * Indexed by version number, so SCHEMAS[v] gives the layout for version v.
     */
    public static final Schema[] SCHEMAS = new Schema[] {
        SCHEMA_0,
        SCHEMA_1
    };

    public static final short LOWEST_SUPPORTED_VERSION = 0;
    public static final short HIGHEST_SUPPORTED_VERSION = 1;

    @Override
    public short apiKey() {
        // A fixed key for this record type that does not change with the version.
        return 10001;
    }

    /**
     * Decodes a record straight from the input with MessageContext.IDENTITY as the context. read
     * assigns every field, including the unknown-field list, so nothing is left unset.
     */
    public MirrorTopicRecord(Readable _readable, short _version) {
        read(_readable, _version, MessageContext.IDENTITY);
    }

    /**
     * Decodes with a caller-supplied context, which read consults only when it reaches
     * clusterLinkName.
     */
    public MirrorTopicRecord(Readable _readable, short _version, MessageContext _context) {
        read(_readable, _version, _context);
    }

    /**
     * Uses the same defaults that read applies to absent tags. Strings are empty rather than null,
     * and the UUIDs are Uuid.ZERO_UUID, so addSize and write can run on a fresh record without
     * null checks on the fixed fields.
     */
    public MirrorTopicRecord() {
        this.topicId = Uuid.ZERO_UUID;
        this.topicName = "";
        this.clusterLinkId = Uuid.ZERO_UUID;
        this.clusterLinkName = "";
        this.sourceTopicName = "";
        this.sourceTopicId = Uuid.ZERO_UUID;
        this.mirrorTopicState = "";
        this.timeMs = 0L;
        this.mirrorStartOffsets = null;
        this.previousToPausedState = null;
        this.stoppedLogEndOffsets = null;
        this.promoted = false;
        this.topicLevelPause = false;
        this.linkLevelPause = false;
        // -1 rather than 0 marks "no error", matching the checks in write and addSize that skip
        // tag 6 for exactly this value.
        this.mirrorTopicError = (short) -1;
        this.nextState = null;
        this.stoppedEpochs = null;
        this.truncationOffsets = null;
        this.truncationEpochs = null;
        this.stoppedSequenceNumber = 0L;
        this.lastSwitchoverMetadata = null;
    }

    @Override
    public short lowestSupportedVersion() {
        return 0;
    }

    @Override
    public short highestSupportedVersion() {
        return 1;
    }

    /**
     * Decodes fields in the exact order write emits them: the eight fixed fields first, then a
     * count of tagged fields and, for each tagged field, its tag, its byte size and its data.
     * Fixed strings are non-nullable, so a null marker on any of them throws instead of storing
     * null.
     */
    @Override
    public final void read(Readable _readable, short _version, MessageContext _context) {
        this.topicId = _readable.readUuid();
        {
            int length;
            // Compact strings store length plus one as an unsigned varint, so a stored 0 decodes
            // to -1 and means null. For example, a stored 4 is followed by three bytes of string
            // data.
            length = _readable.readUnsignedVarint() - 1;
            if (length < 0) {
                throw new RuntimeException("non-nullable field topicName was serialized as null");
            } else if (length > 0x7fff) {
                throw new RuntimeException("string field topicName had invalid length " + length);
            } else {
                this.topicName = _readable.readString(length);
            }
        }
        this.clusterLinkId = _readable.readUuid();
        {
            int length;
            length = _readable.readUnsignedVarint() - 1;
            if (length < 0) {
                throw new RuntimeException("non-nullable field clusterLinkName was serialized as null");
            } else if (length > 0x7fff) {
                throw new RuntimeException("string field clusterLinkName had invalid length " + length);
            } else {
                // Only this field passes through the context, labelled as a link name, before
                // being stored. addSize applies the matching context write on the way out, so both
                // directions see the transformed form.
                this.clusterLinkName = _context.read(EntityType.LINK_NAME, _readable.readString(length));
            }
        }
        {
            int length;
            length = _readable.readUnsignedVarint() - 1;
            if (length < 0) {
                throw new RuntimeException("non-nullable field sourceTopicName was serialized as null");
            } else if (length > 0x7fff) {
                throw new RuntimeException("string field sourceTopicName had invalid length " + length);
            } else {
                this.sourceTopicName = _readable.readString(length);
            }
        }
        // The source topic UUID sits after the source topic name on the wire, unlike topicId and
        // clusterLinkId, which come before their names.
        this.sourceTopicId = _readable.readUuid();
        {
            int length;
            length = _readable.readUnsignedVarint() - 1;
            if (length < 0) {
                throw new RuntimeException("non-nullable field mirrorTopicState was serialized as null");
            } else if (length > 0x7fff) {
                throw new RuntimeException("string field mirrorTopicState had invalid length " + length);
            } else {
                this.mirrorTopicState = _readable.readString(length);
            }
        }
        // Eight-byte timeMs closes the fixed part; everything after it is the tagged section.
        this.timeMs = _readable.readLong();
        // Every optional field is reset to its default before tags are read, because the tagged
        // section only carries fields that differed from their defaults. Without the reset,
        // calling read again on the same record would keep values from the earlier call for any
        // tag missing this time.
        this.mirrorStartOffsets = null;
        this.previousToPausedState = null;
        this.stoppedLogEndOffsets = null;
        this.promoted = false;
        this.topicLevelPause = false;
        this.linkLevelPause = false;
        this.mirrorTopicError = (short) -1;
        this.nextState = null;
        this.stoppedEpochs = null;
        this.truncationOffsets = null;
        this.truncationEpochs = null;
        this.stoppedSequenceNumber = 0L;
        this.lastSwitchoverMetadata = null;
        // Cleared so that unknown fields from an earlier read do not carry over.
        // readUnknownTaggedField is handed the current list, and its result replaces the list.
        this._unknownTaggedFields = null;
        // Tags may arrive in any order and each one is handled on its own, so a repeated known tag
        // simply overwrites the earlier value.
        int _numTaggedFields = _readable.readUnsignedVarint();
        for (int _i = 0; _i < _numTaggedFields; _i++) {
            int _tag = _readable.readUnsignedVarint();
            // Known tags decode their data by type; the size is passed on only for unknown tags,
            // whose bytes are copied out raw.
            int _size = _readable.readUnsignedVarint();
            switch (_tag) {
                // Tag 0 is a nullable string, so a stored 0 sets null instead of throwing as the
                // fixed strings do.
                case 0: {
                    int length;
                    length = _readable.readUnsignedVarint() - 1;
                    if (length < 0) {
                        this.previousToPausedState = null;
                    } else if (length > 0x7fff) {
                        throw new RuntimeException("string field previousToPausedState had invalid length " + length);
                    } else {
                        this.previousToPausedState = _readable.readString(length);
                    }
                    break;
                }
                case 1: {
                    int arrayLength;
                    // Compact arrays store count plus one as well, so a stored 0 gives -1 and
                    // leaves the list null, while a stored 1 gives an empty list.
                    arrayLength = _readable.readUnsignedVarint() - 1;
                    if (arrayLength < 0) {
                        this.stoppedLogEndOffsets = null;
                    } else {
                        // Rejects a count larger than the number of bytes left before allocating
                        // the list. Each element takes eight bytes, so this is a loose bound that
                        // only catches counts that cannot fit at all.
                        if (arrayLength > _readable.remaining()) {
                            throw new RuntimeException("Tried to allocate a collection of size " + arrayLength + ", but there are only " + _readable.remaining() + " bytes remaining.");
                        }
                        // The list is presized to the decoded count, which is why the check above
                        // must come first.
                        ArrayList<Long> newCollection = new ArrayList<>(arrayLength);
                        for (int i = 0; i < arrayLength; i++) {
                            newCollection.add(_readable.readLong());
                        }
                        this.stoppedLogEndOffsets = newCollection;
                    }
                    break;
                }
                case 2: {
                    // Any nonzero byte reads as true. write only ever emits the value 1, and only
                    // when the flag is true.
                    this.promoted = _readable.readByte() != 0;
                    break;
                }
                case 3: {
                    this.topicLevelPause = _readable.readByte() != 0;
                    break;
                }
                case 4: {
                    this.linkLevelPause = _readable.readByte() != 0;
                    break;
                }
                // Same decoding as tag 1, applied to the mirror start offsets; the tag's position
                // on the wire does not matter to read.
                case 5: {
                    int arrayLength;
                    arrayLength = _readable.readUnsignedVarint() - 1;
                    if (arrayLength < 0) {
                        this.mirrorStartOffsets = null;
                    } else {
                        if (arrayLength > _readable.remaining()) {
                            throw new RuntimeException("Tried to allocate a collection of size " + arrayLength + ", but there are only " + _readable.remaining() + " bytes remaining.");
                        }
                        ArrayList<Long> newCollection = new ArrayList<>(arrayLength);
                        for (int i = 0; i < arrayLength; i++) {
                            newCollection.add(_readable.readLong());
                        }
                        this.mirrorStartOffsets = newCollection;
                    }
                    break;
                }
                case 6: {
                    // Two-byte signed value; a tag carrying -1 leaves the record the same as an
                    // absent tag would.
                    this.mirrorTopicError = _readable.readShort();
                    break;
                }
                case 7: {
                    int length;
                    length = _readable.readUnsignedVarint() - 1;
                    if (length < 0) {
                        this.nextState = null;
                    } else if (length > 0x7fff) {
                        throw new RuntimeException("string field nextState had invalid length " + length);
                    } else {
                        this.nextState = _readable.readString(length);
                    }
                    break;
                }
                case 8: {
                    int arrayLength;
                    // Epoch lists hold four-byte ints, unlike the eight-byte offset lists, so
                    // readInt is used per element.
                    arrayLength = _readable.readUnsignedVarint() - 1;
                    if (arrayLength < 0) {
                        this.stoppedEpochs = null;
                    } else {
                        if (arrayLength > _readable.remaining()) {
                            throw new RuntimeException("Tried to allocate a collection of size " + arrayLength + ", but there are only " + _readable.remaining() + " bytes remaining.");
                        }
                        ArrayList<Integer> newCollection = new ArrayList<>(arrayLength);
                        for (int i = 0; i < arrayLength; i++) {
                            newCollection.add(_readable.readInt());
                        }
                        this.stoppedEpochs = newCollection;
                    }
                    break;
                }
                case 9: {
                    int arrayLength;
                    arrayLength = _readable.readUnsignedVarint() - 1;
                    if (arrayLength < 0) {
                        this.truncationOffsets = null;
                    } else {
                        if (arrayLength > _readable.remaining()) {
                            throw new RuntimeException("Tried to allocate a collection of size " + arrayLength + ", but there are only " + _readable.remaining() + " bytes remaining.");
                        }
                        ArrayList<Long> newCollection = new ArrayList<>(arrayLength);
                        for (int i = 0; i < arrayLength; i++) {
                            newCollection.add(_readable.readLong());
                        }
                        this.truncationOffsets = newCollection;
                    }
                    break;
                }
                case 10: {
                    int arrayLength;
                    arrayLength = _readable.readUnsignedVarint() - 1;
                    if (arrayLength < 0) {
                        this.truncationEpochs = null;
                    } else {
                        if (arrayLength > _readable.remaining()) {
                            throw new RuntimeException("Tried to allocate a collection of size " + arrayLength + ", but there are only " + _readable.remaining() + " bytes remaining.");
                        }
                        ArrayList<Integer> newCollection = new ArrayList<>(arrayLength);
                        for (int i = 0; i < arrayLength; i++) {
                            newCollection.add(_readable.readInt());
                        }
                        this.truncationEpochs = newCollection;
                    }
                    break;
                }
                case 11: {
                    // Eight-byte value; an absent tag leaves the 0 set by the reset above.
                    this.stoppedSequenceNumber = _readable.readLong();
                    break;
                }
                case 12: {
                    // A struct field starts with a marker varint that write sets to 1. A 0 here
                    // yields null, and any larger value decodes the nested struct with the same
                    // version and context.
                    if (_readable.readUnsignedVarint() <= 0) {
                        this.lastSwitchoverMetadata = null;
                    } else {
                        this.lastSwitchoverMetadata = new MirrorTopicSwitchoverMetadata(_readable, _version, _context);
                    }
                    break;
                }
                default:
                    // Unrecognized tags are stored with their size, so write can reproduce them
                    // byte for byte after the known tags.
                    this._unknownTaggedFields = _readable.readUnknownTaggedField(this._unknownTaggedFields, _tag, _size);
                    break;
            }
        }
    }

    /**
     * Emits bytes in the order read expects. It depends on addSize having run first with the same
     * cache: string bytes come from getSerializedValue and array byte sizes from
     * getArraySizeInBytes, and addSize is what puts both into the cache.
     */
    @Override
    public void write(Writable _writable, ObjectSerializationCache _cache, short _version, MessageContext _context) {
        // The tagged-field count must be written before any tag, so every optional field is
        // checked twice, once to count it and once below to emit it, under identical conditions;
        // changing one check without the other makes the count disagree with the tags.
        int _numTaggedFields = 0;
        _writable.writeUuid(topicId);
        {
            // Uses the UTF-8 bytes that addSize cached instead of encoding the string again.
            byte[] _stringBytes = _cache.getSerializedValue(topicName);
            // Length plus one, so an empty string writes a single byte of value 1 and never
            // collides with the 0 that means null.
            _writable.writeUnsignedVarint(_stringBytes.length + 1);
            _writable.writeByteArray(_stringBytes);
        }
        _writable.writeUuid(clusterLinkId);
        {
            // For clusterLinkName, the cached bytes are the context-transformed form that addSize
            // stored under the original string.
            byte[] _stringBytes = _cache.getSerializedValue(clusterLinkName);
            _writable.writeUnsignedVarint(_stringBytes.length + 1);
            _writable.writeByteArray(_stringBytes);
        }
        {
            byte[] _stringBytes = _cache.getSerializedValue(sourceTopicName);
            _writable.writeUnsignedVarint(_stringBytes.length + 1);
            _writable.writeByteArray(_stringBytes);
        }
        _writable.writeUuid(sourceTopicId);
        {
            byte[] _stringBytes = _cache.getSerializedValue(mirrorTopicState);
            _writable.writeUnsignedVarint(_stringBytes.length + 1);
            _writable.writeByteArray(_stringBytes);
        }
        _writable.writeLong(timeMs);
        // These conditions mirror the defaults: null lists and strings, false flags, an error of
        // -1 and a sequence number of 0 all leave their tag out.
        if (mirrorStartOffsets != null) {
            _numTaggedFields++;
        }
        if (previousToPausedState != null) {
            _numTaggedFields++;
        }
        if (stoppedLogEndOffsets != null) {
            _numTaggedFields++;
        }
        if (promoted) {
            _numTaggedFields++;
        }
        if (topicLevelPause) {
            _numTaggedFields++;
        }
        if (linkLevelPause) {
            _numTaggedFields++;
        }
        if (mirrorTopicError != (short) -1) {
            _numTaggedFields++;
        }
        if (nextState != null) {
            _numTaggedFields++;
        }
        if (stoppedEpochs != null) {
            _numTaggedFields++;
        }
        if (truncationOffsets != null) {
            _numTaggedFields++;
        }
        if (truncationEpochs != null) {
            _numTaggedFields++;
        }
        if (stoppedSequenceNumber != 0L) {
            _numTaggedFields++;
        }
        if (lastSwitchoverMetadata != null) {
            _numTaggedFields++;
        }
        // Raw fields kept from read are added to the count, so the header covers both known and
        // raw tags.
        RawTaggedFieldWriter _rawWriter = RawTaggedFieldWriter.forFields(_unknownTaggedFields);
        _numTaggedFields += _rawWriter.numFields();
        _writable.writeUnsignedVarint(_numTaggedFields);
        // Tags are emitted in ascending order, 0 through 12, whatever order the count above was
        // summed in.
        if (previousToPausedState != null) {
            _writable.writeUnsignedVarint(0);
            {
                byte[] _stringBytes = _cache.getSerializedValue(previousToPausedState);
                // A tagged string's size covers both its length prefix and its bytes. For a 6-byte
                // string, the prefix varint(7) takes 1 byte, so the size written is 7.
                _writable.writeUnsignedVarint(_stringBytes.length + ByteUtils.sizeOfUnsignedVarint(_stringBytes.length + 1));
                _writable.writeUnsignedVarint(_stringBytes.length + 1);
                _writable.writeByteArray(_stringBytes);
            }
        }
        if (stoppedLogEndOffsets != null) {
            _writable.writeUnsignedVarint(1);
            // The array's byte size was computed and cached by addSize; it includes the
            // element-count varint plus the elements.
            _writable.writeUnsignedVarint(_cache.getArraySizeInBytes(stoppedLogEndOffsets));
            // Count plus one, so an empty list writes 1.
            _writable.writeUnsignedVarint(stoppedLogEndOffsets.size() + 1);
            for (Long stoppedLogEndOffsetsElement : stoppedLogEndOffsets) {
                _writable.writeLong(stoppedLogEndOffsetsElement);
            }
        }
        if (promoted) {
            _writable.writeUnsignedVarint(2);
            // Fixed size of 1 for a boolean. The value byte is always 1 here because this branch
            // only runs when the flag is true.
            _writable.writeUnsignedVarint(1);
            _writable.writeByte(promoted ? (byte) 1 : (byte) 0);
        }
        if (topicLevelPause) {
            _writable.writeUnsignedVarint(3);
            _writable.writeUnsignedVarint(1);
            _writable.writeByte(topicLevelPause ? (byte) 1 : (byte) 0);
        }
        if (linkLevelPause) {
            _writable.writeUnsignedVarint(4);
            _writable.writeUnsignedVarint(1);
            _writable.writeByte(linkLevelPause ? (byte) 1 : (byte) 0);
        }
        if (mirrorStartOffsets != null) {
            _writable.writeUnsignedVarint(5);
            _writable.writeUnsignedVarint(_cache.getArraySizeInBytes(mirrorStartOffsets));
            _writable.writeUnsignedVarint(mirrorStartOffsets.size() + 1);
            for (Long mirrorStartOffsetsElement : mirrorStartOffsets) {
                _writable.writeLong(mirrorStartOffsetsElement);
            }
        }
        if (mirrorTopicError != (short) -1) {
            _writable.writeUnsignedVarint(6);
            // Size 2 for the short that follows.
            _writable.writeUnsignedVarint(2);
            _writable.writeShort(mirrorTopicError);
        }
        if (nextState != null) {
            _writable.writeUnsignedVarint(7);
            {
                byte[] _stringBytes = _cache.getSerializedValue(nextState);
                _writable.writeUnsignedVarint(_stringBytes.length + ByteUtils.sizeOfUnsignedVarint(_stringBytes.length + 1));
                _writable.writeUnsignedVarint(_stringBytes.length + 1);
                _writable.writeByteArray(_stringBytes);
            }
        }
        if (stoppedEpochs != null) {
            _writable.writeUnsignedVarint(8);
            _writable.writeUnsignedVarint(_cache.getArraySizeInBytes(stoppedEpochs));
            // Epochs are written as four-byte ints, matching the four bytes per element that
            // addSize counted.
            _writable.writeUnsignedVarint(stoppedEpochs.size() + 1);
            for (Integer stoppedEpochsElement : stoppedEpochs) {
                _writable.writeInt(stoppedEpochsElement);
            }
        }
        if (truncationOffsets != null) {
            _writable.writeUnsignedVarint(9);
            _writable.writeUnsignedVarint(_cache.getArraySizeInBytes(truncationOffsets));
            _writable.writeUnsignedVarint(truncationOffsets.size() + 1);
            for (Long truncationOffsetsElement : truncationOffsets) {
                _writable.writeLong(truncationOffsetsElement);
            }
        }
        if (truncationEpochs != null) {
            _writable.writeUnsignedVarint(10);
            _writable.writeUnsignedVarint(_cache.getArraySizeInBytes(truncationEpochs));
            _writable.writeUnsignedVarint(truncationEpochs.size() + 1);
            for (Integer truncationEpochsElement : truncationEpochs) {
                _writable.writeInt(truncationEpochsElement);
            }
        }
        if (stoppedSequenceNumber != 0L) {
            _writable.writeUnsignedVarint(11);
            // Size 8 for the long that follows.
            _writable.writeUnsignedVarint(8);
            _writable.writeLong(stoppedSequenceNumber);
        }
        if (lastSwitchoverMetadata != null) {
            _writable.writeUnsignedVarint(12);
            // The size is the nested struct plus one for the leading marker written next, which
            // matches how addSize measured it.
            _writable.writeUnsignedVarint(lastSwitchoverMetadata.size(_cache, _version, _context) + 1);
            // Marker 1 tells read that the struct is present.
            _writable.writeUnsignedVarint(1);
            // The nested struct writes its own fields and its own tagged-field count, using the
            // same cache and context.
            lastSwitchoverMetadata.write(_writable, _cache, _version, _context);
        }
        // Raw fields are written last, with Integer.MAX_VALUE as the tag bound, after all the
        // known tags.
        _rawWriter.writeRawTags(_writable, Integer.MAX_VALUE);
    }

    /**
     * Measures the exact number of bytes write will produce and, along the way, caches what write
     * needs: the UTF-8 bytes of each string and the byte size of each array. write relies on these
     * cached entries, so addSize must run first with the same cache, version and context.
     */
    @Override
    public void addSize(MessageSizeAccumulator _size, ObjectSerializationCache _cache, short _version, MessageContext _context) {
        int _numTaggedFields = 0;
        // 16 bytes for the topicId UUID.
        _size.addBytes(16);
        {
            // The limit applies to encoded bytes, not characters: a 20000-character string of
            // two-byte UTF-8 characters is 40000 bytes and is rejected.
            byte[] _stringBytes = topicName.getBytes(StandardCharsets.UTF_8);
            if (_stringBytes.length > 0x7fff) {
                throw new RuntimeException("'topicName' field is too long to be serialized");
            }
            _cache.cacheSerializedValue(topicName, _stringBytes);
            // Prefix varint plus bytes. For a 200-byte name, varint(201) takes 2 bytes, so 202
            // bytes are added.
            _size.addBytes(_stringBytes.length + ByteUtils.sizeOfUnsignedVarint(_stringBytes.length + 1));
        }
        _size.addBytes(16);
        {
            // Encodes the context's form of the link name and caches those bytes under the
            // original string, so write emits the transformed bytes.
            byte[] _stringBytes = _context.write(EntityType.LINK_NAME, clusterLinkName).getBytes(StandardCharsets.UTF_8);
            if (_stringBytes.length > 0x7fff) {
                throw new RuntimeException("'clusterLinkName' field is too long to be serialized");
            }
            _cache.cacheSerializedValue(clusterLinkName, _stringBytes);
            _size.addBytes(_stringBytes.length + ByteUtils.sizeOfUnsignedVarint(_stringBytes.length + 1));
        }
        {
            byte[] _stringBytes = sourceTopicName.getBytes(StandardCharsets.UTF_8);
            if (_stringBytes.length > 0x7fff) {
                throw new RuntimeException("'sourceTopicName' field is too long to be serialized");
            }
            _cache.cacheSerializedValue(sourceTopicName, _stringBytes);
            _size.addBytes(_stringBytes.length + ByteUtils.sizeOfUnsignedVarint(_stringBytes.length + 1));
        }
        _size.addBytes(16);
        {
            byte[] _stringBytes = mirrorTopicState.getBytes(StandardCharsets.UTF_8);
            if (_stringBytes.length > 0x7fff) {
                throw new RuntimeException("'mirrorTopicState' field is too long to be serialized");
            }
            _cache.cacheSerializedValue(mirrorTopicState, _stringBytes);
            _size.addBytes(_stringBytes.length + ByteUtils.sizeOfUnsignedVarint(_stringBytes.length + 1));
        }
        // 8 bytes for timeMs, ending the fixed part.
        _size.addBytes(8);
        if (mirrorStartOffsets != null) {
            _numTaggedFields++;
            // One byte for the tag varint, since every known tag is below 128.
            _size.addBytes(1);
            // The array's own size is taken as the change in the running total, then cached so
            // write can emit it as the field's size before the array. For example, 3 offsets give
            // varint(4) = 1 byte plus 24 bytes, an array size of 25, plus 1 byte for that size's
            // varint: 27 bytes with the tag.
            int _sizeBeforeArray = _size.totalSize();
            _size.addBytes(ByteUtils.sizeOfUnsignedVarint(mirrorStartOffsets.size() + 1));
            _size.addBytes(mirrorStartOffsets.size() * 8);
            int _arraySize = _size.totalSize() - _sizeBeforeArray;
            _cache.setArraySizeInBytes(mirrorStartOffsets, _arraySize);
            _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_arraySize));
        }
        if (previousToPausedState != null) {
            _numTaggedFields++;
            _size.addBytes(1);
            byte[] _stringBytes = previousToPausedState.getBytes(StandardCharsets.UTF_8);
            if (_stringBytes.length > 0x7fff) {
                throw new RuntimeException("'previousToPausedState' field is too long to be serialized");
            }
            _cache.cacheSerializedValue(previousToPausedState, _stringBytes);
            int _stringPrefixSize = ByteUtils.sizeOfUnsignedVarint(_stringBytes.length + 1);
            // Size varint, then the string's own prefix and bytes. For "Paused" (6 bytes) that
            // adds 6 + 1 + 1 = 8, which is 9 with the tag byte above.
            _size.addBytes(_stringBytes.length + _stringPrefixSize + ByteUtils.sizeOfUnsignedVarint(_stringPrefixSize + _stringBytes.length));
        }
        if (stoppedLogEndOffsets != null) {
            _numTaggedFields++;
            _size.addBytes(1);
            int _sizeBeforeArray = _size.totalSize();
            _size.addBytes(ByteUtils.sizeOfUnsignedVarint(stoppedLogEndOffsets.size() + 1));
            _size.addBytes(stoppedLogEndOffsets.size() * 8);
            int _arraySize = _size.totalSize() - _sizeBeforeArray;
            _cache.setArraySizeInBytes(stoppedLogEndOffsets, _arraySize);
            _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_arraySize));
        }
        // Tag, size and value take one byte each, 3 in all.
        if (promoted) {
            _numTaggedFields++;
            _size.addBytes(1);
            _size.addBytes(1);
            _size.addBytes(1);
        }
        if (topicLevelPause) {
            _numTaggedFields++;
            _size.addBytes(1);
            _size.addBytes(1);
            _size.addBytes(1);
        }
        if (linkLevelPause) {
            _numTaggedFields++;
            _size.addBytes(1);
            _size.addBytes(1);
            _size.addBytes(1);
        }
        // Tag and size take one byte each, plus 2 for the short.
        if (mirrorTopicError != (short) -1) {
            _numTaggedFields++;
            _size.addBytes(1);
            _size.addBytes(1);
            _size.addBytes(2);
        }
        if (nextState != null) {
            _numTaggedFields++;
            _size.addBytes(1);
            byte[] _stringBytes = nextState.getBytes(StandardCharsets.UTF_8);
            if (_stringBytes.length > 0x7fff) {
                throw new RuntimeException("'nextState' field is too long to be serialized");
            }
            _cache.cacheSerializedValue(nextState, _stringBytes);
            int _stringPrefixSize = ByteUtils.sizeOfUnsignedVarint(_stringBytes.length + 1);
            _size.addBytes(_stringBytes.length + _stringPrefixSize + ByteUtils.sizeOfUnsignedVarint(_stringPrefixSize + _stringBytes.length));
        }
        if (stoppedEpochs != null) {
            _numTaggedFields++;
            _size.addBytes(1);
            int _sizeBeforeArray = _size.totalSize();
            _size.addBytes(ByteUtils.sizeOfUnsignedVarint(stoppedEpochs.size() + 1));
            // Four bytes per epoch, so 3 epochs give 1 + 12 = 13 bytes of array.
            _size.addBytes(stoppedEpochs.size() * 4);
            int _arraySize = _size.totalSize() - _sizeBeforeArray;
            _cache.setArraySizeInBytes(stoppedEpochs, _arraySize);
            _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_arraySize));
        }
        if (truncationOffsets != null) {
            _numTaggedFields++;
            _size.addBytes(1);
            int _sizeBeforeArray = _size.totalSize();
            _size.addBytes(ByteUtils.sizeOfUnsignedVarint(truncationOffsets.size() + 1));
            _size.addBytes(truncationOffsets.size() * 8);
            int _arraySize = _size.totalSize() - _sizeBeforeArray;
            _cache.setArraySizeInBytes(truncationOffsets, _arraySize);
            _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_arraySize));
        }
        if (truncationEpochs != null) {
            _numTaggedFields++;
            _size.addBytes(1);
            int _sizeBeforeArray = _size.totalSize();
            _size.addBytes(ByteUtils.sizeOfUnsignedVarint(truncationEpochs.size() + 1));
            _size.addBytes(truncationEpochs.size() * 4);
            int _arraySize = _size.totalSize() - _sizeBeforeArray;
            _cache.setArraySizeInBytes(truncationEpochs, _arraySize);
            _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_arraySize));
        }
        // Tag and size take one byte each, plus the 8-byte long.
        if (stoppedSequenceNumber != 0L) {
            _numTaggedFields++;
            _size.addBytes(1);
            _size.addBytes(1);
            _size.addBytes(8);
        }
        if (lastSwitchoverMetadata != null) {
            _numTaggedFields++;
            _size.addBytes(1);
            // The struct size counts the one-byte marker and the nested fields, the same sum that
            // write sends as size(...) + 1.
            int _sizeBeforeStruct = _size.totalSize();
            _size.addBytes(1);
            lastSwitchoverMetadata.addSize(_size, _cache, _version, _context);
            int _structSize = _size.totalSize() - _sizeBeforeStruct;
            _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_structSize));
        }
        // Each raw field costs its tag varint, its size varint and its payload; for tag 20 with 5
        // bytes, that is 1 + 1 + 5 = 7 bytes.
        if (_unknownTaggedFields != null) {
            _numTaggedFields += _unknownTaggedFields.size();
            for (RawTaggedField _field : _unknownTaggedFields) {
                _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_field.tag()));
                _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_field.size()));
                _size.addBytes(_field.size());
            }
        }
        // The count varint precedes the tags on the wire but is added last, once the count is
        // known; the total does not depend on the order of the additions.
        _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_numTaggedFields));
    }

    /**
     * Compares every field, including unknown tagged fields through
     * MessageUtil.compareRawTaggedFields. Lists compare element by element in order, so the same
     * offsets in a different order are unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MirrorTopicRecord)) return false;
        MirrorTopicRecord other = (MirrorTopicRecord) obj;
        // The UUID fields are compared without a null check, so records being compared must have
        // every UUID set.
        if (!this.topicId.equals(other.topicId)) return false;
        if (this.topicName == null) {
            if (other.topicName != null) return false;
        } else {
            if (!this.topicName.equals(other.topicName)) return false;
        }
        if (!this.clusterLinkId.equals(other.clusterLinkId)) return false;
        if (this.clusterLinkName == null) {
            if (other.clusterLinkName != null) return false;
        } else {
            if (!this.clusterLinkName.equals(other.clusterLinkName)) return false;
        }
        if (this.sourceTopicName == null) {
            if (other.sourceTopicName != null) return false;
        } else {
            if (!this.sourceTopicName.equals(other.sourceTopicName)) return false;
        }
        if (!this.sourceTopicId.equals(other.sourceTopicId)) return false;
        if (this.mirrorTopicState == null) {
            if (other.mirrorTopicState != null) return false;
        } else {
            if (!this.mirrorTopicState.equals(other.mirrorTopicState)) return false;
        }
        if (this.timeMs != other.timeMs) return false;
        if (this.mirrorStartOffsets == null) {
            if (other.mirrorStartOffsets != null) return false;
        } else {
            if (!this.mirrorStartOffsets.equals(other.mirrorStartOffsets)) return false;
        }
        if (this.previousToPausedState == null) {
            if (other.previousToPausedState != null) return false;
        } else {
            if (!this.previousToPausedState.equals(other.previousToPausedState)) return false;
        }
        if (this.stoppedLogEndOffsets == null) {
            if (other.stoppedLogEndOffsets != null) return false;
        } else {
            if (!this.stoppedLogEndOffsets.equals(other.stoppedLogEndOffsets)) return false;
        }
        if (this.promoted != other.promoted) return false;
        if (this.topicLevelPause != other.topicLevelPause) return false;
        if (this.linkLevelPause != other.linkLevelPause) return false;
        if (this.mirrorTopicError != other.mirrorTopicError) return false;
        if (this.nextState == null) {
            if (other.nextState != null) return false;
        } else {
            if (!this.nextState.equals(other.nextState)) return false;
        }
        if (this.stoppedEpochs == null) {
            if (other.stoppedEpochs != null) return false;
        } else {
            if (!this.stoppedEpochs.equals(other.stoppedEpochs)) return false;
        }
        if (this.truncationOffsets == null) {
            if (other.truncationOffsets != null) return false;
        } else {
            if (!this.truncationOffsets.equals(other.truncationOffsets)) return false;
        }
        if (this.truncationEpochs == null) {
            if (other.truncationEpochs != null) return false;
        } else {
            if (!this.truncationEpochs.equals(other.truncationEpochs)) return false;
        }
        if (this.stoppedSequenceNumber != other.stoppedSequenceNumber) return false;
        if (this.lastSwitchoverMetadata == null) {
            if (other.lastSwitchoverMetadata != null) return false;
        } else {
            if (!this.lastSwitchoverMetadata.equals(other.lastSwitchoverMetadata)) return false;
        }
        return MessageUtil.compareRawTaggedFields(_unknownTaggedFields, other._unknownTaggedFields);
    }

    /**
     * Combines the fields in declaration order with the multiply-by-31 scheme. Longs fold as the
     * high 32 bits XOR the low 32 bits, and booleans map to 1231 or 1237, the same values
     * Long.hashCode and Boolean.hashCode give. Raw tagged fields are left out, which still keeps
     * equal records hashing alike.
     */
    @Override
    public int hashCode() {
        int hashCode = 0;
        hashCode = 31 * hashCode + topicId.hashCode();
        hashCode = 31 * hashCode + (topicName == null ? 0 : topicName.hashCode());
        hashCode = 31 * hashCode + clusterLinkId.hashCode();
        hashCode = 31 * hashCode + (clusterLinkName == null ? 0 : clusterLinkName.hashCode());
        hashCode = 31 * hashCode + (sourceTopicName == null ? 0 : sourceTopicName.hashCode());
        hashCode = 31 * hashCode + sourceTopicId.hashCode();
        hashCode = 31 * hashCode + (mirrorTopicState == null ? 0 : mirrorTopicState.hashCode());
        hashCode = 31 * hashCode + ((int) (timeMs >> 32) ^ (int) timeMs);
        hashCode = 31 * hashCode + (mirrorStartOffsets == null ? 0 : mirrorStartOffsets.hashCode());
        hashCode = 31 * hashCode + (previousToPausedState == null ? 0 : previousToPausedState.hashCode());
        hashCode = 31 * hashCode + (stoppedLogEndOffsets == null ? 0 : stoppedLogEndOffsets.hashCode());
        hashCode = 31 * hashCode + (promoted ? 1231 : 1237);
        hashCode = 31 * hashCode + (topicLevelPause ? 1231 : 1237);
        hashCode = 31 * hashCode + (linkLevelPause ? 1231 : 1237);
        // Sign-extended, so the default error of -1 contributes -1.
        hashCode = 31 * hashCode + (int) mirrorTopicError;
        hashCode = 31 * hashCode + (nextState == null ? 0 : nextState.hashCode());
        hashCode = 31 * hashCode + (stoppedEpochs == null ? 0 : stoppedEpochs.hashCode());
        hashCode = 31 * hashCode + (truncationOffsets == null ? 0 : truncationOffsets.hashCode());
        hashCode = 31 * hashCode + (truncationEpochs == null ? 0 : truncationEpochs.hashCode());
        hashCode = 31 * hashCode + ((int) (stoppedSequenceNumber >> 32) ^ (int) stoppedSequenceNumber);
        hashCode = 31 * hashCode + (lastSwitchoverMetadata == null ? 0 : lastSwitchoverMetadata.hashCode());
        return hashCode;
    }

    /**
     * Lists are copied into new ArrayLists holding the same elements, so changing a list on one
     * record does not affect the other. Strings and Uuid references are shared, and the nested
     * metadata is copied through its own duplicate.
     */
    @Override
    public MirrorTopicRecord duplicate() {
        MirrorTopicRecord _duplicate = new MirrorTopicRecord();
        _duplicate.topicId = topicId;
        _duplicate.topicName = topicName;
        _duplicate.clusterLinkId = clusterLinkId;
        _duplicate.clusterLinkName = clusterLinkName;
        _duplicate.sourceTopicName = sourceTopicName;
        _duplicate.sourceTopicId = sourceTopicId;
        _duplicate.mirrorTopicState = mirrorTopicState;
        _duplicate.timeMs = timeMs;
        if (mirrorStartOffsets == null) {
            _duplicate.mirrorStartOffsets = null;
        } else {
            ArrayList<Long> newMirrorStartOffsets = new ArrayList<>(mirrorStartOffsets.size());
            for (Long _element : mirrorStartOffsets) {
                newMirrorStartOffsets.add(_element);
            }
            _duplicate.mirrorStartOffsets = newMirrorStartOffsets;
        }
        if (previousToPausedState == null) {
            _duplicate.previousToPausedState = null;
        } else {
            _duplicate.previousToPausedState = previousToPausedState;
        }
        if (stoppedLogEndOffsets == null) {
            _duplicate.stoppedLogEndOffsets = null;
        } else {
            ArrayList<Long> newStoppedLogEndOffsets = new ArrayList<>(stoppedLogEndOffsets.size());
            for (Long _element : stoppedLogEndOffsets) {
                newStoppedLogEndOffsets.add(_element);
            }
            _duplicate.stoppedLogEndOffsets = newStoppedLogEndOffsets;
        }
        _duplicate.promoted = promoted;
        _duplicate.topicLevelPause = topicLevelPause;
        _duplicate.linkLevelPause = linkLevelPause;
        _duplicate.mirrorTopicError = mirrorTopicError;
        if (nextState == null) {
            _duplicate.nextState = null;
        } else {
            _duplicate.nextState = nextState;
        }
        if (stoppedEpochs == null) {
            _duplicate.stoppedEpochs = null;
        } else {
            ArrayList<Integer> newStoppedEpochs = new ArrayList<>(stoppedEpochs.size());
            for (Integer _element : stoppedEpochs) {
                newStoppedEpochs.add(_element);
            }
            _duplicate.stoppedEpochs = newStoppedEpochs;
        }
        if (truncationOffsets == null) {
            _duplicate.truncationOffsets = null;
        } else {
            ArrayList<Long> newTruncationOffsets = new ArrayList<>(truncationOffsets.size());
            for (Long _element : truncationOffsets) {
                newTruncationOffsets.add(_element);
            }
            _duplicate.truncationOffsets = newTruncationOffsets;
        }
        if (truncationEpochs == null) {
            _duplicate.truncationEpochs = null;
        } else {
            ArrayList<Integer> newTruncationEpochs = new ArrayList<>(truncationEpochs.size());
            for (Integer _element : truncationEpochs) {
                newTruncationEpochs.add(_element);
            }
            _duplicate.truncationEpochs = newTruncationEpochs;
        }
        _duplicate.stoppedSequenceNumber = stoppedSequenceNumber;
        if (lastSwitchoverMetadata == null) {
            _duplicate.lastSwitchoverMetadata = null;
        } else {
            _duplicate.lastSwitchoverMetadata = lastSwitchoverMetadata.duplicate();
        }
        return _duplicate;
    }

    /**
     * Quotes strings, prints null without quotes, and renders lists through
     * MessageUtil.deepToString; raw tagged fields are not shown.
     */
    @Override
    public String toString() {
        return "MirrorTopicRecord("
            + "topicId=" + topicId.toString()
            + ", topicName=" + ((topicName == null) ? "null" : "'" + topicName.toString() + "'")
            + ", clusterLinkId=" + clusterLinkId.toString()
            + ", clusterLinkName=" + ((clusterLinkName == null) ? "null" : "'" + clusterLinkName.toString() + "'")
            + ", sourceTopicName=" + ((sourceTopicName == null) ? "null" : "'" + sourceTopicName.toString() + "'")
            + ", sourceTopicId=" + sourceTopicId.toString()
            + ", mirrorTopicState=" + ((mirrorTopicState == null) ? "null" : "'" + mirrorTopicState.toString() + "'")
            + ", timeMs=" + timeMs
            + ", mirrorStartOffsets=" + ((mirrorStartOffsets == null) ? "null" : MessageUtil.deepToString(mirrorStartOffsets.iterator()))
            + ", previousToPausedState=" + ((previousToPausedState == null) ? "null" : "'" + previousToPausedState.toString() + "'")
            + ", stoppedLogEndOffsets=" + ((stoppedLogEndOffsets == null) ? "null" : MessageUtil.deepToString(stoppedLogEndOffsets.iterator()))
            + ", promoted=" + (promoted ? "true" : "false")
            + ", topicLevelPause=" + (topicLevelPause ? "true" : "false")
            + ", linkLevelPause=" + (linkLevelPause ? "true" : "false")
            + ", mirrorTopicError=" + mirrorTopicError
            + ", nextState=" + ((nextState == null) ? "null" : "'" + nextState.toString() + "'")
            + ", stoppedEpochs=" + ((stoppedEpochs == null) ? "null" : MessageUtil.deepToString(stoppedEpochs.iterator()))
            + ", truncationOffsets=" + ((truncationOffsets == null) ? "null" : MessageUtil.deepToString(truncationOffsets.iterator()))
            + ", truncationEpochs=" + ((truncationEpochs == null) ? "null" : MessageUtil.deepToString(truncationEpochs.iterator()))
            + ", stoppedSequenceNumber=" + stoppedSequenceNumber
            + ", lastSwitchoverMetadata=" + ((lastSwitchoverMetadata == null) ? "null" : lastSwitchoverMetadata.toString())
            + ")";
    }

    public Uuid topicId() {
        return this.topicId;
    }

    public String topicName() {
        return this.topicName;
    }

    public Uuid clusterLinkId() {
        return this.clusterLinkId;
    }

    public String clusterLinkName() {
        return this.clusterLinkName;
    }

    public String sourceTopicName() {
        return this.sourceTopicName;
    }

    public Uuid sourceTopicId() {
        return this.sourceTopicId;
    }

    public String mirrorTopicState() {
        return this.mirrorTopicState;
    }

    public long timeMs() {
        return this.timeMs;
    }

    public List<Long> mirrorStartOffsets() {
        return this.mirrorStartOffsets;
    }

    public String previousToPausedState() {
        return this.previousToPausedState;
    }

    public List<Long> stoppedLogEndOffsets() {
        return this.stoppedLogEndOffsets;
    }

    public boolean promoted() {
        return this.promoted;
    }

    public boolean topicLevelPause() {
        return this.topicLevelPause;
    }

    public boolean linkLevelPause() {
        return this.linkLevelPause;
    }

    public short mirrorTopicError() {
        return this.mirrorTopicError;
    }

    public String nextState() {
        return this.nextState;
    }

    public List<Integer> stoppedEpochs() {
        return this.stoppedEpochs;
    }

    public List<Long> truncationOffsets() {
        return this.truncationOffsets;
    }

    public List<Integer> truncationEpochs() {
        return this.truncationEpochs;
    }

    public long stoppedSequenceNumber() {
        return this.stoppedSequenceNumber;
    }

    public MirrorTopicSwitchoverMetadata lastSwitchoverMetadata() {
        return this.lastSwitchoverMetadata;
    }

    /**
     * Creates an empty list on the first call and returns the live list, so raw fields a caller
     * adds are counted and emitted by addSize and write.
     */
    @Override
    public List<RawTaggedField> unknownTaggedFields() {
        if (_unknownTaggedFields == null) {
            _unknownTaggedFields = new ArrayList<>(0);
        }
        return _unknownTaggedFields;
    }

    /**
     * Stores the reference as given; equals and hashCode call methods on this UUID directly.
     */
    public MirrorTopicRecord setTopicId(Uuid v) {
        this.topicId = v;
        return this;
    }

    /**
     * Non-nullable on the wire: addSize calls getBytes on this value, so it must not be null when
     * the record is serialized.
     */
    public MirrorTopicRecord setTopicName(String v) {
        this.topicName = v;
        return this;
    }

    public MirrorTopicRecord setClusterLinkId(Uuid v) {
        this.clusterLinkId = v;
        return this;
    }

    /**
     * The value stored here is the untransformed form; the context is applied only when sizing.
     */
    public MirrorTopicRecord setClusterLinkName(String v) {
        this.clusterLinkName = v;
        return this;
    }

    public MirrorTopicRecord setSourceTopicName(String v) {
        this.sourceTopicName = v;
        return this;
    }

    public MirrorTopicRecord setSourceTopicId(Uuid v) {
        this.sourceTopicId = v;
        return this;
    }

    public MirrorTopicRecord setMirrorTopicState(String v) {
        this.mirrorTopicState = v;
        return this;
    }

    public MirrorTopicRecord setTimeMs(long v) {
        this.timeMs = v;
        return this;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up in what
     * addSize and write produce. The two calls must see the same list contents, or the cached size
     * will not match.
     */
    public MirrorTopicRecord setMirrorStartOffsets(List<Long> v) {
        this.mirrorStartOffsets = v;
        return this;
    }

    /**
     * Null leaves tag 0 out of the written record.
     */
    public MirrorTopicRecord setPreviousToPausedState(String v) {
        this.previousToPausedState = v;
        return this;
    }

    public MirrorTopicRecord setStoppedLogEndOffsets(List<Long> v) {
        this.stoppedLogEndOffsets = v;
        return this;
    }

    public MirrorTopicRecord setPromoted(boolean v) {
        this.promoted = v;
        return this;
    }

    public MirrorTopicRecord setTopicLevelPause(boolean v) {
        this.topicLevelPause = v;
        return this;
    }

    public MirrorTopicRecord setLinkLevelPause(boolean v) {
        this.linkLevelPause = v;
        return this;
    }

    /**
     * Setting -1 removes tag 6 from the written record, since -1 is the default.
     */
    public MirrorTopicRecord setMirrorTopicError(short v) {
        this.mirrorTopicError = v;
        return this;
    }

    public MirrorTopicRecord setNextState(String v) {
        this.nextState = v;
        return this;
    }

    public MirrorTopicRecord setStoppedEpochs(List<Integer> v) {
        this.stoppedEpochs = v;
        return this;
    }

    public MirrorTopicRecord setTruncationOffsets(List<Long> v) {
        this.truncationOffsets = v;
        return this;
    }

    public MirrorTopicRecord setTruncationEpochs(List<Integer> v) {
        this.truncationEpochs = v;
        return this;
    }

    /**
     * Setting 0 removes tag 11 from the written record, since 0 is the default.
     */
    public MirrorTopicRecord setStoppedSequenceNumber(long v) {
        this.stoppedSequenceNumber = v;
        return this;
    }

    /**
     * Null leaves tag 12 out; a non-null struct is sized and written with the outer record's
     * version and context.
     */
    public MirrorTopicRecord setLastSwitchoverMetadata(MirrorTopicSwitchoverMetadata v) {
        this.lastSwitchoverMetadata = v;
        return this;
    }

    /**
     * Nested struct carried in tag 12 of the record. It has three fixed fields and no known tagged
     * fields, so every tag that read meets goes to the raw list. It uses the same two-step
     * protocol: addSize caches the error message bytes that write reads back.
     */
    public static class MirrorTopicSwitchoverMetadata implements Message {
        short errorCode;
        String errorMessage;
        long messagesTruncated;
        private List<RawTaggedField> _unknownTaggedFields;
        /**
         * An empty tagged section still leaves a tagged-field count on the wire, which is zero
         * unless raw fields are present.
         */
        public static final Schema SCHEMA_0 = new Schema(
            new Field("error_code", Type.INT16, "Topic-specific error code for the last switchover."),
            new Field("error_message", Type.COMPACT_STRING, "Topic-specific error message for the last switchover."),
            new Field("messages_truncated", Type.INT64, "Number of messages truncated from this topic in the last switchover."),
            Field.TaggedFieldsSection.of(
            ));

        public static final Schema SCHEMA_1 = SCHEMA_0;
        public static final Schema[] SCHEMAS = new Schema[] {
            SCHEMA_0,
            SCHEMA_1
        };

        public static final short LOWEST_SUPPORTED_VERSION = 0;
        public static final short HIGHEST_SUPPORTED_VERSION = 1;

        /**
         * No two-argument form exists here; the outer record always passes its own context down.
         */
        public MirrorTopicSwitchoverMetadata(Readable _readable, short _version, MessageContext _context) {
            read(_readable, _version, _context);
        }

        public MirrorTopicSwitchoverMetadata() {
            // Zero error code, empty message and zero count. These are fixed fields, so they are
            // written even at their defaults, unlike the outer record's optional fields.
            this.errorCode = (short) 0;
            this.errorMessage = "";
            this.messagesTruncated = 0L;
        }

        @Override
        public short lowestSupportedVersion() {
            return 0;
        }

        @Override
        public short highestSupportedVersion() {
            return 1;
        }

        @Override
        public final void read(Readable _readable, short _version, MessageContext _context) {
            // Versions above 1 are refused before any byte is consumed.
            if (_version > 1) {
                throw new UnsupportedVersionException("Can't read version " + _version + " of MirrorTopicSwitchoverMetadata");
            }
            this.errorCode = _readable.readShort();
            {
                int length;
                // Same compact string rule as the outer record: a stored 0 means null and is
                // rejected for this non-nullable field.
                length = _readable.readUnsignedVarint() - 1;
                if (length < 0) {
                    throw new RuntimeException("non-nullable field errorMessage was serialized as null");
                } else if (length > 0x7fff) {
                    throw new RuntimeException("string field errorMessage had invalid length " + length);
                } else {
                    this.errorMessage = _readable.readString(length);
                }
            }
            this.messagesTruncated = _readable.readLong();
            this._unknownTaggedFields = null;
            int _numTaggedFields = _readable.readUnsignedVarint();
            for (int _i = 0; _i < _numTaggedFields; _i++) {
                int _tag = _readable.readUnsignedVarint();
                int _size = _readable.readUnsignedVarint();
                switch (_tag) {
                    // No known tags exist at this level, so each tag is stored raw with its size.
                    default:
                        this._unknownTaggedFields = _readable.readUnknownTaggedField(this._unknownTaggedFields, _tag, _size);
                        break;
                }
            }
        }

        /**
         * Writes the short, the compact string using bytes cached by addSize, and the long, then
         * the raw-field count and raw fields.
         */
        @Override
        public void write(Writable _writable, ObjectSerializationCache _cache, short _version, MessageContext _context) {
            int _numTaggedFields = 0;
            _writable.writeShort(errorCode);
            {
                byte[] _stringBytes = _cache.getSerializedValue(errorMessage);
                _writable.writeUnsignedVarint(_stringBytes.length + 1);
                _writable.writeByteArray(_stringBytes);
            }
            _writable.writeLong(messagesTruncated);
            RawTaggedFieldWriter _rawWriter = RawTaggedFieldWriter.forFields(_unknownTaggedFields);
            _numTaggedFields += _rawWriter.numFields();
            _writable.writeUnsignedVarint(_numTaggedFields);
            _rawWriter.writeRawTags(_writable, Integer.MAX_VALUE);
        }

        @Override
        public void addSize(MessageSizeAccumulator _size, ObjectSerializationCache _cache, short _version, MessageContext _context) {
            int _numTaggedFields = 0;
            // Refuses versions above 1 by the same rule that read uses.
            if (_version > 1) {
                throw new UnsupportedVersionException("Can't size version " + _version + " of MirrorTopicSwitchoverMetadata");
            }
            // 2 bytes for the error code.
            _size.addBytes(2);
            {
                byte[] _stringBytes = errorMessage.getBytes(StandardCharsets.UTF_8);
                if (_stringBytes.length > 0x7fff) {
                    throw new RuntimeException("'errorMessage' field is too long to be serialized");
                }
                _cache.cacheSerializedValue(errorMessage, _stringBytes);
                // An empty message costs one byte, varint(1), so a struct with no raw fields
                // totals 2 + 1 + 8 + 1 = 12 bytes.
                _size.addBytes(_stringBytes.length + ByteUtils.sizeOfUnsignedVarint(_stringBytes.length + 1));
            }
            _size.addBytes(8);
            if (_unknownTaggedFields != null) {
                _numTaggedFields += _unknownTaggedFields.size();
                for (RawTaggedField _field : _unknownTaggedFields) {
                    _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_field.tag()));
                    _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_field.size()));
                    _size.addBytes(_field.size());
                }
            }
            _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_numTaggedFields));
        }

        /**
         * Compares the three fields and then the raw tagged fields; a null message equals only
         * another null message.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof MirrorTopicSwitchoverMetadata)) return false;
            MirrorTopicSwitchoverMetadata other = (MirrorTopicSwitchoverMetadata) obj;
            if (this.errorCode != other.errorCode) return false;
            if (this.errorMessage == null) {
                if (other.errorMessage != null) return false;
            } else {
                if (!this.errorMessage.equals(other.errorMessage)) return false;
            }
            if (this.messagesTruncated != other.messagesTruncated) return false;
            return MessageUtil.compareRawTaggedFields(_unknownTaggedFields, other._unknownTaggedFields);
        }

        /**
         * Same 31-based scheme as the outer record; raw fields are left out of the hash.
         */
        @Override
        public int hashCode() {
            int hashCode = 0;
            hashCode = 31 * hashCode + (int) errorCode;
            hashCode = 31 * hashCode + (errorMessage == null ? 0 : errorMessage.hashCode());
            hashCode = 31 * hashCode + ((int) (messagesTruncated >> 32) ^ (int) messagesTruncated);
            return hashCode;
        }

        /**
         * All three fields are immutable values, so plain assignment copies them.
         */
        @Override
        public MirrorTopicSwitchoverMetadata duplicate() {
            MirrorTopicSwitchoverMetadata _duplicate = new MirrorTopicSwitchoverMetadata();
            _duplicate.errorCode = errorCode;
            _duplicate.errorMessage = errorMessage;
            _duplicate.messagesTruncated = messagesTruncated;
            return _duplicate;
        }

        /**
         * The message is quoted unless it is null.
         */
        @Override
        public String toString() {
            return "MirrorTopicSwitchoverMetadata("
                + "errorCode=" + errorCode
                + ", errorMessage=" + ((errorMessage == null) ? "null" : "'" + errorMessage.toString() + "'")
                + ", messagesTruncated=" + messagesTruncated
                + ")";
        }

        public short errorCode() {
            return this.errorCode;
        }

        public String errorMessage() {
            return this.errorMessage;
        }

        public long messagesTruncated() {
            return this.messagesTruncated;
        }

        /**
         * Lazily creates and returns the live list, so raw fields added by a caller are sized and
         * written.
         */
        @Override
        public List<RawTaggedField> unknownTaggedFields() {
            if (_unknownTaggedFields == null) {
                _unknownTaggedFields = new ArrayList<>(0);
            }
            return _unknownTaggedFields;
        }

        public MirrorTopicSwitchoverMetadata setErrorCode(short v) {
            this.errorCode = v;
            return this;
        }

        /**
         * Must not be null when the struct is sized, since addSize calls getBytes on it.
         */
        public MirrorTopicSwitchoverMetadata setErrorMessage(String v) {
            this.errorMessage = v;
            return this;
        }

        /**
         * Sent as a fixed eight-byte field whatever its value.
         */
        public MirrorTopicSwitchoverMetadata setMessagesTruncated(long v) {
            this.messagesTruncated = v;
            return this;
        }
    }
}
