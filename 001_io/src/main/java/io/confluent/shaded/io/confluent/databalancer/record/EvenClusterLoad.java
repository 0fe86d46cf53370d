/*
 * Defines one protocol buffer record type and the seven-value enum it uses. The record holds an
 * int version, a current and a previous state taken from the enum, two 64-bit values for each
 * state, and one error text for each state. The outer class builds the file descriptor once, in
 * its static block, and the enum, the message and its Builder all look up their descriptors and
 * reflection accessor table there. Data comes into a message from Builder setters or from PARSER,
 * which runs Builder.mergeFrom over a coded input stream and then buildPartial. Data goes out
 * through writeTo, and getSerializedSize must follow the same rules field for field. A built
 * message offers only getters, while a builder records in a bit mask which fields have been
 * assigned.
 */
package io.confluent.shaded.io.confluent.databalancer.record;

import io.confluent.shaded.com.google.protobuf.AbstractParser;
import io.confluent.shaded.com.google.protobuf.ByteString;
import io.confluent.shaded.com.google.protobuf.CodedInputStream;
import io.confluent.shaded.com.google.protobuf.CodedOutputStream;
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

/**
 * Never instantiated because its constructor is private. It only holds the file descriptor and the
 * nested types, and the nested types reach the descriptor through it, which runs its static
 * initializer the first time one of them asks.
 */
