/*
 * Defines a protocol buffer record that tracks one broker-removal operation: a message type,
 * BrokerRemovalStateRecordProto, and two enums, RemovalState and RemovalRecordVersion, all
 * described by one file descriptor that the outer static block builds at class load. Callers fill
 * a Builder, whose setters store values and mark them in the bit mask bitField0_; buildPartial
 * copies only the marked fields into an immutable message. The message encodes itself with
 * getSerializedSize and writeTo, leaving out fields that hold their default, and PARSER decodes
 * bytes by driving Builder.mergeFrom over the tags it reads. The enums and the message find their
 * descriptors by position in the file descriptor, so declaration order here must match the order
 * in the serialized descriptor data.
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
import io.confluent.shaded.com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Holder for the descriptor and the nested types; the private constructor keeps it from being
 * instantiated.
 */
public final class RemoveBroker {
  private RemoveBroker() {}
  /**
   * The file declares no extensions, so there is nothing to add to the registry and the body is
   * empty.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    // ExtensionRegistry extends ExtensionRegistryLite, so the full registry is handed to the lite
    // overload, which does the (empty) work.
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }
  /**
   * Protobuf enum {@code databalancer.RemovalState}
   */
  public enum RemovalState
      implements ProtocolMessageEnum {
    /**
     * <code>initial_plan_computation_initiated = 0;</code>
     */
    initial_plan_computation_initiated(0),
    /**
     * <code>initial_plan_computation_failed = 1;</code>
     */
    initial_plan_computation_failed(1),
    /**
     * <code>initial_plan_computation_canceled = 12;</code>
     */
    initial_plan_computation_canceled(12),
    /**
     * <code>broker_shutdown_initiated = 2;</code>
     */
    broker_shutdown_initiated(2),
    /**
     * <code>broker_shutdown_failed = 3;</code>
     */
    broker_shutdown_failed(3),
    /**
     * <code>broker_shutdown_canceled = 11;</code>
     */
    broker_shutdown_canceled(11),
    /**
     * <code>plan_computation_initiated = 4;</code>
     */
    plan_computation_initiated(4),
    /**
     * <code>plan_computation_failed = 5;</code>
     */
    plan_computation_failed(5),
    /**
     * <code>plan_computation_canceled = 6;</code>
     */
    plan_computation_canceled(6),
    /**
     * <code>plan_execution_initiated = 7;</code>
     */
    plan_execution_initiated(7),
    /**
     * <code>plan_execution_failed = 8;</code>
     */
    plan_execution_failed(8),
    /**
     * <code>plan_execution_canceled = 9;</code>
     */
    plan_execution_canceled(9),
    /**
     * <code>plan_execution_succeeded = 10;</code>
     */
    plan_execution_succeeded(10),
    /**
     * <code>broker_exclusion_initiated = 13;</code>
     */
    broker_exclusion_initiated(13),
    /**
     * <code>broker_exclusion_failed = 14;</code>
     */
    broker_exclusion_failed(14),
    /**
     * <code>broker_exclusion_canceled = 19;</code>
     */
    broker_exclusion_canceled(19),
    /**
     * <code>broker_exclusion_removal_initiated = 15;</code>
     */
    broker_exclusion_removal_initiated(15),
    /**
     * <code>broker_exclusion_removal_completed = 16;</code>
     */
    broker_exclusion_removal_completed(16),
    /**
     * <code>broker_exclusion_removal_failed = 17;</code>
     */
    broker_exclusion_removal_failed(17),
    /**
     * <code>broker_exclusion_removal_canceled = 20;</code>
     */
    broker_exclusion_removal_canceled(20),
    /**
     * <code>canceled = 18;</code>
     */
    canceled(18),
    /**
     * Stands for any wire number that no constant above matches; it carries -1 only as a marker,
     * and getNumber and getValueDescriptor refuse it. Constants are declared in descriptor order,
     * not number order (initial_plan_computation_canceled, number 12, is third), and that order
     * must be kept because ordinal() indexes the descriptor's value list.
     */
    UNRECOGNIZED(-1),
    /**
     * Ends the constant list so fields and methods can follow inside the enum body.
     */
    ;

    /**
     * <code>initial_plan_computation_initiated = 0;</code>
     */
    public static final int initial_plan_computation_initiated_VALUE = 0;
    /**
     * <code>initial_plan_computation_failed = 1;</code>
     */
    public static final int initial_plan_computation_failed_VALUE = 1;
    /**
     * <code>initial_plan_computation_canceled = 12;</code>
     */
    public static final int initial_plan_computation_canceled_VALUE = 12;
    /**
     * <code>broker_shutdown_initiated = 2;</code>
     */
    public static final int broker_shutdown_initiated_VALUE = 2;
    /**
     * <code>broker_shutdown_failed = 3;</code>
     */
    public static final int broker_shutdown_failed_VALUE = 3;
    /**
     * <code>broker_shutdown_canceled = 11;</code>
     */
    public static final int broker_shutdown_canceled_VALUE = 11;
    /**
     * <code>plan_computation_initiated = 4;</code>
     */
    public static final int plan_computation_initiated_VALUE = 4;
    /**
     * <code>plan_computation_failed = 5;</code>
     */
    public static final int plan_computation_failed_VALUE = 5;
    /**
     * <code>plan_computation_canceled = 6;</code>
     */
    public static final int plan_computation_canceled_VALUE = 6;
    /**
     * <code>plan_execution_initiated = 7;</code>
     */
    public static final int plan_execution_initiated_VALUE = 7;
    /**
     * <code>plan_execution_failed = 8;</code>
     */
    public static final int plan_execution_failed_VALUE = 8;
    /**
     * <code>plan_execution_canceled = 9;</code>
     */
    public static final int plan_execution_canceled_VALUE = 9;
    /**
     * <code>plan_execution_succeeded = 10;</code>
     */
    public static final int plan_execution_succeeded_VALUE = 10;
    /**
     * <code>broker_exclusion_initiated = 13;</code>
     */
    public static final int broker_exclusion_initiated_VALUE = 13;
    /**
     * <code>broker_exclusion_failed = 14;</code>
     */
    public static final int broker_exclusion_failed_VALUE = 14;
    /**
     * <code>broker_exclusion_canceled = 19;</code>
     */
    public static final int broker_exclusion_canceled_VALUE = 19;
    /**
     * <code>broker_exclusion_removal_initiated = 15;</code>
     */
    public static final int broker_exclusion_removal_initiated_VALUE = 15;
    /**
     * <code>broker_exclusion_removal_completed = 16;</code>
     */
    public static final int broker_exclusion_removal_completed_VALUE = 16;
    /**
     * <code>broker_exclusion_removal_failed = 17;</code>
     */
    public static final int broker_exclusion_removal_failed_VALUE = 17;
    /**
     * <code>broker_exclusion_removal_canceled = 20;</code>
     */
    public static final int broker_exclusion_removal_canceled_VALUE = 20;
    /**
     * <code>canceled = 18;</code>
     */
    public static final int canceled_VALUE = 18;

    static {
      // Checks at class load that the Protocol Buffers runtime accepts the code version stated
      // here; if it does not, the check throws and the enum cannot be initialized.
      RuntimeVersion.validateProtobufGencodeVersion(
        RuntimeVersion.RuntimeDomain.PUBLIC,
        /* major= */ 4,
        /* minor= */ 29,
        /* patch= */ 3,
        /* suffix= */ "",
        RemovalState.class.getName());
    }

    /**
     * Returns the number written on the wire for this constant, which can differ from ordinal();
     * for example broker_shutdown_initiated has ordinal 3 but number 2.
     */
    public final int getNumber() {
      // UNRECOGNIZED has no real wire number, so asking for one is an error rather than returning
      // -1 into encoded data.
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static RemovalState valueOf(int value) {
      // Kept for older callers; behaves exactly like forNumber, including returning null for
      // unknown numbers.
      return forNumber(value);
    }

    /**
     * Maps a wire number to its constant by number, not by position: 12 gives
     * initial_plan_computation_canceled even though it is declared third. Any number outside 0 to
     * 20 gives null; the message getters turn that null into UNRECOGNIZED.
     */
    public static RemovalState forNumber(int value) {
      switch (value) {
        case 0: return initial_plan_computation_initiated;
        case 1: return initial_plan_computation_failed;
        case 2: return broker_shutdown_initiated;
        case 3: return broker_shutdown_failed;
        case 4: return plan_computation_initiated;
        case 5: return plan_computation_failed;
        case 6: return plan_computation_canceled;
        case 7: return plan_execution_initiated;
        case 8: return plan_execution_failed;
        case 9: return plan_execution_canceled;
        case 10: return plan_execution_succeeded;
        case 11: return broker_shutdown_canceled;
        case 12: return initial_plan_computation_canceled;
        case 13: return broker_exclusion_initiated;
        case 14: return broker_exclusion_failed;
        case 15: return broker_exclusion_removal_initiated;
        case 16: return broker_exclusion_removal_completed;
        case 17: return broker_exclusion_removal_failed;
        case 18: return canceled;
        case 19: return broker_exclusion_canceled;
        case 20: return broker_exclusion_removal_canceled;
        // Unknown numbers, including -1, fall through to null so callers can tell them apart from
        // real constants.
        default: return null;
      }
    }

    /**
     * Exposes the number-to-constant lookup as the runtime's EnumLiteMap interface.
     */
    public static Internal.EnumLiteMap<RemovalState>
        internalGetValueMap() {
      // The same single map instance is returned on every call.
      return internalValueMap;
    }
    /**
     * Anonymous map that only forwards to forNumber, so it also returns null for unknown numbers.
     */
    private static final Internal.EnumLiteMap<
        RemovalState> internalValueMap =
          new Internal.EnumLiteMap<RemovalState>() {
            public RemovalState findValueByNumber(int number) {
              return RemovalState.forNumber(number);
            }
          };

    /**
     * Finds this constant's descriptor by ordinal, so it only works while declaration order
     * matches the descriptor's value order.
     */
    public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // UNRECOGNIZED is declared last but has no entry in the descriptor, so indexing with its
      // ordinal would run past the value list; the check throws first.
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalStateException(
            "Can't get the descriptor of an unrecognized enum value.");
      }
      // Example: initial_plan_computation_canceled has ordinal 2, so it picks the third value in
      // the descriptor list.
      return getDescriptor().getValues().get(ordinal());
    }
    public final Descriptors.EnumDescriptor
        getDescriptorForType() {
      // The instance method gives the same descriptor as the static getDescriptor.
      return getDescriptor();
    }
    public static final Descriptors.EnumDescriptor
        getDescriptor() {
      // Takes enum type 0 of the file descriptor, so RemovalState must stay the first enum in the
      // file; calling this also forces the outer class's static block to run.
      return io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * values() returns a new array on each call, so the array is cached once for valueOf(desc) to
     * index into.
     */
    private static final RemovalState[] VALUES = values();

    /**
     * Maps a value descriptor back to its constant by position, the reverse of getValueDescriptor.
     */
    public static RemovalState valueOf(
        Descriptors.EnumValueDescriptor desc) {
      // A descriptor from a different enum type is rejected, because its index would point at an
      // unrelated constant here.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // An index of -1 marks a value that is not in the known list, so it maps to UNRECOGNIZED
      // instead of indexing the array.
      if (desc.getIndex() == -1) {
        return UNRECOGNIZED;
      }
      // A valid index equals the constant's ordinal, given the declaration-order rule above.
      return VALUES[desc.getIndex()];
    }

    /**
     * The wire number given to each constant; for UNRECOGNIZED it is -1 and is never returned by
     * getNumber.
     */
    private final int value;

    private RemovalState(int value) {
      // Set once per constant when the enum class initializes.
      this.value = value;
    }
  }

