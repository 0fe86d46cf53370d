/*
 * Defines three protobuf types for status records: the ApiType enum, ApiStatusKey and
 * ApiStatusMessage. ApiStatusKey holds a status kind, one broker id and a list of broker ids.
 * ApiStatusMessage holds at most one of seven nested status payloads in the databalancer oneof.
 * Each message is immutable and is created through its Builder, either by setters or by parsing:
 * PARSER merges wire bytes into a fresh builder and returns buildPartial(). The static block at
 * the end builds the file descriptor and fills the descriptor and accessor-table fields that the
 * nested classes read. Serialization computes and caches the byte size first, and writeTo then
 * uses the values cached along the way.
 */
package io.confluent.shaded.io.confluent.databalancer.record;

import io.confluent.shaded.com.google.protobuf.AbstractMessage;
import io.confluent.shaded.com.google.protobuf.AbstractMessageLite;
import io.confluent.shaded.com.google.protobuf.AbstractParser;
import io.confluent.shaded.com.google.protobuf.ByteString;
import io.confluent.shaded.com.google.protobuf.CodedInputStream;
import io.confluent.shaded.com.google.protobuf.CodedOutputStream;
import io.confluent.shaded.com.google.protobuf.Descriptors;
import io.confluent.shaded.com.google.protobuf.ExtensionRegistry;
import io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite;
import io.confluent.shaded.com.google.protobuf.GeneratedMessage;
import io.confluent.shaded.com.google.protobuf.Internal;
import io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException;
import io.confluent.shaded.com.google.protobuf.Message;
import io.confluent.shaded.com.google.protobuf.MessageOrBuilder;
import io.confluent.shaded.com.google.protobuf.Parser;
import io.confluent.shaded.com.google.protobuf.ProtocolMessageEnum;
import io.confluent.shaded.com.google.protobuf.RuntimeVersion;
import io.confluent.shaded.com.google.protobuf.SingleFieldBuilder;
import io.confluent.shaded.com.google.protobuf.UninitializedMessageException;
import io.confluent.shaded.io.confluent.databalancer.record.AddBroker.AddBrokerStatus;
import io.confluent.shaded.io.confluent.databalancer.record.AddBroker.AddBrokerStatusOrBuilder;
import io.confluent.shaded.io.confluent.databalancer.record.AddBrokerV2.AddBrokerStateRecordProto;
import io.confluent.shaded.io.confluent.databalancer.record.AddBrokerV2.AddBrokerStateRecordProtoOrBuilder;
import io.confluent.shaded.io.confluent.databalancer.record.CellOverloadOccurrenceDelta.CellOverloadOccurrenceDeltaProto;
import io.confluent.shaded.io.confluent.databalancer.record.CellOverloadOccurrenceDelta.CellOverloadOccurrenceDeltaProtoOrBuilder;
import io.confluent.shaded.io.confluent.databalancer.record.Cells.CellsProto;
import io.confluent.shaded.io.confluent.databalancer.record.Cells.CellsProtoOrBuilder;
import io.confluent.shaded.io.confluent.databalancer.record.EvenClusterLoad.EvenClusterLoadStateRecordProto;
import io.confluent.shaded.io.confluent.databalancer.record.EvenClusterLoad.EvenClusterLoadStateRecordProtoOrBuilder;
import io.confluent.shaded.io.confluent.databalancer.record.FailedBrokers.FailedBrokersList;
import io.confluent.shaded.io.confluent.databalancer.record.FailedBrokers.FailedBrokersListOrBuilder;
import io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto;
import io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProtoOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Outer holder for the three types and for the shared descriptor state; it is not instantiable.
 * Its static initializer runs on first use of the class, which is what makes the descriptor fields
 * below non-null before any nested getDescriptor reads them.
 */
public final class ApiStatus {

  /**
   * Descriptor of the ApiStatusKey message, assigned once in the static block as message type 0 of
   * the file descriptor.
   */
  private static final Descriptors.Descriptor internal_static_databalancer_ApiStatusKey_descriptor;

  /**
   * Reflection table that maps ApiStatusKey field names to their accessor methods. It is built in
   * the static block, and its accessors are bound lazily by ensureFieldAccessorsInitialized on
   * first use.
   */
  private static final GeneratedMessage.FieldAccessorTable
          internal_static_databalancer_ApiStatusKey_fieldAccessorTable;
  /**
   * Descriptor of the ApiStatusMessage message, taken in the static block as message type 1 of the
   * file descriptor.
   */
  private static final Descriptors.Descriptor internal_static_databalancer_ApiStatusMessage_descriptor;

  /**
   * Reflection table for ApiStatusMessage; it also lists the oneof name so that reflective code
   * can read and clear the active case.
   */
  private static final GeneratedMessage.FieldAccessorTable
          internal_static_databalancer_ApiStatusMessage_fieldAccessorTable;

  /**
   * The private constructor keeps the outer class from being created; all members are static or
   * nested.
   */
  private ApiStatus() {}

  /**
   * The body is empty, so this file adds nothing to the registry; the method exists so callers can
   * register every file the same way.
   */
  public static void registerAllExtensions(ExtensionRegistryLite registry) {}

  public static void registerAllExtensions(ExtensionRegistry registry) {
    // ExtensionRegistry extends ExtensionRegistryLite, so the full-registry overload forwards to
    // the lite one and both behave the same.
    registerAllExtensions((ExtensionRegistryLite) registry);
  }

  /** Protobuf enum {@code databalancer.ApiType} */
  public enum ApiType implements ProtocolMessageEnum {
    /** <code>REMOVE_BROKER = 0;</code> */
    REMOVE_BROKER(0),
    /** <code>ADD_BROKER = 1;</code> */
    ADD_BROKER(1),
    /** <code>FAILED_BROKER_LIST = 2;</code> */
    FAILED_BROKER_LIST(2),
    /** <code>EVEN_CLUSTER_LOAD = 3;</code> */
    EVEN_CLUSTER_LOAD(3),
    /** <code>REMOVE_BROKER_V2 = 4;</code> */
    REMOVE_BROKER_V2(4),
    /** <code>ADD_BROKER_V2 = 5;</code> */
    ADD_BROKER_V2(5),
    /** <code>CELL_OVERLOAD_OCCURRENCE_DELTA = 6;</code> */
    CELL_OVERLOAD_OCCURRENCE_DELTA(6),
    /** <code>CELLS = 7;</code> */
    CELLS(7),
    /**
     * Stands for any wire number with no matching constant. getConfigType returns it for such
     * numbers, and getNumber and getValueDescriptor throw for it, because -1 is not a real wire
     * value.
     */
    UNRECOGNIZED(-1);

    /** <code>REMOVE_BROKER = 0;</code> */
    public static final int REMOVE_BROKER_VALUE = 0;
    /** <code>ADD_BROKER = 1;</code> */
    public static final int ADD_BROKER_VALUE = 1;
    /** <code>FAILED_BROKER_LIST = 2;</code> */
    public static final int FAILED_BROKER_LIST_VALUE = 2;
    /** <code>EVEN_CLUSTER_LOAD = 3;</code> */
    public static final int EVEN_CLUSTER_LOAD_VALUE = 3;
    /** <code>REMOVE_BROKER_V2 = 4;</code> */
    public static final int REMOVE_BROKER_V2_VALUE = 4;
    /** <code>ADD_BROKER_V2 = 5;</code> */
    public static final int ADD_BROKER_V2_VALUE = 5;
    /** <code>CELL_OVERLOAD_OCCURRENCE_DELTA = 6;</code> */
    public static final int CELL_OVERLOAD_OCCURRENCE_DELTA_VALUE = 6;
    /** <code>CELLS = 7;</code> */
    public static final int CELLS_VALUE = 7;

    static {
      // Checks at class initialization that the protobuf runtime on the classpath is compatible
      // with the version this enum was built against. If it is not, initialization fails, and
      // every later use of the class fails with it.
      RuntimeVersion.validateProtobufGencodeVersion(
              RuntimeVersion.RuntimeDomain.PUBLIC, /* major= */ 4, /* minor= */ 29, /* patch= */ 3,
              /* suffix= */ "",
              ApiType.class.getName());
    }

    /**
     * Returns the wire number stored in the constructor; for example ADD_BROKER_V2.getNumber() is
     * 5 and CELLS.getNumber() is 7. UNRECOGNIZED has no number to write, so asking for it throws
     * instead of returning -1.
     */
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        // Throwing here stops -1 from being written to the wire by setConfigType or by
        // serialization helpers that call getNumber.
        throw new IllegalArgumentException(
                "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static ApiType valueOf(int value) {
      // Kept only as an alias; it returns exactly what forNumber returns, including null for
      // unknown numbers.
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static ApiType forNumber(int value) {
      // Maps a wire number to its constant by explicit cases, so the mapping does not depend on
      // declaration order. Any number outside 0..7 returns null, not UNRECOGNIZED. For example,
      // forNumber(8) and forNumber(-1) both give null. Callers such as getConfigType turn that
      // null into UNRECOGNIZED themselves.
      switch (value) {
        case 0:
          return REMOVE_BROKER;
        case 1:
          return ADD_BROKER;
        case 2:
          return FAILED_BROKER_LIST;
        case 3:
          return EVEN_CLUSTER_LOAD;
        case 4:
          return REMOVE_BROKER_V2;
        case 5:
          return ADD_BROKER_V2;
        case 6:
          return CELL_OVERLOAD_OCCURRENCE_DELTA;
        case 7:
          return CELLS;
        default:
          return null;
      }
    }

    /**
     * Gives the library a number-to-constant lookup for this enum; it returns the shared map
     * defined just below.
     */
    public static Internal.EnumLiteMap<ApiType> internalGetValueMap() {
      return internalValueMap;
    }

    /**
     * Anonymous lookup that forwards to forNumber, so it also yields null for numbers the enum
     * does not list.
     */
    private static final Internal.EnumLiteMap<ApiType> internalValueMap =
            new Internal.EnumLiteMap<ApiType>() {
              public ApiType findValueByNumber(int number) {
                return ApiType.forNumber(number);
              }
            };

    /**
     * Finds the descriptor value by ordinal. This works because the eight real constants are
     * declared in the same order as the descriptor lists its values, so ordinal 0..7 lines up with
     * index 0..7. UNRECOGNIZED, which has ordinal 8, has no descriptor entry, so it is rejected
     * first.
     */
    public final Descriptors.EnumValueDescriptor getValueDescriptor() {
      if (this == UNRECOGNIZED) {
        throw new IllegalStateException(
                "Can't get the descriptor of an unrecognized enum value.");
      }
      // ordinal() is used instead of getNumber(); that is only correct while the declaration order
      // above matches the descriptor order.
      return getDescriptor().getValues().get(ordinal());
    }

    public final Descriptors.EnumDescriptor getDescriptorForType() {
      return getDescriptor();
    }

    /**
     * The file declares one enum, so it sits at index 0 of the file's enum types. Reading it goes
     * through ApiStatus.getDescriptor, which needs the outer static block to have run.
     */
    public static final Descriptors.EnumDescriptor getDescriptor() {
      return ApiStatus.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * Cached copy of values(), because each values() call allocates a new array and
     * valueOf(descriptor) would otherwise pay that on every lookup.
     */
    private static final ApiType[] VALUES = values();

    /**
     * Reverse of getValueDescriptor. It rejects a descriptor of another enum type, maps index -1
     * to UNRECOGNIZED, and otherwise indexes VALUES, again relying on ordinal equal to descriptor
     * index. For example, a descriptor with index 3 returns EVEN_CLUSTER_LOAD.
     */
    public static ApiType valueOf(Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
      }
      if (desc.getIndex() == -1) {
        return UNRECOGNIZED;
      }
      return VALUES[desc.getIndex()];
    }

    /**
     * Wire number given by each constant's declaration; it is -1 only for UNRECOGNIZED.
     */
    private final int value;

    private ApiType(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:databalancer.ApiType)
  }

  /**
   * Read-only view shared by ApiStatusKey and its Builder, so code can read a finished message or
   * one still under construction through the same calls.
   */
  public interface ApiStatusKeyOrBuilder
          extends
          // @@protoc_insertion_point(interface_extends:databalancer.ApiStatusKey)
          MessageOrBuilder {

    /**
     * <code>.databalancer.ApiType configType = 1;</code>
     *
     * @return The enum numeric value on the wire for configType.
     */
    int getConfigTypeValue();

    /**
     * <code>.databalancer.ApiType configType = 1;</code>
     *
     * @return The configType.
     */
    ApiType getConfigType();

    /**
     * <code>int32 brokerId = 2;</code>
     *
     * @return The brokerId.
     */
    int getBrokerId();

    /**
     * <code>repeated int32 brokerIds = 3;</code>
     *
     * @return A list containing the brokerIds.
     */
    List<Integer> getBrokerIdsList();

    /**
     * <code>repeated int32 brokerIds = 3;</code>
     *
     * @return The count of brokerIds.
     */
    int getBrokerIdsCount();

    /**
     * <code>repeated int32 brokerIds = 3;</code>
     *
     * @param index The index of the element to return.
     * @return The brokerIds at the given index.
     */
    int getBrokerIds(int index);
  }

  /** Protobuf type {@code databalancer.ApiStatusKey} */
  public static final class ApiStatusKey extends GeneratedMessage
          implements
          // @@protoc_insertion_point(message_implements:databalancer.ApiStatusKey)
          ApiStatusKeyOrBuilder {
    /**
     * Fixed serial version for Java serialization of this message class.
     */
    private static final long serialVersionUID = 0L;

    static {
      // Same runtime compatibility check as the enum's, repeated so that using this class alone
      // also triggers it.
      RuntimeVersion.validateProtobufGencodeVersion(
              RuntimeVersion.RuntimeDomain.PUBLIC, /* major= */ 4, /* minor= */ 29, /* patch= */ 3,
              /* suffix= */ "",
              ApiStatusKey.class.getName());
    }

    // Use ApiStatusKey.newBuilder() to construct.
    private ApiStatusKey(GeneratedMessage.Builder<?> builder) {
      // Creates the message from a builder; the field values are copied in afterwards by
      // Builder.buildPartial0, not here.
      super(builder);
    }

    /**
     * Used only to create DEFAULT_INSTANCE. It sets configType to 0 (REMOVE_BROKER) and the id
     * list to the shared empty list, which are the proto3 defaults.
     */
    private ApiStatusKey() {
      configType_ = 0;
      brokerIds_ = emptyIntList();
    }

    /**
     * Returns the descriptor held by the outer class; touching it first initializes ApiStatus if
     * that has not happened yet.
     */
    public static final Descriptors.Descriptor getDescriptor() {
      return io.confluent.shaded.io.confluent
              .databalancer.record.ApiStatus.internal_static_databalancer_ApiStatusKey_descriptor;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
      // Binds the reflective accessors on the first call and reuses them afterwards; the message
      // and Builder classes are needed to find the getter and setter methods by name.
      return io.confluent.shaded.io.confluent.databalancer.record.ApiStatus
              .internal_static_databalancer_ApiStatusKey_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                      ApiStatusKey.class,
                      ApiStatusKey.Builder.class);
    }

    /**
     * Field number of configType on the wire; hashCode also mixes it in.
     */
    public static final int CONFIGTYPE_FIELD_NUMBER = 1;
    /**
     * Holds the raw wire number, not an ApiType, so an unknown value read from the wire survives a
     * parse and re-serialize round trip unchanged.
     */
    private int configType_ = 0;

    /**
     * <code>.databalancer.ApiType configType = 1;</code>
     *
     * @return The enum numeric value on the wire for configType.
     */
    @Override
    public int getConfigTypeValue() {
      // Returns the raw number even when no ApiType constant exists for it; for example a parsed
      // value of 9 comes back as 9.
      return configType_;
    }

