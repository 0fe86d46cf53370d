/*
 * Holds one mirror topic state change as a versioned metadata record and converts it to and from a
 * compact binary form with tagged fields. Six fixed fields always come first. Versions 2 and up
 * add one boolean after them. Thirteen optional fields then follow as tagged fields 0 through 12,
 * and each is sent only when it differs from its default. Serializing takes two passes over a
 * shared ObjectSerializationCache: addSize sizes every field and caches string bytes and array
 * sizes, and write reads those cached values back, so addSize must run first on the same cache.
 * read resets every tagged field to its default before parsing and keeps unknown tags as raw
 * fields, so they can be written out again.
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
 * An ApiMessage with record type 10002 that supports versions 0 to 2. Its fields are
 * package-private and are set through chaining setters that return this; the nested
 * MirrorTopicSwitchoverMetadata struct is carried as tag 12.
 */
public class MirrorTopicChangeRecord implements ApiMessage {
  /**
   * Fixed fields, written in every version in this order: a 16-byte Uuid, a compact string, a
   * 16-byte Uuid, a compact string, an 8-byte long and a compact string. The no-arg constructor
   * starts both Uuids at Uuid.ZERO_UUID and the strings at empty.
   */
  Uuid topicId;
  String topicName;
  Uuid clusterLinkId;
  String clusterLinkName;
  long timeMs;
  String mirrorTopicState;
  /**
   * On the wire only from version 2. Reads of older versions set it to false, and writes of older
   * versions refuse a true value.
   */
  boolean bumpPartitionLeaderEpochs;
  /**
   * Tagged field 0. Null is the default: write leaves the tag out for null, and an absent tag
   * reads back as null.
   */
  String previousToPausedState;
  /**
   * Tagged field 1, a nullable compact array of 8-byte longs. Null leaves the tag out, while an
   * empty list is still written, with element-count varint 1 and no elements.
   */
  List<Long> stoppedLogEndOffsets;
  /**
   * Tagged fields 2, 3 and 4 are booleans that are written only when true, so on the wire false
   * and absent are the same thing.
   */
  boolean promoted;
  boolean topicLevelPause;
  boolean linkLevelPause;
  /**
   * Tagged field 5, with the same null-means-omitted rule and 8-byte elements as tag 1.
   */
  List<Long> mirrorStartOffsets;
  /**
   * Tagged field 6. The default is -1 rather than 0, so a value of 0 is written and -1 is not.
   */
  short mirrorTopicError;
  String nextState;
  /**
   * Tagged fields 8, 9 and 10 follow the same null-means-omitted array rule; 8 and 10 hold 4-byte
   * ints and 9 holds 8-byte longs.
   */
  List<Integer> stoppedEpochs;
  List<Long> truncationOffsets;
  List<Integer> truncationEpochs;
  /**
   * Tagged field 11, written as an 8-byte long only when it is nonzero.
   */
  long stoppedSequenceNumber;
  /**
   * Tagged field 12, a nested struct written only when non-null, with a one-byte presence marker
   * in front of its body.
   */
  MirrorTopicSwitchoverMetadata lastSwitchoverMetadata;
  /**
   * Tags that read does not recognise, each kept as its tag number and raw bytes so that addSize
   * and write carry them forward. The field stays null until read meets such a tag or
   * unknownTaggedFields() is called.
   */
  private List<RawTaggedField> _unknownTaggedFields;
  /**
   * Layout of version 0: the six fixed fields, then a tagged section with tags 0 to 12. The text
   * in each Field is a description attached to that field and has no effect on the encoding.
   */
  public static final Schema SCHEMA_0 =
    new Schema(
      new Field("topic_id", Type.UUID, "The unique ID for this mirror topic."),
      new Field("topic_name", Type.COMPACT_STRING, "The name of this mirror topic. For debugging purposes only."),
      new Field("cluster_link_id", Type.UUID, "The unique ID of this cluster link."),
      new Field("cluster_link_name", Type.COMPACT_STRING, "The name of this cluster link. For debugging purposes only."),
      new Field("time_ms", Type.INT64, "The epoch time at which the state change occurred."),
      new Field("mirror_topic_state", Type.COMPACT_STRING, "The new state of the mirror topic."),
      Field.TaggedFieldsSection.of(
          0, new Field("previous_to_paused_state", Type.COMPACT_NULLABLE_STRING, "The state this mirror topic will go into if unpaused. Null if mirror topic is not paused."),
          1, new Field("stopped_log_end_offsets", CompactArrayOf.nullable(Type.INT64), "List of log end offsets ordered by partition ids that the mirror topic was stopped at if mirror topic was state. Null if mirror topic is not stopped."),
          2, new Field("promoted", Type.BOOLEAN, "Set to true if the mirror topic is promoted. This will be set to false when the mirror topic is failed over. This is only valid when the mirror topic state is PendingStopped."),
          3, new Field("topic_level_pause", Type.BOOLEAN, "Set to true if the mirror topic is paused explicitly by user."),
          4, new Field("link_level_pause", Type.BOOLEAN, "Set to true if the mirror topics are paused by pausing the cluster link."),
          5, new Field("mirror_start_offsets", CompactArrayOf.nullable(Type.INT64), "List of earliest offsets to start mirroring from, ordered by partition. By default, mirroring starts from the first available offset."),
          6, new Field("mirror_topic_error", Type.INT16, "Reason for mirror topic failure, if this mirror is in failed state."),
          7, new Field("next_state", Type.COMPACT_NULLABLE_STRING, "The state the remote mirror topic will go into after synchronization. Null if mirror topic is not in PendingSynchronize state."),
          8, new Field("stopped_epochs", CompactArrayOf.nullable(Type.INT32), "List of destination partition leader epochs ordered by partition ids before the mirror topic was stopped, if mirror topic is in stopped state. Null if mirror topic is not stopped."),
          9, new Field("truncation_offsets", CompactArrayOf.nullable(Type.INT64), "List of log end offsets ordered by partition ids for the mirror topic in the PendingSetupForRestoreMirror state that we could truncate to. Null if mirror topic is not in a PendingSetupForRestoreMirror state."),
          10, new Field("truncation_epochs", CompactArrayOf.nullable(Type.INT32), "List of partition leader epochs for the mirror topic in the PendingSetupForRestoreMirror state used to determine truncation offsets. Null if mirror topic is not in a PendingSetupForRestoreMirror state."),
          11, new Field("stopped_sequence_number", Type.INT64, "The stopped sequence number for this mirror topic. Only updated when converting topic to a stopped mirror topic."),
          12, new Field("last_switchover_metadata", MirrorTopicSwitchoverMetadata.SCHEMA_0, "Topic-specific information about the last switchover operation.")
      )
    );
  