  /**
   * Protobuf enum {@code databalancer.RemovalRecordVersion}
   */
  public enum RemovalRecordVersion
      implements ProtocolMessageEnum {
    /**
     * <code>remove_version_invalid = 0;</code>
     */
    remove_version_invalid(0),
    /**
     * <code>remove_version_1 = 1;</code>
     */
    remove_version_1(1),
    /**
     * <code>remove_version_2 = 2;</code>
     */
    remove_version_2(2),
    /**
     * Marker for version numbers other than 0, 1 and 2; it follows the same rules as
     * RemovalState.UNRECOGNIZED.
     */
    UNRECOGNIZED(-1),
    /**
     * Ends the three-constant list; here declaration order and number order are the same.
     */
    ;

    /**
     * <code>remove_version_invalid = 0;</code>
     */
    public static final int remove_version_invalid_VALUE = 0;
    /**
     * <code>remove_version_1 = 1;</code>
     */
    public static final int remove_version_1_VALUE = 1;
    /**
     * <code>remove_version_2 = 2;</code>
     */
    public static final int remove_version_2_VALUE = 2;

    static {
      // Same class-load compatibility check as in RemovalState, applied to this enum.
      RuntimeVersion.validateProtobufGencodeVersion(
        RuntimeVersion.RuntimeDomain.PUBLIC,
        /* major= */ 4,
        /* minor= */ 29,
        /* patch= */ 3,
        /* suffix= */ "",
        RemovalRecordVersion.class.getName());
    }

    /**
     * Returns 0, 1 or 2 for the real constants; throws for UNRECOGNIZED.
     */
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static RemovalRecordVersion valueOf(int value) {
      // Deprecated alias for forNumber with identical results.
      return forNumber(value);
    }

    /**
     * Maps 0, 1 and 2 to their constants; any other number, such as 3, gives null.
     */
    public static RemovalRecordVersion forNumber(int value) {
      switch (value) {
        case 0: return remove_version_invalid;
        case 1: return remove_version_1;
        case 2: return remove_version_2;
        // Null, not UNRECOGNIZED, so the caller decides how to treat an unknown version.
        default: return null;
      }
    }

    /**
     * Lookup in the runtime's EnumLiteMap form, shared by every call.
     */
    public static Internal.EnumLiteMap<RemovalRecordVersion>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Forwards each lookup to forNumber.
     */
    private static final Internal.EnumLiteMap<
        RemovalRecordVersion> internalValueMap =
          new Internal.EnumLiteMap<RemovalRecordVersion>() {
            public RemovalRecordVersion findValueByNumber(int number) {
              return RemovalRecordVersion.forNumber(number);
            }
          };

    /**
     * Indexes the descriptor's values by ordinal, which here equals the number.
     */
    public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // UNRECOGNIZED has no descriptor entry, so this throws instead of reading past the list.
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalStateException(
            "Can't get the descriptor of an unrecognized enum value.");
      }
      // Example: remove_version_2 has ordinal 2 and picks the third descriptor value.
      return getDescriptor().getValues().get(ordinal());
    }
    public final Descriptors.EnumDescriptor
        getDescriptorForType() {
      // Same descriptor as the static method.
      return getDescriptor();
    }
    public static final Descriptors.EnumDescriptor
        getDescriptor() {
      // Takes enum type 1, so this enum must stay second in the file, after RemovalState.
      return io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.getDescriptor().getEnumTypes().get(1);
    }

    /**
     * Cached copy of values() for index lookups in valueOf(desc).
     */
    private static final RemovalRecordVersion[] VALUES = values();

    /**
     * Converts a value descriptor to its constant after checking that it belongs to this enum.
     */
    public static RemovalRecordVersion valueOf(
        Descriptors.EnumValueDescriptor desc) {
      // Rejects descriptors of any other enum type.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Index -1 marks a value outside the known list and maps to UNRECOGNIZED.
      if (desc.getIndex() == -1) {
        return UNRECOGNIZED;
      }
      // Uses the descriptor index directly as an ordinal.
      return VALUES[desc.getIndex()];
    }

    /**
     * Wire number of the constant.
     */
    private final int value;

    private RemovalRecordVersion(int value) {
      // Assigned once while the enum class initializes.
      this.value = value;
    }
  }

  /**
   * Read-only view shared by the message and its Builder, so code that only reads fields can
   * accept either one.
   */
  public interface BrokerRemovalStateRecordProtoOrBuilder extends
      MessageOrBuilder {

    /**
     * <code>int32 version = 1;</code>
     */
    int getVersion();

    /**
     * <code>int32 brokerId = 2;</code>
     */
    int getBrokerId();

    /**
     * <code>repeated int32 brokerIds = 8;</code>
     * @return A list containing the brokerIds.
     */
    List<java.lang.Integer> getBrokerIdsList();
    /**
     * <code>repeated int32 brokerIds = 8;</code>
     * @return The count of brokerIds.
     */
    int getBrokerIdsCount();
    /**
     * <code>repeated int32 brokerIds = 8;</code>
     * @param index The index of the element to return.
     * @return The brokerIds at the given index.
     */
    int getBrokerIds(int index);

    /**
     * <pre>
     * message describing the current error
     * </pre>
     *
     * <code>string error = 3;</code>
     * @return The error.
     */
    java.lang.String getError();
    /**
     * <pre>
     * message describing the current error
     * </pre>
     *
     * <code>string error = 3;</code>
     * @return The bytes for error.
     */
    ByteString
        getErrorBytes();

    /**
     * <code>.databalancer.RemovalState removal_state = 4;</code>
     * @return The enum numeric value on the wire for removalState.
     */
    int getRemovalStateValue();
    /**
     * <code>.databalancer.RemovalState removal_state = 4;</code>
     * @return The removalState.
     */
    io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.RemovalState getRemovalState();

    /**
     * <code>int64 startTime = 5;</code>
     * @return The startTime.
     */
    long getStartTime();

    /**
     * <code>int64 lastUpdateTime = 6;</code>
     * @return The lastUpdateTime.
     */
    long getLastUpdateTime();

    /**
     * <code>bool shouldShutDown = 7;</code>
     * @return The shouldShutDown.
     */
    boolean getShouldShutDown();
  }
  /**
   * Protobuf type {@code databalancer.BrokerRemovalStateRecordProto}
   */
  public static final class BrokerRemovalStateRecordProto extends
      GeneratedMessage implements
      BrokerRemovalStateRecordProtoOrBuilder {
  /**
   * Fixed serialization id for the Java serialization support that the base message class
   * provides.
   */
  private static final long serialVersionUID = 0L;
    // Use BrokerRemovalStateRecordProto.newBuilder() to construct.
    private BrokerRemovalStateRecordProto(GeneratedMessage.Builder<?> builder) {
      // Used only by Builder.buildPartial; the field values are copied in afterwards by
      // buildPartial0.
      super(builder);
    }
    /**
     * Builds the default instance: every field holds its zero value, so nothing is written when it
     * is serialized.
     */
    private BrokerRemovalStateRecordProto() {
      // An empty shared list, so a default message never holds a list that could be changed.
      brokerIds_ = emptyIntList();
      error_ = "";
      removalState_ = 0;
    }

    /**
     * Returns the message descriptor that the outer static block stored.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.internal_static_databalancer_BrokerRemovalStateRecordProto_descriptor;
    }

    /**
     * Supplies the table that reflective field access uses.
     */
    @java.lang.Override
    protected GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Binds the table's accessors to this class and its Builder on first use; later calls reuse
      // them.
      return io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.internal_static_databalancer_BrokerRemovalStateRecordProto_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto.class, io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto.Builder.class);
    }

    /**
     * Field numbers are part of the encoding: the tag read in mergeFrom is number shifted left by
     * 3 plus the wire type, so version (1, varint) arrives as tag 8.
     */
    public static final int VERSION_FIELD_NUMBER = 1;
    /**
     * Zero is the default; writeTo leaves a zero version out, and a reader sees the same 0.
     */
    private int version_ = 0;
    /**
     * <code>int32 version = 1;</code>
     * @return The version.
     */
    @java.lang.Override
    public int getVersion() {
      return version_;
    }

    /**
     * brokerId (field 2, varint) arrives as tag 16.
     */
    public static final int BROKERID_FIELD_NUMBER = 2;
    /**
     * Zero is not written, so a broker id of 0 cannot be told apart from an unset one after a
     * round trip.
     */
    private int brokerId_ = 0;
    /**
     * <code>int32 brokerId = 2;</code>
     * @return The brokerId.
     */
    @java.lang.Override
    public int getBrokerId() {
      return brokerId_;
    }

    /**
     * Field 8, though it is declared third; writeTo emits it after field 7.
     */
    public static final int BROKERIDS_FIELD_NUMBER = 8;
    /**
     * In built messages this list has been made immutable by the Builder before being handed over.
     */
    private Internal.IntList brokerIds_ =
        emptyIntList();
    /**
     * <code>repeated int32 brokerIds = 8;</code>
     * @return A list containing the brokerIds.
     */
    @java.lang.Override
    public List<java.lang.Integer>
        getBrokerIdsList() {
      // Returns the stored list itself rather than a copy; it is immutable, so callers cannot
      // change the message through it.
      return brokerIds_;
    }
    /**
     * <code>repeated int32 brokerIds = 8;</code>
     * @return The count of brokerIds.
     */
    public int getBrokerIdsCount() {
      // Zero for a message with no broker ids.
      return brokerIds_.size();
    }
    /**
     * <code>repeated int32 brokerIds = 8;</code>
     * @param index The index of the element to return.
     * @return The brokerIds at the given index.
     */
    public int getBrokerIds(int index) {
      // Reads an unboxed int at the given position.
      return brokerIds_.getInt(index);
    }
    /**
     * Byte length of the packed broker id payload, written by getSerializedSize and read by
     * writeTo as the length prefix; -1 until the size has been computed.
     */
    private int brokerIdsMemoizedSerializedSize = -1;

    /**
     * error (field 3, length-delimited) arrives as tag 3 shifted left by 3 plus 2, which is 26.
     */
    public static final int ERROR_FIELD_NUMBER = 3;
    /**
     * Holds either a String or a ByteString; each getter converts to the form it needs and caches
     * it here, and volatile makes the cached value visible to other threads.
     */
    @SuppressWarnings("serial")
    private volatile java.lang.Object error_ = "";
    /**
     * <pre>
     * message describing the current error
     * </pre>
     *
     * <code>string error = 3;</code>
     * @return The error.
     */
    @java.lang.Override
    public java.lang.String getError() {
      // Reads the field once into a local so that a concurrent cache write cannot change the type
      // between the check and the cast.
      java.lang.Object ref = error_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        // Decodes the bytes as UTF-8.
        java.lang.String s = bs.toStringUtf8();
        // Caches the decoded String so later calls skip decoding; racing threads would both store
        // equal strings.
        error_ = s;
        return s;
      }
    }
    /**
     * <pre>
     * message describing the current error
     * </pre>
     *
     * <code>string error = 3;</code>
     * @return The bytes for error.
     */
    @java.lang.Override
    public ByteString
        getErrorBytes() {
      // Same single read as in getError, for the opposite conversion.
      java.lang.Object ref = error_;
      if (ref instanceof java.lang.String) {
        // Encodes the String as UTF-8 bytes.
        ByteString b = 
            ByteString.copyFromUtf8(
                (java.lang.String) ref);
        // Caches the bytes so later encoding and size calls reuse them.
        error_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    /**
     * removal_state (field 4, varint) arrives as tag 32.
     */
    public static final int REMOVAL_STATE_FIELD_NUMBER = 4;
    /**
     * Stored as the raw wire number, so a number no constant knows survives parsing, re-encoding
     * and equality checks.
     */
    private int removalState_ = 0;
    /**
     * <code>.databalancer.RemovalState removal_state = 4;</code>
     * @return The enum numeric value on the wire for removalState.
     */
    @java.lang.Override public int getRemovalStateValue() {
      // Returns the raw number even when it has no matching constant.
      return removalState_;
    }
    /**
     * <code>.databalancer.RemovalState removal_state = 4;</code>
     * @return The removalState.
     */
    @java.lang.Override public io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.RemovalState getRemovalState() {
      // Example: a stored 25 gives null from forNumber and UNRECOGNIZED here, while
      // getRemovalStateValue still returns 25.
      io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.RemovalState result = io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.RemovalState.forNumber(removalState_);
      return result == null ? io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.RemovalState.UNRECOGNIZED : result;
    }

    /**
     * startTime (field 5, varint) arrives as tag 40.
     */
    public static final int STARTTIME_FIELD_NUMBER = 5;
    /**
     * Zero is the default and is never written.
     */
    private long startTime_ = 0L;
    /**
     * <code>int64 startTime = 5;</code>
     * @return The startTime.
     */
    @java.lang.Override
    public long getStartTime() {
      return startTime_;
    }

    /**
     * lastUpdateTime (field 6, varint) arrives as tag 48.
     */
    public static final int LASTUPDATETIME_FIELD_NUMBER = 6;
    /**
     * Zero is the default and is never written.
     */
    private long lastUpdateTime_ = 0L;
    /**
     * <code>int64 lastUpdateTime = 6;</code>
     * @return The lastUpdateTime.
     */
    @java.lang.Override
    public long getLastUpdateTime() {
      return lastUpdateTime_;
    }

    /**
     * shouldShutDown (field 7, varint) arrives as tag 56.
     */
    public static final int SHOULDSHUTDOWN_FIELD_NUMBER = 7;
    /**
     * False is the default and is never written.
     */
    private boolean shouldShutDown_ = false;
    /**
     * <code>bool shouldShutDown = 7;</code>
     * @return The shouldShutDown.
     */
    @java.lang.Override
    public boolean getShouldShutDown() {
      return shouldShutDown_;
    }

    /**
     * Cache for isInitialized: -1 means not yet checked, 1 means true, 0 means false.
     */
    private byte memoizedIsInitialized = -1;
    @java.lang.Override
    public final boolean isInitialized() {
      // Reads the cache once so one call sees a single value.
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // No field is required, so the check always passes and the result is cached as 1.
      memoizedIsInitialized = 1;
      return true;
    }

    @java.lang.Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Computes the size first because it also sets brokerIdsMemoizedSerializedSize, which is
      // written below as the packed length; without this the prefix could still be -1.
      getSerializedSize();
      // Only fields that differ from their default are written, matching getSerializedSize case by
      // case so the computed size equals the bytes written.
      if (version_ != 0) {
        output.writeInt32(1, version_);
      }
      if (brokerId_ != 0) {
        output.writeInt32(2, brokerId_);
      }
      // isStringEmpty works for both a String and a ByteString, so no conversion is forced here.
      if (!isStringEmpty(error_)) {
        GeneratedMessage.writeString(output, 3, error_);
      }
      // The default state is the one numbered 0, so a record in initial_plan_computation_initiated
      // carries no field 4 on the wire.
      if (removalState_ != io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.RemovalState.initial_plan_computation_initiated.getNumber()) {
        output.writeEnum(4, removalState_);
      }
      if (startTime_ != 0L) {
        output.writeInt64(5, startTime_);
      }
      if (lastUpdateTime_ != 0L) {
        output.writeInt64(6, lastUpdateTime_);
      }
      // Only true is written.
      if (shouldShutDown_ != false) {
        output.writeBool(7, shouldShutDown_);
      }
      // Broker ids are written packed: one tag and length, then the bare values.
      if (getBrokerIdsList().size() > 0) {
        // 66 is field 8 shifted left by 3 plus wire type 2. Example: ids [1, 300] give a payload
        // of 1 + 2 = 3 bytes, so the output is 66, 3, 0x01, 0xAC, 0x02.
        output.writeUInt32NoTag(66);
        output.writeUInt32NoTag(brokerIdsMemoizedSerializedSize);
      }
      // Values go out with no per-element tag; the loop runs zero times for an empty list,
      // matching the skipped prefix.
      for (int i = 0; i < brokerIds_.size(); i++) {
        output.writeInt32NoTag(brokerIds_.getInt(i));
      }
      // Fields that were parsed but not recognized are written back at the end, so unknown data
      // survives a round trip.
      getUnknownFields().writeTo(output);
    }

    @java.lang.Override
    public int getSerializedSize() {
      // memoizedSize of -1 means not yet computed; the message cannot change after it is built, so
      // the cached size stays valid.
      int size = memoizedSize;
      if (size != -1) return size;

      // Each term below counts both the tag and the value bytes of one field.
      size = 0;
      if (version_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(1, version_);
      }
      if (brokerId_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(2, brokerId_);
      }
      if (!isStringEmpty(error_)) {
        size += GeneratedMessage.computeStringSize(3, error_);
      }
      if (removalState_ != io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.RemovalState.initial_plan_computation_initiated.getNumber()) {
        size += CodedOutputStream
          .computeEnumSize(4, removalState_);
      }
      if (startTime_ != 0L) {
        size += CodedOutputStream
          .computeInt64Size(5, startTime_);
      }
      if (lastUpdateTime_ != 0L) {
        size += CodedOutputStream
          .computeInt64Size(6, lastUpdateTime_);
      }
      if (shouldShutDown_ != false) {
        size += CodedOutputStream
          .computeBoolSize(7, shouldShutDown_);
      }
      {
        // Sums the varint sizes of the bare values; a negative id takes 10 bytes, so [-1] gives a
        // dataSize of 10.
        int dataSize = 0;
        for (int i = 0; i < brokerIds_.size(); i++) {
          dataSize += CodedOutputStream
            .computeInt32SizeNoTag(brokerIds_.getInt(i));
        }
        size += dataSize;
        // For a non-empty list adds 1 byte for tag 66 and the varint size of the length. Example:
        // [1, 300] has a dataSize of 3, so the field takes 3 + 1 + 1 = 5 bytes.
        if (!getBrokerIdsList().isEmpty()) {  size += 1;
          size += CodedOutputStream
            .computeInt32SizeNoTag(dataSize);
        }
        // Stored even when it is 0; writeTo does not use it then because it skips the prefix for
        // an empty list.
        brokerIdsMemoizedSerializedSize = dataSize;
      }
      // Unknown fields count toward the size because writeTo emits them too.
      size += getUnknownFields().getSerializedSize();
      // Cached so repeated writes and size queries cost nothing.
      memoizedSize = size;
      return size;
    }

    @java.lang.Override
    public boolean equals(final java.lang.Object obj) {
      // The same object is equal to itself without comparing fields.
      if (obj == this) {
       return true;
      }
      // Any other kind of object is handed to the base class comparison.
      if (!(obj instanceof io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto)) {
        return super.equals(obj);
      }
      io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto other = (io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto) obj;

      // Fields are compared one by one, and the method returns false at the first difference.
      if (getVersion()
          != other.getVersion()) return false;
      if (getBrokerId()
          != other.getBrokerId()) return false;
      // Lists compare element by element in order, so [1, 2] and [2, 1] differ.
      if (!getBrokerIdsList()
          .equals(other.getBrokerIdsList())) return false;
      // Compares decoded strings, so a message caching error as bytes equals one caching it as a
      // String.
      if (!getError()
          .equals(other.getError())) return false;
      // Compares raw numbers, so two different unknown states are not treated as equal.
      if (removalState_ != other.removalState_) return false;
      if (getStartTime()
          != other.getStartTime()) return false;
      if (getLastUpdateTime()
          != other.getLastUpdateTime()) return false;
      if (getShouldShutDown()
          != other.getShouldShutDown()) return false;
      // Unknown fields must match too, so two messages differing only in unrecognized data are not
      // equal.
      if (!getUnknownFields().equals(other.getUnknownFields())) return false;
      return true;
    }

    @java.lang.Override
    public int hashCode() {
      // 0 means not yet computed; a hash that happens to be 0 is recomputed on each call.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // Mixes the descriptor, then each field number and value, with fixed primes; the fields are
      // the ones equals compares, so equal messages get equal hashes.
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + VERSION_FIELD_NUMBER;
      hash = (53 * hash) + getVersion();
      hash = (37 * hash) + BROKERID_FIELD_NUMBER;
      hash = (53 * hash) + getBrokerId();
      // An empty list adds nothing, which stays consistent with equals because all empty lists are
      // equal.
      if (getBrokerIdsCount() > 0) {
        hash = (37 * hash) + BROKERIDS_FIELD_NUMBER;
        hash = (53 * hash) + getBrokerIdsList().hashCode();
      }
      hash = (37 * hash) + ERROR_FIELD_NUMBER;
      hash = (53 * hash) + getError().hashCode();
      hash = (37 * hash) + REMOVAL_STATE_FIELD_NUMBER;
      // Uses the raw state number, as equals does.
      hash = (53 * hash) + removalState_;
      hash = (37 * hash) + STARTTIME_FIELD_NUMBER;
      // Folds the 64-bit value into an int.
      hash = (53 * hash) + Internal.hashLong(
          getStartTime());
      hash = (37 * hash) + LASTUPDATETIME_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashLong(
          getLastUpdateTime());
      hash = (37 * hash) + SHOULDSHUTDOWN_FIELD_NUMBER;
      // Folds the boolean into an int.
      hash = (53 * hash) + Internal.hashBoolean(
          getShouldShutDown());
      hash = (29 * hash) + getUnknownFields().hashCode();
      // Cached because the message cannot change.
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Every parseFrom overload passes its input to PARSER, which decodes through Builder.mergeFrom
     * and keeps the fields it finds.
     */
    public static io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      // Throws InvalidProtocolBufferException on malformed bytes.
      return PARSER.parseFrom(data);
    }
    public static io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      // ByteString input, same decoding path.
      return PARSER.parseFrom(data);
    }
    public static io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      // Byte array input, same decoding path.
      return PARSER.parseFrom(data);
    }
    public static io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Stream input; read failures come out as IOException rather than a protocol exception.
     */
    public static io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto parseFrom(InputStream input)
        throws IOException {
      // parseWithIOException unwraps an IOException that the parser wrapped and rethrows it.
      return GeneratedMessage
          .parseWithIOException(PARSER, input);
    }
    public static io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessage
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first, then exactly that many bytes as one message, so several
     * messages can follow each other on one stream.
     */
    public static io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input);
    }

    public static io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads from an already open CodedInputStream, continuing at its current position.
     */
    public static io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessage
          .parseWithIOException(PARSER, input);
    }
    public static io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessage
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Returns a fresh empty builder.
     */
    @java.lang.Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // The default instance's toBuilder gives a new empty Builder.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto prototype) {
      // Starts empty, then copies every non-default field of the prototype.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @java.lang.Override
    public Builder toBuilder() {
      // The default instance has nothing to copy, so the merge is skipped.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Used when this message is nested in another builder; the parent is told of changes through
     * onChanged.
     */
    @java.lang.Override
    protected Builder newBuilderForType(
        AbstractMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code databalancer.BrokerRemovalStateRecordProto}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder> implements
        io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProtoOrBuilder {
      /**
       * Same descriptor as the message type.
       */
      public static final Descriptors.Descriptor
          getDescriptor() {
        return io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.internal_static_databalancer_BrokerRemovalStateRecordProto_descriptor;
      }

      @java.lang.Override
      protected GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        // Same accessor table as the message, bound to the same two classes.
        return io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.internal_static_databalancer_BrokerRemovalStateRecordProto_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto.class, io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto.Builder.class);
      }

      // Construct using BrokerRemovalStateRecordProto.newBuilder()
      private Builder() {

      }

      /**
       * A builder with a parent reports its edits to that parent.
       */
      private Builder(
          AbstractMessage.BuilderParent parent) {
        super(parent);

      }
      /**
       * Resets every field and clears every bit, so a following buildPartial copies nothing and
       * the result holds all defaults.
       */
      @java.lang.Override
      public Builder clear() {
        super.clear();
        bitField0_ = 0;
        version_ = 0;
        brokerId_ = 0;
        // Replaces the list with a shared empty one instead of clearing it, since the current list
        // may be shared with a built message.
        brokerIds_ = emptyIntList();
        error_ = "";
        removalState_ = 0;
        startTime_ = 0L;
        lastUpdateTime_ = 0L;
        shouldShutDown_ = false;
        return this;
      }

      @java.lang.Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.internal_static_databalancer_BrokerRemovalStateRecordProto_descriptor;
      }

      @java.lang.Override
      public io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto getDefaultInstanceForType() {
        return io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto.getDefaultInstance();
      }

      /**
       * Builds and checks the message; with no required fields the check always passes and this
       * never throws.
       */
      @java.lang.Override
      public io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto build() {
        io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Creates the message and copies in only the fields whose bits are set.
       */
      @java.lang.Override
      public io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto buildPartial() {
        io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto result = new io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto(this);
        // With no bits set the new message keeps the defaults from its field initializers and
        // nothing is copied.
        if (bitField0_ != 0) { buildPartial0(result); }
        // Tells the base builder a message was built from its current state.
        onBuilt();
        return result;
      }

      /**
       * Bits follow field declaration order, not field numbers: 0x01 version, 0x02 brokerId, 0x04
       * brokerIds (field 8), 0x08 error, 0x10 removalState, 0x20 startTime, 0x40 lastUpdateTime,
       * 0x80 shouldShutDown.
       */
      private void buildPartial0(io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto result) {
        int from_bitField0_ = bitField0_;
        if (((from_bitField0_ & 0x00000001) != 0)) {
          result.version_ = version_;
        }
        if (((from_bitField0_ & 0x00000002) != 0)) {
          result.brokerId_ = brokerId_;
        }
        if (((from_bitField0_ & 0x00000004) != 0)) {
          // Freezes the list before sharing it with the message; a later builder edit goes through
          // ensureBrokerIdsIsMutable, which copies it, so the built message never changes.
          brokerIds_.makeImmutable();
          result.brokerIds_ = brokerIds_;
        }
        if (((from_bitField0_ & 0x00000008) != 0)) {
          // Copies the cached String or ByteString as it is, with no conversion.
          result.error_ = error_;
        }
        if (((from_bitField0_ & 0x00000010) != 0)) {
          result.removalState_ = removalState_;
        }
        if (((from_bitField0_ & 0x00000020) != 0)) {
          result.startTime_ = startTime_;
        }
        if (((from_bitField0_ & 0x00000040) != 0)) {
          result.lastUpdateTime_ = lastUpdateTime_;
        }
        if (((from_bitField0_ & 0x00000080) != 0)) {
          result.shouldShutDown_ = shouldShutDown_;
        }
      }

      @java.lang.Override
      public Builder mergeFrom(Message other) {
        // A message of this exact type takes the field-by-field merge below.
        if (other instanceof io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto) {
          return mergeFrom((io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto)other);
        } else {
          // Other message types are merged by the base class.
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Merge rule: a scalar or string field in other overwrites this builder's value only when it
       * is not the default, so a merge can never reset a field to 0 or empty.
       */
      public Builder mergeFrom(io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto other) {
        // Merging the default instance changes nothing.
        if (other == io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto.getDefaultInstance()) return this;
        if (other.getVersion() != 0) {
          setVersion(other.getVersion());
        }
        if (other.getBrokerId() != 0) {
          setBrokerId(other.getBrokerId());
        }
        // Broker ids are appended, not replaced. Example: this builder holds [1, 2] and other
        // holds [3], giving [1, 2, 3].
        if (!other.brokerIds_.isEmpty()) {
          // When this builder has no ids, it takes the other list itself, frozen, instead of
          // copying; a later edit copies it first.
          if (brokerIds_.isEmpty()) {
            brokerIds_ = other.brokerIds_;
            brokerIds_.makeImmutable();
            bitField0_ |= 0x00000004;
          } else {
            ensureBrokerIdsIsMutable();
            brokerIds_.addAll(other.brokerIds_);
          }
          onChanged();
        }
        if (!other.getError().isEmpty()) {
          // Copies the raw cached object, so bytes stay bytes and no UTF-8 work is done here.
          error_ = other.error_;
          bitField0_ |= 0x00000008;
          onChanged();
        }
        if (other.removalState_ != 0) {
          // Goes through the raw value so unknown state numbers are carried over unchanged.
          setRemovalStateValue(other.getRemovalStateValue());
        }
        if (other.getStartTime() != 0L) {
          setStartTime(other.getStartTime());
        }
        if (other.getLastUpdateTime() != 0L) {
          setLastUpdateTime(other.getLastUpdateTime());
        }
        if (other.getShouldShutDown() != false) {
          setShouldShutDown(other.getShouldShutDown());
        }
        // Unknown fields of other are merged into this builder's unknown fields.
        this.mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
      }

      @java.lang.Override
      public final boolean isInitialized() {
        // No field is required, so a builder is always complete.
        return true;
      }

      @java.lang.Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // A null registry is rejected before any input is read.
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        try {
          boolean done = false;
          // Reads tags until the end of input or an end-group tag; if a field appears more than
          // once, the last scalar value wins and broker ids accumulate.
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              // readTag returns 0 at the end of the input, which ends the loop.
              case 0:
                done = true;
                break;
              case 8: {
                version_ = input.readInt32();
                bitField0_ |= 0x00000001;
                break;
              } // case 8
              case 16: {
                brokerId_ = input.readInt32();
                bitField0_ |= 0x00000002;
                break;
              } // case 16
              // readStringRequireUtf8 fails on bytes that are not valid UTF-8, so a parsed error
              // is always a proper string.
              case 26: {
                error_ = input.readStringRequireUtf8();
                bitField0_ |= 0x00000008;
                break;
              } // case 26
              case 32: {
                // Keeps any number, even one with no RemovalState constant.
                removalState_ = input.readEnum();
                bitField0_ |= 0x00000010;
                break;
              } // case 32
              case 40: {
                startTime_ = input.readInt64();
                bitField0_ |= 0x00000020;
                break;
              } // case 40
              case 48: {
                lastUpdateTime_ = input.readInt64();
                bitField0_ |= 0x00000040;
                break;
              } // case 48
              case 56: {
                shouldShutDown_ = input.readBool();
                bitField0_ |= 0x00000080;
                break;
              } // case 56
              // Tag 64 (field 8, varint) is a single unpacked id; it is accepted so that the
              // unpacked form also parses.
              case 64: {
                int v = input.readInt32();
                ensureBrokerIdsIsMutable();
                brokerIds_.addInt(v);
                break;
              } // case 64
              // Tag 66 (field 8, length-delimited) is the packed form that writeTo produces.
              case 66: {
                int length = input.readRawVarint32();
                // Limits reading to the packed payload, so the loop stops at its end and does not
                // consume the following fields.
                int limit = input.pushLimit(length);
                ensureBrokerIdsIsMutable();
                while (input.getBytesUntilLimit() > 0) {
                  brokerIds_.addInt(input.readInt32());
                }
                // Restores the outer limit for the rest of the message.
                input.popLimit(limit);
                break;
              } // case 66
              default: {
                // Unrecognized tags are kept as unknown fields; false means an end-group tag was
                // read, which ends this message.
                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                  done = true; // was an endgroup tag
                }
                break;
              } // default:
            } // switch (tag)
          } // while (!done)
        } catch (InvalidProtocolBufferException e) {
          // A protocol error that wraps an IOException is rethrown as that IOException.
          throw e.unwrapIOException();
        } finally {
          // Runs even on failure, so listeners see the fields read so far; PARSER relies on this
          // partial state for its unfinished message.
          onChanged();
        } // finally
        return this;
      }
      /**
       * Marks which fields were set in this builder; buildPartial copies only those.
       */
      private int bitField0_;

      /**
       * Builder copy of version; fields without an initializer start at Java's zero default.
       */
      private int version_ ;
      /**
       * <code>int32 version = 1;</code>
       * @return The version.
       */
      @java.lang.Override
      public int getVersion() {
        return version_;
      }
      /**
       * <code>int32 version = 1;</code>
       * @param value The version to set.
       * @return This builder for chaining.
       */
      public Builder setVersion(int value) {

        // Setting 0 still sets the bit, which changes nothing in the result because 0 is also the
        // message default.
        version_ = value;
        bitField0_ |= 0x00000001;
        onChanged();
        return this;
      }
      /**
       * <code>int32 version = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearVersion() {
        // Clears the bit and the value together so buildPartial leaves the message default.
        bitField0_ = (bitField0_ & ~0x00000001);
        version_ = 0;
        onChanged();
        return this;
      }

      private int brokerId_ ;
      /**
       * <code>int32 brokerId = 2;</code>
       * @return The brokerId.
       */
      @java.lang.Override
      public int getBrokerId() {
        return brokerId_;
      }
      /**
       * <code>int32 brokerId = 2;</code>
       * @param value The brokerId to set.
       * @return This builder for chaining.
       */
      public Builder setBrokerId(int value) {

        // Same set-and-mark pattern as setVersion.
        brokerId_ = value;
        bitField0_ |= 0x00000002;
        onChanged();
        return this;
      }
      /**
       * <code>int32 brokerId = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearBrokerId() {
        // Clears the mark and resets to 0.
        bitField0_ = (bitField0_ & ~0x00000002);
        brokerId_ = 0;
        onChanged();
        return this;
      }

      /**
       * Starts as the shared empty list and is copied the first time it is changed.
       */
      private Internal.IntList brokerIds_ = emptyIntList();
      /**
       * Copy-on-write: a frozen or shared list is replaced by a mutable copy before any change,
       * and the bit is set in every case.
       */
      private void ensureBrokerIdsIsMutable() {
        if (!brokerIds_.isModifiable()) {
          brokerIds_ = makeMutableCopy(brokerIds_);
        }
        bitField0_ |= 0x00000004;
      }
      /**
       * <code>repeated int32 brokerIds = 8;</code>
       * @return A list containing the brokerIds.
       */
      public List<java.lang.Integer>
          getBrokerIdsList() {
        // Freezes the list before returning it, so a caller cannot change the builder through it;
        // the next builder edit copies first, leaving the returned list as it was.
        brokerIds_.makeImmutable();
        return brokerIds_;
      }
      /**
       * <code>repeated int32 brokerIds = 8;</code>
       * @return The count of brokerIds.
       */
      public int getBrokerIdsCount() {
        // Reads the count without freezing the list.
        return brokerIds_.size();
      }
      /**
       * <code>repeated int32 brokerIds = 8;</code>
       * @param index The index of the element to return.
       * @return The brokerIds at the given index.
       */
      public int getBrokerIds(int index) {
        return brokerIds_.getInt(index);
      }
      /**
       * <code>repeated int32 brokerIds = 8;</code>
       * @param index The index to set the value at.
       * @param value The brokerIds to set.
       * @return This builder for chaining.
       */
      public Builder setBrokerIds(
          int index, int value) {

        // Makes the list private and mutable before writing the element.
        ensureBrokerIdsIsMutable();
        brokerIds_.setInt(index, value);
        bitField0_ |= 0x00000004;
        onChanged();
        return this;
      }
      /**
       * <code>repeated int32 brokerIds = 8;</code>
       * @param value The brokerIds to add.
       * @return This builder for chaining.
       */
      public Builder addBrokerIds(int value) {

        // Example: on a new builder, addBrokerIds(5) copies the empty list, appends 5 and sets bit
        // 0x04.
        ensureBrokerIdsIsMutable();
        brokerIds_.addInt(value);
        bitField0_ |= 0x00000004;
        onChanged();
        return this;
      }
      /**
       * <code>repeated int32 brokerIds = 8;</code>
       * @param values The brokerIds to add.
       * @return This builder for chaining.
       */
      public Builder addAllBrokerIds(
          java.lang.Iterable<? extends java.lang.Integer> values) {
        ensureBrokerIdsIsMutable();
        // Appends every element of values, converting the boxed Integers to ints.
        AbstractMessageLite.Builder.addAll(
            values, brokerIds_);
        bitField0_ |= 0x00000004;
        onChanged();
        return this;
      }
      /**
       * <code>repeated int32 brokerIds = 8;</code>
       * @return This builder for chaining.
       */
      public Builder clearBrokerIds() {
        // Resets to the shared empty list rather than clearing in place, since the old list may be
        // shared with a built message.
        brokerIds_ = emptyIntList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
        return this;
      }

      /**
       * Builder copy of error; like the message field it holds either a String or a ByteString.
       */
      private java.lang.Object error_ = "";
      /**
       * <pre>
       * message describing the current error
       * </pre>
       *
       * <code>string error = 3;</code>
       * @return The error.
       */
      public java.lang.String getError() {
        java.lang.Object ref = error_;
        // Bytes are decoded once and the String is cached for later calls.
        if (!(ref instanceof java.lang.String)) {
          ByteString bs =
              (ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          error_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <pre>
       * message describing the current error
       * </pre>
       *
       * <code>string error = 3;</code>
       * @return The bytes for error.
       */
      public ByteString
          getErrorBytes() {
        java.lang.Object ref = error_;
        // A String is encoded once and the bytes are cached.
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          error_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <pre>
       * message describing the current error
       * </pre>
       *
       * <code>string error = 3;</code>
       * @param value The error to set.
       * @return This builder for chaining.
       */
      public Builder setError(
          java.lang.String value) {
        // Null is rejected; an empty string clears the value in effect, because empty strings are
        // not written.
        if (value == null) { throw new NullPointerException(); }

        error_ = value;
        bitField0_ |= 0x00000008;
        onChanged();
        return this;
      }
      /**
       * <pre>
       * message describing the current error
       * </pre>
       *
       * <code>string error = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearError() {
        // Resets to the default instance's value, which is the empty string.
        error_ = getDefaultInstance().getError();
        bitField0_ = (bitField0_ & ~0x00000008);
        onChanged();
        return this;
      }
      /**
       * <pre>
       * message describing the current error
       * </pre>
       *
       * <code>string error = 3;</code>
       * @param value The bytes for error to set.
       * @return This builder for chaining.
       */
      public Builder setErrorBytes(
          ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        // Rejects bytes that are not valid UTF-8, so getError can always decode what is stored.
        checkByteStringIsUtf8(value);

        error_ = value;
        bitField0_ |= 0x00000008;
        onChanged();
        return this;
      }

      /**
       * Builder copy of the raw state number.
       */
      private int removalState_ = 0;
      /**
       * <code>.databalancer.RemovalState removal_state = 4;</code>
       * @return The enum numeric value on the wire for removalState.
       */
      @java.lang.Override public int getRemovalStateValue() {
        return removalState_;
      }
      /**
       * <code>.databalancer.RemovalState removal_state = 4;</code>
       * @param value The enum numeric value on the wire for removalState to set.
       * @return This builder for chaining.
       */
      public Builder setRemovalStateValue(int value) {
        // Accepts any int, including numbers with no constant; getRemovalState then reports
        // UNRECOGNIZED.
        removalState_ = value;
        bitField0_ |= 0x00000010;
        onChanged();
        return this;
      }
      /**
       * <code>.databalancer.RemovalState removal_state = 4;</code>
       * @return The removalState.
       */
      @java.lang.Override
      public io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.RemovalState getRemovalState() {
        // Unknown numbers map to UNRECOGNIZED, as in the message getter.
        io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.RemovalState result = io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.RemovalState.forNumber(removalState_);
        return result == null ? io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.RemovalState.UNRECOGNIZED : result;
      }
      /**
       * <code>.databalancer.RemovalState removal_state = 4;</code>
       * @param value The removalState to set.
       * @return This builder for chaining.
       */
      public Builder setRemovalState(io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.RemovalState value) {
        // Null is rejected before anything changes.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000010;
        // Passing UNRECOGNIZED throws here from getNumber, so the marker is never stored as a
        // state.
        removalState_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <code>.databalancer.RemovalState removal_state = 4;</code>
       * @return This builder for chaining.
       */
      public Builder clearRemovalState() {
        bitField0_ = (bitField0_ & ~0x00000010);
        // 0 is the number of initial_plan_computation_initiated, which is also the default.
        removalState_ = 0;
        onChanged();
        return this;
      }

      /**
       * Builder copy of startTime; 0 until set.
       */
      private long startTime_ ;
      /**
       * <code>int64 startTime = 5;</code>
       * @return The startTime.
       */
      @java.lang.Override
      public long getStartTime() {
        return startTime_;
      }
      /**
       * <code>int64 startTime = 5;</code>
       * @param value The startTime to set.
       * @return This builder for chaining.
       */
      public Builder setStartTime(long value) {

        // Stores the value and marks bit 0x20 for buildPartial.
        startTime_ = value;
        bitField0_ |= 0x00000020;
        onChanged();
        return this;
      }
      /**
       * <code>int64 startTime = 5;</code>
       * @return This builder for chaining.
       */
      public Builder clearStartTime() {
        // Clears the mark and resets to 0.
        bitField0_ = (bitField0_ & ~0x00000020);
        startTime_ = 0L;
        onChanged();
        return this;
      }

      /**
       * Builder copy of lastUpdateTime; 0 until set.
       */
      private long lastUpdateTime_ ;
      /**
       * <code>int64 lastUpdateTime = 6;</code>
       * @return The lastUpdateTime.
       */
      @java.lang.Override
      public long getLastUpdateTime() {
        return lastUpdateTime_;
      }
      /**
       * <code>int64 lastUpdateTime = 6;</code>
       * @param value The lastUpdateTime to set.
       * @return This builder for chaining.
       */
      public Builder setLastUpdateTime(long value) {

        // Stores the value and marks bit 0x40.
        lastUpdateTime_ = value;
        bitField0_ |= 0x00000040;
        onChanged();
        return this;
      }
      /**
       * <code>int64 lastUpdateTime = 6;</code>
       * @return This builder for chaining.
       */
      public Builder clearLastUpdateTime() {
        // Clears the mark and resets to 0.
        bitField0_ = (bitField0_ & ~0x00000040);
        lastUpdateTime_ = 0L;
        onChanged();
        return this;
      }

      /**
       * Builder copy of shouldShutDown; false until set.
       */
      private boolean shouldShutDown_ ;
      /**
       * <code>bool shouldShutDown = 7;</code>
       * @return The shouldShutDown.
       */
      @java.lang.Override
      public boolean getShouldShutDown() {
        return shouldShutDown_;
      }
      /**
       * <code>bool shouldShutDown = 7;</code>
       * @param value The shouldShutDown to set.
       * @return This builder for chaining.
       */
      public Builder setShouldShutDown(boolean value) {

        // Stores the value and marks bit 0x80.
        shouldShutDown_ = value;
        bitField0_ |= 0x00000080;
        onChanged();
        return this;
      }
      /**
       * <code>bool shouldShutDown = 7;</code>
       * @return This builder for chaining.
       */
      public Builder clearShouldShutDown() {
        // Clears the mark and resets to false.
        bitField0_ = (bitField0_ & ~0x00000080);
        shouldShutDown_ = false;
        onChanged();
        return this;
      }
    }

    /**
     * Shared empty message used by newBuilder, merge short-cuts and clearError.
     */
    private static final io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto DEFAULT_INSTANCE;
    static {
      // Compatibility check for the message class, made before the default instance is created.
      RuntimeVersion.validateProtobufGencodeVersion(
        RuntimeVersion.RuntimeDomain.PUBLIC,
        /* major= */ 4,
        /* minor= */ 29,
        /* patch= */ 3,
        /* suffix= */ "",
        BrokerRemovalStateRecordProto.class.getName());
      // Created with the no-argument constructor, so every field holds its default.
      DEFAULT_INSTANCE = new io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto();
    }

    public static io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto getDefaultInstance() {
      // The same instance on every call, which lets mergeFrom test for it with ==.
      return DEFAULT_INSTANCE;
    }

    /**
     * Decodes by filling a new Builder and returning the partial build, with no check that the
     * message is complete.
     */
    private static final Parser<BrokerRemovalStateRecordProto>
        PARSER = new AbstractParser<BrokerRemovalStateRecordProto>() {
      @java.lang.Override
      public BrokerRemovalStateRecordProto parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        Builder builder = newBuilder();
        try {
          // Reads fields until the end of input or an end-group tag.
          builder.mergeFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // A protocol error carries whatever fields were read before the failure.
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (UninitializedMessageException e) {
          // Turns a missing-field error into a protocol error; with no required fields it is not
          // raised by this type's own checks.
          throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        } catch (IOException e) {
          // Wraps any other read failure and attaches the partial message.
          throw new InvalidProtocolBufferException(e)
              .setUnfinishedMessage(builder.buildPartial());
        }
        // Partial build, since this type has nothing that could be uninitialized.
        return builder.buildPartial();
      }
    };

    public static Parser<BrokerRemovalStateRecordProto> parser() {
      // Parser for callers that want to decode without naming parseFrom.
      return PARSER;
    }

    @java.lang.Override
    public Parser<BrokerRemovalStateRecordProto> getParserForType() {
      // The same single parser instance for every message.
      return PARSER;
    }

    @java.lang.Override
    public io.confluent.shaded.io.confluent.databalancer.record.RemoveBroker.BrokerRemovalStateRecordProto getDefaultInstanceForType() {
      // Instance-level access to the default message.
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Message descriptor, set once in the static block below.
   */
  private static final Descriptors.Descriptor
    internal_static_databalancer_BrokerRemovalStateRecordProto_descriptor;
  /**
   * Reflection accessor table for the message, set once in the static block below.
   */
  private static final 
    GeneratedMessage.FieldAccessorTable
      internal_static_databalancer_BrokerRemovalStateRecordProto_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    // Each access to a nested getDescriptor ends here, which makes sure the static block below has
    // run.
    return descriptor;
  }
  /**
   * Assigned once in the static block and then only read.
   */
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    // Compatibility check for the outer class, made before the descriptor is built.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 29,
      /* patch= */ 3,
      /* suffix= */ "",
      RemoveBroker.class.getName());
    // Serialized file descriptor, split into several string literals; it must list the same
    // fields, numbers and enum values as the Java code above, since the enums and the message look
    // up their descriptors by position in it.
    java.lang.String[] descriptorData = {
      "\n\037databalancer/RemoveBroker.proto\022\014datab" +
      "alancer\"\332\001\n\035BrokerRemovalStateRecordProt" +
      "o\022\017\n\007version\030\001 \001(\005\022\020\n\010brokerId\030\002 \001(\005\022\021\n\t" +
      "brokerIds\030\010 \003(\005\022\r\n\005error\030\003 \001(\t\0221\n\rremova" +
      "l_state\030\004 \001(\0162\032.databalancer.RemovalStat" +
      "e\022\021\n\tstartTime\030\005 \001(\003\022\026\n\016lastUpdateTime\030\006" +
      " \001(\003\022\026\n\016shouldShutDown\030\007 \001(\010*\261\005\n\014Removal" +
      "State\022&\n\"initial_plan_computation_initiat" +
      "ed\020\000\022#\n\037initial_plan_computation_failed\020\001" +
      "\022%\n!initial_plan_computation_canceled\020\014\022" +
      "\035\n\031broker_shutdown_initiated\020\002\022\032\n\026broker" +
      "_shutdown_failed\020\003\022\034\n\030broker_shutdown_ca" +
      "nceled\020\013\022\036\n\032plan_computation_initiated\020\004" +
      "\022\033\n\027plan_computation_failed\020\005\022\035\n\031plan_co" +
      "mputation_canceled\020\006\022\034\n\030plan_execution_i",
      "nitiated\020\007\022\031\n\025plan_execution_failed\020\010\022\033\n" +
      "\027plan_execution_canceled\020\t\022\034\n\030plan_execu" +
      "tion_succeeded\020\n\022\036\n\032broker_exclusion_ini" +
      "tiated\020\r\022\033\n\027broker_exclusion_failed\020\016\022\035\n" +
      "\031broker_exclusion_canceled\020\023\022&\n\"broker_e" +
      "xclusion_removal_initiated\020\017\022&\n\"broker_e" +
      "xclusion_removal_completed\020\020\022#\n\037broker_e" +
      "xclusion_removal_failed\020\021\022%\n!broker_excl" +
      "usion_removal_canceled\020\024\022\014\n\010canceled\020\022*^" +
      "\n\024RemovalRecordVersion\022\032\n\026remove_version" +
      "_invalid\020\000\022\024\n\020remove_version_1\020\001\022\024\n\020rem",
      "ove_version_2\020\002B\"\n io.confluent.databa" +
      "lancer.recordb\006proto3"
    };
    // Builds the file descriptor from the serialized data, with an empty dependency array.
    descriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        });
    // The record message is message type 0 in the file.
    internal_static_databalancer_BrokerRemovalStateRecordProto_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Names are the accessor stems (getVersion and the others) looked up by reflection, in the
    // field order of the descriptor; a missing or misnamed entry would break reflective access to
    // that field.
    internal_static_databalancer_BrokerRemovalStateRecordProto_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_databalancer_BrokerRemovalStateRecordProto_descriptor,
        new java.lang.String[] { "Version", "BrokerId", "BrokerIds", "Error", "RemovalState", "StartTime", "LastUpdateTime", "ShouldShutDown", });
    // Runs after every descriptor field has been assigned, finishing the descriptor's setup before
    // any caller can use it.
    descriptor.resolveAllFeaturesImmutable();
  }
}