    /**
     * <code>.databalancer.ApiType configType = 1;</code>
     *
     * @return The configType.
     */
    @Override
    public ApiType getConfigType() {
      // Maps the stored number to a constant. With a stored 9, forNumber gives null and this
      // returns UNRECOGNIZED, while getConfigTypeValue still returns 9.
      ApiType result = ApiType.forNumber(configType_);
      return result == null ? ApiType.UNRECOGNIZED : result;
    }

    public static final int BROKERID_FIELD_NUMBER = 2;
    /**
     * A value of 0 means both "unset" and "broker 0"; proto3 scalars carry no separate presence
     * bit, so the two cannot be told apart after a round trip.
     */
    private int brokerId_ = 0;

    /**
     * <code>int32 brokerId = 2;</code>
     *
     * @return The brokerId.
     */
    @Override
    public int getBrokerId() {
      return brokerId_;
    }

    public static final int BROKERIDS_FIELD_NUMBER = 3;
    /**
     * Primitive int list that avoids boxing on storage; a message built from a builder receives an
     * immutable list.
     */
    private Internal.IntList brokerIds_ = emptyIntList();

    /**
     * <code>repeated int32 brokerIds = 3;</code>
     *
     * @return A list containing the brokerIds.
     */
    @Override
    public List<Integer> getBrokerIdsList() {
      // Returns the internal list itself rather than a copy; callers cannot change it because
      // buildPartial0 froze it before the message got it.
      return brokerIds_;
    }

    /**
     * <code>repeated int32 brokerIds = 3;</code>
     *
     * @return The count of brokerIds.
     */
    @Override
    public int getBrokerIdsCount() {
      // The list size is also what writeTo and hashCode test to decide whether field 3 appears at
      // all.
      return brokerIds_.size();
    }

    /**
     * <code>repeated int32 brokerIds = 3;</code>
     *
     * @param index The index of the element to return.
     * @return The brokerIds at the given index.
     */
    @Override
    public int getBrokerIds(int index) {
      // Reads the unboxed int at index.
      return brokerIds_.getInt(index);
    }

    /**
     * Byte length of the packed id payload without its tag and length prefix. It is set by
     * getSerializedSize and read by writeTo as the length prefix, and is -1 until the size has
     * been computed once.
     */
    private int brokerIdsMemoizedSerializedSize = -1;

    /**
     * Three-state cache: -1 means not computed yet, 1 means initialized, 0 means not initialized.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
      // Reads the cache into a local so the checks below see a single value.
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      }
      if (isInitialized == 0) {
        return false;
      }

      // No field of this message is required, so the check always ends as true, and the cache is
      // set so later calls return at once.
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
      // Called for its side effect: it fills brokerIdsMemoizedSerializedSize, which the packed
      // length prefix below needs. Without it, a message written before its size was ever computed
      // would emit -1 as the length. If memoizedSize is already cached, the packed size was cached
      // in the same pass.
      getSerializedSize();
      // proto3 default elision: configType 0 (REMOVE_BROKER) is not written. A key with
      // REMOVE_BROKER, brokerId 0 and no ids therefore serializes to zero bytes and parses back as
      // the default instance.
      if (configType_ != ApiType.REMOVE_BROKER.getNumber()) {
        output.writeEnum(1, configType_);
      }
      // brokerId 0 is skipped for the same reason; any other value, negative ones included, is
      // written under tag 16.
      if (brokerId_ != 0) {
        output.writeInt32(2, brokerId_);
      }
      // The packed list is written once as a length-delimited field. 26 is the tag, (3 << 3) | 2:
      // field 3 with wire type 2. For ids [1, 300] the payload is 3 bytes (1 is one varint byte,
      // 300 is two), so the output is 26, 3, 0x01, 0xAC, 0x02.
      if (getBrokerIdsList().size() > 0) {
        output.writeUInt32NoTag(26);
        output.writeUInt32NoTag(brokerIdsMemoizedSerializedSize);
      }
      // Each id is written as a bare varint with no per-element tag. For an empty list this loop
      // does nothing, which matches the skipped header above.
      for (int i = 0; i < brokerIds_.size(); i++) {
        output.writeInt32NoTag(brokerIds_.getInt(i));
      }
      // Unknown fields kept from parsing are appended last, so data this code does not understand
      // survives a round trip.
      getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // memoizedSize is -1 until the first call; since the message is immutable, the cached size
      // stays valid afterwards.
      int size = memoizedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      // These conditions must match writeTo exactly; if one side wrote a field the other did not
      // count, the length prefixes written by enclosing messages would be wrong.
      if (configType_ != ApiType.REMOVE_BROKER.getNumber()) {
        size += CodedOutputStream.computeEnumSize(1, configType_);
      }
      if (brokerId_ != 0) {
        // computeInt32Size counts the tag byte plus the varint. A negative brokerId is
        // sign-extended to 10 varint bytes, so brokerId -1 costs 11 bytes while brokerId 5 costs
        // 2.
        size += CodedOutputStream.computeInt32Size(2, brokerId_);
      }
      {
        // Sums the varint length of each id. A negative id also takes 10 bytes here, so [-1] gives
        // a dataSize of 10.
        int dataSize = 0;
        for (int i = 0; i < brokerIds_.size(); i++) {
          dataSize += CodedOutputStream.computeInt32SizeNoTag(brokerIds_.getInt(i));
        }
        size += dataSize;
        // The tag and length prefix are counted only for a non-empty list. Tag 26 fits in one
        // byte, hence the +1; then the length varint follows. For [1, 300], dataSize 3, plus 1 tag
        // byte, plus 1 length byte, adds 5.
        if (!getBrokerIdsList().isEmpty()) {
          size += 1;
          size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
        }
        // Stored even when the list is empty (as 0) so that writeTo never sees the initial -1
        // after a size pass.
        brokerIdsMemoizedSerializedSize = dataSize;
      }
      size += getUnknownFields().getSerializedSize();
      // Caches the total; writeTo and enclosing messages then reuse it without walking the list
      // again.
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      // Same-reference shortcut before the field-by-field comparison.
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof ApiStatusKey)) {
        // For objects of any other class, the superclass comparison decides equality.
        return super.equals(obj);
      }
      ApiStatusKey other = (ApiStatusKey) obj;

      // Compares the raw numbers, so two keys holding different unknown values (say 9 and 10) are
      // unequal even though both report UNRECOGNIZED.
      if (configType_ != other.configType_) {
        return false;
      }
      if (getBrokerId() != other.getBrokerId()) {
        return false;
      }
      // List equality is element by element in order, so [1, 2] and [2, 1] differ.
      if (!getBrokerIdsList().equals(other.getBrokerIdsList())) {
        return false;
      }
      // Unknown fields count too; two keys with identical known fields but different unknown data
      // are not equal.
      if (!getUnknownFields().equals(other.getUnknownFields())) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // 0 stands for "not computed", so a hash that happens to come out as 0 is recomputed on
      // every call; the result is still correct, only not cached.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      // Seeds the hash with the message type, so keys and messages of other types with the same
      // field values rarely collide.
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + CONFIGTYPE_FIELD_NUMBER;
      // configType and brokerId are mixed in even at their default of 0, while the list below is
      // mixed in only when non-empty; equal messages still hash equally, because equality treats
      // an empty list the same way.
      hash = (53 * hash) + configType_;
      hash = (37 * hash) + BROKERID_FIELD_NUMBER;
      hash = (53 * hash) + getBrokerId();
      // Skipping an empty list keeps the hash of a key with no ids independent of the empty list's
      // own hash value.
      if (getBrokerIdsCount() > 0) {
        hash = (37 * hash) + BROKERIDS_FIELD_NUMBER;
        hash = (53 * hash) + getBrokerIdsList().hashCode();
      }
      hash = (29 * hash) + getUnknownFields().hashCode();
      // Cached because the message cannot change after it is built.
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Every byte-source overload hands the data to PARSER. Malformed input raises
     * InvalidProtocolBufferException, which carries the partially read message.
     */
    public static ApiStatusKey parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    /**
     * The registry is used to resolve extensions in the input; this file defines none, so the same
     * data parses the same either way.
     */
    public static ApiStatusKey parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ApiStatusKey parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static ApiStatusKey parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ApiStatusKey parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static ApiStatusKey parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream variants go through parseWithIOException, which lets plain I/O failures reach the
     * caller as IOException rather than wrapped parse errors.
     */
    public static ApiStatusKey parseFrom(InputStream input) throws IOException {
      return GeneratedMessage
              .parseWithIOException(PARSER, input);
    }

    public static ApiStatusKey parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      return GeneratedMessage
              .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several keys can be read
     * one after another from one stream.
     */
    @SuppressWarnings("CheckReturnValue")
    public static ApiStatusKey parseDelimitedFrom(InputStream input)
            throws IOException {
      return GeneratedMessage
              .parseDelimitedWithIOException(PARSER, input);
    }

    @SuppressWarnings("CheckReturnValue")
    public static ApiStatusKey parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      return GeneratedMessage
              .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Parses from a stream the caller already wraps, leaving its position just after the consumed
     * data.
     */
    public static ApiStatusKey parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessage
              .parseWithIOException(PARSER, input);
    }

    public static ApiStatusKey parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      return GeneratedMessage
              .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public ApiStatusKey.Builder newBuilderForType() {
      // Same as the static newBuilder; this instance method lets generic code get a builder from
      // any message.
      return newBuilder();
    }

    public static ApiStatusKey.Builder newBuilder() {
      // toBuilder on the default instance returns an empty builder without merging anything.
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static ApiStatusKey.Builder newBuilder(ApiStatusKey prototype) {
      // Starts empty and merges the prototype in, so the new builder holds the prototype's
      // non-default values and its ids.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public ApiStatusKey.Builder toBuilder() {
      // The default instance skips the merge, since merging it would change nothing; any other
      // message is merged into a fresh builder, so editing the builder never alters this message.
      return this == DEFAULT_INSTANCE
              ? new ApiStatusKey.Builder() : new ApiStatusKey.Builder().mergeFrom(this);
    }

    @Override
    protected ApiStatusKey.Builder newBuilderForType(
            AbstractMessage.BuilderParent parent) {
      // Creates a builder tied to a parent builder, so edits here notify the parent via onChanged.
      ApiStatusKey.Builder builder = new ApiStatusKey.Builder(parent);
      return builder;
    }

    /** Protobuf type {@code databalancer.ApiStatusKey} */
    public static final class Builder extends GeneratedMessage.Builder<ApiStatusKey.Builder> implements
            // @@protoc_insertion_point(builder_implements:databalancer.ApiStatusKey)
            ApiStatusKeyOrBuilder {
      /**
       * Same descriptor as the message's, read from the outer class.
       */
      public static final Descriptors.Descriptor getDescriptor() {
        return io.confluent.shaded.io.confluent.databalancer.record
                .ApiStatus.internal_static_databalancer_ApiStatusKey_descriptor;
      }

      @Override
      protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        // Binds the same reflective table as the message, so reflection reads builder fields with
        // the same names.
        return io.confluent.shaded.io.confluent.databalancer.record
                .ApiStatus.internal_static_databalancer_ApiStatusKey_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        ApiStatusKey.class,
                        ApiStatusKey.Builder.class);
      }

      // Construct using io.confluent.shaded.io.confluent.
      // databalancer.record.ApiStatus.ApiStatusKey.newBuilder()
      private Builder() {}

      /**
       * Used for nested builders; the parent is notified when this builder changes.
       */
      private Builder(AbstractMessage.BuilderParent parent) {
        super(parent);
      }

      @Override
      public ApiStatusKey.Builder clear() {
        // Resets every field and clears all presence bits, so a following buildPartial copies
        // nothing and yields default values.
        super.clear();
        bitField0_ = 0;
        configType_ = 0;
        brokerId_ = 0;
        brokerIds_ = emptyIntList();
        return this;
      }

      @Override
      public Descriptors.Descriptor getDescriptorForType() {
        return io.confluent.shaded.io.confluent.databalancer.record
                .ApiStatus.internal_static_databalancer_ApiStatusKey_descriptor;
      }

      @Override
      public ApiStatusKey getDefaultInstanceForType() {
        return ApiStatusKey.getDefaultInstance();
      }