public final class EvenClusterLoad  {
    private EvenClusterLoad() {}
    /**
     * Does nothing because the file declares no extensions, so the registry is returned to the
     * caller unchanged.
     */
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }

    public static void registerAllExtensions(
            ExtensionRegistry registry) {
        // The full registry is a subtype of the lite one, so this cast routes the call to the
        // empty overload above.
        registerAllExtensions(
                (ExtensionRegistryLite) registry);
    }
    /**
     * Protobuf enum {@code databalancer.EvenClusterLoadState}
     */
    public enum EvenClusterLoadState
            implements ProtocolMessageEnum {
        /**
         * <code>none = 0;</code>
         */
        none(0),
        /**
         * <code>initializing = 1;</code>
         */
        initializing(1),
        /**
         * <code>balancing = 2;</code>
         */
        balancing(2),
        /**
         * <code>balanced = 3;</code>
         */
        balanced(3),
        /**
         * <code>balancing_failed = 4;</code>
         */
        balancing_failed(4),
        /**
         * <code>aborted = 5;</code>
         */
        aborted(5),
        /**
         * <code>disabled = 6;</code>
         */
        disabled(6),
        /**
         * Stands for any wire number outside 0 to 6 that a parsed message carries. It is declared
         * last, so each real constant's ordinal equals its index in the descriptor, which
         * getValueDescriptor relies on. Its -1 is never written anywhere, because getNumber throws
         * for it.
         */
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>none = 0;</code>
         */
        public static final int none_VALUE = 0;
        /**
         * <code>initializing = 1;</code>
         */
        public static final int initializing_VALUE = 1;
        /**
         * <code>balancing = 2;</code>
         */
        public static final int balancing_VALUE = 2;
        /**
         * <code>balanced = 3;</code>
         */
        public static final int balanced_VALUE = 3;
        /**
         * <code>balancing_failed = 4;</code>
         */
        public static final int balancing_failed_VALUE = 4;
        /**
         * <code>aborted = 5;</code>
         */
        public static final int aborted_VALUE = 5;
        /**
         * <code>disabled = 6;</code>
         */
        public static final int disabled_VALUE = 6;

        static {
            // Runs when the enum class loads. It checks that the protobuf runtime on the classpath
            // is compatible with the major, minor and patch numbers given, and an incompatible
            // runtime throws here, before any constant is used.
            RuntimeVersion.validateProtobufGencodeVersion(
                    RuntimeVersion.RuntimeDomain.PUBLIC,
                    /* major= */ 4,
                    /* minor= */ 29,
                    /* patch= */ 3,
                    /* suffix= */ "",
                    EvenClusterLoadState.class.getName());
        }

        /**
         * Returns the number that writeTo and the descriptor use; for example, balanced gives 3
         * and none gives 0.
         */
        public final int getNumber() {
            // The -1 held by UNRECOGNIZED is not a real wire number, so it is never handed out.
            // For the same reason, setCurrentState and setPreviousState fail when given
            // UNRECOGNIZED.
            if (this == UNRECOGNIZED) {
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
        public static EvenClusterLoadState valueOf(int value) {
            // Same mapping as forNumber, including null for numbers outside 0 to 6.
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static EvenClusterLoadState forNumber(int value) {
            // Maps a wire number back to its constant; for example, 4 gives balancing_failed.
            // Unknown numbers such as 7 or -1 give null rather than UNRECOGNIZED, and the message
            // and builder getters then turn that null into UNRECOGNIZED.
            switch (value) {
                case 0: return none;
                case 1: return initializing;
                case 2: return balancing;
                case 3: return balanced;
                case 4: return balancing_failed;
                case 5: return aborted;
                case 6: return disabled;
                default: return null;
            }
        }

        /**
         * Exposes the number lookup through the library's map interface, so runtime code can
         * resolve numbers for this enum without naming the type.
         */
        public static Internal.EnumLiteMap<EvenClusterLoadState>
        internalGetValueMap() {
            return internalValueMap;
        }
        /**
         * A single shared lookup object with no state of its own. It delegates to forNumber, so
         * unknown numbers give null here too.
         */
        private static final Internal.EnumLiteMap<
                EvenClusterLoadState> internalValueMap =
                new Internal.EnumLiteMap<EvenClusterLoadState>() {
                    // Called by the runtime with a wire number; returns null, not UNRECOGNIZED,
                    // when the number has no constant.
                    public EvenClusterLoadState findValueByNumber(int number) {
                        return EvenClusterLoadState.forNumber(number);
                    }
                };

        /**
         * Looks up this constant's descriptor by ordinal, which only works because the constants
         * are declared in the same order as the descriptor lists its values, with none at index 0.
         */
        public final io.confluent.shaded.com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            // UNRECOGNIZED has no entry among the descriptor's values, so there is nothing to
            // return.
            if (this == UNRECOGNIZED) {
                throw new IllegalStateException(
                        "Can't get the descriptor of an unrecognized enum value.");
            }
            return getDescriptor().getValues().get(ordinal());
        }
        public final io.confluent.shaded.com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }
        public static final io.confluent.shaded.com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
            // The enum is the first entry, index 0, among the file's top-level enums. Calling the
            // outer getDescriptor also makes sure the outer static block has run.
            return io.confluent.shaded.io.confluent.databalancer.record.EvenClusterLoad.getDescriptor().getEnumTypes().get(0);
        }

        /**
         * Cached copy of values(), because values() allocates a new array on every call. It also
         * contains UNRECOGNIZED in the last slot, index 7, which valueOf never reaches because
         * real descriptor indexes stop at 6.
         */
        private static final EvenClusterLoadState[] VALUES = values();

        public static EvenClusterLoadState valueOf(
                io.confluent.shaded.com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
            // Descriptor types are compared by identity, so a value descriptor from any other enum
            // is rejected, even one with the same names and numbers.
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            // An index of -1 cannot be used to index VALUES, so such a descriptor maps to
            // UNRECOGNIZED.
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            // Otherwise the descriptor index equals the ordinal; for example, index 2 gives
            // balancing.
            return VALUES[desc.getIndex()];
        }

        /**
         * The constant's wire number; it is -1 only for UNRECOGNIZED.
         */
        private final int value;

        private EvenClusterLoadState(int value) {
            this.value = value;
        }
    }

    /**
     * Read-only view shared by the built message and its Builder, so callers can read fields from
     * either one without building first. Each enum field has two getters: the raw int, which keeps
     * numbers the enum does not know, and the enum form, which reports those numbers as
     * UNRECOGNIZED. Each string field offers both a String and a UTF-8 ByteString getter.
     */
    public interface EvenClusterLoadStateRecordProtoOrBuilder extends
            MessageOrBuilder {

        /**
         * <code>int32 version = 1;</code>
         * @return The version.
         */
        int getVersion();

        /**
         * <code>.databalancer.EvenClusterLoadState currentState = 2;</code>
         * @return The enum numeric value on the wire for currentState.
         */
        int getCurrentStateValue();
        /**
         * <code>.databalancer.EvenClusterLoadState currentState = 2;</code>
         * @return The currentState.
         */
        EvenClusterLoadState getCurrentState();

        /**
         * <code>int64 currentStateCreatedAt = 3;</code>
         * @return The currentStateCreatedAt.
         */
        long getCurrentStateCreatedAt();

        /**
         * <code>int64 currentStateLastUpdatedAt = 4;</code>
         * @return The currentStateLastUpdatedAt.
         */
        long getCurrentStateLastUpdatedAt();

        /**
         * <code>string currentStateError = 5;</code>
         * @return The currentStateError.
         */
        String getCurrentStateError();
        /**
         * <code>string currentStateError = 5;</code>
         * @return The bytes for currentStateError.
         */
        ByteString getCurrentStateErrorBytes();

        /**
         * <code>.databalancer.EvenClusterLoadState previousState = 6;</code>
         * @return The enum numeric value on the wire for previousState.
         */
        int getPreviousStateValue();
        /**
         * <code>.databalancer.EvenClusterLoadState previousState = 6;</code>
         * @return The previousState.
         */
        EvenClusterLoadState getPreviousState();

        /**
         * <code>int64 previousStateCreatedAt = 7;</code>
         * @return The previousStateCreatedAt.
         */
        long getPreviousStateCreatedAt();

        /**
         * <code>int64 previousStateLastUpdatedAt = 8;</code>
         * @return The previousStateLastUpdatedAt.
         */
        long getPreviousStateLastUpdatedAt();

        /**
         * <code>string previousStatusError = 9;</code>
         * @return The previousStatusError.
         */
        String getPreviousStatusError();
        /**
         * <code>string previousStatusError = 9;</code>
         * @return The bytes for previousStatusError.
         */
        ByteString getPreviousStatusErrorBytes();
    }
    /**
     * Protobuf type {@code databalancer.EvenClusterLoadStateRecordProto}
     */
    public static final class EvenClusterLoadStateRecordProto extends
            GeneratedMessage implements
            EvenClusterLoadStateRecordProtoOrBuilder {
    /**
     * The message: fields are copied in from a Builder when it is constructed, or left at their
     * proto3 defaults of 0, none and empty, and afterwards they are only read. The
     * serialVersionUID is pinned to a constant, so Java serialization does not compute one from
     * the class shape.
     */
    private static final long serialVersionUID = 0L;
    static {
        // Repeats the runtime compatibility check for this class, because a nested class can be
        // loaded without its outer class or the enum having been initialized first.
        RuntimeVersion.validateProtobufGencodeVersion(
                RuntimeVersion.RuntimeDomain.PUBLIC,
                /* major= */ 4,
                /* minor= */ 29,
                /* patch= */ 3,
                /* suffix= */ "",
                EvenClusterLoadStateRecordProto.class.getName());
    }
        // Use EvenClusterLoadStateRecordProto.newBuilder() to construct.
        private EvenClusterLoadStateRecordProto(GeneratedMessage.Builder<?> builder) {
            // Only fields that buildPartial0 copies afterwards differ from the field initializers'
            // defaults.
            super(builder);
        }
        /**
         * Used only to create DEFAULT_INSTANCE. The assignments restate the field initializers:
         * enum fields 0, which is none, and strings empty.
         */
        private EvenClusterLoadStateRecordProto() {
            currentState_ = 0;
            currentStateError_ = "";
            previousState_ = 0;
            previousStatusError_ = "";
        }

        /**
         * Returns the message descriptor that the outer static block extracted from the file
         * descriptor.
         */
        public static final io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
            return io.confluent.shaded.io.confluent.databalancer.record.EvenClusterLoad.internal_static_databalancer_EvenClusterLoadStateRecordProto_descriptor;
        }

        /**
         * The accessor table links descriptor fields to the accessor names listed in the outer
         * static block. ensureFieldAccessorsInitialized binds it to these two classes by
         * reflection the first time it is needed, and later calls reuse that binding.
         */
        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return io.confluent.shaded.io.confluent.databalancer.record.EvenClusterLoad.internal_static_databalancer_EvenClusterLoadStateRecordProto_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            EvenClusterLoadStateRecordProto.class, Builder.class);
        }

        /**
         * Field numbers are the keys written on the wire, and they are also mixed into hashCode.
         * Changing one stops data that was already written from being read back into the same
         * field.
         */
        public static final int VERSION_FIELD_NUMBER = 1;
        /**
         * 0 is both the default and the value writeTo skips, so on the wire a record with version
         * 0 cannot be told apart from one with no version at all.
         */
        private int version_ = 0;
        /**
         * <code>int32 version = 1;</code>
         * @return The version.
         */
        @Override
        public int getVersion() {
            return version_;
        }

        public static final int CURRENTSTATE_FIELD_NUMBER = 2;
        /**
         * Holds the raw wire number, not the enum constant, so a number this enum does not know
         * survives parsing and writing out again unchanged.
         */
        private int currentState_ = 0;
        /**
         * <code>.databalancer.EvenClusterLoadState currentState = 2;</code>
         * @return The enum numeric value on the wire for currentState.
         */
        @Override public int getCurrentStateValue() {
            // May return a number outside 0 to 6 if the message was parsed or built with one.
            return currentState_;
        }
        /**
         * <code>.databalancer.EvenClusterLoadState currentState = 2;</code>
         * @return The currentState.
         */
        @Override public EvenClusterLoadState getCurrentState() {
            // Unknown numbers come back as UNRECOGNIZED; for example, a stored 9 gives
            // UNRECOGNIZED while getCurrentStateValue still returns 9.
            EvenClusterLoadState result = EvenClusterLoadState.forNumber(currentState_);
            return result == null ? EvenClusterLoadState.UNRECOGNIZED : result;
        }

        public static final int CURRENTSTATECREATEDAT_FIELD_NUMBER = 3;
        /**
         * Like every numeric field here, it is omitted from the output when it equals 0.
         */
        private long currentStateCreatedAt_ = 0L;
        /**
         * <code>int64 currentStateCreatedAt = 3;</code>
         * @return The currentStateCreatedAt.
         */
        @Override
        public long getCurrentStateCreatedAt() {
            return currentStateCreatedAt_;
        }

        public static final int CURRENTSTATELASTUPDATEDAT_FIELD_NUMBER = 4;
        private long currentStateLastUpdatedAt_ = 0L;
        /**
         * <code>int64 currentStateLastUpdatedAt = 4;</code>
         * @return The currentStateLastUpdatedAt.
         */
        @Override
        public long getCurrentStateLastUpdatedAt() {
            return currentStateLastUpdatedAt_;
        }

        public static final int CURRENTSTATEERROR_FIELD_NUMBER = 5;
        /**
         * Holds either a String or a ByteString, depending on which Builder setter or parse path
         * supplied it. Each getter replaces the stored value with the form it just produced, so
         * repeated reads in one form convert only once. Because the field is volatile, other
         * threads reading the same message see the replaced reference.
         */
        @SuppressWarnings("serial")
        private volatile Object currentStateError_ = "";
        /**
         * <code>string currentStateError = 5;</code>
         * @return The currentStateError.
         */
        @Override
        public String getCurrentStateError() {
            // Reads the field once into a local variable, so the type check and the cast below act
            // on the same object even if another thread swaps the form in between.
            Object ref = currentStateError_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                // Decodes the bytes as UTF-8 and keeps the resulting String in place of the bytes,
                // so later calls return it directly.
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                currentStateError_ = s;
                return s;
            }
        }
        /**
         * <code>string currentStateError = 5;</code>
         * @return The bytes for currentStateError.
         */
        @Override
        public ByteString
        getCurrentStateErrorBytes() {
            Object ref = currentStateError_;
            if (ref instanceof String) {
                // Encodes the String to UTF-8 and keeps the bytes, so later byte reads skip the
                // encoding step.
                ByteString b = ByteString.copyFromUtf8((String) ref);
                currentStateError_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int PREVIOUSSTATE_FIELD_NUMBER = 6;
        /**
         * Raw wire number for field 6, stored the same way as currentState_.
         */
        private int previousState_ = 0;
        /**
         * <code>.databalancer.EvenClusterLoadState previousState = 6;</code>
         * @return The enum numeric value on the wire for previousState.
         */
        @Override public int getPreviousStateValue() {
            return previousState_;
        }
        /**
         * <code>.databalancer.EvenClusterLoadState previousState = 6;</code>
         * @return The previousState.
         */
        @Override public EvenClusterLoadState getPreviousState() {
            // Same null-to-UNRECOGNIZED mapping as getCurrentState.
            EvenClusterLoadState result = EvenClusterLoadState.forNumber(previousState_);
            return result == null ? EvenClusterLoadState.UNRECOGNIZED : result;
        }

        public static final int PREVIOUSSTATECREATEDAT_FIELD_NUMBER = 7;
        private long previousStateCreatedAt_ = 0L;
        /**
         * <code>int64 previousStateCreatedAt = 7;</code>
         * @return The previousStateCreatedAt.
         */
        @Override
        public long getPreviousStateCreatedAt() {
            return previousStateCreatedAt_;
        }

        public static final int PREVIOUSSTATELASTUPDATEDAT_FIELD_NUMBER = 8;
        private long previousStateLastUpdatedAt_ = 0L;
        /**
         * <code>int64 previousStateLastUpdatedAt = 8;</code>
         * @return The previousStateLastUpdatedAt.
         */
        @Override
        public long getPreviousStateLastUpdatedAt() {
            return previousStateLastUpdatedAt_;
        }

        public static final int PREVIOUSSTATUSERROR_FIELD_NUMBER = 9;
        /**
         * Same String-or-ByteString holder and caching scheme as currentStateError_, for field 9.
         */
        @SuppressWarnings("serial")
        private volatile Object previousStatusError_ = "";
        /**
         * <code>string previousStatusError = 9;</code>
         * @return The previousStatusError.
         */
        @Override
        public String getPreviousStatusError() {
            // Decodes and caches exactly as getCurrentStateError does.
            Object ref = previousStatusError_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                previousStatusError_ = s;
                return s;
            }
        }
        /**
         * <code>string previousStatusError = 9;</code>
         * @return The bytes for previousStatusError.
         */
        @Override
        public ByteString
        getPreviousStatusErrorBytes() {
            // Encodes and caches exactly as getCurrentStateErrorBytes does.
            Object ref = previousStatusError_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                previousStatusError_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * -1 means not yet computed, 1 means initialized and 0 means not initialized. With no
         * required fields, only -1 and 1 ever occur here.
         */
        private byte memoizedIsInitialized = -1;
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            // With no required fields to check, the first call records true, and later calls
            // return it from the first test.
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes the fields in ascending field number, skipping each one that equals its default
         * of 0, none or empty, then appends any unknown fields kept from parsing. For example, a
         * record with only version 2 set writes two bytes: tag 8, then the value 2. The skip rules
         * must match getSerializedSize exactly, since buffers are sized from that method.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            if (version_ != 0) {
                output.writeInt32(1, version_);
            }
            // none is the enum's 0, so this is the same default test as for the numeric fields. A
            // raw number the enum does not know is still written as it is.
            if (currentState_ != EvenClusterLoadState.none.getNumber()) {
                output.writeEnum(2, currentState_);
            }
            if (currentStateCreatedAt_ != 0L) {
                output.writeInt64(3, currentStateCreatedAt_);
            }
            if (currentStateLastUpdatedAt_ != 0L) {
                output.writeInt64(4, currentStateLastUpdatedAt_);
            }
            // isStringEmpty accepts either stored form, String or ByteString, so testing does not
            // force a conversion.
            if (!isStringEmpty(currentStateError_)) {
                GeneratedMessage.writeString(output, 5, currentStateError_);
            }
            if (previousState_ != EvenClusterLoadState.none.getNumber()) {
                output.writeEnum(6, previousState_);
            }
            if (previousStateCreatedAt_ != 0L) {
                output.writeInt64(7, previousStateCreatedAt_);
            }
            if (previousStateLastUpdatedAt_ != 0L) {
                output.writeInt64(8, previousStateLastUpdatedAt_);
            }
            if (!isStringEmpty(previousStatusError_)) {
                GeneratedMessage.writeString(output, 9, previousStatusError_);
            }
            // Writes back the unknown fields read during parsing, so fields this code does not
            // know survive a read followed by a write.
            getUnknownFields().writeTo(output);
        }

        /**
         * Adds up tag and encoded value sizes under the same skip rules as writeTo, and caches the
         * total in memoizedSize, where -1 means not yet computed. The cached value stays correct
         * because a built message's field values do not change after construction.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            if (version_ != 0) {
                // For example, version 300 costs one tag byte plus two varint bytes, three bytes
                // in all.
                size += CodedOutputStream.computeInt32Size(1, version_);
            }
            if (currentState_ != EvenClusterLoadState.none.getNumber()) {
                size += CodedOutputStream.computeEnumSize(2, currentState_);
            }
            if (currentStateCreatedAt_ != 0L) {
                // A negative int64 takes the full ten varint bytes plus one tag byte, so a
                // negative value here costs eleven bytes.
                size += CodedOutputStream.computeInt64Size(3, currentStateCreatedAt_);
            }
            if (currentStateLastUpdatedAt_ != 0L) {
                size += CodedOutputStream.computeInt64Size(4, currentStateLastUpdatedAt_);
            }
            if (!isStringEmpty(currentStateError_)) {
                // The string size covers the tag, the length prefix and the UTF-8 bytes of
                // whichever form is stored.
                size += GeneratedMessage.computeStringSize(5, currentStateError_);
            }
            if (previousState_ != EvenClusterLoadState.none.getNumber()) {
                size += CodedOutputStream.computeEnumSize(6, previousState_);
            }
            if (previousStateCreatedAt_ != 0L) {
                size += CodedOutputStream.computeInt64Size(7, previousStateCreatedAt_);
            }
            if (previousStateLastUpdatedAt_ != 0L) {
                size += CodedOutputStream.computeInt64Size(8, previousStateLastUpdatedAt_);
            }
            if (!isStringEmpty(previousStatusError_)) {
                size += GeneratedMessage.computeStringSize(9, previousStatusError_);
            }
            // Unknown fields count toward the size, just as writeTo writes them last.
            size += getUnknownFields().getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Compares every field value plus the unknown fields. Anything that is not this message
         * type goes to the base class comparison.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof EvenClusterLoadStateRecordProto)) {
                // Objects of another type fall through to the base class rather than simply
                // returning false.
                return super.equals(obj);
            }
            EvenClusterLoadStateRecordProto other = (EvenClusterLoadStateRecordProto) obj;

            if (getVersion()
                    != other.getVersion()) return false;
            // Enum fields compare raw numbers, so two different unknown numbers are unequal even
            // though both read as UNRECOGNIZED.
            if (currentState_ != other.currentState_) return false;
            if (getCurrentStateCreatedAt()
                    != other.getCurrentStateCreatedAt()) return false;
            if (getCurrentStateLastUpdatedAt()
                    != other.getCurrentStateLastUpdatedAt()) return false;
            // String fields compare as decoded text, so a message holding bytes and one holding a
            // String with the same text are equal.
            if (!getCurrentStateError()
                    .equals(other.getCurrentStateError())) return false;
            if (previousState_ != other.previousState_) return false;
            if (getPreviousStateCreatedAt()
                    != other.getPreviousStateCreatedAt()) return false;
            if (getPreviousStateLastUpdatedAt()
                    != other.getPreviousStateLastUpdatedAt()) return false;
            if (!getPreviousStatusError()
                    .equals(other.getPreviousStatusError())) return false;
            // Unknown fields take part in the comparison, so messages parsed from data with
            // different extra fields are unequal.
            if (!getUnknownFields().equals(other.getUnknownFields())) return false;
            return true;
        }

        /**
         * The result is cached in memoizedHashCode, where 0 means not computed. A hash that really
         * works out to 0 is recomputed on every call, but the value returned is still correct.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            // Starts from the descriptor's hash. Each field then adds its field number, multiplied
            // in by 37, and its value, multiplied in by 53, so equal values in different fields
            // still move the hash differently. It covers the same fields that equals compares, as
            // the equals contract requires.
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (37 * hash) + VERSION_FIELD_NUMBER;
            hash = (53 * hash) + getVersion();
            hash = (37 * hash) + CURRENTSTATE_FIELD_NUMBER;
            // Uses the raw enum number, matching equals, which compares raw numbers.
            hash = (53 * hash) + currentState_;
            hash = (37 * hash) + CURRENTSTATECREATEDAT_FIELD_NUMBER;
            // Internal.hashLong folds the 64-bit value into an int, so the high 32 bits also
            // affect the hash.
            hash = (53 * hash) + Internal.hashLong(
                    getCurrentStateCreatedAt());
            hash = (37 * hash) + CURRENTSTATELASTUPDATEDAT_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashLong(
                    getCurrentStateLastUpdatedAt());
            hash = (37 * hash) + CURRENTSTATEERROR_FIELD_NUMBER;
            // Uses the decoded String's hash, so whichever form is stored gives the same result,
            // again matching equals.
            hash = (53 * hash) + getCurrentStateError().hashCode();
            hash = (37 * hash) + PREVIOUSSTATE_FIELD_NUMBER;
            hash = (53 * hash) + previousState_;
            hash = (37 * hash) + PREVIOUSSTATECREATEDAT_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashLong(
                    getPreviousStateCreatedAt());
            hash = (37 * hash) + PREVIOUSSTATELASTUPDATEDAT_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashLong(
                    getPreviousStateLastUpdatedAt());
            hash = (37 * hash) + PREVIOUSSTATUSERROR_FIELD_NUMBER;
            hash = (53 * hash) + getPreviousStatusError().hashCode();
            // The unknown fields are mixed in last, with a multiplier of 29.
            hash = (29 * hash) + getUnknownFields().hashCode();
            // Once cached, the hash is never recomputed, which holds because the fields do not
            // change after construction.
            memoizedHashCode = hash;
            return hash;
        }

        /**
         * Every parseFrom overload hands its input to the shared PARSER. Malformed bytes throw
         * InvalidProtocolBufferException with whatever part of the message was read attached, and
         * the required-field check always passes.
         */
        public static EvenClusterLoadStateRecordProto parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        /**
         * The registry must not be null, because Builder.mergeFrom throws NullPointerException for
         * a null registry even though no extensions exist.
         */
        public static EvenClusterLoadStateRecordProto parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static EvenClusterLoadStateRecordProto parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static EvenClusterLoadStateRecordProto parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        /**
         * The whole array is read as a single message with no length prefix.
         */
        public static EvenClusterLoadStateRecordProto parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static EvenClusterLoadStateRecordProto parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        /**
         * InputStream variants read until the end of the stream, and a failure of the stream
         * itself surfaces as a plain IOException rather than wrapped in
         * InvalidProtocolBufferException.
         */
        public static EvenClusterLoadStateRecordProto parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessage
                    .parseWithIOException(PARSER, input);
        }
        public static EvenClusterLoadStateRecordProto parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessage
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix first and then only that many bytes, so several messages
         * can follow one another on a single stream. If the stream is already at its end before a
         * prefix, null is returned.
         */
        public static EvenClusterLoadStateRecordProto parseDelimitedFrom(InputStream input)
                throws IOException {
            return GeneratedMessage
                    .parseDelimitedWithIOException(PARSER, input);
        }

        public static EvenClusterLoadStateRecordProto parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessage
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }
        /**
         * Reads from the coded stream's current position until a zero tag or its current limit,
         * and leaves the stream positioned after the message.
         */
        public static EvenClusterLoadStateRecordProto parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessage
                    .parseWithIOException(PARSER, input);
        }
        public static EvenClusterLoadStateRecordProto parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessage
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() { return newBuilder(); }
        /**
         * The default instance's toBuilder returns an empty Builder with no field bits set.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }
        /**
         * Starts empty and merges in the prototype, so only the prototype's non-default fields and
         * its unknown fields are copied, and the result equals the prototype.
         */
        public static Builder newBuilder(EvenClusterLoadStateRecordProto prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        @Override
        public Builder toBuilder() {
            // Merging the default instance would copy nothing, so that case creates a bare
            // Builder.
            return this == DEFAULT_INSTANCE
                    ? new Builder() : new Builder().mergeFrom(this);
        }

        /**
         * A builder created with a parent passes on the onChanged notifications that every setter
         * sends.
         */
        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }
        /**
         * Protobuf type {@code databalancer.EvenClusterLoadStateRecordProto}
         */
        public static final class Builder extends
                GeneratedMessage.Builder<Builder> implements
                EvenClusterLoadStateRecordProtoOrBuilder {
            /**
             * The Builder is the mutable counterpart of the message. It keeps its own copy of each
             * field plus bitField0_. Setters, clear methods and parsing update both a field's
             * value and its bit, and buildPartial copies out only fields whose bit is set.
             */
            public static final io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
            getDescriptor() {
                return io.confluent.shaded.io.confluent.databalancer.record.EvenClusterLoad.internal_static_databalancer_EvenClusterLoadStateRecordProto_descriptor;
            }

            @Override
            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return io.confluent.shaded.io.confluent.databalancer.record.EvenClusterLoad.internal_static_databalancer_EvenClusterLoadStateRecordProto_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                EvenClusterLoadStateRecordProto.class, Builder.class);
            }

            // Construct using io.confluent.shaded.io.confluent.databalancer.record.EvenClusterLoad.EvenClusterLoadStateRecordProto.newBuilder()
            private Builder() {

            }

            private Builder(
                    BuilderParent parent) {
                super(parent);

            }
            /**
             * Resets every field to its default and clears all bits, so a build that follows gives
             * a message equal to the default instance. super.clear also drops any unknown fields.
             */
            @Override
            public Builder clear() {
                super.clear();
                bitField0_ = 0;
                version_ = 0;
                currentState_ = 0;
                currentStateCreatedAt_ = 0L;
                currentStateLastUpdatedAt_ = 0L;
                currentStateError_ = "";
                previousState_ = 0;
                previousStateCreatedAt_ = 0L;
                previousStateLastUpdatedAt_ = 0L;
                previousStatusError_ = "";
                return this;
            }

            @Override
            public io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
            getDescriptorForType() {
                return io.confluent.shaded.io.confluent.databalancer.record.EvenClusterLoad.internal_static_databalancer_EvenClusterLoadStateRecordProto_descriptor;
            }

            @Override
            public EvenClusterLoadStateRecordProto getDefaultInstanceForType() {
                return EvenClusterLoadStateRecordProto.getDefaultInstance();
            }

            /**
             * With no required fields, the initialization check always passes, so build and
             * buildPartial give the same message here.
             */
            @Override
            public EvenClusterLoadStateRecordProto build() {
                EvenClusterLoadStateRecordProto result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public EvenClusterLoadStateRecordProto buildPartial() {
                // The constructor leaves every field at its default, and only fields marked in
                // bitField0_ are then copied. A mask of zero skips the copy altogether.
                EvenClusterLoadStateRecordProto result = new EvenClusterLoadStateRecordProto(this);
                if (bitField0_ != 0) { buildPartial0(result); }
                // The builder keeps its values after building, so further setters followed by
                // another build give a second, independent message.
                onBuilt();
                return result;
            }

            /**
             * Bit layout: 0x1 is version, 0x2 is currentState, 0x4 and 0x8 are the two
             * current-state longs, 0x10 is currentStateError, 0x20 is previousState, 0x40 and 0x80
             * are the previous-state longs, and 0x100 is previousStatusError. For example, a mask
             * of 0x11 copies only version and currentStateError.
             */
            private void buildPartial0(EvenClusterLoadStateRecordProto result) {
                int from_bitField0_ = bitField0_;
                if (((from_bitField0_ & 0x00000001) != 0)) {
                    result.version_ = version_;
                }
                if (((from_bitField0_ & 0x00000002) != 0)) {
                    result.currentState_ = currentState_;
                }
                if (((from_bitField0_ & 0x00000004) != 0)) {
                    result.currentStateCreatedAt_ = currentStateCreatedAt_;
                }
                if (((from_bitField0_ & 0x00000008) != 0)) {
                    result.currentStateLastUpdatedAt_ = currentStateLastUpdatedAt_;
                }
                if (((from_bitField0_ & 0x00000010) != 0)) {
                    // Passes on whichever form the builder holds, String or ByteString, and the
                    // message's getters convert it lazily.
                    result.currentStateError_ = currentStateError_;
                }
                if (((from_bitField0_ & 0x00000020) != 0)) {
                    result.previousState_ = previousState_;
                }
                if (((from_bitField0_ & 0x00000040) != 0)) {
                    result.previousStateCreatedAt_ = previousStateCreatedAt_;
                }
                if (((from_bitField0_ & 0x00000080) != 0)) {
                    result.previousStateLastUpdatedAt_ = previousStateLastUpdatedAt_;
                }
                if (((from_bitField0_ & 0x00000100) != 0)) {
                    result.previousStatusError_ = previousStatusError_;
                }
            }

            /**
             * Messages of this exact type use the typed merge below, and any other Message goes to
             * the base class's reflective merge.
             */
            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof EvenClusterLoadStateRecordProto) {
                    return mergeFrom((EvenClusterLoadStateRecordProto)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Overwrites each field whose value in other differs from its default and leaves the
             * rest alone, so a merge can never reset a field to 0, none or empty. For example, if
             * this builder has version 5 and other has version 0, version stays 5; if other has
             * version 7, it becomes 7.
             */
            public Builder mergeFrom(EvenClusterLoadStateRecordProto other) {
                // The default instance has nothing to contribute, so the identity check returns at
                // once without signalling a change.
                if (other == EvenClusterLoadStateRecordProto.getDefaultInstance()) return this;
                if (other.getVersion() != 0) {
                    setVersion(other.getVersion());
                }
                // Compares the raw number, so numbers the enum does not know are copied as well.
                if (other.currentState_ != 0) {
                    setCurrentStateValue(other.getCurrentStateValue());
                }
                if (other.getCurrentStateCreatedAt() != 0L) {
                    setCurrentStateCreatedAt(other.getCurrentStateCreatedAt());
                }
                if (other.getCurrentStateLastUpdatedAt() != 0L) {
                    setCurrentStateLastUpdatedAt(other.getCurrentStateLastUpdatedAt());
                }
                if (!other.getCurrentStateError().isEmpty()) {
                    // Copies the stored object directly instead of calling the setter, which keeps
                    // whichever form other holds and skips the UTF-8 check.
                    currentStateError_ = other.currentStateError_;
                    bitField0_ |= 0x00000010;
                    onChanged();
                }
                if (other.previousState_ != 0) {
                    setPreviousStateValue(other.getPreviousStateValue());
                }
                if (other.getPreviousStateCreatedAt() != 0L) {
                    setPreviousStateCreatedAt(other.getPreviousStateCreatedAt());
                }
                if (other.getPreviousStateLastUpdatedAt() != 0L) {
                    setPreviousStateLastUpdatedAt(other.getPreviousStateLastUpdatedAt());
                }
                if (!other.getPreviousStatusError().isEmpty()) {
                    // Same direct copy and bit update as for currentStateError_ above.
                    previousStatusError_ = other.previousStatusError_;
                    bitField0_ |= 0x00000100;
                    onChanged();
                }
                // Unknown fields from both sides are combined rather than replaced.
                this.mergeUnknownFields(other.getUnknownFields());
                onChanged();
                return this;
            }

            /**
             * Always true, because the message declares no required fields.
             */
            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Reads tags until the stream ends or an end-group tag appears, assigning each known
             * field and setting its bit. A tag is the field number shifted left by three bits,
             * combined with the wire type: field 1 as a varint gives 8, and field 5 as a
             * length-delimited string gives 42. If a field appears twice, the later value wins.
             */
            @Override
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                // A null registry is rejected before anything is read.
                if (extensionRegistry == null) {
                    throw new NullPointerException();
                }
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            // readTag returns 0 at the end of input or at the end of the current
                            // length limit.
                            case 0:
                                done = true;
                                break;
                            case 8: {
                                version_ = input.readInt32();
                                bitField0_ |= 0x00000001;
                                break;
                            } // case 8
                            case 16: {
                                // readEnum keeps any number, known or not, and getCurrentState
                                // later reports unknown numbers as UNRECOGNIZED.
                                currentState_ = input.readEnum();
                                bitField0_ |= 0x00000002;
                                break;
                            } // case 16
                            case 24: {
                                currentStateCreatedAt_ = input.readInt64();
                                bitField0_ |= 0x00000004;
                                break;
                            } // case 24
                            case 32: {
                                currentStateLastUpdatedAt_ = input.readInt64();
                                bitField0_ |= 0x00000008;
                                break;
                            } // case 32
                            case 42: {
                                // readStringRequireUtf8 throws InvalidProtocolBufferException for
                                // bytes that are not valid UTF-8, so text that comes from parsing
                                // is always valid.
                                currentStateError_ = input.readStringRequireUtf8();
                                bitField0_ |= 0x00000010;
                                break;
                            } // case 42
                            case 48: {
                                // Same raw-number handling as for currentState_, for field 6 with
                                // tag 48.
                                previousState_ = input.readEnum();
                                bitField0_ |= 0x00000020;
                                break;
                            } // case 48
                            case 56: {
                                previousStateCreatedAt_ = input.readInt64();
                                bitField0_ |= 0x00000040;
                                break;
                            } // case 56
                            case 64: {
                                previousStateLastUpdatedAt_ = input.readInt64();
                                bitField0_ |= 0x00000080;
                                break;
                            } // case 64
                            case 74: {
                                // Tag 74 is field 9 as a length-delimited string, and it gets the
                                // same UTF-8 check as field 5.
                                previousStatusError_ = input.readStringRequireUtf8();
                                bitField0_ |= 0x00000100;
                                break;
                            } // case 74
                            default: {
                                // Any tag not matched above is kept as an unknown field for
                                // writeTo to emit, including a known field number arriving with an
                                // unexpected wire type. The call returns false only for an
                                // end-group tag, which ends the loop.
                                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true; // was an endgroup tag
                                }
                                break;
                            } // default:
                        } // switch (tag)
                    } // while (!done)
                } catch (InvalidProtocolBufferException e) {
                    // When a parse error wraps an underlying IOException, that exception is thrown
                    // instead, so stream failures reach callers as IOException.
                    throw e.unwrapIOException();
                } finally {
                    // Runs even after a failure, because fields read before the error have already
                    // changed the builder.
                    onChanged();
                } // finally
                return this;
            }
            /**
             * Holds one bit per field, 0x1 through 0x100. A bit is set when its field is assigned
             * and cleared by that field's clear method, so it records assignment, not whether the
             * value differs from the default.
             */
            private int bitField0_;

            private int version_ ;
            /**
             * <code>int32 version = 1;</code>
             * @return The version.
             */
            @Override
            public int getVersion() {
                return version_;
            }
            /**
             * <code>int32 version = 1;</code>
             * @param value The version to set.
             * @return This builder for chaining.
             */
            public Builder setVersion(int value) {

                // Setting 0 still sets the bit. buildPartial then copies the 0, which gives the
                // same message as leaving the field unset.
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
                // Clears the bit and resets the value, so buildPartial leaves the message field at
                // its default.
                bitField0_ = (bitField0_ & ~0x00000001);
                version_ = 0;
                onChanged();
                return this;
            }

            private int currentState_ = 0;
            /**
             * <code>.databalancer.EvenClusterLoadState currentState = 2;</code>
             * @return The enum numeric value on the wire for currentState.
             */
            @Override public int getCurrentStateValue() {
                return currentState_;
            }
            /**
             * <code>.databalancer.EvenClusterLoadState currentState = 2;</code>
             * @param value The enum numeric value on the wire for currentState to set.
             * @return This builder for chaining.
             */
            public Builder setCurrentStateValue(int value) {
                // Accepts any int without checking it against the enum; for example, 42 is stored
                // and later reads back as UNRECOGNIZED.
                currentState_ = value;
                bitField0_ |= 0x00000002;
                onChanged();
                return this;
            }
            /**
             * <code>.databalancer.EvenClusterLoadState currentState = 2;</code>
             * @return The currentState.
             */
            @Override
            public EvenClusterLoadState getCurrentState() {
                // Same null-to-UNRECOGNIZED mapping as the message getter.
                EvenClusterLoadState result = EvenClusterLoadState.forNumber(currentState_);
                return result == null ? EvenClusterLoadState.UNRECOGNIZED : result;
            }
            /**
             * <code>.databalancer.EvenClusterLoadState currentState = 2;</code>
             * @param value The currentState to set.
             * @return This builder for chaining.
             */
            public Builder setCurrentState(EvenClusterLoadState value) {
                // Null is rejected. UNRECOGNIZED also fails, because its getNumber throws
                // IllegalArgumentException.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                currentState_ = value.getNumber();
                onChanged();
                return this;
            }
            /**
             * <code>.databalancer.EvenClusterLoadState currentState = 2;</code>
             * @return This builder for chaining.
             */
            public Builder clearCurrentState() {
                // Resets to 0, which is none, and clears the bit.
                bitField0_ = (bitField0_ & ~0x00000002);
                currentState_ = 0;
                onChanged();
                return this;
            }

            private long currentStateCreatedAt_ ;
            /**
             * <code>int64 currentStateCreatedAt = 3;</code>
             * @return The currentStateCreatedAt.
             */
            @Override
            public long getCurrentStateCreatedAt() {
                return currentStateCreatedAt_;
            }
            /**
             * <code>int64 currentStateCreatedAt = 3;</code>
             * @param value The currentStateCreatedAt to set.
             * @return This builder for chaining.
             */
            public Builder setCurrentStateCreatedAt(long value) {

                // No range check is made, so any long, including a negative one, is stored and
                // later written.
                currentStateCreatedAt_ = value;
                bitField0_ |= 0x00000004;
                onChanged();
                return this;
            }
            /**
             * <code>int64 currentStateCreatedAt = 3;</code>
             * @return This builder for chaining.
             */
            public Builder clearCurrentStateCreatedAt() {
                // Clears the bit and resets the value, like clearVersion.
                bitField0_ = (bitField0_ & ~0x00000004);
                currentStateCreatedAt_ = 0L;
                onChanged();
                return this;
            }

            private long currentStateLastUpdatedAt_ ;
            /**
             * <code>int64 currentStateLastUpdatedAt = 4;</code>
             * @return The currentStateLastUpdatedAt.
             */
            @Override
            public long getCurrentStateLastUpdatedAt() {
                return currentStateLastUpdatedAt_;
            }
            /**
             * <code>int64 currentStateLastUpdatedAt = 4;</code>
             * @param value The currentStateLastUpdatedAt to set.
             * @return This builder for chaining.
             */
            public Builder setCurrentStateLastUpdatedAt(long value) {

                currentStateLastUpdatedAt_ = value;
                bitField0_ |= 0x00000008;
                onChanged();
                return this;
            }
            /**
             * <code>int64 currentStateLastUpdatedAt = 4;</code>
             * @return This builder for chaining.
             */
            public Builder clearCurrentStateLastUpdatedAt() {
                // Clears the bit and resets the value, like clearVersion.
                bitField0_ = (bitField0_ & ~0x00000008);
                currentStateLastUpdatedAt_ = 0L;
                onChanged();
                return this;
            }

            /**
             * Starts as the empty string, and each getter swaps the stored form for the one it
             * produced, as in the message.
             */
            private Object currentStateError_ = "";
            /**
             * <code>string currentStateError = 5;</code>
             * @return The currentStateError.
             */
            public String getCurrentStateError() {
                // Tests the type the other way round from the message getter, but with the same
                // effect: bytes are decoded once and then replaced by the String.
                Object ref = currentStateError_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    currentStateError_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }
            /**
             * <code>string currentStateError = 5;</code>
             * @return The bytes for currentStateError.
             */
            public ByteString
            getCurrentStateErrorBytes() {
                // Encodes the String once and keeps the ByteString for later byte reads.
                Object ref = currentStateError_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    currentStateError_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }
            /**
             * <code>string currentStateError = 5;</code>
             * @param value The currentStateError to set.
             * @return This builder for chaining.
             */
            public Builder setCurrentStateError(
                    String value) {
                // Null is rejected. An empty string is accepted and sets the bit, but writeTo
                // still omits it because it equals the default.
                if (value == null) { throw new NullPointerException(); }
                currentStateError_ = value;
                bitField0_ |= 0x00000010;
                onChanged();
                return this;
            }
            /**
             * <code>string currentStateError = 5;</code>
             * @return This builder for chaining.
             */
            public Builder clearCurrentStateError() {
                // Resets to the default instance's value, the empty string, and clears the bit.
                currentStateError_ = getDefaultInstance().getCurrentStateError();
                bitField0_ = (bitField0_ & ~0x00000010);
                onChanged();
                return this;
            }
            /**
             * <code>string currentStateError = 5;</code>
             * @param value The bytes for currentStateError to set.
             * @return This builder for chaining.
             */
            public Builder setCurrentStateErrorBytes(
                    ByteString value) {
                if (value == null) { throw new NullPointerException(); }
                // Bytes that are not valid UTF-8 are rejected with IllegalArgumentException, so
                // the stored text stays valid whichever setter filled it.
                checkByteStringIsUtf8(value);
                currentStateError_ = value;
                bitField0_ |= 0x00000010;
                onChanged();
                return this;
            }

            private int previousState_ = 0;
            /**
             * <code>.databalancer.EvenClusterLoadState previousState = 6;</code>
             * @return The enum numeric value on the wire for previousState.
             */
            @Override public int getPreviousStateValue() {
                return previousState_;
            }
            /**
             * <code>.databalancer.EvenClusterLoadState previousState = 6;</code>
             * @param value The enum numeric value on the wire for previousState to set.
             * @return This builder for chaining.
             */
            public Builder setPreviousStateValue(int value) {
                // Unchecked, like setCurrentStateValue, so unknown numbers are stored as they are.
                previousState_ = value;
                bitField0_ |= 0x00000020;
                onChanged();
                return this;
            }
            /**
             * <code>.databalancer.EvenClusterLoadState previousState = 6;</code>
             * @return The previousState.
             */
            @Override
            public EvenClusterLoadState getPreviousState() {
                // Same null-to-UNRECOGNIZED mapping as getCurrentState.
                EvenClusterLoadState result = EvenClusterLoadState.forNumber(previousState_);
                return result == null ? EvenClusterLoadState.UNRECOGNIZED : result;
            }
            /**
             * <code>.databalancer.EvenClusterLoadState previousState = 6;</code>
             * @param value The previousState to set.
             * @return This builder for chaining.
             */
            public Builder setPreviousState(EvenClusterLoadState value) {
                // Same null and UNRECOGNIZED rules as setCurrentState.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000020;
                previousState_ = value.getNumber();
                onChanged();
                return this;
            }
            /**
             * <code>.databalancer.EvenClusterLoadState previousState = 6;</code>
             * @return This builder for chaining.
             */
            public Builder clearPreviousState() {
                // Resets to 0, which is none, and clears bit 0x20.
                bitField0_ = (bitField0_ & ~0x00000020);
                previousState_ = 0;
                onChanged();
                return this;
            }

            private long previousStateCreatedAt_ ;
            /**
             * <code>int64 previousStateCreatedAt = 7;</code>
             * @return The previousStateCreatedAt.
             */
            @Override
            public long getPreviousStateCreatedAt() {
                return previousStateCreatedAt_;
            }
            /**
             * <code>int64 previousStateCreatedAt = 7;</code>
             * @param value The previousStateCreatedAt to set.
             * @return This builder for chaining.
             */
            public Builder setPreviousStateCreatedAt(long value) {

                previousStateCreatedAt_ = value;
                bitField0_ |= 0x00000040;
                onChanged();
                return this;
            }
            /**
             * <code>int64 previousStateCreatedAt = 7;</code>
             * @return This builder for chaining.
             */
            public Builder clearPreviousStateCreatedAt() {
                // Clears bit 0x40 and resets the value to 0.
                bitField0_ = (bitField0_ & ~0x00000040);
                previousStateCreatedAt_ = 0L;
                onChanged();
                return this;
            }

            private long previousStateLastUpdatedAt_ ;
            /**
             * <code>int64 previousStateLastUpdatedAt = 8;</code>
             * @return The previousStateLastUpdatedAt.
             */
            @Override
            public long getPreviousStateLastUpdatedAt() {
                return previousStateLastUpdatedAt_;
            }
            /**
             * <code>int64 previousStateLastUpdatedAt = 8;</code>
             * @param value The previousStateLastUpdatedAt to set.
             * @return This builder for chaining.
             */
            public Builder setPreviousStateLastUpdatedAt(long value) {

                previousStateLastUpdatedAt_ = value;
                bitField0_ |= 0x00000080;
                onChanged();
                return this;
            }
            /**
             * <code>int64 previousStateLastUpdatedAt = 8;</code>
             * @return This builder for chaining.
             */
            public Builder clearPreviousStateLastUpdatedAt() {
                // Clears bit 0x80 and resets the value to 0.
                bitField0_ = (bitField0_ & ~0x00000080);
                previousStateLastUpdatedAt_ = 0L;
                onChanged();
                return this;
            }

            /**
             * Same String-or-ByteString holder as currentStateError_, for field 9.
             */
            private Object previousStatusError_ = "";
            /**
             * <code>string previousStatusError = 9;</code>
             * @return The previousStatusError.
             */
            public String getPreviousStatusError() {
                // Decodes once and caches, as getCurrentStateError does.
                Object ref = previousStatusError_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    previousStatusError_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }
            /**
             * <code>string previousStatusError = 9;</code>
             * @return The bytes for previousStatusError.
             */
            public ByteString
            getPreviousStatusErrorBytes() {
                // Encodes once and caches, as getCurrentStateErrorBytes does.
                Object ref = previousStatusError_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    previousStatusError_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }
            /**
             * <code>string previousStatusError = 9;</code>
             * @param value The previousStatusError to set.
             * @return This builder for chaining.
             */
            public Builder setPreviousStatusError(
                    String value) {
                // Null is rejected; an empty string sets the bit but is still omitted by writeTo.
                if (value == null) { throw new NullPointerException(); }
                previousStatusError_ = value;
                bitField0_ |= 0x00000100;
                onChanged();
                return this;
            }
            /**
             * <code>string previousStatusError = 9;</code>
             * @return This builder for chaining.
             */
            public Builder clearPreviousStatusError() {
                // Resets to the default instance's empty string and clears bit 0x100.
                previousStatusError_ = getDefaultInstance().getPreviousStatusError();
                bitField0_ = (bitField0_ & ~0x00000100);
                onChanged();
                return this;
            }
            /**
             * <code>string previousStatusError = 9;</code>
             * @param value The bytes for previousStatusError to set.
             * @return This builder for chaining.
             */
            public Builder setPreviousStatusErrorBytes(
                    ByteString value) {
                if (value == null) { throw new NullPointerException(); }
                // Same UTF-8 check as setCurrentStateErrorBytes, which throws
                // IllegalArgumentException for invalid bytes.
                checkByteStringIsUtf8(value);
                previousStatusError_ = value;
                bitField0_ |= 0x00000100;
                onChanged();
                return this;
            }
        }

        /**
         * Shared all-defaults instance. newBuilder starts from it, mergeFrom skips it by identity,
         * and the string clear methods take their defaults from it.
         */
        private static final EvenClusterLoadStateRecordProto DEFAULT_INSTANCE;
        static {
            // This static block comes after the message's version-check block in the source, so
            // that check runs first.
            DEFAULT_INSTANCE = new EvenClusterLoadStateRecordProto();
        }

        public static EvenClusterLoadStateRecordProto getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Stateless parser shared by every parseFrom and parseDelimitedFrom overload and returned
         * by getParserForType.
         */
        private static final Parser<EvenClusterLoadStateRecordProto>
                PARSER = new AbstractParser<EvenClusterLoadStateRecordProto>() {
            // Parses into a new builder and builds without an initialization check. On any failure
            // it builds whatever fields were read so far and attaches that partial message to the
            // InvalidProtocolBufferException it throws.
            @Override
            public EvenClusterLoadStateRecordProto parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                Builder builder = newBuilder();
                try {
                    builder.mergeFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(builder.buildPartial());
                } catch (UninitializedMessageException e) {
                    // A missing-required-field error is turned into an
                    // InvalidProtocolBufferException, so callers deal with a single exception
                    // type.
                    throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
                } catch (IOException e) {
                    // Other I/O failures are wrapped, again with the partial message attached.
                    throw new InvalidProtocolBufferException(e)
                            .setUnfinishedMessage(builder.buildPartial());
                }
                return builder.buildPartial();
            }
        };

        /**
         * Returns the same shared parser on every call.
         */
        public static Parser<EvenClusterLoadStateRecordProto> parser() {
            return PARSER;
        }

        @Override
        public Parser<EvenClusterLoadStateRecordProto> getParserForType() {
            return PARSER;
        }

        @Override
        public EvenClusterLoadStateRecordProto getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

    }

    /**
     * Assigned once by the static block below from the file descriptor, and read by the message
     * and its Builder.
     */
    private static final io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
            internal_static_databalancer_EvenClusterLoadStateRecordProto_descriptor;
    /**
     * Reflection table linking descriptor fields to accessor names. It is bound to the classes
     * lazily through ensureFieldAccessorsInitialized.
     */
    private static final
    GeneratedMessage.FieldAccessorTable
            internal_static_databalancer_EvenClusterLoadStateRecordProto_fieldAccessorTable;

    /**
     * Returns the file descriptor built in the static block below, and the enum's getDescriptor
     * reaches its enum through it.
     */
    public static io.confluent.shaded.com.google.protobuf.Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }
    /**
     * Assigned once in the static block and not reassigned after that.
     */
    private static io.confluent.shaded.com.google.protobuf.Descriptors.FileDescriptor
            descriptor;
    static {
        // Checks runtime compatibility before any descriptor is built, so an incompatible runtime
        // fails before the descriptor data is parsed.
        RuntimeVersion.validateProtobufGencodeVersion(
                RuntimeVersion.RuntimeDomain.PUBLIC,
                /* major= */ 4,
                /* minor= */ 29,
                /* patch= */ 3,
                /* suffix= */ "",
                EvenClusterLoad.class.getName());
        // Serialized form of the file descriptor, written as concatenated string literals with
        // escape sequences. internalBuildGeneratedFileFrom parses it as it is. Its field numbers,
        // names and enum values must agree with the constants, tags and accessor names used
        // throughout the code above.
        String[] descriptorData = {
                "\n\"databalancer/EvenClusterLoad.proto\022\014dat" +
                        "abalancer\"\345\002\n\037EvenClusterLoadStateRecordP" +
                        "roto\022\017\n\007version\030\001 \001(\005\0228\n\014currentState\030\002 " +
                        "\001(\0162\".databalancer.EvenClusterLoadState\022" +
                        "\035\n\025currentStateCreatedAt\030\003 \001(\003\022!\n\031current" +
                        "StateLastUpdatedAt\030\004 \001(\003\022\031\n\021currentState" +
                        "Error\030\005 \001(\t\0229\n\rpreviousState\030\006 \001(\0162\".dat" +
                        "abalancer.EvenClusterLoadState\022\036\n\026previo" +
                        "usStateCreatedAt\030\007 \001(\003\022\"\n\032previousState" +
                        "LastUpdatedAt\030\010 \001(\003\022\033\n\023previousStatusErr" +
                        "or\030\t \001(\t*\200\001\n\024EvenClusterLoadState\022\010\n\004non" +
                        "e\020\000\022\020\n\014initializing\020\001\022\r\n\tbalancing\020\002\022\014\n\b" +
                        "balanced\020\003\022\024\n\020balancing_failed\020\004\022\013\n\007abo" +
                        "rted\020\005\022\014\n\010disabled\020\006B\"\n io.confluent.dat" +
                        "abalancer.recordb\006proto3"
        };
        // Parses the descriptor data with an empty dependency array, so no other file descriptors
        // are linked in.
        descriptor = io.confluent.shaded.com.google.protobuf.Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new io.confluent.shaded.com.google.protobuf.Descriptors.FileDescriptor[] {
                        });
        // The message is the first message type in the file, and index 0 has to match the order in
        // which the descriptor data lists its types.
        internal_static_databalancer_EvenClusterLoadStateRecordProto_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // The names are the field names in camel case, in field-number order. The table builds
        // accessor names such as getVersion and setCurrentState from them, so each one must match
        // a method on both the message and the Builder.
        internal_static_databalancer_EvenClusterLoadStateRecordProto_fieldAccessorTable = new
                GeneratedMessage.FieldAccessorTable(
                internal_static_databalancer_EvenClusterLoadStateRecordProto_descriptor,
                new String[] { "Version", "CurrentState", "CurrentStateCreatedAt", "CurrentStateLastUpdatedAt", "CurrentStateError", "PreviousState", "PreviousStateCreatedAt", "PreviousStateLastUpdatedAt", "PreviousStatusError", });
        // Resolves the descriptor's feature settings for all of its elements once, while the class
        // loads.
        descriptor.resolveAllFeaturesImmutable();
    }
}