  /**
   * Version 1 has the same layout as version 0, so the same Schema object is reused.
   */
  public static final Schema SCHEMA_1 = SCHEMA_0;
  
  /**
   * Version 2 inserts bump_partition_leader_epochs after mirror_topic_state and before the tagged
   * section. This matches the _version >= 2 branches in read, write and addSize.
   */
  public static final Schema SCHEMA_2 =
    new Schema(
      new Field("topic_id", Type.UUID, "The unique ID for this mirror topic."),
      new Field("topic_name", Type.COMPACT_STRING, "The name of this mirror topic. For debugging purposes only."),
      new Field("cluster_link_id", Type.UUID, "The unique ID of this cluster link."),
      new Field("cluster_link_name", Type.COMPACT_STRING, "The name of this cluster link. For debugging purposes only."),
      new Field("time_ms", Type.INT64, "The epoch time at which the state change occurred."),
      new Field("mirror_topic_state", Type.COMPACT_STRING, "The new state of the mirror topic."),
      new Field("bump_partition_leader_epochs", Type.BOOLEAN, "If set to true, leader epochs of all partitions of this topic are bumped on this mirror state change."),
      Field.TaggedFieldsSection.of(
          0, new Field("previous_to_paused_state", Type.COMPACT_NULLABLE_STRING, "The state this mirror topic will go into if unpaused. Null if mirror topic is not paused."),
          1, new Field("stopped_log_end_offsets", CompactArrayOf.nullable(Type.INT64), "List of log end offsets ordered by partition ids that the mirror topic was stopped at if mirror topic was state. Null if mirror topic is not stopped."),
          2, new Field("promoted", Type.BOOLEAN, "Set to true if the mirror topic is promoted. This will be set to false when the mirror topic is failed over. This is only valid when the mirror topic state is PendingStopped."),
          3, new Field("topic_level_pause", Type.BOOLEAN, "Set to true if the mirror topic is paused explicitly by user."),
          4, new Field("link_level_pause", Type.BOOLEAN, "Set to true if the mirror topics are paused by pausing the cluster link."),
          5, new Field("mirror_start_offsets", CompactArrayOf.nullable(Type.INT64), "List of earliest offsets to start mirroring from, ordered by partition. By default, mirroring starts from the first available offset."),
          6, new Field("mirror_topic_error", Type.INT16, "Reason for mirror topic failure, if this mirror is in failed state."),
          7, new Field("next_state", Type.COMPACT_NULLABLE_STRING, "The state the remote mirror topic will go into after synchronization. Null if mirror topic is not in PendingSynchronize state."),
          8, new Field("stopped_epochs", CompactArrayOf.nullable(Type.INT32), "List of destination partition leader epochs ordered by partition ids before the mirror topic was stopped, if mirror topic is in stopped state. Null if mirror topic is not stopped."),
          9, new Field("truncation_offsets", CompactArrayOf.nullable(Type.INT64), "List of log end offsets ordered by partition ids for the mirror topic in the PendingSetupForRestoreMirror state that we could truncate to. Null if mirror topic is not in a PendingSetupForRestoreMirror state."),
          10, new Field("truncation_epochs", CompactArrayOf.nullable(Type.INT32), "List of partition leader epochs for the mirror topic in the PendingSetupForRestoreMirror state used to determine truncation offsets. Null if mirror topic is not in a PendingSetupForRestoreMirror state."),
          11, new Field("stopped_sequence_number", Type.INT64, "The stopped sequence number for this mirror topic. Only updated when converting topic to a stopped mirror topic."),
          12, new Field("last_switchover_metadata", MirrorTopicSwitchoverMetadata.SCHEMA_0, "Topic-specific information about the last switchover operation.")
      )
    );
  
  /**
   * Indexed by version number, so SCHEMAS[v] is the layout for version v; the three entries cover
   * versions 0 to 2.
   */
  public static final Schema[] SCHEMAS = new Schema[] {
    SCHEMA_0,
    SCHEMA_1,
    SCHEMA_2
  };
  
  /**
   * The same bounds are returned as literals by lowestSupportedVersion and
   * highestSupportedVersion, so a change to one needs a change to the other.
   */
  public static final short LOWEST_SUPPORTED_VERSION = 0;
  public static final short HIGHEST_SUPPORTED_VERSION = 2;
  
  /**
   * Decodes a record at once from the current position of the readable, passing
   * MessageContext.IDENTITY as the context that read applies to clusterLinkName.
   */
  public MirrorTopicChangeRecord(Readable _readable, short _version) {
    read(_readable, _version, MessageContext.IDENTITY);
  }

  /**
   * Same as the constructor above, but read maps the decoded clusterLinkName through the caller's
   * context under EntityType.LINK_NAME.
   */
  public MirrorTopicChangeRecord(Readable _readable, short _version, MessageContext _context) {
    read(_readable, _version, _context);
  }

  /**
   * Sets every field to the default that write and addSize compare against. Fixed fields are
   * always written whatever their value, but a tagged field left at these values (null, false, -1
   * or 0) is left out of the encoding entirely.
   */
  public MirrorTopicChangeRecord() {
    this.topicId = Uuid.ZERO_UUID;
    this.topicName = "";
    this.clusterLinkId = Uuid.ZERO_UUID;
    this.clusterLinkName = "";
    this.timeMs = 0L;
    this.mirrorTopicState = "";
    this.bumpPartitionLeaderEpochs = false;
    this.previousToPausedState = null;
    this.stoppedLogEndOffsets = null;
    this.promoted = false;
    this.topicLevelPause = false;
    this.linkLevelPause = false;
    this.mirrorStartOffsets = null;
    this.mirrorTopicError = (short)-1;
    this.nextState = null;
    this.stoppedEpochs = null;
    this.truncationOffsets = null;
    this.truncationEpochs = null;
    this.stoppedSequenceNumber = 0L;
    this.lastSwitchoverMetadata = null;
  }
  
  @Override
  public short apiKey() {
    // A constant type identifier, the same for every instance and every version.
    return 10002;
  }
  
  @Override
  public short lowestSupportedVersion() {
    return 0;
  }
  
  @Override
  public short highestSupportedVersion() {
    return 2;
  }
  