      @Override
      public ApiStatusKey build() {
        // isInitialized always returns true for this type, so the exception branch never fires;
        // build and buildPartial give the same result here.
        ApiStatusKey result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public ApiStatusKey buildPartial() {
        // Creates the message and copies only the fields whose bits are set; the rest keep the
        // message's own defaults. With only setBrokerId(7) called, bitField0_ is 0x2, so the
        // result has brokerId 7, configType 0 and no ids.
        ApiStatusKey result = new ApiStatusKey(this);
        if (bitField0_ != 0) {
          buildPartial0(result);
        }
        // Marks the builder as built, so that later changes notify any parent again.
        onBuilt();
        return result;
      }

      private void buildPartial0(ApiStatusKey result) {
        // Bit layout: 0x1 is configType, 0x2 is brokerId, 0x4 is brokerIds. Each setter, clearer
        // and the parse loop keep these bits in step with the values.
        int from_bitField0_ = bitField0_;
        if (((from_bitField0_ & 0x00000001) != 0)) {
          result.configType_ = configType_;
        }
        if (((from_bitField0_ & 0x00000002) != 0)) {
          result.brokerId_ = brokerId_;
        }
        if (((from_bitField0_ & 0x00000004) != 0)) {
          // Freezing the list before handing it over lets message and builder share it safely: the
          // next builder edit goes through ensureBrokerIdsIsMutable, which copies it, so the built
          // message never changes.
          brokerIds_.makeImmutable();
          result.brokerIds_ = brokerIds_;
        }
      }

      @Override
      public ApiStatusKey.Builder mergeFrom(Message other) {
        // A message of the same type takes the typed fast path below; any other Message is merged
        // by the superclass using descriptors.
        if (other instanceof ApiStatusKey) {
          return mergeFrom((ApiStatusKey) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public ApiStatusKey.Builder mergeFrom(ApiStatusKey other) {
        // Merging the default instance changes nothing, so it returns before any onChanged call.
        if (other == ApiStatusKey.getDefaultInstance()) {
          return this;
        }
        // Only non-default scalars overwrite. If the builder holds ADD_BROKER (1) and other holds
        // REMOVE_BROKER (0), the builder keeps ADD_BROKER, because 0 is treated as unset.
        if (other.configType_ != 0) {
          setConfigTypeValue(other.getConfigTypeValue());
        }
        if (other.getBrokerId() != 0) {
          setBrokerId(other.getBrokerId());
        }
        // Repeated values are appended, not replaced: a builder with [1, 2] merged with [3] ends
        // with [1, 2, 3].
        if (!other.brokerIds_.isEmpty()) {
          if (brokerIds_.isEmpty()) {
            // When the builder has no ids yet, it takes other's list by reference after freezing
            // it, avoiding a copy; a later edit copies it first.
            brokerIds_ = other.brokerIds_;
            brokerIds_.makeImmutable();
            bitField0_ |= 0x00000004;
          } else {
            // Otherwise the builder's list is made private and mutable before appending, so a list
            // shared with an earlier built message is not changed.
            ensureBrokerIdsIsMutable();
            brokerIds_.addAll(other.brokerIds_);
          }
          onChanged();
        }
        // Unknown fields from other are merged as well, so data this code does not understand
        // survives the merge.
        mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        // No required fields exist, so a builder is always ready to build.
        return true;
      }

      @Override
      public ApiStatusKey.Builder mergeFrom(
              CodedInputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws IOException {
        // A null registry is rejected up front rather than failing somewhere inside nested
        // parsing.
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        try {
          boolean done = false;
          // Reads tags until end of input (tag 0) or an end-group tag. Fields can come in any
          // order and may repeat; for a repeated scalar the later value wins, and ids accumulate.
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              // Tag 8 is field 1 as a varint. readEnum returns the raw number, so values outside
              // ApiType are stored as they are and later reported as UNRECOGNIZED.
              case 8:
                {
                  configType_ = input.readEnum();
                  bitField0_ |= 0x00000001;
                  break;
                } // case 8
              // Tag 16 is field 2 as a varint; a repeated occurrence overwrites the earlier
              // brokerId.
              case 16:
                {
                  brokerId_ = input.readInt32();
                  bitField0_ |= 0x00000002;
                  break;
                } // case 16
              // Tag 24 is field 3 as a single unpacked varint. Parsers must accept this form as
              // well as the packed one, so each such tag adds one id.
              case 24:
                {
                  int v = input.readInt32();
                  ensureBrokerIdsIsMutable();
                  brokerIds_.addInt(v);
                  break;
                } // case 24
              // Tag 26 is field 3 in packed form: a byte length followed by back-to-back varints.
              // For the bytes 26, 3, 0x01, 0xAC, 0x02, the length is 3, and the loop reads 1 and
              // 300.
              case 26:
                {
                  int length = input.readRawVarint32();
                  // pushLimit makes the stream report end after length bytes, so the inner loop
                  // cannot read into the next field; popLimit restores the outer limit afterwards.
                  int limit = input.pushLimit(length);
                  ensureBrokerIdsIsMutable();
                  while (input.getBytesUntilLimit() > 0) {
                    brokerIds_.addInt(input.readInt32());
                  }
                  input.popLimit(limit);
                  break;
                } // case 26
              default:
                {
                  // Any other tag is stored as an unknown field. A false return means an end-group
                  // tag was read, which ends this message.
                  if (!super.parseUnknownField(
                          input,
                          extensionRegistry,
                          tag)) {
                    done = true; // was an endgroup tag
                  }
                  break;
                } // default:
            } // switch (tag)
          } // while (!done)
        } catch (InvalidProtocolBufferException e) {
          // If the parse error wraps an I/O failure, the underlying IOException is thrown instead,
          // so callers see the real cause.
          throw e.unwrapIOException();
        } finally {
          // Runs even when parsing fails part way, so a parent builder still learns that this one
          // changed.
          onChanged();
        } // finally
        return this;
      }

      /**
       * Presence bits for the three fields, laid out as in buildPartial0.
       */
      private int bitField0_;

      /**
       * Raw wire number, as on the message, so unknown values can be held and written back.
       */
      private int configType_ = 0;

      /**
       * <code>.databalancer.ApiType configType = 1;</code>
       *
       * @return The enum numeric value on the wire for configType.
       */
      @Override
      public int getConfigTypeValue() {
        return configType_;
      }

      /**
       * <code>.databalancer.ApiType configType = 1;</code>
       *
       * @param value The enum numeric value on the wire for configType to set.
       * @return This builder for chaining.
       */
      public ApiStatusKey.Builder setConfigTypeValue(int value) {
        // Stores any int without checking it against ApiType. For example 42 is kept and written
        // as-is, and getConfigType then reports UNRECOGNIZED.
        configType_ = value;
        bitField0_ |= 0x00000001;
        onChanged();
        return this;
      }

      /**
       * <code>.databalancer.ApiType configType = 1;</code>
       *
       * @return The configType.
       */
      @Override
      public ApiType getConfigType() {
        ApiType result = ApiType.forNumber(configType_);
        return result == null ? ApiType.UNRECOGNIZED : result;
      }

      /**
       * <code>.databalancer.ApiType configType = 1;</code>
       *
       * @param value The configType to set.
       * @return This builder for chaining.
       */
      public ApiStatusKey.Builder setConfigType(ApiType value) {
        // Null is rejected. Passing UNRECOGNIZED makes getNumber throw IllegalArgumentException.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        configType_ = value.getNumber();
        onChanged();
        return this;
      }

      /**
       * <code>.databalancer.ApiType configType = 1;</code>
       *
       * @return This builder for chaining.
       */
      public ApiStatusKey.Builder clearConfigType() {
        // Clears the presence bit and resets the value to 0, so the next build uses the default
        // REMOVE_BROKER.
        bitField0_ = (bitField0_ & ~0x00000001);
        configType_ = 0;
        onChanged();
        return this;
      }

      private int brokerId_;

      /**
       * <code>int32 brokerId = 2;</code>
       *
       * @return The brokerId.
       */
      @Override
      public int getBrokerId() {
        return brokerId_;
      }

      /**
       * <code>int32 brokerId = 2;</code>
       *
       * @param value The brokerId to set.
       * @return This builder for chaining.
       */
      public ApiStatusKey.Builder setBrokerId(int value) {

        // Sets the bit even for 0, but the result is the same as not setting it, because 0 is the
        // default and is not written.
        brokerId_ = value;
        bitField0_ |= 0x00000002;
        onChanged();
        return this;
      }

      /**
       * <code>int32 brokerId = 2;</code>
       *
       * @return This builder for chaining.
       */
      public ApiStatusKey.Builder clearBrokerId() {
        // Resets brokerId to 0 and clears its bit.
        bitField0_ = (bitField0_ & ~0x00000002);
        brokerId_ = 0;
        onChanged();
        return this;
      }

      /**
       * Starts as the shared immutable empty list; it is replaced by a private mutable copy on the
       * first edit.
       */
      private Internal.IntList brokerIds_ = emptyIntList();

      /**
       * Copy-on-write: the list is copied only when it is frozen (shared or empty), and the bit is
       * set, so buildPartial0 always carries the edited list into the message.
       */
      private void ensureBrokerIdsIsMutable() {
        if (!brokerIds_.isModifiable()) {
          brokerIds_ = makeMutableCopy(brokerIds_);
        }
        bitField0_ |= 0x00000004;
      }

      /**
       * <code>repeated int32 brokerIds = 3;</code>
       *
       * @return A list containing the brokerIds.
       */
      public List<Integer> getBrokerIdsList() {
        // Freezes the list before returning it, so the caller cannot change the builder through
        // it; the next builder edit then makes a new copy.
        brokerIds_.makeImmutable();
        return brokerIds_;
      }

      /**
       * <code>repeated int32 brokerIds = 3;</code>
       *
       * @return The count of brokerIds.
       */
      public int getBrokerIdsCount() {
        return brokerIds_.size();
      }

      /**
       * <code>repeated int32 brokerIds = 3;</code>
       *
       * @param index The index of the element to return.
       * @return The brokerIds at the given index.
       */
      public int getBrokerIds(int index) {
        // Reads an element without boxing.
        return brokerIds_.getInt(index);
      }

      /**
       * <code>repeated int32 brokerIds = 3;</code>
       *
       * @param index The index to set the value at.
       * @param value The brokerIds to set.
       * @return This builder for chaining.
       */
      public ApiStatusKey.Builder setBrokerIds(int index, int value) {

        // The list is made private first, so changing an element never affects a message built
        // earlier from this builder.
        ensureBrokerIdsIsMutable();
        brokerIds_.setInt(index, value);
        bitField0_ |= 0x00000004;
        onChanged();
        return this;
      }

      /**
       * <code>repeated int32 brokerIds = 3;</code>
       * @param value The brokerIds to add.
       * @return This builder for chaining.
       */
      public ApiStatusKey.Builder addBrokerIds(int value) {

        // Appends one id after making the list private; setting the bit again is harmless.
        ensureBrokerIdsIsMutable();
        brokerIds_.addInt(value);
        bitField0_ |= 0x00000004;
        onChanged();
        return this;
      }

      /**
       * <code>repeated int32 brokerIds = 3;</code>
       *
       * @param values The brokerIds to add.
       * @return This builder for chaining.
       */
      public ApiStatusKey.Builder addAllBrokerIds(
              Iterable<? extends Integer> values) {
        ensureBrokerIdsIsMutable();
        // Appends every value from the iterable into the private list.
        AbstractMessageLite.Builder.addAll(
                values, brokerIds_);
        bitField0_ |= 0x00000004;
        onChanged();
        return this;
      }

      /**
       * <code>repeated int32 brokerIds = 3;</code>
       *
       * @return This builder for chaining.
       */
      public ApiStatusKey.Builder clearBrokerIds() {
        // Points back to the shared empty list rather than clearing the current one, because the
        // current list may be shared with a built message.
        brokerIds_ = emptyIntList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
        return this;
      }
      // @@protoc_insertion_point(builder_scope:databalancer.ApiStatusKey)
    }

    // @@protoc_insertion_point(class_scope:databalancer.ApiStatusKey)
    private static final ApiStatusKey DEFAULT_INSTANCE;

    static {
      // The default instance holds all defaults; newBuilder, the merges and getDefaultInstance
      // compare against it by reference.
      DEFAULT_INSTANCE = new ApiStatusKey();
    }

    /**
     * Returns the same shared instance each time.
     */
    public static ApiStatusKey getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Shared parser used by every parseFrom overload and returned by parser().
     */
    private static final Parser<ApiStatusKey>
            PARSER = new AbstractParser<ApiStatusKey>() {
      @Override
      public ApiStatusKey parsePartialFrom(
              CodedInputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException {
        // Parsing fills a fresh builder, so a failure never affects another message.
        Builder builder = newBuilder();
        try {
          // All wire decoding happens in Builder.mergeFrom; this method only adds error handling.
          builder.mergeFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // Each failure is rethrown as InvalidProtocolBufferException carrying whatever was read
          // before the error, so callers can inspect the partial message.
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (UninitializedMessageException e) {
          // An uninitialized message is reported as a parse error with the partial result
          // attached.
          throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        } catch (IOException e) {
          // A plain I/O failure is wrapped the same way, so this method throws only
          // InvalidProtocolBufferException.
          throw new InvalidProtocolBufferException(e)
                  .setUnfinishedMessage(builder.buildPartial());
        }
        // buildPartial skips the isInitialized check; for this type that check always passes
        // anyway.
        return builder.buildPartial();
      }
    };

    /**
     * The same parser instance as PARSER.
     */
    public static Parser<ApiStatusKey> parser() {
      return PARSER;
    }

    @Override
    public Parser<ApiStatusKey> getParserForType() {
      return PARSER;
    }

    @Override
    public ApiStatusKey getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }
  }

  /**
   * Read-only view shared by ApiStatusMessage and its Builder. Of the seven payload pairs of
   * getters, at most one refers to a stored value at a time; the others report defaults.
   */
  public interface ApiStatusMessageOrBuilder
          extends
          // @@protoc_insertion_point(interface_extends:databalancer.ApiStatusMessage)
          MessageOrBuilder {

    /**
     * <code>.databalancer.BrokerRemovalStateRecordProto removeBrokerStatus = 1;</code>
     *
     * @return Whether the removeBrokerStatus field is set.
     */
    boolean hasRemoveBrokerStatus();

    /**
     * <code>.databalancer.BrokerRemovalStateRecordProto removeBrokerStatus = 1;</code>
     *
     * @return The removeBrokerStatus.
     */
    BrokerRemovalStateRecordProto getRemoveBrokerStatus();

    /**<code>.databalancer.BrokerRemovalStateRecordProto removeBrokerStatus = 1;</code> */
    BrokerRemovalStateRecordProtoOrBuilder getRemoveBrokerStatusOrBuilder();

    /**
     * <code>.databalancer.AddBrokerStatus addBrokerStatus = 2;</code>
     *
     * @return Whether the addBrokerStatus field is set.
     */
    boolean hasAddBrokerStatus();

    /**
     * <code>.databalancer.AddBrokerStatus addBrokerStatus = 2;</code>
     *
     * @return The addBrokerStatus.
     */
    AddBrokerStatus getAddBrokerStatus();

    /**<code>.databalancer.AddBrokerStatus addBrokerStatus = 2;</code> */
    AddBrokerStatusOrBuilder getAddBrokerStatusOrBuilder();

    /**
     * <code>.databalancer.FailedBrokersList failedBrokersList = 3;</code>
     *
     * @return Whether the failedBrokersList field is set.
     */
    boolean hasFailedBrokersList();

    /**
     * <code>.databalancer.FailedBrokersList failedBrokersList = 3;</code>
     *
     * @return The failedBrokersList.
     */
    FailedBrokersList getFailedBrokersList();

    /**<code>.databalancer.FailedBrokersList failedBrokersList = 3;</code> */
    FailedBrokersListOrBuilder getFailedBrokersListOrBuilder();

    /**
     * <code>.databalancer.EvenClusterLoadStateRecordProto evenClusterLoad = 4;</code>
     *
     * @return Whether the evenClusterLoad field is set.
     */
    boolean hasEvenClusterLoad();

    /**
     * <code>.databalancer.EvenClusterLoadStateRecordProto evenClusterLoad = 4;</code>
     *
     * @return The evenClusterLoad.
     */
    EvenClusterLoadStateRecordProto getEvenClusterLoad();

    /**<code>.databalancer.EvenClusterLoadStateRecordProto evenClusterLoad = 4;</code> */
    EvenClusterLoadStateRecordProtoOrBuilder getEvenClusterLoadOrBuilder();

    /**
     * <code>.databalancer.AddBrokerStateRecordProto addBrokerV2Status = 5;</code>
     *
     * @return Whether the addBrokerV2Status field is set.
     */
    boolean hasAddBrokerV2Status();

    /**
     * <code>.databalancer.AddBrokerStateRecordProto addBrokerV2Status = 5;</code>
     *
     * @return The addBrokerV2Status.
     */
    AddBrokerStateRecordProto getAddBrokerV2Status();

    /**<code>.databalancer.AddBrokerStateRecordProto addBrokerV2Status = 5;</code> */
    AddBrokerStateRecordProtoOrBuilder getAddBrokerV2StatusOrBuilder();

    /**
     * <code>.databalancer.CellOverloadOccurrenceDeltaProto cellOverloadOccurrenceDelta = 6;</code>
     *
     * @return Whether the cellOverloadOccurrenceDelta field is set.
     */
    boolean hasCellOverloadOccurrenceDelta();

    /**
     * <code>.databalancer.CellOverloadOccurrenceDeltaProto cellOverloadOccurrenceDelta = 6;</code>
     *
     * @return The cellOverloadOccurrenceDelta.
     */
    CellOverloadOccurrenceDeltaProto getCellOverloadOccurrenceDelta();

    /**<code>.databalancer.CellOverloadOccurrenceDeltaProto cellOverloadOccurrenceDelta = 6;</code> */
    CellOverloadOccurrenceDeltaProtoOrBuilder getCellOverloadOccurrenceDeltaOrBuilder();

    /**
     * <code>.databalancer.CellsProto cells = 7;</code>
     *
     * @return Whether the cells field is set.
     */
    boolean hasCells();

    /**
     * <code>.databalancer.CellsProto cells = 7;</code>
     *
     * @return The cells.
     */
    CellsProto getCells();

    /**<code>.databalancer.CellsProto cells = 7;</code> */
    CellsProtoOrBuilder getCellsOrBuilder();

    /**
     * Tells which payload, if any, is set, and is the cheapest way to branch on the message kind.
     */
    ApiStatusMessage.DatabalancerCase getDatabalancerCase();
  }

  /** Protobuf type {@code databalancer.ApiStatusMessage} */
  public static final class ApiStatusMessage extends GeneratedMessage
          implements
          // @@protoc_insertion_point(message_implements:databalancer.ApiStatusMessage)
          ApiStatusMessageOrBuilder {
    /**
     * Fixed serial version for Java serialization.
     */
    private static final long serialVersionUID = 0L;

    static {
      // Runtime compatibility check for this class, as for the other types.
      RuntimeVersion.validateProtobufGencodeVersion(
              RuntimeVersion.RuntimeDomain.PUBLIC, /* major= */ 4, /* minor= */ 29, /* patch= */ 3,
              /* suffix= */ "",
              ApiStatusMessage.class.getName());
    }

    // Use ApiStatusMessage.newBuilder() to construct.
    private ApiStatusMessage(GeneratedMessage.Builder<?> builder) {
      // Fields are filled afterwards by Builder.buildPartialOneofs.
      super(builder);
    }

    /**
     * Used only for DEFAULT_INSTANCE; it leaves the case at 0 and the payload slot null.
     */
    private ApiStatusMessage() {}

    public static final Descriptors.Descriptor getDescriptor() {
      // Descriptor held by the outer class.
      return io.confluent.shaded.io.confluent.databalancer.record
              .ApiStatus.internal_static_databalancer_ApiStatusMessage_descriptor;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
      // Binds reflective accessors on first use, including the oneof accessors.
      return io.confluent.shaded.io.confluent.databalancer.record
              .ApiStatus.internal_static_databalancer_ApiStatusMessage_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                      ApiStatusMessage.class,
                      ApiStatusMessage.Builder.class);
    }

    /**
     * Which oneof member is present: 0 for none, 1 to 7 for the field number whose value sits in
     * databalancer_.
     */
    private int databalancerCase_ = 0;

    /**
     * One slot shared by all seven payload types. Its runtime type always follows
     * databalancerCase_, and every cast below relies on that pairing.
     */
    @SuppressWarnings("serial")
    private Object databalancer_;

    /**
     * Names the oneof states; each number equals the member's field number, and
     * DATABALANCER_NOT_SET is 0.
     */
    public enum DatabalancerCase
            implements Internal.EnumLite, AbstractMessageLite.InternalOneOfEnum {
      REMOVEBROKERSTATUS(1),
      ADDBROKERSTATUS(2),
      FAILEDBROKERSLIST(3),
      EVENCLUSTERLOAD(4),
      ADDBROKERV2STATUS(5),
      CELLOVERLOADOCCURRENCEDELTA(6),
      CELLS(7),
      DATABALANCER_NOT_SET(0);

      private final int value;

      private DatabalancerCase(int value) {
        this.value = value;
      }
      /**
       * @param value The number of the enum to look for.
       * @return The enum associated with the given number.
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static DatabalancerCase valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Explicit mapping from case number to constant; numbers above 7 or below 0 return null.
       */
      public static DatabalancerCase forNumber(int value) {
        switch (value) {
          case 1: return REMOVEBROKERSTATUS;
          case 2: return ADDBROKERSTATUS;
          case 3: return FAILEDBROKERSLIST;
          case 4: return EVENCLUSTERLOAD;
          case 5: return ADDBROKERV2STATUS;
          case 6: return CELLOVERLOADOCCURRENCEDELTA;
          case 7: return CELLS;
          case 0: return DATABALANCER_NOT_SET;
          default: return null;
        }
      }

      /**
       * Returns the field number of the present member, or 0 when none is set.
       */
      public int getNumber() {
        return this.value;
      }
    };

    /**
     * Turns the stored case number into its enum constant; the stored number is only ever 0 to 7.
     */
    public DatabalancerCase
    getDatabalancerCase() {
      return DatabalancerCase.forNumber(
              databalancerCase_);
    }

    /**
     * Field number 1; on the wire it uses tag 10, which is (1 << 3) | 2 for a length-delimited
     * message.
     */
    public static final int REMOVEBROKERSTATUS_FIELD_NUMBER = 1;

    /**
     * <code>.databalancer.BrokerRemovalStateRecordProto removeBrokerStatus = 1;</code>
     *
     * @return Whether the removeBrokerStatus field is set.
     */
    @Override
    public boolean hasRemoveBrokerStatus() {
      // Presence depends only on the case, not on the payload's content, so a removeBrokerStatus
      // set to an empty message still reports true.
      return databalancerCase_ == 1;
    }

    /**
     * <code>.databalancer.BrokerRemovalStateRecordProto removeBrokerStatus = 1;</code>
     *
     * @return The removeBrokerStatus.
     */
    @Override
    public BrokerRemovalStateRecordProto getRemoveBrokerStatus() {
      // When another member is set, or none is, this returns the type's default instance instead
      // of null, so callers can chain getters without null checks.
      if (databalancerCase_ == 1) {
        return (BrokerRemovalStateRecordProto) databalancer_;
      }
      return BrokerRemovalStateRecordProto.getDefaultInstance();
    }

    /**<code>.databalancer.BrokerRemovalStateRecordProto removeBrokerStatus = 1;</code> */
    @Override
    public BrokerRemovalStateRecordProtoOrBuilder
    getRemoveBrokerStatusOrBuilder() {
      // The message is immutable, so the stored payload itself serves as the read-only view.
      if (databalancerCase_ == 1) {
        return (BrokerRemovalStateRecordProto) databalancer_;
      }
      return BrokerRemovalStateRecordProto.getDefaultInstance();
    }

    /**
     * Field number 2, carried under tag 18.
     */
    public static final int ADDBROKERSTATUS_FIELD_NUMBER = 2;

    /**
     * <code>.databalancer.AddBrokerStatus addBrokerStatus = 2;</code>
     *
     * @return Whether the addBrokerStatus field is set.
     */
    @Override
    public boolean hasAddBrokerStatus() {
      // True only while addBrokerStatus is the member that is set; setting any other member makes
      // this false.
      return databalancerCase_ == 2;
    }

    /**
     * <code>.databalancer.AddBrokerStatus addBrokerStatus = 2;</code>
     *
     * @return The addBrokerStatus.
     */
    @Override
    public AddBrokerStatus getAddBrokerStatus() {
      // Returns the stored payload for case 2, otherwise the AddBrokerStatus default instance.
      if (databalancerCase_ == 2) {
        return (AddBrokerStatus) databalancer_;
      }
      return AddBrokerStatus.getDefaultInstance();
    }

    /**<code>.databalancer.AddBrokerStatus addBrokerStatus = 2;</code> */
    @Override
    public AddBrokerStatusOrBuilder getAddBrokerStatusOrBuilder() {
      if (databalancerCase_ == 2) {
        return (AddBrokerStatus) databalancer_;
      }
      return AddBrokerStatus.getDefaultInstance();
    }

    /**
     * Field number 3, tag 26; in this message field 3 is a nested message, unlike field 3 of
     * ApiStatusKey.
     */
    public static final int FAILEDBROKERSLIST_FIELD_NUMBER = 3;

    /**
     * <code>.databalancer.FailedBrokersList failedBrokersList = 3;</code>
     *
     * @return Whether the failedBrokersList field is set.
     */
    @Override
    public boolean hasFailedBrokersList() {
      // True only for case 3.
      return databalancerCase_ == 3;
    }

    /**
     * <code>.databalancer.FailedBrokersList failedBrokersList = 3;</code>
     *
     * @return The failedBrokersList.
     */
    @Override
    public FailedBrokersList getFailedBrokersList() {
      // Returns the stored list payload for case 3, otherwise its default instance.
      if (databalancerCase_ == 3) {
        return (FailedBrokersList) databalancer_;
      }
      return FailedBrokersList.getDefaultInstance();
    }

    /**<code>.databalancer.FailedBrokersList failedBrokersList = 3;</code> */
    @Override
    public FailedBrokersListOrBuilder getFailedBrokersListOrBuilder() {
      if (databalancerCase_ == 3) {
        return (FailedBrokersList) databalancer_;
      }
      return FailedBrokersList.getDefaultInstance();
    }

    /**
     * Field number 4, tag 34.
     */
    public static final int EVENCLUSTERLOAD_FIELD_NUMBER = 4;

    /**
     * <code>.databalancer.EvenClusterLoadStateRecordProto evenClusterLoad = 4;</code>
     *
     * @return Whether the evenClusterLoad field is set.
     */
    @Override
    public boolean hasEvenClusterLoad() {
      // True only for case 4.
      return databalancerCase_ == 4;
    }

    /**
     * <code>.databalancer.EvenClusterLoadStateRecordProto evenClusterLoad = 4;</code>
     *
     * @return The evenClusterLoad.
     */
    @Override
    public EvenClusterLoadStateRecordProto getEvenClusterLoad() {
      // Returns the stored payload for case 4, otherwise the default instance.
      if (databalancerCase_ == 4) {
        return (EvenClusterLoadStateRecordProto) databalancer_;
      }
      return EvenClusterLoadStateRecordProto.getDefaultInstance();
    }

    /**<code>.databalancer.EvenClusterLoadStateRecordProto evenClusterLoad = 4;</code> */
    @Override
    public EvenClusterLoadStateRecordProtoOrBuilder
    getEvenClusterLoadOrBuilder() {
      if (databalancerCase_ == 4) {
        return (EvenClusterLoadStateRecordProto) databalancer_;
      }
      return EvenClusterLoadStateRecordProto.getDefaultInstance();
    }

    /**
     * Field number 5, tag 42.
     */
    public static final int ADDBROKERV2STATUS_FIELD_NUMBER = 5;

    /**
     * <code>.databalancer.AddBrokerStateRecordProto addBrokerV2Status = 5;</code>
     *
     * @return Whether the addBrokerV2Status field is set.
     */
    @Override
    public boolean hasAddBrokerV2Status() {
      // True only for case 5, the second add-broker form; it is independent of hasAddBrokerStatus,
      // and the two are never both true.
      return databalancerCase_ == 5;
    }

    /**
     * <code>.databalancer.AddBrokerStateRecordProto addBrokerV2Status = 5;</code>
     *
     * @return The addBrokerV2Status.
     */
    @Override
    public AddBrokerStateRecordProto getAddBrokerV2Status() {
      // Returns the stored payload for case 5, otherwise the default instance.
      if (databalancerCase_ == 5) {
        return (AddBrokerStateRecordProto) databalancer_;
      }
      return AddBrokerStateRecordProto.getDefaultInstance();
    }

    /**<code>.databalancer.AddBrokerStateRecordProto addBrokerV2Status = 5;</code> */
    @Override
    public AddBrokerStateRecordProtoOrBuilder getAddBrokerV2StatusOrBuilder() {
      if (databalancerCase_ == 5) {
        return (AddBrokerStateRecordProto) databalancer_;
      }
      return AddBrokerStateRecordProto.getDefaultInstance();
    }

    /**
     * Field number 6, tag 50.
     */
    public static final int CELLOVERLOADOCCURRENCEDELTA_FIELD_NUMBER = 6;

    /**
     * <code>.databalancer.CellOverloadOccurrenceDeltaProto cellOverloadOccurrenceDelta = 6;</code>
     *
     * @return Whether the cellOverloadOccurrenceDelta field is set.
     */
    @Override
    public boolean hasCellOverloadOccurrenceDelta() {
      // True only for case 6.
      return databalancerCase_ == 6;
    }

    /**
     * <code>.databalancer.CellOverloadOccurrenceDeltaProto cellOverloadOccurrenceDelta = 6;</code>
     *
     * @return The cellOverloadOccurrenceDelta.
     */
    @Override
    public CellOverloadOccurrenceDeltaProto getCellOverloadOccurrenceDelta() {
      // Returns the stored payload for case 6, otherwise the default instance.
      if (databalancerCase_ == 6) {
        return (CellOverloadOccurrenceDeltaProto) databalancer_;
      }
      return CellOverloadOccurrenceDeltaProto.getDefaultInstance();
    }

    /**<code>.databalancer.CellOverloadOccurrenceDeltaProto cellOverloadOccurrenceDelta = 6;</code> */
    @Override
    public CellOverloadOccurrenceDeltaProtoOrBuilder
    getCellOverloadOccurrenceDeltaOrBuilder() {
      if (databalancerCase_ == 6) {
        return (CellOverloadOccurrenceDeltaProto) databalancer_;
      }
      return CellOverloadOccurrenceDeltaProto.getDefaultInstance();
    }

    /**
     * Field number 7, tag 58.
     */
    public static final int CELLS_FIELD_NUMBER = 7;

    /**
     * <code>.databalancer.CellsProto cells = 7;</code>
     *
     * @return Whether the cells field is set.
     */
    @Override
    public boolean hasCells() {
      // True only for case 7.
      return databalancerCase_ == 7;
    }

    /**
     * <code>.databalancer.CellsProto cells = 7;</code>
     *
     * @return The cells.
     */
    @Override
    public CellsProto getCells() {
      // Returns the stored payload for case 7, otherwise the default instance.
      if (databalancerCase_ == 7) {
        return (CellsProto) databalancer_;
      }
      return CellsProto.getDefaultInstance();
    }

    /**<code>.databalancer.CellsProto cells = 7;</code> */
    @Override
    public CellsProtoOrBuilder getCellsOrBuilder() {
      if (databalancerCase_ == 7) {
        return (CellsProto) databalancer_;
      }
      return CellsProto.getDefaultInstance();
    }

    /**
     * Three-state cache as in ApiStatusKey: -1 unknown, 1 initialized, 0 not initialized.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      }
      if (isInitialized == 0) {
        return false;
      }

      // Nothing here is required, so the answer is always true and is cached after the first call.
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
      // At most one branch runs, because the case holds a single value. writeMessage emits the
      // tag, the payload length and the payload bytes. Unlike scalar defaults, a set member is
      // written even when empty: an empty CellsProto costs 2 bytes, 58 and 0.
      if (databalancerCase_ == 1) {
        output.writeMessage(1, (BrokerRemovalStateRecordProto) databalancer_);
      }
      if (databalancerCase_ == 2) {
        output.writeMessage(2, (AddBrokerStatus) databalancer_);
      }
      if (databalancerCase_ == 3) {
        output.writeMessage(3, (FailedBrokersList) databalancer_);
      }
      if (databalancerCase_ == 4) {
        output.writeMessage(4, (EvenClusterLoadStateRecordProto) databalancer_);
      }
      if (databalancerCase_ == 5) {
        output.writeMessage(5, (AddBrokerStateRecordProto) databalancer_);
      }
      if (databalancerCase_ == 6) {
        output.writeMessage(6, (CellOverloadOccurrenceDeltaProto) databalancer_);
      }
      if (databalancerCase_ == 7) {
        output.writeMessage(7, (CellsProto) databalancer_);
      }
      // Unknown fields follow the payload.
      getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // Cached after the first computation; the message cannot change afterwards.
      int size = memoizedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      // Counts exactly the branch that writeTo takes, so the two stay consistent: tag byte, length
      // varint and payload size for the one present member.
      if (databalancerCase_ == 1) {
        size += CodedOutputStream.computeMessageSize(1, (BrokerRemovalStateRecordProto) databalancer_);
      }
      if (databalancerCase_ == 2) {
        size += CodedOutputStream.computeMessageSize(2, (AddBrokerStatus) databalancer_);
      }
      if (databalancerCase_ == 3) {
        size += CodedOutputStream.computeMessageSize(3, (FailedBrokersList) databalancer_);
      }
      if (databalancerCase_ == 4) {
        size += CodedOutputStream.computeMessageSize(4, (EvenClusterLoadStateRecordProto) databalancer_);
      }
      if (databalancerCase_ == 5) {
        size += CodedOutputStream.computeMessageSize(5, (AddBrokerStateRecordProto) databalancer_);
      }
      if (databalancerCase_ == 6) {
        size += CodedOutputStream.computeMessageSize(6, (CellOverloadOccurrenceDeltaProto) databalancer_);
      }
      if (databalancerCase_ == 7) {
        size += CodedOutputStream.computeMessageSize(7, (CellsProto) databalancer_);
      }
      // Unknown fields are included, since writeTo emits them as well.
      size += getUnknownFields().getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
        return true;
      }
      // Objects of other classes are compared by the superclass.
      if (!(obj instanceof ApiStatusMessage)) {
        return super.equals(obj);
      }
      ApiStatusMessage other = (ApiStatusMessage) obj;

      // Checks the case first, so two messages holding different members are unequal even when
      // both payloads are empty.
      if (!getDatabalancerCase().equals(other.getDatabalancerCase())) {
        return false;
      }
      // Only the present member is compared; when both are unset, only the unknown fields below
      // can tell the messages apart.
      switch (databalancerCase_) {
        case 1:
          if (!getRemoveBrokerStatus()
                  .equals(other.getRemoveBrokerStatus())) return false;
          break;
        case 2:
          if (!getAddBrokerStatus()
                  .equals(other.getAddBrokerStatus())) return false;
          break;
        case 3:
          if (!getFailedBrokersList()
                  .equals(other.getFailedBrokersList())) return false;
          break;
        case 4:
          if (!getEvenClusterLoad()
                  .equals(other.getEvenClusterLoad())) return false;
          break;
        case 5:
          if (!getAddBrokerV2Status()
                  .equals(other.getAddBrokerV2Status())) return false;
          break;
        case 6:
          if (!getCellOverloadOccurrenceDelta()
                  .equals(other.getCellOverloadOccurrenceDelta())) return false;
          break;
        case 7:
          if (!getCells()
                  .equals(other.getCells())) return false;
          break;
        case 0:
        default:
      }
      // Unknown fields take part in equality.
      if (!getUnknownFields().equals(other.getUnknownFields())) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // 0 marks "not computed"; the cached value is reused otherwise.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      // Mixes in the field number and hash of the present member only, so messages that hold the
      // same payload under different members hash differently. With no member set, only the
      // descriptor and unknown fields count.
      switch (databalancerCase_) {
        case 1:
          hash = (37 * hash) + REMOVEBROKERSTATUS_FIELD_NUMBER;
          hash = (53 * hash) + getRemoveBrokerStatus().hashCode();
          break;
        case 2:
          hash = (37 * hash) + ADDBROKERSTATUS_FIELD_NUMBER;
          hash = (53 * hash) + getAddBrokerStatus().hashCode();
          break;
        case 3:
          hash = (37 * hash) + FAILEDBROKERSLIST_FIELD_NUMBER;
          hash = (53 * hash) + getFailedBrokersList().hashCode();
          break;
        case 4:
          hash = (37 * hash) + EVENCLUSTERLOAD_FIELD_NUMBER;
          hash = (53 * hash) + getEvenClusterLoad().hashCode();
          break;
        case 5:
          hash = (37 * hash) + ADDBROKERV2STATUS_FIELD_NUMBER;
          hash = (53 * hash) + getAddBrokerV2Status().hashCode();
          break;
        case 6:
          hash = (37 * hash) + CELLOVERLOADOCCURRENCEDELTA_FIELD_NUMBER;
          hash = (53 * hash) + getCellOverloadOccurrenceDelta().hashCode();
          break;
        case 7:
          hash = (37 * hash) + CELLS_FIELD_NUMBER;
          hash = (53 * hash) + getCells().hashCode();
          break;
        case 0:
        default:
      }
      hash = (29 * hash) + getUnknownFields().hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Byte-source overloads all delegate to PARSER; a malformed input throws
     * InvalidProtocolBufferException that carries the partial message.
     */
    public static ApiStatusMessage parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static ApiStatusMessage parseFrom(
            ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ApiStatusMessage parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static ApiStatusMessage parseFrom(
            ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ApiStatusMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static ApiStatusMessage parseFrom(
            byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream variants report plain I/O failures as IOException.
     */
    public static ApiStatusMessage parseFrom(InputStream input) throws IOException {
      return GeneratedMessage
              .parseWithIOException(PARSER, input);
    }

    public static ApiStatusMessage parseFrom(
            InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessage
              .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so a stream can hold several
     * messages in sequence.
     */
    public static ApiStatusMessage parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessage
              .parseDelimitedWithIOException(PARSER, input);
    }

    public static ApiStatusMessage parseDelimitedFrom(
            InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessage
              .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Parses from a coded stream owned by the caller.
     */
    public static ApiStatusMessage parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessage
              .parseWithIOException(PARSER, input);
    }

    public static ApiStatusMessage parseFrom(
            CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessage
              .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public ApiStatusMessage.Builder newBuilderForType() {
      return newBuilder();
    }

    public static ApiStatusMessage.Builder newBuilder() {
      // An empty builder, taken from the default instance without any merge.
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static ApiStatusMessage.Builder newBuilder(ApiStatusMessage prototype) {
      // Starts empty and merges the prototype, so the builder holds the same payload member.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public ApiStatusMessage.Builder toBuilder() {
      // The default instance skips the merge; any other message is merged into a fresh builder, so
      // editing the builder never alters this message.
      return this == DEFAULT_INSTANCE
              ? new ApiStatusMessage.Builder() : new ApiStatusMessage.Builder().mergeFrom(this);
    }

    @Override
    protected ApiStatusMessage.Builder newBuilderForType(AbstractMessage.BuilderParent parent) {
      // A child builder whose edits notify the given parent.
      ApiStatusMessage.Builder builder = new ApiStatusMessage.Builder(parent);
      return builder;
    }

    /** Protobuf type {@code databalancer.ApiStatusMessage} */
    public static final class Builder extends GeneratedMessage.Builder<ApiStatusMessage.Builder> implements
            // @@protoc_insertion_point(builder_implements:databalancer.ApiStatusMessage)
            ApiStatusMessageOrBuilder {
      /**
       * Same descriptor as the message.
       */
      public static final Descriptors.Descriptor getDescriptor() {
        return io.confluent.shaded.io.confluent.databalancer.record
                .ApiStatus.internal_static_databalancer_ApiStatusMessage_descriptor;
      }

      @Override
      protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        // Same reflective table as the message, bound on first use.
        return io.confluent.shaded.io.confluent.databalancer.record
                .ApiStatus.internal_static_databalancer_ApiStatusMessage_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        ApiStatusMessage.class,
                        ApiStatusMessage.Builder.class);
      }

      // Construct using
      // io.confluent.shaded.io.confluent.databalancer.record.ApiStatus.ApiStatusMessage.newBuilder()
      private Builder() {}

      /**
       * Parent-linked constructor used for nesting inside another builder.
       */
      private Builder(AbstractMessage.BuilderParent parent) {
        super(parent);
      }

      @Override
      public ApiStatusMessage.Builder clear() {
        // Clears each nested builder that was created but keeps it allocated for reuse, then
        // resets the oneof to unset with an empty slot.
        super.clear();
        bitField0_ = 0;
        if (removeBrokerStatusBuilder_ != null) {
          removeBrokerStatusBuilder_.clear();
        }
        if (addBrokerStatusBuilder_ != null) {
          addBrokerStatusBuilder_.clear();
        }
        if (failedBrokersListBuilder_ != null) {
          failedBrokersListBuilder_.clear();
        }
        if (evenClusterLoadBuilder_ != null) {
          evenClusterLoadBuilder_.clear();
        }
        if (addBrokerV2StatusBuilder_ != null) {
          addBrokerV2StatusBuilder_.clear();
        }
        if (cellOverloadOccurrenceDeltaBuilder_ != null) {
          cellOverloadOccurrenceDeltaBuilder_.clear();
        }
        if (cellsBuilder_ != null) {
          cellsBuilder_.clear();
        }
        databalancerCase_ = 0;
        databalancer_ = null;
        return this;
      }

      @Override
      public Descriptors.Descriptor getDescriptorForType() {
        return io.confluent.shaded.io.confluent.databalancer.record
                .ApiStatus.internal_static_databalancer_ApiStatusMessage_descriptor;
      }

      @Override
      public ApiStatusMessage getDefaultInstanceForType() {
        return ApiStatusMessage.getDefaultInstance();
      }

      @Override
      public ApiStatusMessage build() {
        // isInitialized always returns true for this type, so no exception is thrown here.
        ApiStatusMessage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public ApiStatusMessage buildPartial() {
        // The oneof is copied by buildPartialOneofs, which runs whatever bitField0_ holds.
        ApiStatusMessage result = new ApiStatusMessage(this);
        if (bitField0_ != 0) {
          buildPartial0(result);
        }
        buildPartialOneofs(result);
        onBuilt();
        return result;
      }

      private void buildPartial0(ApiStatusMessage result) {
        int from_bitField0_ = bitField0_;
      }

      /**
       * Copies the case and the stored slot first. If a nested builder exists for the active case,
       * the slot in this builder is null (it was handed to that builder), so its build() result is
       * stored instead. For example, after getCellsBuilder() edits, case 7 takes
       * cellsBuilder_.build().
       */
      private void buildPartialOneofs(ApiStatusMessage result) {
        result.databalancerCase_ = databalancerCase_;
        result.databalancer_ = this.databalancer_;
        // Each branch checks both the active case and the presence of that case's builder, so an
        // unused builder for an inactive member is ignored.
        if (databalancerCase_ == 1 &&
                removeBrokerStatusBuilder_ != null) {
          result.databalancer_ = removeBrokerStatusBuilder_.build();
        }
        if (databalancerCase_ == 2 &&
                addBrokerStatusBuilder_ != null) {
          result.databalancer_ = addBrokerStatusBuilder_.build();
        }
        if (databalancerCase_ == 3 &&
                failedBrokersListBuilder_ != null) {
          result.databalancer_ = failedBrokersListBuilder_.build();
        }
        if (databalancerCase_ == 4 &&
                evenClusterLoadBuilder_ != null) {
          result.databalancer_ = evenClusterLoadBuilder_.build();
        }
        if (databalancerCase_ == 5 &&
                addBrokerV2StatusBuilder_ != null) {
          result.databalancer_ = addBrokerV2StatusBuilder_.build();
        }
        if (databalancerCase_ == 6 &&
                cellOverloadOccurrenceDeltaBuilder_ != null) {
          result.databalancer_ = cellOverloadOccurrenceDeltaBuilder_.build();
        }
        if (databalancerCase_ == 7 &&
                cellsBuilder_ != null) {
          result.databalancer_ = cellsBuilder_.build();
        }
      }

      @Override
      public ApiStatusMessage.Builder mergeFrom(Message other) {
        // A message of the same type merges through the typed path below; other messages are
        // merged by descriptor.
        if (other instanceof ApiStatusMessage) {
          return mergeFrom((ApiStatusMessage) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public ApiStatusMessage.Builder mergeFrom(ApiStatusMessage other) {
        // Merging the default instance changes nothing and returns at once.
        if (other == ApiStatusMessage.getDefaultInstance()) {
          return this;
        }
        // Merges the member present in other. If this builder holds a different member, the merge
        // helper replaces it, so a builder holding cells merged with a message holding
        // addBrokerStatus ends with only addBrokerStatus.
        switch (other.getDatabalancerCase()) {
          case REMOVEBROKERSTATUS: {
            mergeRemoveBrokerStatus(other.getRemoveBrokerStatus());
            break;
          }
          case ADDBROKERSTATUS: {
            mergeAddBrokerStatus(other.getAddBrokerStatus());
            break;
          }
          case FAILEDBROKERSLIST: {
            mergeFailedBrokersList(other.getFailedBrokersList());
            break;
          }
          case EVENCLUSTERLOAD: {
            mergeEvenClusterLoad(other.getEvenClusterLoad());
            break;
          }
          case ADDBROKERV2STATUS: {
            mergeAddBrokerV2Status(other.getAddBrokerV2Status());
            break;
          }
          case CELLOVERLOADOCCURRENCEDELTA: {
            mergeCellOverloadOccurrenceDelta(other.getCellOverloadOccurrenceDelta());
            break;
          }
          case CELLS: {
            mergeCells(other.getCells());
            break;
          }
          case DATABALANCER_NOT_SET: {
            break;
          }
        }
        // Unknown fields from other are kept.
        mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        // A builder is always buildable, since nothing is required.
        return true;
      }

      @Override
      public ApiStatusMessage.Builder mergeFrom(
              CodedInputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws IOException {
        // A null registry is rejected before reading.
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        try {
          boolean done = false;
          // Reads tags until end of input or an end-group tag. Each member tag is (field << 3) |
          // 2, giving 10, 18, 26, 34, 42, 50 and 58 for fields 1 to 7.
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10:
                {
                  // readMessage merges the length-delimited payload into the nested builder. The
                  // field-builder getter switches the case to this member, starting from the
                  // default if another member was active. A second occurrence of the same field
                  // merges into the first, and a different member later in the input replaces the
                  // earlier one.
                  input.readMessage(
                          getRemoveBrokerStatusFieldBuilder().getBuilder(),
                          extensionRegistry);
                  // Sets the case again after the read; the field-builder getter already set it,
                  // and the read does not change it.
                  databalancerCase_ = 1;
                  break;
                } // case 10
              case 18:
                {
                  input.readMessage(
                          getAddBrokerStatusFieldBuilder().getBuilder(),
                          extensionRegistry);
                  databalancerCase_ = 2;
                  break;
                } // case 18
              case 26:
                {
                  // Field 3 under tag 26, read into the failed-brokers builder.
                  input.readMessage(
                          getFailedBrokersListFieldBuilder().getBuilder(),
                          extensionRegistry);
                  databalancerCase_ = 3;
                  break;
                } // case 26
              case 34:
                {
                  input.readMessage(
                          getEvenClusterLoadFieldBuilder().getBuilder(),
                          extensionRegistry);
                  databalancerCase_ = 4;
                  break;
                } // case 34
              case 42:
                {
                  input.readMessage(
                          getAddBrokerV2StatusFieldBuilder().getBuilder(),
                          extensionRegistry);
                  databalancerCase_ = 5;
                  break;
                } // case 42
              case 50:
                {
                  input.readMessage(
                          getCellOverloadOccurrenceDeltaFieldBuilder().getBuilder(),
                          extensionRegistry);
                  databalancerCase_ = 6;
                  break;
                } // case 50
              case 58:
                {
                  // Two field-7 records in one input are merged into a single CellsProto instead
                  // of the second replacing the first.
                  input.readMessage(
                          getCellsFieldBuilder().getBuilder(),
                          extensionRegistry);
                  databalancerCase_ = 7;
                  break;
                } // case 58
              default:
                {
                  // Any other tag is kept as an unknown field; a false return means an end-group
                  // tag ended this message.
                  if (!super.parseUnknownField(
                          input,
                          extensionRegistry,
                          tag)) {
                    done = true; // was an endgroup tag
                  }
                  break;
                } // default:
            } // switch (tag)
          } // while (!done)
        } catch (InvalidProtocolBufferException e) {
          // Unwraps to the underlying IOException when the parse error came from I/O.
          throw e.unwrapIOException();
        } finally {
          // Runs even when parsing fails part way, so a parent builder is still notified.
          onChanged();
        } // finally
        return this;
      }

      /**
       * Builder-side oneof state. While a nested builder exists for the active case, databalancer_
       * is null and the value lives in that builder; otherwise databalancer_ holds the immutable
       * payload.
       */
      private int databalancerCase_ = 0;
      private Object databalancer_;

      public DatabalancerCase
      getDatabalancerCase() {
        // Maps the stored case number to its enum constant.
        return DatabalancerCase.forNumber(
                databalancerCase_);
      }

      /**
       * Resets the oneof to unset and empties the slot; afterwards every has method returns false
       * and every getter returns a default instance.
       */
      public ApiStatusMessage.Builder clearDatabalancer() {
        databalancerCase_ = 0;
        databalancer_ = null;
        onChanged();
        return this;
      }

      private int bitField0_;

      /**
       * Created lazily by getRemoveBrokerStatusFieldBuilder; once it exists, setters and merges
       * for this member go through it instead of the slot.
       */
      private SingleFieldBuilder<
              BrokerRemovalStateRecordProto, BrokerRemovalStateRecordProto.Builder, BrokerRemovalStateRecordProtoOrBuilder> removeBrokerStatusBuilder_;

      /**
       * <code>.databalancer.BrokerRemovalStateRecordProto removeBrokerStatus = 1;</code>
       *
       * @return Whether the removeBrokerStatus field is set.
       */
      @Override
      public boolean hasRemoveBrokerStatus() {
        // Presence follows the case alone.
        return databalancerCase_ == 1;
      }

      /**
       * <code>.databalancer.BrokerRemovalStateRecordProto removeBrokerStatus = 1;</code>
       *
       * @return The removeBrokerStatus.
       */
      @Override
      public BrokerRemovalStateRecordProto getRemoveBrokerStatus() {
        // Two storage modes: without a nested builder the slot holds the value; with one, the
        // builder's current message is returned. Either way, a case other than 1 yields the
        // default instance.
        if (removeBrokerStatusBuilder_ == null) {
          if (databalancerCase_ == 1) {
            return (BrokerRemovalStateRecordProto) databalancer_;
          }
          return BrokerRemovalStateRecordProto.getDefaultInstance();
        } else {
          if (databalancerCase_ == 1) {
            return removeBrokerStatusBuilder_.getMessage();
          }
          return BrokerRemovalStateRecordProto.getDefaultInstance();
        }
      }

      /**<code>.databalancer.BrokerRemovalStateRecordProto removeBrokerStatus = 1;</code> */
      public ApiStatusMessage.Builder setRemoveBrokerStatus(BrokerRemovalStateRecordProto value) {
        // Replaces whatever member was set. The null check happens here only on the slot path;
        // with a nested builder the value goes to setMessage.
        if (removeBrokerStatusBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          databalancer_ = value;
          onChanged();
        } else {
          removeBrokerStatusBuilder_.setMessage(value);
        }
        // Setting the case after storing the value is what makes any previous member unreachable.
        databalancerCase_ = 1;
        return this;
      }

      /**<code>.databalancer.BrokerRemovalStateRecordProto removeBrokerStatus = 1;</code> */
      public ApiStatusMessage.Builder setRemoveBrokerStatus(
              BrokerRemovalStateRecordProto.Builder builderForValue) {
        // The given builder is built immediately, so later edits to builderForValue do not show up
        // in this message.
        if (removeBrokerStatusBuilder_ == null) {
          databalancer_ = builderForValue.build();
          onChanged();
        } else {
          removeBrokerStatusBuilder_.setMessage(builderForValue.build());
        }
        databalancerCase_ = 1;
        return this;
      }

      /**<code>.databalancer.BrokerRemovalStateRecordProto removeBrokerStatus = 1;</code> */
      public ApiStatusMessage.Builder mergeRemoveBrokerStatus(BrokerRemovalStateRecordProto value) {
        // If this member is already set with something other than the default instance, the two
        // are merged field by field into a new immutable message; otherwise value simply replaces
        // the slot. The reference comparison avoids copying an empty default.
        if (removeBrokerStatusBuilder_ == null) {
          if (databalancerCase_ == 1
                  && databalancer_ != BrokerRemovalStateRecordProto.getDefaultInstance()) {
            databalancer_ = BrokerRemovalStateRecordProto.newBuilder((BrokerRemovalStateRecordProto) databalancer_)
                    .mergeFrom(value).buildPartial();
          } else {
            databalancer_ = value;
          }
          onChanged();
        } else {
          // With a nested builder, an active member is merged in place; an inactive one is
          // overwritten, so nothing from a different member is combined with value.
          if (databalancerCase_ == 1) {
            removeBrokerStatusBuilder_.mergeFrom(value);
          } else {
            removeBrokerStatusBuilder_.setMessage(value);
          }
        }
        databalancerCase_ = 1;
        return this;
      }

      /**<code>.databalancer.BrokerRemovalStateRecordProto removeBrokerStatus = 1;</code> */
      public ApiStatusMessage.Builder clearRemoveBrokerStatus() {
        // Clears only when this member is active, so clearing an unset member leaves another
        // member alone. With a nested builder, that builder is emptied in either case.
        if (removeBrokerStatusBuilder_ == null) {
          if (databalancerCase_ == 1) {
            databalancerCase_ = 0;
            databalancer_ = null;
            onChanged();
          }
        } else {
          if (databalancerCase_ == 1) {
            databalancerCase_ = 0;
            databalancer_ = null;
          }
          removeBrokerStatusBuilder_.clear();
        }
        return this;
      }

      /**<code>.databalancer.BrokerRemovalStateRecordProto removeBrokerStatus = 1;</code> */
      public BrokerRemovalStateRecordProto.Builder getRemoveBrokerStatusBuilder() {
        // Returns a mutable nested builder and makes this member the active one, discarding any
        // other member; edits to it reach this builder through the parent link.
        return getRemoveBrokerStatusFieldBuilder().getBuilder();
      }

      /**<code>.databalancer.BrokerRemovalStateRecordProto removeBrokerStatus = 1;</code> */
      @Override
      public BrokerRemovalStateRecordProtoOrBuilder
      getRemoveBrokerStatusOrBuilder() {
        // Prefers the live nested builder when this member is active, so the view shows pending
        // edits; otherwise it falls back to the slot or the default instance.
        if ((databalancerCase_ == 1) && (removeBrokerStatusBuilder_ != null)) {
          return removeBrokerStatusBuilder_.getMessageOrBuilder();
        } else {
          if (databalancerCase_ == 1) {
            return (BrokerRemovalStateRecordProto) databalancer_;
          }
          return BrokerRemovalStateRecordProto.getDefaultInstance();
        }
      }

      /**<code>.databalancer.BrokerRemovalStateRecordProto removeBrokerStatus = 1;</code> */
      private SingleFieldBuilder<
              BrokerRemovalStateRecordProto, BrokerRemovalStateRecordProto.Builder, BrokerRemovalStateRecordProtoOrBuilder>
      getRemoveBrokerStatusFieldBuilder() {
        // Creates the nested builder on first use, seeded with the current payload when this
        // member is active, or with the default instance otherwise. The slot is then cleared, so
        // the nested builder becomes the only holder of the value. Every call also makes this
        // member active and notifies listeners, even when the builder already existed.
        if (removeBrokerStatusBuilder_ == null) {
          if (!(databalancerCase_ == 1)) {
            databalancer_ = BrokerRemovalStateRecordProto.getDefaultInstance();
          }
          removeBrokerStatusBuilder_ =
                  new SingleFieldBuilder<>(
                          (BrokerRemovalStateRecordProto) databalancer_,
                          getParentForChildren(),
                          isClean());
          databalancer_ = null;
        }
        databalancerCase_ = 1;
        onChanged();
        return removeBrokerStatusBuilder_;
      }

      /**
       * Nested builder for case 2, created on first use; the same slot-versus-builder rules apply.
       */
      private SingleFieldBuilder<
              AddBrokerStatus, AddBrokerStatus.Builder, AddBrokerStatusOrBuilder> addBrokerStatusBuilder_;

      /**
       * <code>.databalancer.AddBrokerStatus addBrokerStatus = 2;</code>
       *
       * @return Whether the addBrokerStatus field is set.
       */
      @Override
      public boolean hasAddBrokerStatus() {
        return databalancerCase_ == 2;
      }

      /**
       * <code>.databalancer.AddBrokerStatus addBrokerStatus = 2;</code>
       *
       * @return The addBrokerStatus.
       */
      @Override
      public AddBrokerStatus getAddBrokerStatus() {
        // Returns the value from the slot or from the nested builder, depending on which holds it;
        // any case but 2 gives the default instance.
        if (addBrokerStatusBuilder_ == null) {
          if (databalancerCase_ == 2) {
            return (AddBrokerStatus) databalancer_;
          }
          return AddBrokerStatus.getDefaultInstance();
        } else {
          if (databalancerCase_ == 2) {
            return addBrokerStatusBuilder_.getMessage();
          }
          return AddBrokerStatus.getDefaultInstance();
        }
      }

      /**<code>.databalancer.AddBrokerStatus addBrokerStatus = 2;</code> */
      public ApiStatusMessage.Builder setAddBrokerStatus(AddBrokerStatus value) {
        // Makes addBrokerStatus the only member; a previously set member is dropped.
        if (addBrokerStatusBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          databalancer_ = value;
          onChanged();
        } else {
          addBrokerStatusBuilder_.setMessage(value);
        }
        databalancerCase_ = 2;
        return this;
      }

      /**<code>.databalancer.AddBrokerStatus addBrokerStatus = 2;</code> */
      public ApiStatusMessage.Builder setAddBrokerStatus(
              AddBrokerStatus.Builder builderForValue) {
        // Builds builderForValue now; later changes to that builder are not seen.
        if (addBrokerStatusBuilder_ == null) {
          databalancer_ = builderForValue.build();
          onChanged();
        } else {
          addBrokerStatusBuilder_.setMessage(builderForValue.build());
        }
        databalancerCase_ = 2;
        return this;
      }

      /**<code>.databalancer.AddBrokerStatus addBrokerStatus = 2;</code> */
      public ApiStatusMessage.Builder mergeAddBrokerStatus(AddBrokerStatus value) {
        // Field-by-field merge only when case 2 already holds a non-default value; otherwise value
        // is stored as given.
        if (addBrokerStatusBuilder_ == null) {
          if (databalancerCase_ == 2
                  && databalancer_ != AddBrokerStatus.getDefaultInstance()) {
            databalancer_ = AddBrokerStatus.newBuilder((AddBrokerStatus) databalancer_)
                    .mergeFrom(value).buildPartial();
          } else {
            databalancer_ = value;
          }
          onChanged();
        } else {
          if (databalancerCase_ == 2) {
            addBrokerStatusBuilder_.mergeFrom(value);
          } else {
            addBrokerStatusBuilder_.setMessage(value);
          }
        }
        databalancerCase_ = 2;
        return this;
      }

      /**<code>.databalancer.AddBrokerStatus addBrokerStatus = 2;</code> */
      public ApiStatusMessage.Builder clearAddBrokerStatus() {
        // Only case 2 is cleared; any other active member stays set.
        if (addBrokerStatusBuilder_ == null) {
          if (databalancerCase_ == 2) {
            databalancerCase_ = 0;
            databalancer_ = null;
            onChanged();
          }
        } else {
          if (databalancerCase_ == 2) {
            databalancerCase_ = 0;
            databalancer_ = null;
          }
          addBrokerStatusBuilder_.clear();
        }
        return this;
      }

      /**<code>.databalancer.AddBrokerStatus addBrokerStatus = 2;</code> */
      public AddBrokerStatus.Builder getAddBrokerStatusBuilder() {
        // Switches the oneof to case 2 and returns the nested builder for in-place edits.
        return getAddBrokerStatusFieldBuilder().getBuilder();
      }

      /**<code>.databalancer.AddBrokerStatus addBrokerStatus = 2;</code> */
      @Override
      public AddBrokerStatusOrBuilder getAddBrokerStatusOrBuilder() {
        // Shows the live nested builder when case 2 is active and one exists.
        if ((databalancerCase_ == 2) && (addBrokerStatusBuilder_ != null)) {
          return addBrokerStatusBuilder_.getMessageOrBuilder();
        } else {
          if (databalancerCase_ == 2) {
            return (AddBrokerStatus) databalancer_;
          }
          return AddBrokerStatus.getDefaultInstance();
        }
      }

      /**<code>.databalancer.AddBrokerStatus addBrokerStatus = 2;</code> */
      private SingleFieldBuilder<
              AddBrokerStatus, AddBrokerStatus.Builder, AddBrokerStatusOrBuilder>
      getAddBrokerStatusFieldBuilder() {
        // First call seeds the nested builder with the current case-2 value or a default, then
        // hands ownership over by nulling the slot.
        if (addBrokerStatusBuilder_ == null) {
          if (!(databalancerCase_ == 2)) {
            databalancer_ = AddBrokerStatus.getDefaultInstance();
          }
          addBrokerStatusBuilder_ =
                  new SingleFieldBuilder<>(
                          (AddBrokerStatus) databalancer_,
                          getParentForChildren(),
                          isClean());
          databalancer_ = null;
        }
        databalancerCase_ = 2;
        onChanged();
        return addBrokerStatusBuilder_;
      }

      /**
       * Nested builder for case 3, created lazily.
       */
      private SingleFieldBuilder<
              FailedBrokersList, FailedBrokersList.Builder, FailedBrokersListOrBuilder> failedBrokersListBuilder_;

      /**
       * <code>.databalancer.FailedBrokersList failedBrokersList = 3;</code>
       *
       * @return Whether the failedBrokersList field is set.
       */
      @Override
      public boolean hasFailedBrokersList() {
        return databalancerCase_ == 3;
      }

      /**
       * <code>.databalancer.FailedBrokersList failedBrokersList = 3;</code>
       *
       * @return The failedBrokersList.
       */
      @Override
      public FailedBrokersList getFailedBrokersList() {
        // Reads case 3 from whichever store currently holds it.
        if (failedBrokersListBuilder_ == null) {
          if (databalancerCase_ == 3) {
            return (FailedBrokersList) databalancer_;
          }
          return FailedBrokersList.getDefaultInstance();
        } else {
          if (databalancerCase_ == 3) {
            return failedBrokersListBuilder_.getMessage();
          }
          return FailedBrokersList.getDefaultInstance();
        }
      }

      /**<code>.databalancer.FailedBrokersList failedBrokersList = 3;</code> */
      public ApiStatusMessage.Builder setFailedBrokersList(FailedBrokersList value) {
        // Setting failedBrokersList replaces any other member.
        if (failedBrokersListBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          databalancer_ = value;
          onChanged();
        } else {
          failedBrokersListBuilder_.setMessage(value);
        }
        databalancerCase_ = 3;
        return this;
      }

      /**<code>.databalancer.FailedBrokersList failedBrokersList = 3;</code> */
      public ApiStatusMessage.Builder setFailedBrokersList(
              FailedBrokersList.Builder builderForValue) {
        // Snapshot of builderForValue taken at call time.
        if (failedBrokersListBuilder_ == null) {
          databalancer_ = builderForValue.build();
          onChanged();
        } else {
          failedBrokersListBuilder_.setMessage(builderForValue.build());
        }
        databalancerCase_ = 3;
        return this;
      }

      /**<code>.databalancer.FailedBrokersList failedBrokersList = 3;</code> */
      public ApiStatusMessage.Builder mergeFailedBrokersList(FailedBrokersList value) {
        // Merge into an existing non-default case-3 value, or plain replacement otherwise.
        if (failedBrokersListBuilder_ == null) {
          if (databalancerCase_ == 3
                  && databalancer_ != FailedBrokersList.getDefaultInstance()) {
            databalancer_ =
                    FailedBrokersList.newBuilder((FailedBrokersList) databalancer_)
                            .mergeFrom(value)
                            .buildPartial();
          } else {
            databalancer_ = value;
          }
          onChanged();
        } else {
          if (databalancerCase_ == 3) {
            failedBrokersListBuilder_.mergeFrom(value);
          } else {
            failedBrokersListBuilder_.setMessage(value);
          }
        }
        databalancerCase_ = 3;
        return this;
      }

      /**<code>.databalancer.FailedBrokersList failedBrokersList = 3;</code> */
      public ApiStatusMessage.Builder clearFailedBrokersList() {
        // Clears only case 3; the nested builder, if any, is emptied.
        if (failedBrokersListBuilder_ == null) {
          if (databalancerCase_ == 3) {
            databalancerCase_ = 0;
            databalancer_ = null;
            onChanged();
          }
        } else {
          if (databalancerCase_ == 3) {
            databalancerCase_ = 0;
            databalancer_ = null;
          }
          failedBrokersListBuilder_.clear();
        }
        return this;
      }

      /**<code>.databalancer.FailedBrokersList failedBrokersList = 3;</code> */
      public FailedBrokersList.Builder getFailedBrokersListBuilder() {
        // Activates case 3 and exposes its nested builder.
        return getFailedBrokersListFieldBuilder().getBuilder();
      }

      /**<code>.databalancer.FailedBrokersList failedBrokersList = 3;</code> */
      @Override
      public FailedBrokersListOrBuilder getFailedBrokersListOrBuilder() {
        // Live view when the case-3 builder exists, stored view otherwise.
        if ((databalancerCase_ == 3) && (failedBrokersListBuilder_ != null)) {
          return failedBrokersListBuilder_.getMessageOrBuilder();
        } else {
          if (databalancerCase_ == 3) {
            return (FailedBrokersList) databalancer_;
          }
          return FailedBrokersList.getDefaultInstance();
        }
      }

      /**<code>.databalancer.FailedBrokersList failedBrokersList = 3;</code> */
      private SingleFieldBuilder<
              FailedBrokersList, FailedBrokersList.Builder, FailedBrokersListOrBuilder>
      getFailedBrokersListFieldBuilder() {
        // Lazy creation for case 3, seeded from the slot when active and with a default otherwise.
        if (failedBrokersListBuilder_ == null) {
          if (!(databalancerCase_ == 3)) {
            databalancer_ = FailedBrokersList.getDefaultInstance();
          }
          failedBrokersListBuilder_ =
                  new SingleFieldBuilder<>(
                          (FailedBrokersList) databalancer_,
                          getParentForChildren(),
                          isClean());
          databalancer_ = null;
        }
        databalancerCase_ = 3;
        onChanged();
        return failedBrokersListBuilder_;
      }

      /**
       * Nested builder for case 4, created lazily.
       */
      private SingleFieldBuilder<
              EvenClusterLoadStateRecordProto, EvenClusterLoadStateRecordProto.Builder, EvenClusterLoadStateRecordProtoOrBuilder> evenClusterLoadBuilder_;

      /**
       * <code>.databalancer.EvenClusterLoadStateRecordProto evenClusterLoad = 4;</code>
       *
       * @return Whether the evenClusterLoad field is set.
       */
      @Override
      public boolean hasEvenClusterLoad() {
        return databalancerCase_ == 4;
      }

      /**
       * <code>.databalancer.EvenClusterLoadStateRecordProto evenClusterLoad = 4;</code>
       *
       * @return The evenClusterLoad.
       */
      @Override
      public EvenClusterLoadStateRecordProto getEvenClusterLoad() {
        // Reads case 4 from slot or builder.
        if (evenClusterLoadBuilder_ == null) {
          if (databalancerCase_ == 4) {
            return (EvenClusterLoadStateRecordProto) databalancer_;
          }
          return EvenClusterLoadStateRecordProto.getDefaultInstance();
        } else {
          if (databalancerCase_ == 4) {
            return evenClusterLoadBuilder_.getMessage();
          }
          return EvenClusterLoadStateRecordProto.getDefaultInstance();
        }
      }

      /**<code>.databalancer.EvenClusterLoadStateRecordProto evenClusterLoad = 4;</code> */
      public ApiStatusMessage.Builder setEvenClusterLoad(EvenClusterLoadStateRecordProto value) {
        // Makes evenClusterLoad the sole member.
        if (evenClusterLoadBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          databalancer_ = value;
          onChanged();
        } else {
          evenClusterLoadBuilder_.setMessage(value);
        }
        databalancerCase_ = 4;
        return this;
      }

      /**<code>.databalancer.EvenClusterLoadStateRecordProto evenClusterLoad = 4;</code> */
      public ApiStatusMessage.Builder setEvenClusterLoad(
              EvenClusterLoadStateRecordProto.Builder builderForValue) {
        // Builds the supplied builder immediately.
        if (evenClusterLoadBuilder_ == null) {
          databalancer_ = builderForValue.build();
          onChanged();
        } else {
          evenClusterLoadBuilder_.setMessage(builderForValue.build());
        }
        databalancerCase_ = 4;
        return this;
      }

      /**<code>.databalancer.EvenClusterLoadStateRecordProto evenClusterLoad = 4;</code> */
      public ApiStatusMessage.Builder mergeEvenClusterLoad(EvenClusterLoadStateRecordProto value) {
        // Combines with a present, non-default case-4 value; otherwise replaces.
        if (evenClusterLoadBuilder_ == null) {
          if (databalancerCase_ == 4
                  && databalancer_ != EvenClusterLoadStateRecordProto.getDefaultInstance()) {
            databalancer_ =
                    EvenClusterLoadStateRecordProto.newBuilder(
                                    (EvenClusterLoadStateRecordProto) databalancer_)
                            .mergeFrom(value)
                            .buildPartial();
          } else {
            databalancer_ = value;
          }
          onChanged();
        } else {
          if (databalancerCase_ == 4) {
            evenClusterLoadBuilder_.mergeFrom(value);
          } else {
            evenClusterLoadBuilder_.setMessage(value);
          }
        }
        databalancerCase_ = 4;
        return this;
      }

      /**<code>.databalancer.EvenClusterLoadStateRecordProto evenClusterLoad = 4;</code> */
      public ApiStatusMessage.Builder clearEvenClusterLoad() {
        // Clears case 4 only.
        if (evenClusterLoadBuilder_ == null) {
          if (databalancerCase_ == 4) {
            databalancerCase_ = 0;
            databalancer_ = null;
            onChanged();
          }
        } else {
          if (databalancerCase_ == 4) {
            databalancerCase_ = 0;
            databalancer_ = null;
          }
          evenClusterLoadBuilder_.clear();
        }
        return this;
      }

      /**<code>.databalancer.EvenClusterLoadStateRecordProto evenClusterLoad = 4;</code> */
      public EvenClusterLoadStateRecordProto.Builder getEvenClusterLoadBuilder() {
        // Activates case 4 and returns its nested builder.
        return getEvenClusterLoadFieldBuilder().getBuilder();
      }

      /**<code>.databalancer.EvenClusterLoadStateRecordProto evenClusterLoad = 4;</code> */
      @Override
      public EvenClusterLoadStateRecordProtoOrBuilder
      getEvenClusterLoadOrBuilder() {
        // Live view of case 4 when its builder exists.
        if ((databalancerCase_ == 4) && (evenClusterLoadBuilder_ != null)) {
          return evenClusterLoadBuilder_.getMessageOrBuilder();
        } else {
          if (databalancerCase_ == 4) {
            return (EvenClusterLoadStateRecordProto) databalancer_;
          }
          return EvenClusterLoadStateRecordProto.getDefaultInstance();
        }
      }

      /**<code>.databalancer.EvenClusterLoadStateRecordProto evenClusterLoad = 4;</code> */
      private SingleFieldBuilder<
              EvenClusterLoadStateRecordProto, EvenClusterLoadStateRecordProto.Builder, EvenClusterLoadStateRecordProtoOrBuilder>
      getEvenClusterLoadFieldBuilder() {
        // Lazy creation for case 4; afterwards the slot is null and the builder owns the value.
        if (evenClusterLoadBuilder_ == null) {
          if (!(databalancerCase_ == 4)) {
            databalancer_ = EvenClusterLoadStateRecordProto.getDefaultInstance();
          }
          evenClusterLoadBuilder_ =
                  new SingleFieldBuilder<>(
                          (EvenClusterLoadStateRecordProto)
                                  databalancer_,
                          getParentForChildren(),
                          isClean());
          databalancer_ = null;
        }
        databalancerCase_ = 4;
        onChanged();
        return evenClusterLoadBuilder_;
      }

      /**
       * Nested builder for case 5, created lazily.
       */
      private SingleFieldBuilder<
              AddBrokerStateRecordProto, AddBrokerStateRecordProto.Builder, AddBrokerStateRecordProtoOrBuilder> addBrokerV2StatusBuilder_;

      /**
       * <code>.databalancer.AddBrokerStateRecordProto addBrokerV2Status = 5;</code>
       *
       * @return Whether the addBrokerV2Status field is set.
       */
      @Override
      public boolean hasAddBrokerV2Status() {
        return databalancerCase_ == 5;
      }

      /**
       * <code>.databalancer.AddBrokerStateRecordProto addBrokerV2Status = 5;</code>
       *
       * @return The addBrokerV2Status.
       */
      @Override
      public AddBrokerStateRecordProto getAddBrokerV2Status() {
        // Reads case 5 from slot or builder.
        if (addBrokerV2StatusBuilder_ == null) {
          if (databalancerCase_ == 5) {
            return (AddBrokerStateRecordProto) databalancer_;
          }
          return AddBrokerStateRecordProto.getDefaultInstance();
        } else {
          if (databalancerCase_ == 5) {
            return addBrokerV2StatusBuilder_.getMessage();
          }
          return AddBrokerStateRecordProto.getDefaultInstance();
        }
      }

      /**<code>.databalancer.AddBrokerStateRecordProto addBrokerV2Status = 5;</code> */
      public ApiStatusMessage.Builder setAddBrokerV2Status(AddBrokerStateRecordProto value) {
        // Makes addBrokerV2Status the sole member, dropping addBrokerStatus or any other member
        // that was set.
        if (addBrokerV2StatusBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          databalancer_ = value;
          onChanged();
        } else {
          addBrokerV2StatusBuilder_.setMessage(value);
        }
        databalancerCase_ = 5;
        return this;
      }

      /**<code>.databalancer.AddBrokerStateRecordProto addBrokerV2Status = 5;</code> */
      public ApiStatusMessage.Builder setAddBrokerV2Status(
              AddBrokerStateRecordProto.Builder builderForValue) {
        // Uses a snapshot of builderForValue.
        if (addBrokerV2StatusBuilder_ == null) {
          databalancer_ = builderForValue.build();
          onChanged();
        } else {
          addBrokerV2StatusBuilder_.setMessage(builderForValue.build());
        }
        databalancerCase_ = 5;
        return this;
      }

      /**<code>.databalancer.AddBrokerStateRecordProto addBrokerV2Status = 5;</code> */
      public ApiStatusMessage.Builder mergeAddBrokerV2Status(AddBrokerStateRecordProto value) {
        // Merge-or-replace for case 5.
        if (addBrokerV2StatusBuilder_ == null) {
          if (databalancerCase_ == 5
                  && databalancer_ != AddBrokerStateRecordProto.getDefaultInstance()) {
            databalancer_ =
                    AddBrokerStateRecordProto.newBuilder(
                                    (AddBrokerStateRecordProto) databalancer_)
                            .mergeFrom(value)
                            .buildPartial();
          } else {
            databalancer_ = value;
          }
          onChanged();
        } else {
          if (databalancerCase_ == 5) {
            addBrokerV2StatusBuilder_.mergeFrom(value);
          } else {
            addBrokerV2StatusBuilder_.setMessage(value);
          }
        }
        databalancerCase_ = 5;
        return this;
      }

      /**<code>.databalancer.AddBrokerStateRecordProto addBrokerV2Status = 5;</code> */
      public ApiStatusMessage.Builder clearAddBrokerV2Status() {
        // Clears case 5 only.
        if (addBrokerV2StatusBuilder_ == null) {
          if (databalancerCase_ == 5) {
            databalancerCase_ = 0;
            databalancer_ = null;
            onChanged();
          }
        } else {
          if (databalancerCase_ == 5) {
            databalancerCase_ = 0;
            databalancer_ = null;
          }
          addBrokerV2StatusBuilder_.clear();
        }
        return this;
      }

      /**<code>.databalancer.AddBrokerStateRecordProto addBrokerV2Status = 5;</code> */
      public AddBrokerStateRecordProto.Builder getAddBrokerV2StatusBuilder() {
        // Activates case 5 and returns its nested builder.
        return getAddBrokerV2StatusFieldBuilder().getBuilder();
      }

      /**<code>.databalancer.AddBrokerStateRecordProto addBrokerV2Status = 5;</code> */
      @Override
      public AddBrokerStateRecordProtoOrBuilder getAddBrokerV2StatusOrBuilder() {
        // Live view of case 5 when its builder exists.
        if ((databalancerCase_ == 5) && (addBrokerV2StatusBuilder_ != null)) {
          return addBrokerV2StatusBuilder_.getMessageOrBuilder();
        } else {
          if (databalancerCase_ == 5) {
            return (AddBrokerStateRecordProto) databalancer_;
          }
          return AddBrokerStateRecordProto.getDefaultInstance();
        }
      }

      /**<code>.databalancer.AddBrokerStateRecordProto addBrokerV2Status = 5;</code> */
      private SingleFieldBuilder<
              AddBrokerStateRecordProto, AddBrokerStateRecordProto.Builder, AddBrokerStateRecordProtoOrBuilder>
      getAddBrokerV2StatusFieldBuilder() {
        // Lazy creation for case 5.
        if (addBrokerV2StatusBuilder_ == null) {
          if (!(databalancerCase_ == 5)) {
            databalancer_ = AddBrokerStateRecordProto.getDefaultInstance();
          }
          addBrokerV2StatusBuilder_ =
                  new SingleFieldBuilder<>(
                          (AddBrokerStateRecordProto) databalancer_,
                          getParentForChildren(),
                          isClean());
          databalancer_ = null;
        }
        databalancerCase_ = 5;
        onChanged();
        return addBrokerV2StatusBuilder_;
      }

      /**
       * Nested builder for case 6, created lazily.
       */
      private SingleFieldBuilder<
              CellOverloadOccurrenceDeltaProto, CellOverloadOccurrenceDeltaProto.Builder, CellOverloadOccurrenceDeltaProtoOrBuilder> cellOverloadOccurrenceDeltaBuilder_;

      /**
       * <code>.databalancer.CellOverloadOccurrenceDeltaProto cellOverloadOccurrenceDelta = 6;</code>
       *
       * @return Whether the cellOverloadOccurrenceDelta field is set.
       */
      @Override
      public boolean hasCellOverloadOccurrenceDelta() {
        return databalancerCase_ == 6;
      }

      /**
       * <code>.databalancer.CellOverloadOccurrenceDeltaProto cellOverloadOccurrenceDelta = 6;</code>
       *
       * @return The cellOverloadOccurrenceDelta.
       */
      @Override
      public CellOverloadOccurrenceDeltaProto getCellOverloadOccurrenceDelta() {
        // Reads case 6 from slot or builder.
        if (cellOverloadOccurrenceDeltaBuilder_ == null) {
          if (databalancerCase_ == 6) {
            return (CellOverloadOccurrenceDeltaProto) databalancer_;
          }
          return CellOverloadOccurrenceDeltaProto.getDefaultInstance();
        } else {
          if (databalancerCase_ == 6) {
            return cellOverloadOccurrenceDeltaBuilder_.getMessage();
          }
          return CellOverloadOccurrenceDeltaProto.getDefaultInstance();
        }
      }

      /**<code>.databalancer.CellOverloadOccurrenceDeltaProto cellOverloadOccurrenceDelta = 6;</code> */
      public ApiStatusMessage.Builder setCellOverloadOccurrenceDelta(CellOverloadOccurrenceDeltaProto value) {
        // Makes cellOverloadOccurrenceDelta the sole member.
        if (cellOverloadOccurrenceDeltaBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          databalancer_ = value;
          onChanged();
        } else {
          cellOverloadOccurrenceDeltaBuilder_.setMessage(value);
        }
        databalancerCase_ = 6;
        return this;
      }

      /**<code>.databalancer.CellOverloadOccurrenceDeltaProto cellOverloadOccurrenceDelta = 6;</code> */
      public ApiStatusMessage.Builder setCellOverloadOccurrenceDelta(
              CellOverloadOccurrenceDeltaProto.Builder builderForValue) {
        // Snapshot of builderForValue.
        if (cellOverloadOccurrenceDeltaBuilder_ == null) {
          databalancer_ = builderForValue.build();
          onChanged();
        } else {
          cellOverloadOccurrenceDeltaBuilder_.setMessage(builderForValue.build());
        }
        databalancerCase_ = 6;
        return this;
      }

      /**<code>.databalancer.CellOverloadOccurrenceDeltaProto cellOverloadOccurrenceDelta = 6;</code> */
      public ApiStatusMessage.Builder mergeCellOverloadOccurrenceDelta(CellOverloadOccurrenceDeltaProto value) {
        // Merge-or-replace for case 6.
        if (cellOverloadOccurrenceDeltaBuilder_ == null) {
          if (databalancerCase_ == 6
                  && databalancer_ != CellOverloadOccurrenceDeltaProto.getDefaultInstance()) {
            databalancer_ =
                    CellOverloadOccurrenceDeltaProto.newBuilder(
                                    (CellOverloadOccurrenceDeltaProto) databalancer_)
                            .mergeFrom(value)
                            .buildPartial();
          } else {
            databalancer_ = value;
          }
          onChanged();
        } else {
          if (databalancerCase_ == 6) {
            cellOverloadOccurrenceDeltaBuilder_.mergeFrom(value);
          } else {
            cellOverloadOccurrenceDeltaBuilder_.setMessage(value);
          }
        }
        databalancerCase_ = 6;
        return this;
      }

      /**<code>.databalancer.CellOverloadOccurrenceDeltaProto cellOverloadOccurrenceDelta = 6;</code> */
      public ApiStatusMessage.Builder clearCellOverloadOccurrenceDelta() {
        // Clears case 6 only.
        if (cellOverloadOccurrenceDeltaBuilder_ == null) {
          if (databalancerCase_ == 6) {
            databalancerCase_ = 0;
            databalancer_ = null;
            onChanged();
          }
        } else {
          if (databalancerCase_ == 6) {
            databalancerCase_ = 0;
            databalancer_ = null;
          }
          cellOverloadOccurrenceDeltaBuilder_.clear();
        }
        return this;
      }

      /**<code>.databalancer.CellOverloadOccurrenceDeltaProto cellOverloadOccurrenceDelta = 6;</code> */
      public CellOverloadOccurrenceDeltaProto.Builder getCellOverloadOccurrenceDeltaBuilder() {
        // Activates case 6 and returns its nested builder.
        return getCellOverloadOccurrenceDeltaFieldBuilder().getBuilder();
      }

      /**<code>.databalancer.CellOverloadOccurrenceDeltaProto cellOverloadOccurrenceDelta = 6;</code> */
      @Override
      public CellOverloadOccurrenceDeltaProtoOrBuilder
      getCellOverloadOccurrenceDeltaOrBuilder() {
        // Live view of case 6 when its builder exists.
        if ((databalancerCase_ == 6) && (cellOverloadOccurrenceDeltaBuilder_ != null)) {
          return cellOverloadOccurrenceDeltaBuilder_.getMessageOrBuilder();
        } else {
          if (databalancerCase_ == 6) {
            return (CellOverloadOccurrenceDeltaProto) databalancer_;
          }
          return CellOverloadOccurrenceDeltaProto.getDefaultInstance();
        }
      }

      /**<code>.databalancer.CellOverloadOccurrenceDeltaProto cellOverloadOccurrenceDelta = 6;</code> */
      private SingleFieldBuilder<
              CellOverloadOccurrenceDeltaProto, CellOverloadOccurrenceDeltaProto.Builder, CellOverloadOccurrenceDeltaProtoOrBuilder>
      getCellOverloadOccurrenceDeltaFieldBuilder() {
        // Lazy creation for case 6.
        if (cellOverloadOccurrenceDeltaBuilder_ == null) {
          if (!(databalancerCase_ == 6)) {
            databalancer_ = CellOverloadOccurrenceDeltaProto.getDefaultInstance();
          }
          cellOverloadOccurrenceDeltaBuilder_ =
                  new SingleFieldBuilder<>(
                          (CellOverloadOccurrenceDeltaProto)
                                  databalancer_,
                          getParentForChildren(),
                          isClean());
          databalancer_ = null;
        }
        databalancerCase_ = 6;
        onChanged();
        return cellOverloadOccurrenceDeltaBuilder_;
      }

      /**
       * Nested builder for case 7, created lazily.
       */
      private SingleFieldBuilder<
              CellsProto, CellsProto.Builder, CellsProtoOrBuilder> cellsBuilder_;

      /**
       * <code>.databalancer.CellsProto cells = 7;</code>
       *
       * @return Whether the cells field is set.
       */
      @Override
      public boolean hasCells() {
        return databalancerCase_ == 7;
      }

      /**
       * <code>.databalancer.CellsProto cells = 7;</code>
       *
       * @return The cells.
       */
      @Override
      public CellsProto getCells() {
        // Reads case 7 from slot or builder.
        if (cellsBuilder_ == null) {
          if (databalancerCase_ == 7) {
            return (CellsProto) databalancer_;
          }
          return CellsProto.getDefaultInstance();
        } else {
          if (databalancerCase_ == 7) {
            return cellsBuilder_.getMessage();
          }
          return CellsProto.getDefaultInstance();
        }
      }

      /**<code>.databalancer.CellsProto cells = 7;</code> */
      public ApiStatusMessage.Builder setCells(CellsProto value) {
        // Makes cells the sole member.
        if (cellsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          databalancer_ = value;
          onChanged();
        } else {
          cellsBuilder_.setMessage(value);
        }
        databalancerCase_ = 7;
        return this;
      }

      /**<code>.databalancer.CellsProto cells = 7;</code> */
      public ApiStatusMessage.Builder setCells(
              CellsProto.Builder builderForValue) {
        // Snapshot of builderForValue.
        if (cellsBuilder_ == null) {
          databalancer_ = builderForValue.build();
          onChanged();
        } else {
          cellsBuilder_.setMessage(builderForValue.build());
        }
        databalancerCase_ = 7;
        return this;
      }

      /**<code>.databalancer.CellsProto cells = 7;</code> */
      public ApiStatusMessage.Builder mergeCells(CellsProto value) {
        // Merge-or-replace for case 7.
        if (cellsBuilder_ == null) {
          if (databalancerCase_ == 7
                  && databalancer_ != CellsProto.getDefaultInstance()) {
            databalancer_ =
                    CellsProto.newBuilder((CellsProto) databalancer_)
                            .mergeFrom(value)
                            .buildPartial();
          } else {
            databalancer_ = value;
          }
          onChanged();
        } else {
          if (databalancerCase_ == 7) {
            cellsBuilder_.mergeFrom(value);
          } else {
            cellsBuilder_.setMessage(value);
          }
        }
        databalancerCase_ = 7;
        return this;
      }

      /**<code>.databalancer.CellsProto cells = 7;</code> */
      public ApiStatusMessage.Builder clearCells() {
        // Clears case 7 only.
        if (cellsBuilder_ == null) {
          if (databalancerCase_ == 7) {
            databalancerCase_ = 0;
            databalancer_ = null;
            onChanged();
          }
        } else {
          if (databalancerCase_ == 7) {
            databalancerCase_ = 0;
            databalancer_ = null;
          }
          cellsBuilder_.clear();
        }
        return this;
      }

      /**<code>.databalancer.CellsProto cells = 7;</code> */
      public CellsProto.Builder getCellsBuilder() {
        // Activates case 7 and returns its nested builder.
        return getCellsFieldBuilder().getBuilder();
      }

      /**<code>.databalancer.CellsProto cells = 7;</code> */
      @Override
      public CellsProtoOrBuilder getCellsOrBuilder() {
        // Live view of case 7 when its builder exists.
        if ((databalancerCase_ == 7) && (cellsBuilder_ != null)) {
          return cellsBuilder_.getMessageOrBuilder();
        } else {
          if (databalancerCase_ == 7) {
            return (CellsProto) databalancer_;
          }
          return CellsProto.getDefaultInstance();
        }
      }

      /**<code>.databalancer.CellsProto cells = 7;</code> */
      private SingleFieldBuilder<
              CellsProto, CellsProto.Builder, CellsProtoOrBuilder>
      getCellsFieldBuilder() {
        // Lazy creation for case 7, the last member.
        if (cellsBuilder_ == null) {
          if (!(databalancerCase_ == 7)) {
            databalancer_ = CellsProto.getDefaultInstance();
          }
          cellsBuilder_ =
                  new SingleFieldBuilder<>(
                          (CellsProto) databalancer_,
                          getParentForChildren(),
                          isClean());
          databalancer_ = null;
        }
        databalancerCase_ = 7;
        onChanged();
        return cellsBuilder_;
      }
      // @@protoc_insertion_point(builder_scope:databalancer.ApiStatusMessage)
    }

    // @@protoc_insertion_point(class_scope:databalancer.ApiStatusMessage)
    private static final ApiStatusMessage DEFAULT_INSTANCE;

    static {
      // Shared empty message with no member set; builders and merges compare against it by
      // reference.
      DEFAULT_INSTANCE = new ApiStatusMessage();
    }

    /**
     * Returns the same shared instance on every call.
     */
    public static ApiStatusMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Shared parser behind every parseFrom overload of this message.
     */
    private static final Parser<ApiStatusMessage>
            PARSER = new AbstractParser<ApiStatusMessage>() {
      @Override
      public ApiStatusMessage parsePartialFrom(
              CodedInputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException {
        // Each parse fills a fresh builder, so a failed parse leaves no other object changed.
        Builder builder = newBuilder();
        try {
          builder.mergeFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // Failures are rethrown as InvalidProtocolBufferException carrying the partially built
          // message.
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (UninitializedMessageException e) {
          // Uninitialized-message errors are turned into parse errors in the same way.
          throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        } catch (IOException e) {
          // Plain I/O failures are wrapped as well, so only InvalidProtocolBufferException leaves
          // this method.
          throw new InvalidProtocolBufferException(e)
                  .setUnfinishedMessage(builder.buildPartial());
        }
        // Returns without an initialization check; for this type that check always passes.
        return builder.buildPartial();
      }
    };

    /**
     * The same parser instance as PARSER.
     */
    public static Parser<ApiStatusMessage> parser() {
      return PARSER;
    }

    @Override
    public Parser<ApiStatusMessage> getParserForType() {
      return PARSER;
    }

    @Override
    public ApiStatusMessage getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }
  }

  /**
   * File-level descriptor, set once in the static block below and read by every getDescriptor in
   * this file.
   */
  private static Descriptors.FileDescriptor descriptor;

  public static Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }

  static {
    // Runtime compatibility check for the outer class itself, run before any descriptor is built.
    RuntimeVersion.validateProtobufGencodeVersion(
            RuntimeVersion.RuntimeDomain.PUBLIC, /* major= */ 4, /* minor= */ 29, /* patch= */ 3,
            /* suffix= */ "",
            ApiStatus.class.getName());
    // Serialized descriptor of this file, split into string pieces; it is handed unchanged to the
    // descriptor builder below.
    String[] descriptorData = {
      "\n\034databalancer/ApiStatus.proto\022\014databa"
              + "lancer\032\034databalancer/AddBroker.proto\032\036da"
              + "tabalancer/AddBrokerV2.proto\032\037databalanc"
              + "er/RemoveBroker.proto\032 databalancer/Fai"
              + "ledBrokers.proto\032\"databalancer/EvenClust"
              + "erLoad.proto\032.databalancer/CellOverloadO"
              + "ccurrenceDelta.proto\032\030databalancer/Cell"
              + "s.proto\"^\n\014ApiStatusKey\022)\n\nconfigType\030\001"
              + " \001(\0162\025.databalancer.ApiType\022\020\n\010brokerId"
              + "\030\002 \001(\005\022\021\n\tbrokerIds\030\003 \003(\005\"\367\003\n\020ApiStatusM"
              + "essage\022I\n\022removeBrokerStatus\030\001 \001(\0132+.dat"
              + "abalancer.BrokerRemovalStateRecordProtoH"
              + "\000\0228\n\017addBrokerStatus\030\002 \001(\0132\035.databalance"
              + "r.AddBrokerStatusH\000\022<\n\021failedBrokersList"
              + "\030\003 \001(\0132\037.databalancer.FailedBrokersListH"
              + "\000\022H\n\017evenClusterLoad\030\004 \001(\0132-.databalance"
              + "r.EvenClusterLoadStateRecordProtoH\000\022D\n\021a"
              + "ddBrokerV2Status\030\005 \001(\0132\'.databalancer.Ad"
              + "dBrokerStateRecordProtoH\000\022U\n\033cellOverloa"
              + "dOccurrenceDelta\030\006 \001(\0132..databalancer.Ce"
              + "llOverloadOccurrenceDeltaProtoH\000\022)\n\005cell"
              + "s\030\007 \001(\0132\030.databalancer.CellsProtoH\000B\016\n\014d"
              + "atabalancer*\263\001\n\007ApiType\022\021\n\rREMOVE_BROKER"
              + "\020\000\022\016\n\nADD_BROKER\020\001\022\026\n\022FAILED_BROKER_LIST"
              + "\020\002\022\025\n\021EVEN_CLUSTER_LOAD\020\003\022\024\n\020REMOVE_BROK"
              + "ER_V2\020\004\022\021\n\rADD_BROKER_V2\020\005\022\"\n\036CELL_OVERL"
              + "OAD_OCCURRENCE_DELTA\020\006\022\t\n\005CELLS\020\007B\"\n io."
              + "confluent.databalancer.recordb\006proto3"
    };
    // Builds the file descriptor from the serialized data and the descriptors of the files it
    // depends on. Each dependency's getDescriptor call initializes that class first, so its types
    // exist before this file refers to them.
    descriptor =
            Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
                    descriptorData,
                    new Descriptors.FileDescriptor[] {
                      io.confluent.shaded.io.confluent.databalancer.record
                              .AddBroker.getDescriptor(),
                      io.confluent.shaded.io.confluent.databalancer.record
                              .AddBrokerV2.getDescriptor(),
                      io.confluent.shaded.io.confluent.databalancer.record
                              .RemoveBroker.getDescriptor(),
                      io.confluent.shaded.io.confluent.databalancer.record
                              .FailedBrokers.getDescriptor(),
                      io.confluent.shaded.io.confluent.databalancer.record
                              .EvenClusterLoad.getDescriptor(),
                      io.confluent.shaded.io.confluent.databalancer.record
                              .CellOverloadOccurrenceDelta.getDescriptor(),
                      io.confluent.shaded.io.confluent.databalancer.record
                              .Cells.getDescriptor(),
                    });
    // Message types are indexed in declaration order; ApiStatusKey comes first, at index 0.
    internal_static_databalancer_ApiStatusKey_descriptor = getDescriptor().getMessageTypes().get(0);
    // The names select the getX, setX and similar methods that reflection uses, listed in field
    // order: configType, brokerId and brokerIds.
    internal_static_databalancer_ApiStatusKey_fieldAccessorTable =
            new GeneratedMessage.FieldAccessorTable(
                    internal_static_databalancer_ApiStatusKey_descriptor,
                    new String[] {
                      "ConfigType", "BrokerId", "BrokerIds",
                    });
    // ApiStatusMessage is the second message type, at index 1.
    internal_static_databalancer_ApiStatusMessage_descriptor =
            getDescriptor().getMessageTypes().get(1);
    // Seven member names in field order, followed by the oneof name, which lets reflection find
    // getDatabalancerCase and clearDatabalancer.
    internal_static_databalancer_ApiStatusMessage_fieldAccessorTable =
            new GeneratedMessage.FieldAccessorTable(
                    internal_static_databalancer_ApiStatusMessage_descriptor,
                    new String[] {
                      "RemoveBrokerStatus",
                      "AddBrokerStatus",
                      "FailedBrokersList",
                      "EvenClusterLoad",
                      "AddBrokerV2Status",
                      "CellOverloadOccurrenceDelta",
                      "Cells",
                      "Databalancer",
                    });
    // Resolves the descriptor's features once and fixes them, so later readers get a settled
    // descriptor.
    descriptor.resolveAllFeaturesImmutable();
    // These calls discard their results; they only make sure each dependency class has been
    // initialized by the time this block ends.
    io.confluent.shaded.io.confluent.databalancer.record.AddBroker.getDescriptor();
    io.confluent.shaded.io.confluent.databalancer.record.AddBrokerV2.getDescriptor();
    io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.getDescriptor();
    io.confluent.shaded.io.confluent.databalancer.record.FailedBrokers.getDescriptor();
    io.confluent.shaded.io.confluent.databalancer.record.EvenClusterLoad.getDescriptor();
    io.confluent.shaded.io.confluent.databalancer.record.CellOverloadOccurrenceDelta
            .getDescriptor();
    io.confluent.shaded.io.confluent.databalancer.record.Cells.getDescriptor();
  }
  // @@protoc_insertion_point(outer_class_scope)
}