  @Override
  public final void read(Readable _readable, short _version, MessageContext _context) {
    this.topicId = _readable.readUuid();
    int topicNameLength;
    // Compact strings store their length plus one as an unsigned varint, so that 0 can mean null.
    // For example "abc" arrives as varint 4 followed by 3 bytes, and 4 - 1 gives the length 3.
    topicNameLength = _readable.readUnsignedVarint() - 1;
    // A stored 0 gives -1, which this non-nullable field rejects. Lengths above 0x7fff (32767) are
    // also rejected, before any string bytes are consumed.
    if (topicNameLength < 0) {
      throw new RuntimeException("non-nullable field topicName was serialized as null");
    } else if (topicNameLength > 0x7fff) {
      throw new RuntimeException("string field topicName had invalid length " + topicNameLength);
    } else {
      this.topicName = _readable.readString(topicNameLength);
    }
    this.clusterLinkId = _readable.readUuid();
    int clusterLinkNameLength;
    // Same length rules as topicName; the string bytes are read before the context mapping below
    // is applied.
    clusterLinkNameLength = _readable.readUnsignedVarint() - 1;
    if (clusterLinkNameLength < 0) {
      throw new RuntimeException("non-nullable field clusterLinkName was serialized as null");
    } else if (clusterLinkNameLength > 0x7fff) {
      throw new RuntimeException("string field clusterLinkName had invalid length " + clusterLinkNameLength);
    } else {
      // The decoded link name is passed through the context under EntityType.LINK_NAME, and the
      // field holds whatever the context returns.
      this.clusterLinkName = _context.read(EntityType.LINK_NAME, _readable.readString(clusterLinkNameLength));
    }
    this.timeMs = _readable.readLong();
    int mirrorTopicStateLength;
    mirrorTopicStateLength = _readable.readUnsignedVarint() - 1;
    if (mirrorTopicStateLength < 0) {
      throw new RuntimeException("non-nullable field mirrorTopicState was serialized as null");
    } else if (mirrorTopicStateLength > 0x7fff) {
      throw new RuntimeException("string field mirrorTopicState had invalid length " + mirrorTopicStateLength);
    } else {
      this.mirrorTopicState = _readable.readString(mirrorTopicStateLength);
    }
    // The one-byte flag added in version 2; any nonzero byte reads as true. Older versions have no
    // such byte, so the field is set to false.
    if (_version >= 2) {
      this.bumpPartitionLeaderEpochs = _readable.readByte() != 0;
    } else {
      this.bumpPartitionLeaderEpochs = false;
    }
    // Resets every tagged field before the tag loop, so tags missing from the input take their
    // defaults even when read runs on an object that already held values.
    this.previousToPausedState = null;
    this.stoppedLogEndOffsets = null;
    this.promoted = false;
    this.topicLevelPause = false;
    this.linkLevelPause = false;
    this.mirrorStartOffsets = null;
    this.mirrorTopicError = (short)-1;
    this.nextState = null;
    this.stoppedEpochs = null;
    this.truncationOffsets = null;
    this.truncationEpochs = null;
    this.stoppedSequenceNumber = 0L;
    this.lastSwitchoverMetadata = null;
    this._unknownTaggedFields = null;
    // The tagged section starts with a varint count. Each entry then has a tag varint, a size
    // varint and a payload. For known tags _size is read but not used, because those payloads
    // carry their own lengths; it matters only for unknown tags.
    int _numTaggedFields = _readable.readUnsignedVarint();
    for (int _i = 0; _i < _numTaggedFields; _i++) {
      int _tag = _readable.readUnsignedVarint();
      int _size = _readable.readUnsignedVarint();
      switch (_tag) {
        case 0: {
          int length;
          // Nullable string: a stored 0 yields -1 and sets null instead of failing, unlike the
          // fixed string fields above.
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
          // Element count plus one, as with strings, so a stored 0 means a null list.
          arrayLength = _readable.readUnsignedVarint() - 1;
          if (arrayLength < 0) {
            this.stoppedLogEndOffsets = null;
          } else {
            // Checks the element count against the bytes left as a cheap bound before allocating.
            // Each element needs at least one byte, so a larger count can never be satisfied, and
            // this stops a corrupt varint from asking for a huge ArrayList.
            if (arrayLength > _readable.remaining()) {
              throw new RuntimeException("Tried to allocate a collection of size " + arrayLength + ", but there are only " + _readable.remaining() + " bytes remaining.");
            }
            ArrayList<Long> newCollection = new ArrayList<>(arrayLength);
            for (int i = 0; i < arrayLength; i++) {
              newCollection.add(_readable.readLong());
            }
            this.stoppedLogEndOffsets = newCollection;
          }
          break;
        }
        case 2:
          // One byte, and any nonzero value reads as true. The writer sends the tag only for true,
          // so a present tag normally carries 1.
          this.promoted = _readable.readByte() != 0;
          break;
        case 3:
          this.topicLevelPause = _readable.readByte() != 0;
          break;
        case 4:
          this.linkLevelPause = _readable.readByte() != 0;
          break;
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
        case 6:
          // Read as a signed 2-byte short. It appears only when the writer's value was not -1.
          this.mirrorTopicError = _readable.readShort();
          break;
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
          // Same handling as tag 1. Tags 8 and 10 read 4-byte ints, and tag 9 reads 8-byte longs.
          int arrayLength;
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
        case 11:
          // A fixed 8-byte payload, so the size varint read above is not needed to decode it.
          this.stoppedSequenceNumber = _readable.readLong();
          break;
        case 12: {
          int length;
          // Unlike the string and array tags, this marker is not biased by one. write emits 1
          // before the struct body, and a value of 0 or less here leaves the field null.
          length = _readable.readUnsignedVarint();
          if (length <= 0) {
            this.lastSwitchoverMetadata = null;
          } else {
            MirrorTopicSwitchoverMetadata newObject0;
            // The nested struct is read at the outer record's version, and its own read throws
            // UnsupportedVersionException above version 2.
            newObject0 = new MirrorTopicSwitchoverMetadata(_readable, _version, _context);
            this.lastSwitchoverMetadata = newObject0;
          }
          break;
        }
        default:
          // Any tag outside 0 to 12 is kept as _size raw bytes. The list returned by
          // readUnknownTaggedField replaces the field, so the first unknown tag can start from
          // null.
          this._unknownTaggedFields = _readable.readUnknownTaggedField(this._unknownTaggedFields, _tag, _size);
          break;
      }
    }
  }
  
  @Override
  public void write(Writable _writable, ObjectSerializationCache _cache, short _version, MessageContext _context) {
    int _numTaggedFields = 0;
    _writable.writeUuid(topicId);
    {
      // Bytes come from the cache filled by addSize; the varint below writes their length plus
      // one, matching the minus one in read.
      byte[] _stringBytes = _cache.getSerializedValue(topicName);
      _writable.writeUnsignedVarint(_stringBytes.length + 1);
      _writable.writeByteArray(_stringBytes);
    }
    _writable.writeUuid(clusterLinkId);
    {
      // For clusterLinkName the cache holds the bytes of the context-mapped name that addSize
      // stored under the field's value, so those mapped bytes are what goes on the wire.
      byte[] _stringBytes = _cache.getSerializedValue(clusterLinkName);
      _writable.writeUnsignedVarint(_stringBytes.length + 1);
      _writable.writeByteArray(_stringBytes);
    }
    _writable.writeLong(timeMs);
    {
      byte[] _stringBytes = _cache.getSerializedValue(mirrorTopicState);
      _writable.writeUnsignedVarint(_stringBytes.length + 1);
      _writable.writeByteArray(_stringBytes);
    }
    // Versions 0 and 1 have no slot for this flag. A true value would be lost, so write fails with
    // UnsupportedVersionException; false passes, because readers of old versions already default
    // it to false.
    if (_version >= 2) {
      _writable.writeByte(bumpPartitionLeaderEpochs ? (byte) 1 : (byte) 0);
    } else {
      if (this.bumpPartitionLeaderEpochs) {
        throw new UnsupportedVersionException("Attempted to write a non-default bumpPartitionLeaderEpochs at version " + _version);
      }
    }
    // Counts the tagged fields to emit before writing any of them, because the count varint comes
    // before the entries. Each condition here must match its write block below and its block in
    // addSize, or readers would see a wrong count.
    if (this.previousToPausedState != null) {
      _numTaggedFields++;
    }
    if (this.stoppedLogEndOffsets != null) {
      _numTaggedFields++;
    }
    if (this.promoted) {
      _numTaggedFields++;
    }
    if (this.topicLevelPause) {
      _numTaggedFields++;
    }
    if (this.linkLevelPause) {
      _numTaggedFields++;
    }
    if (this.mirrorStartOffsets != null) {
      _numTaggedFields++;
    }
    if (this.mirrorTopicError != (short)-1) {
      _numTaggedFields++;
    }
    if (this.nextState != null) {
      _numTaggedFields++;
    }
    if (this.stoppedEpochs != null) {
      _numTaggedFields++;
    }
    if (this.truncationOffsets != null) {
      _numTaggedFields++;
    }
    if (this.truncationEpochs != null) {
      _numTaggedFields++;
    }
    if (this.stoppedSequenceNumber != 0L) {
      _numTaggedFields++;
    }
    if (this.lastSwitchoverMetadata != null) {
      _numTaggedFields++;
    }
    // Unknown tags kept from an earlier read add to the count and are written after the known
    // tags.
    RawTaggedFieldWriter _rawWriter = RawTaggedFieldWriter.forFields(_unknownTaggedFields);
    _numTaggedFields += _rawWriter.numFields();
    _writable.writeUnsignedVarint(_numTaggedFields);
    if (this.previousToPausedState != null) {
      _writable.writeUnsignedVarint(0);
      byte[] _stringBytes = _cache.getSerializedValue(previousToPausedState);
      // The entry size is the payload plus its own length prefix. For a 10-byte string the prefix
      // varint(11) takes one byte, so the size written is 11, followed by the prefix 11 and the 10
      // bytes.
      _writable.writeUnsignedVarint(_stringBytes.length + ByteUtils.sizeOfUnsignedVarint(_stringBytes.length + 1));
      _writable.writeUnsignedVarint(_stringBytes.length + 1);
      _writable.writeByteArray(_stringBytes);
    }
    if (this.stoppedLogEndOffsets != null) {
      _writable.writeUnsignedVarint(1);
      // The array's byte size comes from the cache, where addSize stored varint(count + 1) plus 8
      // bytes per element; for 3 offsets that is 1 + 24 = 25.
      _writable.writeUnsignedVarint(_cache.getArraySizeInBytes(this.stoppedLogEndOffsets));
      _writable.writeUnsignedVarint(this.stoppedLogEndOffsets.size() + 1);
      for (Long stoppedLogEndOffsetsElement : this.stoppedLogEndOffsets) {
        _writable.writeLong(stoppedLogEndOffsetsElement);
      }
    }
    if (this.promoted) {
      _writable.writeUnsignedVarint(2);
      // Size 1 for the one-byte boolean. This block runs only when the flag is true, so the byte
      // written is always 1.
      _writable.writeUnsignedVarint(1);
      _writable.writeByte(promoted ? (byte) 1 : (byte) 0);
    }
    if (this.topicLevelPause) {
      _writable.writeUnsignedVarint(3);
      _writable.writeUnsignedVarint(1);
      _writable.writeByte(topicLevelPause ? (byte) 1 : (byte) 0);
    }
    if (this.linkLevelPause) {
      _writable.writeUnsignedVarint(4);
      _writable.writeUnsignedVarint(1);
      _writable.writeByte(linkLevelPause ? (byte) 1 : (byte) 0);
    }
    if (this.mirrorStartOffsets != null) {
      _writable.writeUnsignedVarint(5);
      _writable.writeUnsignedVarint(_cache.getArraySizeInBytes(this.mirrorStartOffsets));
      _writable.writeUnsignedVarint(this.mirrorStartOffsets.size() + 1);
      for (Long mirrorStartOffsetsElement : this.mirrorStartOffsets) {
        _writable.writeLong(mirrorStartOffsetsElement);
      }
    }
    if (this.mirrorTopicError != (short)-1) {
      _writable.writeUnsignedVarint(6);
      // Size 2 for the short payload.
      _writable.writeUnsignedVarint(2);
      _writable.writeShort(mirrorTopicError);
    }
    if (this.nextState != null) {
      _writable.writeUnsignedVarint(7);
      byte[] _stringBytes = _cache.getSerializedValue(nextState);
      _writable.writeUnsignedVarint(_stringBytes.length + ByteUtils.sizeOfUnsignedVarint(_stringBytes.length + 1));
      _writable.writeUnsignedVarint(_stringBytes.length + 1);
      _writable.writeByteArray(_stringBytes);
    }
    if (this.stoppedEpochs != null) {
      _writable.writeUnsignedVarint(8);
      // For int arrays the cached size is the count prefix plus 4 bytes per element, as worked out
      // in addSize.
      _writable.writeUnsignedVarint(_cache.getArraySizeInBytes(this.stoppedEpochs));
      _writable.writeUnsignedVarint(this.stoppedEpochs.size() + 1);
      for (Integer stoppedEpochsElement : this.stoppedEpochs) {
        _writable.writeInt(stoppedEpochsElement);
      }
    }
    if (this.truncationOffsets != null) {
      _writable.writeUnsignedVarint(9);
      _writable.writeUnsignedVarint(_cache.getArraySizeInBytes(this.truncationOffsets));
      _writable.writeUnsignedVarint(this.truncationOffsets.size() + 1);
      for (Long truncationOffsetsElement : this.truncationOffsets) {
        _writable.writeLong(truncationOffsetsElement);
      }
    }
    if (this.truncationEpochs != null) {
      _writable.writeUnsignedVarint(10);
      _writable.writeUnsignedVarint(_cache.getArraySizeInBytes(this.truncationEpochs));
      _writable.writeUnsignedVarint(this.truncationEpochs.size() + 1);
      for (Integer truncationEpochsElement : this.truncationEpochs) {
        _writable.writeInt(truncationEpochsElement);
      }
    }
    if (this.stoppedSequenceNumber != 0L) {
      _writable.writeUnsignedVarint(11);
      // Size 8 for the long payload.
      _writable.writeUnsignedVarint(8);
      _writable.writeLong(stoppedSequenceNumber);
    }
    if (this.lastSwitchoverMetadata != null) {
      _writable.writeUnsignedVarint(12);
      // The entry size is the struct's own size plus one for the presence marker written next.
      // addSize counts the same extra byte.
      _writable.writeUnsignedVarint(lastSwitchoverMetadata.size(_cache, _version, _context) + 1);
      // The presence marker that read takes as length; any value above 0 means the struct follows.
      _writable.writeUnsignedVarint(1);
      lastSwitchoverMetadata.write(_writable, _cache, _version, _context);
    }
    // Writes the kept unknown tags with Integer.MAX_VALUE as the bound, so they come after every
    // known tag.
    _rawWriter.writeRawTags(_writable, Integer.MAX_VALUE);
  }
  
  @Override
  public void addSize(MessageSizeAccumulator _size, ObjectSerializationCache _cache, short _version, MessageContext _context) {
    int _numTaggedFields = 0;
    // 16 bytes for the topic Uuid; the link Uuid below also takes 16 and timeMs takes 8.
    _size.addBytes(16);
    {
      // The field must be non-null by now, since getBytes is called on it. The byte count plus the
      // varint of length plus one gives the encoded size, e.g. 5 + 1 = 6 for a 5-byte name.
      byte[] _stringBytes = topicName.getBytes(StandardCharsets.UTF_8);
      if (_stringBytes.length > 0x7fff) {
        throw new RuntimeException("'topicName' field is too long to be serialized");
      }
      _cache.cacheSerializedValue(topicName, _stringBytes);
      _size.addBytes(_stringBytes.length + ByteUtils.sizeOfUnsignedVarint(_stringBytes.length + 1));
    }
    _size.addBytes(16);
    {
      // The context maps the link name before it is encoded. The mapped bytes are cached under the
      // original string so that write finds them by clusterLinkName.
      byte[] _stringBytes = _context.write(EntityType.LINK_NAME, clusterLinkName).getBytes(StandardCharsets.UTF_8);
      if (_stringBytes.length > 0x7fff) {
        throw new RuntimeException("'clusterLinkName' field is too long to be serialized");
      }
      _cache.cacheSerializedValue(clusterLinkName, _stringBytes);
      _size.addBytes(_stringBytes.length + ByteUtils.sizeOfUnsignedVarint(_stringBytes.length + 1));
    }
    _size.addBytes(8);
    {
      byte[] _stringBytes = mirrorTopicState.getBytes(StandardCharsets.UTF_8);
      if (_stringBytes.length > 0x7fff) {
        throw new RuntimeException("'mirrorTopicState' field is too long to be serialized");
      }
      _cache.cacheSerializedValue(mirrorTopicState, _stringBytes);
      _size.addBytes(_stringBytes.length + ByteUtils.sizeOfUnsignedVarint(_stringBytes.length + 1));
    }
    // One byte for the flag from version 2 on. Older versions count nothing, and write throws
    // there if the flag is true.
    if (_version >= 2) {
      _size.addBytes(1);
    }
    if (previousToPausedState != null) {
      _numTaggedFields++;
      // One byte for the tag varint, which is enough because tags 0 to 12 are all below 128.
      _size.addBytes(1);
      byte[] _stringBytes = previousToPausedState.getBytes(StandardCharsets.UTF_8);
      if (_stringBytes.length > 0x7fff) {
        throw new RuntimeException("'previousToPausedState' field is too long to be serialized");
      }
      _cache.cacheSerializedValue(previousToPausedState, _stringBytes);
      int _stringPrefixSize = ByteUtils.sizeOfUnsignedVarint(_stringBytes.length + 1);
      // The payload and its length prefix, plus the varint that holds their total as the entry
      // size. For a 10-byte string that is 10 + 1 + 1 = 12 bytes, or 13 with the tag byte.
      _size.addBytes(_stringBytes.length + _stringPrefixSize + ByteUtils.sizeOfUnsignedVarint(_stringBytes.length + _stringPrefixSize));
    }
    if (stoppedLogEndOffsets != null) {
      _numTaggedFields++;
      _size.addBytes(1);
      // The array is measured as the change in the accumulator's total, so the same number can be
      // cached for write and then sized as a varint. For 3 offsets the array is 25 bytes; with 1
      // size byte and 1 tag byte the entry is 27.
      int _sizeBeforeArray = _size.totalSize();
      {
        _size.addBytes(ByteUtils.sizeOfUnsignedVarint(stoppedLogEndOffsets.size() + 1));
        _size.addBytes(stoppedLogEndOffsets.size() * 8);
      }
      int _arraySize = _size.totalSize() - _sizeBeforeArray;
      _cache.setArraySizeInBytes(stoppedLogEndOffsets, _arraySize);
      _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_arraySize));
    }
    if (promoted) {
      _numTaggedFields++;
      // Tag byte, size byte (value 1) and the boolean byte: 3 bytes for each flag that is true.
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
    if (mirrorStartOffsets != null) {
      _numTaggedFields++;
      _size.addBytes(1);
      int _sizeBeforeArray = _size.totalSize();
      {
        _size.addBytes(ByteUtils.sizeOfUnsignedVarint(mirrorStartOffsets.size() + 1));
        _size.addBytes(mirrorStartOffsets.size() * 8);
      }
      int _arraySize = _size.totalSize() - _sizeBeforeArray;
      _cache.setArraySizeInBytes(mirrorStartOffsets, _arraySize);
      _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_arraySize));
    }
    if (mirrorTopicError != (short)-1) {
      _numTaggedFields++;
      // Tag, size (value 2) and the 2-byte short: 4 bytes when the error is not -1.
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
      _size.addBytes(_stringBytes.length + _stringPrefixSize + ByteUtils.sizeOfUnsignedVarint(_stringBytes.length + _stringPrefixSize));
    }
    if (stoppedEpochs != null) {
      _numTaggedFields++;
      _size.addBytes(1);
      int _sizeBeforeArray = _size.totalSize();
      {
        _size.addBytes(ByteUtils.sizeOfUnsignedVarint(stoppedEpochs.size() + 1));
        // Int arrays cost 4 bytes per element instead of 8; e.g. 3 epochs give 1 + 12 = 13, then 1
        // size byte.
        _size.addBytes(stoppedEpochs.size() * 4);
      }
      int _arraySize = _size.totalSize() - _sizeBeforeArray;
      _cache.setArraySizeInBytes(stoppedEpochs, _arraySize);
      _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_arraySize));
    }
    if (truncationOffsets != null) {
      _numTaggedFields++;
      _size.addBytes(1);
      int _sizeBeforeArray = _size.totalSize();
      {
        _size.addBytes(ByteUtils.sizeOfUnsignedVarint(truncationOffsets.size() + 1));
        _size.addBytes(truncationOffsets.size() * 8);
      }
      int _arraySize = _size.totalSize() - _sizeBeforeArray;
      _cache.setArraySizeInBytes(truncationOffsets, _arraySize);
      _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_arraySize));
    }
    if (truncationEpochs != null) {
      _numTaggedFields++;
      _size.addBytes(1);
      int _sizeBeforeArray = _size.totalSize();
      {
        _size.addBytes(ByteUtils.sizeOfUnsignedVarint(truncationEpochs.size() + 1));
        _size.addBytes(truncationEpochs.size() * 4);
      }
      int _arraySize = _size.totalSize() - _sizeBeforeArray;
      _cache.setArraySizeInBytes(truncationEpochs, _arraySize);
      _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_arraySize));
    }
    if (stoppedSequenceNumber != 0L) {
      _numTaggedFields++;
      // Tag, size (value 8) and the 8-byte long: 10 bytes when the number is nonzero.
      _size.addBytes(1);
      _size.addBytes(1);
      _size.addBytes(8);
    }
    if (lastSwitchoverMetadata != null) {
      _numTaggedFields++;
      _size.addBytes(1);
      // The struct measurement starts before the presence byte, so the entry size includes that
      // byte, matching the + 1 in write.
      int _sizeBeforeStruct = _size.totalSize();
      _size.addBytes(1);
      lastSwitchoverMetadata.addSize(_size, _cache, _version, _context);
      int _structSize = _size.totalSize() - _sizeBeforeStruct;
      _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_structSize));
    }
    // Each unknown tag costs its tag varint, its size varint and its raw payload, and adds to the
    // tag count.
    if (_unknownTaggedFields != null) {
      _numTaggedFields += _unknownTaggedFields.size();
      for (RawTaggedField _field : _unknownTaggedFields) {
        _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_field.tag()));
        _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_field.size()));
        _size.addBytes(_field.size());
      }
    }
    // The count varint is added last because it can only be sized once every present tagged field
    // has been counted. With no tagged fields it is a single byte.
    _size.addBytes(ByteUtils.sizeOfUnsignedVarint(_numTaggedFields));
  }
  
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof MirrorTopicChangeRecord)) return false;
    MirrorTopicChangeRecord other = (MirrorTopicChangeRecord) obj;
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
    if (timeMs != other.timeMs) return false;
    if (this.mirrorTopicState == null) {
      if (other.mirrorTopicState != null) return false;
    } else {
      if (!this.mirrorTopicState.equals(other.mirrorTopicState)) return false;
    }
    if (bumpPartitionLeaderEpochs != other.bumpPartitionLeaderEpochs) return false;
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
    if (promoted != other.promoted) return false;
    if (topicLevelPause != other.topicLevelPause) return false;
    if (linkLevelPause != other.linkLevelPause) return false;
    if (this.mirrorStartOffsets == null) {
      if (other.mirrorStartOffsets != null) return false;
    } else {
      if (!this.mirrorStartOffsets.equals(other.mirrorStartOffsets)) return false;
    }
    if (mirrorTopicError != other.mirrorTopicError) return false;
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
    if (stoppedSequenceNumber != other.stoppedSequenceNumber) return false;
    if (this.lastSwitchoverMetadata == null) {
      if (other.lastSwitchoverMetadata != null) return false;
    } else {
      if (!this.lastSwitchoverMetadata.equals(other.lastSwitchoverMetadata)) return false;
    }
    return MessageUtil.compareRawTaggedFields(_unknownTaggedFields, other._unknownTaggedFields);
  }
  
  @Override
  public int hashCode() {
    int hashCode = 0;
    hashCode = 31 * hashCode + topicId.hashCode();
    hashCode = 31 * hashCode + (topicName == null ? 0 : topicName.hashCode());
    hashCode = 31 * hashCode + clusterLinkId.hashCode();
    hashCode = 31 * hashCode + (clusterLinkName == null ? 0 : clusterLinkName.hashCode());
    hashCode = 31 * hashCode + ((int) (timeMs >> 32) ^ (int) timeMs);
    hashCode = 31 * hashCode + (mirrorTopicState == null ? 0 : mirrorTopicState.hashCode());
    hashCode = 31 * hashCode + (bumpPartitionLeaderEpochs ? 1231 : 1237);
    hashCode = 31 * hashCode + (previousToPausedState == null ? 0 : previousToPausedState.hashCode());
    hashCode = 31 * hashCode + (stoppedLogEndOffsets == null ? 0 : stoppedLogEndOffsets.hashCode());
    hashCode = 31 * hashCode + (promoted ? 1231 : 1237);
    hashCode = 31 * hashCode + (topicLevelPause ? 1231 : 1237);
    hashCode = 31 * hashCode + (linkLevelPause ? 1231 : 1237);
    hashCode = 31 * hashCode + (mirrorStartOffsets == null ? 0 : mirrorStartOffsets.hashCode());
    hashCode = 31 * hashCode + mirrorTopicError;
    hashCode = 31 * hashCode + (nextState == null ? 0 : nextState.hashCode());
    hashCode = 31 * hashCode + (stoppedEpochs == null ? 0 : stoppedEpochs.hashCode());
    hashCode = 31 * hashCode + (truncationOffsets == null ? 0 : truncationOffsets.hashCode());
    hashCode = 31 * hashCode + (truncationEpochs == null ? 0 : truncationEpochs.hashCode());
    hashCode = 31 * hashCode + ((int) (stoppedSequenceNumber >> 32) ^ (int) stoppedSequenceNumber);
    hashCode = 31 * hashCode + (lastSwitchoverMetadata == null ? 0 : lastSwitchoverMetadata.hashCode());
    return hashCode;
  }
  
  @Override
  public MirrorTopicChangeRecord duplicate() {
    MirrorTopicChangeRecord _duplicate = new MirrorTopicChangeRecord();
    _duplicate.topicId = topicId;
    _duplicate.topicName = topicName;
    _duplicate.clusterLinkId = clusterLinkId;
    _duplicate.clusterLinkName = clusterLinkName;
    _duplicate.timeMs = timeMs;
    _duplicate.mirrorTopicState = mirrorTopicState;
    _duplicate.bumpPartitionLeaderEpochs = bumpPartitionLeaderEpochs;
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
    if (mirrorStartOffsets == null) {
      _duplicate.mirrorStartOffsets = null;
    } else {
      ArrayList<Long> newMirrorStartOffsets = new ArrayList<>(mirrorStartOffsets.size());
      for (Long _element : mirrorStartOffsets) {
        newMirrorStartOffsets.add(_element);
      }
      _duplicate.mirrorStartOffsets = newMirrorStartOffsets;
    }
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
  
  @Override
  public String toString() {
    return "MirrorTopicChangeRecord("
      + "topicId=" + topicId.toString()
      + ", topicName=" + ((topicName == null) ? "null" : "'" + topicName.toString() + "'")
      + ", clusterLinkId=" + clusterLinkId.toString()
      + ", clusterLinkName=" + ((clusterLinkName == null) ? "null" : "'" + clusterLinkName.toString() + "'")
      + ", timeMs=" + timeMs
      + ", mirrorTopicState=" + ((mirrorTopicState == null) ? "null" : "'" + mirrorTopicState.toString() + "'")
      + ", bumpPartitionLeaderEpochs=" + (bumpPartitionLeaderEpochs ? "true" : "false")
      + ", previousToPausedState=" + ((previousToPausedState == null) ? "null" : "'" + previousToPausedState.toString() + "'")
      + ", stoppedLogEndOffsets=" + ((stoppedLogEndOffsets == null) ? "null" : MessageUtil.deepToString(stoppedLogEndOffsets.iterator()))
      + ", promoted=" + (promoted ? "true" : "false")
      + ", topicLevelPause=" + (topicLevelPause ? "true" : "false")
      + ", linkLevelPause=" + (linkLevelPause ? "true" : "false")
      + ", mirrorStartOffsets=" + ((mirrorStartOffsets == null) ? "null" : MessageUtil.deepToString(mirrorStartOffsets.iterator()))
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
  
  public long timeMs() {
    return this.timeMs;
  }
  
  public String mirrorTopicState() {
    return this.mirrorTopicState;
  }
  
  public boolean bumpPartitionLeaderEpochs() {
    return this.bumpPartitionLeaderEpochs;
  }
  
  public String previousToPausedState() {
    return this.previousToPausedState;
  }
  
  /**
   * Returns the stored list itself, so changes made through it change this record and what write
   * emits.
   */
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
  
  public List<Long> mirrorStartOffsets() {
    return this.mirrorStartOffsets;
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
  
  @Override
  public List<RawTaggedField> unknownTaggedFields() {
    if (_unknownTaggedFields == null) {
      _unknownTaggedFields = new ArrayList<>(0);
    }
    return _unknownTaggedFields;
  }
  
  public MirrorTopicChangeRecord setTopicId(Uuid v) {
    this.topicId = v;
    return this;
  }
  
  /**
   * addSize calls getBytes on this value, so it must be non-null before serializing, and its UTF-8
   * form must be at most 0x7fff bytes.
   */
  public MirrorTopicChangeRecord setTopicName(String v) {
    this.topicName = v;
    return this;
  }
  
  public MirrorTopicChangeRecord setClusterLinkId(Uuid v) {
    this.clusterLinkId = v;
    return this;
  }
  
  public MirrorTopicChangeRecord setClusterLinkName(String v) {
    this.clusterLinkName = v;
    return this;
  }
  
  public MirrorTopicChangeRecord setTimeMs(long v) {
    this.timeMs = v;
    return this;
  }
  
  public MirrorTopicChangeRecord setMirrorTopicState(String v) {
    this.mirrorTopicState = v;
    return this;
  }
  
  public MirrorTopicChangeRecord setBumpPartitionLeaderEpochs(boolean v) {
    this.bumpPartitionLeaderEpochs = v;
    return this;
  }
  
  public MirrorTopicChangeRecord setPreviousToPausedState(String v) {
    this.previousToPausedState = v;
    return this;
  }
  
  /**
   * Stores the caller's list without copying. Null means tag 1 is left out when writing.
   */
  public MirrorTopicChangeRecord setStoppedLogEndOffsets(List<Long> v) {
    this.stoppedLogEndOffsets = v;
    return this;
  }
  
  public MirrorTopicChangeRecord setPromoted(boolean v) {
    this.promoted = v;
    return this;
  }
  
  public MirrorTopicChangeRecord setTopicLevelPause(boolean v) {
    this.topicLevelPause = v;
    return this;
  }
  
  public MirrorTopicChangeRecord setLinkLevelPause(boolean v) {
    this.linkLevelPause = v;
    return this;
  }
  
  public MirrorTopicChangeRecord setMirrorStartOffsets(List<Long> v) {
    this.mirrorStartOffsets = v;
    return this;
  }
  
  /**
   * Setting -1, the default, makes write leave tag 6 out.
   */
  public MirrorTopicChangeRecord setMirrorTopicError(short v) {
    this.mirrorTopicError = v;
    return this;
  }
  
  public MirrorTopicChangeRecord setNextState(String v) {
    this.nextState = v;
    return this;
  }
  
  public MirrorTopicChangeRecord setStoppedEpochs(List<Integer> v) {
    this.stoppedEpochs = v;
    return this;
  }
  
  public MirrorTopicChangeRecord setTruncationOffsets(List<Long> v) {
    this.truncationOffsets = v;
    return this;
  }
  
  public MirrorTopicChangeRecord setTruncationEpochs(List<Integer> v) {
    this.truncationEpochs = v;
    return this;
  }
  
  /**
   * Zero is the default, so a value of 0 is never written as tag 11.
   */
  public MirrorTopicChangeRecord setStoppedSequenceNumber(long v) {
    this.stoppedSequenceNumber = v;
    return this;
  }
  
  /**
   * Null leaves tag 12 out; a non-null value is written in full inside the entry, after the
   * presence marker.
   */
  public MirrorTopicChangeRecord setLastSwitchoverMetadata(MirrorTopicSwitchoverMetadata v) {
    this.lastSwitchoverMetadata = v;
    return this;
  }
  
  /**
   * Nested struct for the outcome of the last switchover: an error code, a non-nullable error
   * message and a count of truncated messages, followed by a tagged section with no known tags.
   * Within this record it is encoded as tag 12, and it reads, sizes and writes itself using the
   * same cache and version as the outer record.
   */
  public static class MirrorTopicSwitchoverMetadata implements Message {
    short errorCode;
    String errorMessage;
    long messagesTruncated;
    private List<RawTaggedField> _unknownTaggedFields;
    /**
     * Three fixed fields and an empty tagged section; versions 1 and 2 reuse this same layout.
     */
    public static final Schema SCHEMA_0 =
      new Schema(
        new Field("error_code", Type.INT16, "Topic-specific error code for the last switchover."),
        new Field("error_message", Type.COMPACT_STRING, "Topic-specific error message for the last switchover."),
        new Field("messages_truncated", Type.INT64, "Number of messages truncated from this topic in the last switchover."),
        Field.TaggedFieldsSection.of(
        )
      );
    
    public static final Schema SCHEMA_1 = SCHEMA_0;
    
    public static final Schema SCHEMA_2 = SCHEMA_1;
    
    public static final Schema[] SCHEMAS = new Schema[] {
      SCHEMA_0,
      SCHEMA_1,
      SCHEMA_2
    };
    
    public static final short LOWEST_SUPPORTED_VERSION = 0;
    public static final short HIGHEST_SUPPORTED_VERSION = 2;
    
    /**
     * Reads from the readable's current position. The outer read calls this after consuming tag
     * 12's presence marker.
     */
    public MirrorTopicSwitchoverMetadata(Readable _readable, short _version, MessageContext _context) {
      read(_readable, _version, _context);
    }

    /**
     * Defaults: error code 0, an empty message and zero messages truncated.
     */
    public MirrorTopicSwitchoverMetadata() {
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
      return 2;
    }
    
    @Override
    public final void read(Readable _readable, short _version, MessageContext _context) {
      if (_version > 2) {
        throw new UnsupportedVersionException("Can't read version " + _version + " of MirrorTopicSwitchoverMetadata");
      }
      this.errorCode = _readable.readShort();
      int errorMessageLength;
      // A non-nullable compact string with the same rules as the outer record's fixed strings: a
      // stored 0 fails as null, and more than 0x7fff bytes fails as too long.
      errorMessageLength = _readable.readUnsignedVarint() - 1;
      if (errorMessageLength < 0) {
        throw new RuntimeException("non-nullable field errorMessage was serialized as null");
      } else if (errorMessageLength > 0x7fff) {
        throw new RuntimeException("string field errorMessage had invalid length " + errorMessageLength);
      } else {
        this.errorMessage = _readable.readString(errorMessageLength);
      }
      this.messagesTruncated = _readable.readLong();
      // Every tag is unknown to this struct, so the loop only collects raw fields that can be
      // written back.
      this._unknownTaggedFields = null;
      int _numTaggedFields = _readable.readUnsignedVarint();
      for (int _i = 0; _i < _numTaggedFields; _i++) {
        int _tag = _readable.readUnsignedVarint();
        int _size = _readable.readUnsignedVarint();
        switch (_tag) {
          default:
            this._unknownTaggedFields = _readable.readUnknownTaggedField(this._unknownTaggedFields, _tag, _size);
            break;
        }
      }
    }
    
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
      // Only kept unknown tags can appear here, so the count is zero unless read collected some.
      RawTaggedFieldWriter _rawWriter = RawTaggedFieldWriter.forFields(_unknownTaggedFields);
      _numTaggedFields += _rawWriter.numFields();
      _writable.writeUnsignedVarint(_numTaggedFields);
      _rawWriter.writeRawTags(_writable, Integer.MAX_VALUE);
    }
    
    @Override
    public void addSize(MessageSizeAccumulator _size, ObjectSerializationCache _cache, short _version, MessageContext _context) {
      int _numTaggedFields = 0;
      if (_version > 2) {
        throw new UnsupportedVersionException("Can't size version " + _version + " of MirrorTopicSwitchoverMetadata");
      }
      _size.addBytes(2);
      {
        byte[] _stringBytes = errorMessage.getBytes(StandardCharsets.UTF_8);
        if (_stringBytes.length > 0x7fff) {
          throw new RuntimeException("'errorMessage' field is too long to be serialized");
        }
        _cache.cacheSerializedValue(errorMessage, _stringBytes);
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
    
    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof MirrorTopicSwitchoverMetadata)) return false;
      MirrorTopicSwitchoverMetadata other = (MirrorTopicSwitchoverMetadata) obj;
      if (errorCode != other.errorCode) return false;
      if (this.errorMessage == null) {
        if (other.errorMessage != null) return false;
      } else {
        if (!this.errorMessage.equals(other.errorMessage)) return false;
      }
      if (messagesTruncated != other.messagesTruncated) return false;
      return MessageUtil.compareRawTaggedFields(_unknownTaggedFields, other._unknownTaggedFields);
    }
    
    @Override
    public int hashCode() {
      int hashCode = 0;
      hashCode = 31 * hashCode + errorCode;
      hashCode = 31 * hashCode + (errorMessage == null ? 0 : errorMessage.hashCode());
      hashCode = 31 * hashCode + ((int) (messagesTruncated >> 32) ^ (int) messagesTruncated);
      return hashCode;
    }
    
    @Override
    public MirrorTopicSwitchoverMetadata duplicate() {
      MirrorTopicSwitchoverMetadata _duplicate = new MirrorTopicSwitchoverMetadata();
      _duplicate.errorCode = errorCode;
      _duplicate.errorMessage = errorMessage;
      _duplicate.messagesTruncated = messagesTruncated;
      return _duplicate;
    }
    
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
     * addSize calls getBytes on this value, so it must be non-null before the struct is
     * serialized.
     */
    public MirrorTopicSwitchoverMetadata setErrorMessage(String v) {
      this.errorMessage = v;
      return this;
    }
    
    public MirrorTopicSwitchoverMetadata setMessagesTruncated(long v) {
      this.messagesTruncated = v;
      return this;
    }
  }
}
