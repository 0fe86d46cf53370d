/*
 * Defines two protobuf message types: FailedBroker, which holds an int32 brokerId (field 1) and an
 * int64 failedAtTime (field 2), and FailedBrokersList, which holds a repeated FailedBroker under
 * field 1. Each message is immutable once built. Values are set on its nested Builder, which
 * records set fields in bitField0_ and copies them into a new message in buildPartial. Parsing
 * runs through each type's static PARSER, which fills a fresh Builder through
 * mergeFrom(CodedInputStream) and returns buildPartial; writeTo and getSerializedSize encode the
 * same fields in field-number order and skip zero scalars. The outer static block builds the
 * shared file descriptor and accessor tables, and each message's static block checks the protobuf
 * runtime before it creates its default instance.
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
import io.confluent.shaded.com.google.protobuf.RepeatedFieldBuilder;
import io.confluent.shaded.com.google.protobuf.RuntimeVersion;
import io.confluent.shaded.com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Outer holder for both message types and for the file descriptor they share. The private
 * constructor below prevents instances, and the static block at the end fills the descriptors and
 * accessor tables that the nested classes return.
 */
public final class FailedBrokers {
  private FailedBrokers() {}
  /**
   * Registers nothing, because no extension fields are set up for these types.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  /**
   * Casts to the lite registry and delegates, so both overloads have the same effect: nothing is
   * registered.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }
  /**
   * Read-only view implemented by both FailedBroker and FailedBroker.Builder, so callers can read
   * the two values from a finished message or from one still being built.
   */
  public interface FailedBrokerOrBuilder extends MessageOrBuilder {

    int getBrokerId();

    long getFailedAtTime();
  }
  /**
   * Protobuf type {@code databalancer.FailedBroker}
   */
  public static final class FailedBroker extends GeneratedMessage implements FailedBrokerOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * Called from Builder.buildPartial. Both fields keep their zero defaults until buildPartial0
     * copies the values whose presence bits are set in the builder.
     */
    private FailedBroker(GeneratedMessage.Builder<?> builder) {
      super(builder);
    }
    /**
     * Called only to create DEFAULT_INSTANCE, whose fields stay 0 and 0L.
     */
    private FailedBroker() {
    }

    public static final Descriptors.Descriptor getDescriptor() {
      return FailedBrokers.internal_static_databalancer_FailedBroker_descriptor;
    }

    /**
     * ensureFieldAccessorsInitialized binds the table to this class and its Builder on first use,
     * so reflective field access depends on the outer static block having already built the table.
     */
    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
      return FailedBrokers.internal_static_databalancer_FailedBroker_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              FailedBroker.class, FailedBroker.Builder.class);
    }

    public static final int BROKERID_FIELD_NUMBER = 1;
    /**
     * In proto3 a zero value counts as absent. writeTo skips it, and
     * Builder.mergeFrom(FailedBroker) does not copy it.
     */
    private int brokerId_ = 0;
    /**
     * <code>int32 brokerId = 1;</code>
     * @return The brokerId.
     */
    @Override
    public int getBrokerId() {
      return brokerId_;
    }

    public static final int FAILEDATTIME_FIELD_NUMBER = 2;
    private long failedAtTime_ = 0L;
    /**
     * <code>int64 failedAtTime = 2;</code>
     * @return The failedAtTime.
     */
    @Override
    public long getFailedAtTime() {
      return failedAtTime_;
    }

    /**
     * Tri-state cache: -1 means not yet checked, 1 means initialized, 0 means not initialized. No
     * required fields are checked, so the first call stores 1 and every call returns true.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Fields are written in field-number order and only when nonzero, so a default message with
      // no unknown fields writes zero bytes. Example: brokerId 3 with failedAtTime 0 writes tag
      // byte 8 and then varint 3, two bytes in all.
      if (brokerId_ != 0) {
        output.writeInt32(1, brokerId_);
      }
      if (failedAtTime_ != 0L) {
        output.writeInt64(2, failedAtTime_);
      }
      // Unknown fields kept from parsing are written after the known ones, so fields this class
      // does not recognize survive a parse-and-write round trip.
      getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // memoizedSize is inherited, and -1 marks it as not yet computed. Caching works because a
      // built message's fields are assigned only in buildPartial0, before the message is returned.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      // These conditions must mirror writeTo exactly, or the computed size would not match the
      // bytes written. Example: brokerId 3 costs 2 bytes, but brokerId -1 costs 11, because a
      // negative int32 is sign-extended to a 10-byte varint after the 1-byte tag.
      if (brokerId_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(1, brokerId_);
      }
      if (failedAtTime_ != 0L) {
        size += CodedOutputStream
          .computeInt64Size(2, failedAtTime_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      // For an object of another type, the decision is left to the superclass comparison instead
      // of returning false directly.
      if (!(obj instanceof FailedBroker)) {
        return super.equals(obj);
      }
      FailedBroker other = (FailedBroker) obj;

      // Both field values and the unknown fields must match. Two messages with equal values but
      // different unknown bytes compare unequal.
      if (getBrokerId()
          != other.getBrokerId()) return false;
      if (getFailedAtTime()
          != other.getFailedAtTime()) return false;
      if (!getUnknownFields().equals(other.getUnknownFields())) return false;
      return true;
    }

    @Override
    public int hashCode() {
      // memoizedHashCode is inherited, and 0 means not computed. The hash mixes the descriptor,
      // each field number with its value, and the unknown fields, using a different multiplier at
      // each step so that equal messages hash equally.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + BROKERID_FIELD_NUMBER;
      hash = (53 * hash) + getBrokerId();
      hash = (37 * hash) + FAILEDATTIME_FIELD_NUMBER;
      // Internal.hashLong folds the 64-bit time into an int before it is mixed in.
      hash = (53 * hash) + Internal.hashLong(
          getFailedAtTime());
      hash = (29 * hash) + getUnknownFields().hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Every parseFrom overload goes through PARSER. The ByteBuffer, ByteString and byte-array
     * forms report malformed data as InvalidProtocolBufferException.
     */
    public static FailedBroker parseFrom(java.nio.ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FailedBroker parseFrom(
        java.nio.ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static FailedBroker parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FailedBroker parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static FailedBroker parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FailedBroker parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Stream forms read until the end of the stream, and parseWithIOException lets underlying I/O
     * errors surface as IOException.
     */
    public static FailedBroker parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessage
          .parseWithIOException(PARSER, input);
    }
    public static FailedBroker parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessage
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can be
     * read one after another from one stream.
     */
    public static FailedBroker parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input);
    }

    public static FailedBroker parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static FailedBroker parseFrom(CodedInputStream input)
        throws IOException {
      return GeneratedMessage
          .parseWithIOException(PARSER, input);
    }
    public static FailedBroker parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessage
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public FailedBroker.Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts from the default instance, which toBuilder turns into a bare Builder with nothing to
     * merge.
     */
    public static FailedBroker.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static FailedBroker.Builder newBuilder(FailedBroker prototype) {
      // Copies only prototype's nonzero fields and unknown fields, because mergeFrom skips zero
      // values.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public FailedBroker.Builder toBuilder() {
      // The default instance already holds only defaults, so it gets an unmerged Builder. Any
      // other instance is copied in through mergeFrom.
      return this == DEFAULT_INSTANCE
          ? new FailedBroker.Builder() : new FailedBroker.Builder().mergeFrom(this);
    }

    @Override
    protected FailedBroker.Builder newBuilderForType(
        AbstractMessage.BuilderParent parent) {
      // A builder created with a parent forwards its change notifications to that parent, as
      // happens when this message is edited inside an enclosing message's builder.
      FailedBroker.Builder builder = new FailedBroker.Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code databalancer.FailedBroker}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<FailedBroker.Builder> implements
        FailedBrokerOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return FailedBrokers.internal_static_databalancer_FailedBroker_descriptor;
      }

      @Override
      protected GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return FailedBrokers.internal_static_databalancer_FailedBroker_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                FailedBroker.class, FailedBroker.Builder.class);
      }

      /**
       * Private: builders are obtained through newBuilder, toBuilder or newBuilderForType.
       */
      private Builder() {

      }

      private Builder(
          AbstractMessage.BuilderParent parent) {
        super(parent);

      }

      @Override
      public FailedBroker.Builder clear() {
        // Clears the presence bits together with both values, so a following buildPartial copies
        // nothing and yields zeros.
        super.clear();
        bitField0_ = 0;
        brokerId_ = 0;
        failedAtTime_ = 0L;
        return this;
      }

      @Override
      public Descriptors.Descriptor getDescriptorForType() {
        return FailedBrokers.internal_static_databalancer_FailedBroker_descriptor;
      }

      @Override
      public FailedBroker getDefaultInstanceForType() {
        return FailedBroker.getDefaultInstance();
      }

      @Override
      public FailedBroker build() {
        // isInitialized on FailedBroker returns true for every instance, so build returns the same
        // message buildPartial does.
        FailedBroker result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public FailedBroker buildPartial() {
        FailedBroker result = new FailedBroker(this);
        // A new message already holds zeros, so buildPartial0 is skipped when no presence bit is
        // set.
        if (bitField0_ != 0) { buildPartial0(result); }
        onBuilt();
        return result;
      }

      /**
       * Bit 0x1 marks brokerId and bit 0x2 marks failedAtTime. Setters and the parse loop set
       * them, and the clear methods reset them. Example: after only setFailedAtTime(500),
       * bitField0_ is 0x2, so only failedAtTime_ is copied and brokerId stays 0.
       */
      private void buildPartial0(FailedBroker result) {
        int from_bitField0_ = bitField0_;
        if (((from_bitField0_ & 0x00000001) != 0)) {
          result.brokerId_ = brokerId_;
        }
        if (((from_bitField0_ & 0x00000002) != 0)) {
          result.failedAtTime_ = failedAtTime_;
        }
      }

      @Override
      public FailedBroker.Builder mergeFrom(Message other) {
        // A FailedBroker goes to the field-by-field merge below. Any other Message goes to the
        // superclass's descriptor-driven merge.
        if (other instanceof FailedBroker) {
          return mergeFrom((FailedBroker)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public FailedBroker.Builder mergeFrom(FailedBroker other) {
        // Merging the default instance cannot change anything, so it returns early. Zero values
        // are skipped: merging brokerId 0 into a builder holding 7 leaves 7, while a nonzero
        // brokerId replaces the old one.
        if (other == FailedBroker.getDefaultInstance()) return this;
        if (other.getBrokerId() != 0) {
          setBrokerId(other.getBrokerId());
        }
        if (other.getFailedAtTime() != 0L) {
          setFailedAtTime(other.getFailedAtTime());
        }
        // Unknown fields from other are added to this builder's own unknown fields, not
        // substituted for them.
        this.mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        return true;
      }

      @Override
      public FailedBroker.Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // A null registry is rejected up front, even though no extension fields are read here.
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        try {
          boolean done = false;
          while (!done) {
            // Each tag packs the field number and wire type as (number << 3) | type. readTag
            // returns 0 at the end of input, which ends the loop.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              // Tag 8 is field 1 with wire type 0 (varint), since (1 << 3) | 0 = 8. The presence
              // bit is set even when 0 is read, and a repeated occurrence overwrites the earlier
              // value.
              case 8: {
                brokerId_ = input.readInt32();
                bitField0_ |= 0x00000001;
                break;
              } // case 8
              // Tag 16 is field 2 as a varint, since (2 << 3) | 0 = 16. The value is read as a
              // full 64-bit integer.
              case 16: {
                failedAtTime_ = input.readInt64();
                bitField0_ |= 0x00000002;
                break;
              } // case 16
              default: {
                // Every other tag is kept as an unknown field, including a known field number with
                // an unexpected wire type, such as tag 9 for field 1. parseUnknownField returns
                // false only for an end-group tag, which ends this message.
                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                  done = true; // was an endgroup tag
                }
                break;
              } // default:
            } // switch (tag)
          } // while (!done)
        } catch (InvalidProtocolBufferException e) {
          // unwrapIOException hands back the underlying IOException when the parse exception wraps
          // one, so callers see the original I/O error.
          throw e.unwrapIOException();
        } finally {
          // Runs even when parsing fails, so a parent builder learns of the fields already applied
          // before the error.
          onChanged();
        } // finally
        return this;
      }
      /**
       * Presence bits for brokerId_ and failedAtTime_; buildPartial0 describes their meaning.
       */
      private int bitField0_;

      private int brokerId_ ;
      /**
       * <code>int32 brokerId = 1;</code>
       * @return The brokerId.
       */
      @Override
      public int getBrokerId() {
        return brokerId_;
      }
      /**
       * <code>int32 brokerId = 1;</code>
       * @param value The brokerId to set.
       * @return This builder for chaining.
       */
      public FailedBroker.Builder setBrokerId(int value) {

        // The bit is set even for 0, so buildPartial copies an explicit zero, which equals the
        // default anyway.
        brokerId_ = value;
        bitField0_ |= 0x00000001;
        // onChanged notifies the parent builder, if there is one, that this builder's contents
        // changed.
        onChanged();
        return this;
      }
      /**
       * <code>int32 brokerId = 1;</code>
       * @return This builder for chaining.
       */
      public FailedBroker.Builder clearBrokerId() {
        // The bit and the value are cleared together, so buildPartial0 never copies a stale value.
        bitField0_ = (bitField0_ & ~0x00000001);
        brokerId_ = 0;
        onChanged();
        return this;
      }

      private long failedAtTime_ ;
      /**
       * <code>int64 failedAtTime = 2;</code>
       * @return The failedAtTime.
       */
      @Override
      public long getFailedAtTime() {
        return failedAtTime_;
      }
      /**
       * <code>int64 failedAtTime = 2;</code>
       * @param value The failedAtTime to set.
       * @return This builder for chaining.
       */
      public FailedBroker.Builder setFailedAtTime(long value) {

        // Any long is accepted with no range check, and the presence bit is set as for brokerId.
        failedAtTime_ = value;
        bitField0_ |= 0x00000002;
        onChanged();
        return this;
      }
      /**
       * <code>int64 failedAtTime = 2;</code>
       * @return This builder for chaining.
       */
      public FailedBroker.Builder clearFailedAtTime() {
        // The bit and the value are reset together for the same reason as in clearBrokerId.
        bitField0_ = (bitField0_ & ~0x00000002);
        failedAtTime_ = 0L;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:databalancer.FailedBroker)
    }

    // @@protoc_insertion_point(class_scope:databalancer.FailedBroker)
    private static final FailedBroker DEFAULT_INSTANCE;
    static {
      // Checks that the protobuf runtime found at class-load time accepts the version these
      // classes declare. A mismatch fails class loading before the default instance is created.
      RuntimeVersion.validateProtobufGencodeVersion(
          RuntimeVersion.RuntimeDomain.PUBLIC, 4, 29, 3, "",
          FailedBroker.class.getName());
      // Shared empty message returned by getDefaultInstance. It is the starting point for
      // newBuilder and the early-exit case in mergeFrom.
      DEFAULT_INSTANCE = new FailedBroker();
    }

    public static FailedBroker getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final Parser<FailedBroker>
        PARSER = new AbstractParser<FailedBroker>() {
      @Override
      public FailedBroker parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        // Parses into a fresh builder and returns buildPartial without the initialization check,
        // which the inherited parseFrom methods apply afterwards.
        Builder builder = newBuilder();
        try {
          builder.mergeFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // Attaches the message read so far to the exception, so a caller can recover it with
          // getUnfinishedMessage.
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (UninitializedMessageException e) {
          // The exception is converted to InvalidProtocolBufferException, keeping the parser's
          // single checked exception type.
          throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        } catch (IOException e) {
          // Other I/O failures are wrapped the same way, with the partial message attached.
          throw new InvalidProtocolBufferException(e)
              .setUnfinishedMessage(builder.buildPartial());
        }
        return builder.buildPartial();
      }
    };

    public static Parser<FailedBroker> parser() {
      // The single shared parser, which FailedBrokersList also uses to decode each nested entry.
      return PARSER;
    }

    @Override
    public Parser<FailedBroker> getParserForType() {
      return PARSER;
    }

    @Override
    public FailedBroker getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Read-only view implemented by FailedBrokersList and its Builder, giving indexed and whole-list
   * access to the repeated entries.
   */
  public interface FailedBrokersListOrBuilder extends MessageOrBuilder {

    /**
     * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
     */
    List<FailedBroker>
        getFailedBrokerList();
    /**
     * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
     */
    FailedBroker getFailedBroker(int index);
    /**
     * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
     */
    int getFailedBrokerCount();
    /**
     * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
     */
    List<? extends FailedBrokerOrBuilder>
        getFailedBrokerOrBuilderList();
    /**
     * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
     */
    FailedBrokerOrBuilder getFailedBrokerOrBuilder(
        int index);
  }
  /**
   * Protobuf type {@code databalancer.FailedBrokersList}
   */
  public static final class FailedBrokersList extends GeneratedMessage implements FailedBrokersListOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * Called from Builder.buildPartial, which fills failedBroker_ in buildPartialRepeatedFields
     * before the message is returned.
     */
    private FailedBrokersList(GeneratedMessage.Builder<?> builder) {
      super(builder);
    }
    private FailedBrokersList() {
      // Starting from the shared empty list means getFailedBrokerCount is 0 and the getters never
      // see null.
      failedBroker_ = Collections.emptyList();
    }

    public static final Descriptors.Descriptor getDescriptor() {
      return FailedBrokers.internal_static_databalancer_FailedBrokersList_descriptor;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
      return FailedBrokers.internal_static_databalancer_FailedBrokersList_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              FailedBrokersList.class, FailedBrokersList.Builder.class);
    }

    public static final int FAILEDBROKER_FIELD_NUMBER = 1;
    /**
     * Returned directly by the getters below. buildPartialRepeatedFields makes sure the builder
     * does not keep modifying a list that a built message holds.
     */
    @SuppressWarnings("serial")
    private List<FailedBroker> failedBroker_;
    /**
     * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
     */
    @Override
    public List<FailedBroker> getFailedBrokerList() {
      return failedBroker_;
    }
    /**
     * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
     */
    @Override
    public List<? extends FailedBrokerOrBuilder>
        getFailedBrokerOrBuilderList() {
      return failedBroker_;
    }
    /**
     * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
     */
    @Override
    public int getFailedBrokerCount() {
      return failedBroker_.size();
    }
    /**
     * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
     */
    @Override
    public FailedBroker getFailedBroker(int index) {
      // Throws IndexOutOfBoundsException unless index is between 0 and getFailedBrokerCount() - 1.
      return failedBroker_.get(index);
    }
    /**
     * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
     */
    @Override
    public FailedBrokerOrBuilder getFailedBrokerOrBuilder(
        int index) {
      return failedBroker_.get(index);
    }

    /**
     * Same tri-state cache as in FailedBroker. Neither type has required fields, so every call
     * returns true.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Each entry is written as its own length-prefixed field-1 record, in list order. An empty
      // list writes only the unknown fields.
      for (int i = 0; i < failedBroker_.size(); i++) {
        output.writeMessage(1, failedBroker_.get(i));
      }
      getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      for (int i = 0; i < failedBroker_.size(); i++) {
        // computeMessageSize counts the tag, the length prefix and the entry's own size. Example:
        // an entry with brokerId 3 and failedAtTime 0 is 2 bytes, so it adds 1 + 1 + 2 = 4.
        size += CodedOutputStream
          .computeMessageSize(1, failedBroker_.get(i));
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof FailedBrokersList)) {
        return super.equals(obj);
      }
      FailedBrokersList other = (FailedBrokersList) obj;

      // List equality depends on order and compares entries with FailedBroker.equals, so the same
      // entries in another order are unequal.
      if (!getFailedBrokerList()
          .equals(other.getFailedBrokerList())) return false;
      if (!getUnknownFields().equals(other.getUnknownFields())) return false;
      return true;
    }

    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      // The list is mixed in only when it is non-empty, so an empty list contributes nothing
      // beyond the descriptor and unknown fields.
      if (getFailedBrokerCount() > 0) {
        hash = (37 * hash) + FAILEDBROKER_FIELD_NUMBER;
        hash = (53 * hash) + getFailedBrokerList().hashCode();
      }
      hash = (29 * hash) + getUnknownFields().hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    public static FailedBrokersList parseFrom(java.nio.ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FailedBrokersList parseFrom(
        java.nio.ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static FailedBrokersList parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FailedBrokersList parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static FailedBrokersList parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FailedBrokersList parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static FailedBrokersList parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessage
          .parseWithIOException(PARSER, input);
    }
    public static FailedBrokersList parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessage
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static FailedBrokersList parseDelimitedFrom(InputStream input)
        throws IOException {
      // Same length-prefixed framing as FailedBroker.parseDelimitedFrom.
      return GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input);
    }

    public static FailedBrokersList parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static FailedBrokersList parseFrom(CodedInputStream input)
        throws IOException {
      return GeneratedMessage
          .parseWithIOException(PARSER, input);
    }
    public static FailedBrokersList parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessage
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public FailedBrokersList.Builder newBuilderForType() { return newBuilder(); }
    public static FailedBrokersList.Builder newBuilder() {
      // As with FailedBroker, the default instance yields a bare Builder.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static FailedBrokersList.Builder newBuilder(FailedBrokersList prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public FailedBrokersList.Builder toBuilder() {
      // The default instance gets a bare builder. Any other instance is merged in, which shares
      // its list rather than copying it.
      return this == DEFAULT_INSTANCE
          ? new FailedBrokersList.Builder() : new FailedBrokersList.Builder().mergeFrom(this);
    }

    @Override
    protected FailedBrokersList.Builder newBuilderForType(
        AbstractMessage.BuilderParent parent) {
      FailedBrokersList.Builder builder = new FailedBrokersList.Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code databalancer.FailedBrokersList}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<FailedBrokersList.Builder> implements
        FailedBrokersListOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return FailedBrokers.internal_static_databalancer_FailedBrokersList_descriptor;
      }

      @Override
      protected GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return FailedBrokers.internal_static_databalancer_FailedBrokersList_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                FailedBrokersList.class, FailedBrokersList.Builder.class);
      }

      /**
       * Private: builders are obtained through newBuilder, toBuilder or newBuilderForType.
       */
      private Builder() {

      }

      private Builder(
          AbstractMessage.BuilderParent parent) {
        super(parent);

      }

      @Override
      public FailedBrokersList.Builder clear() {
        // In list mode the field returns to the shared empty list. In field-builder mode the field
        // builder is emptied and kept, and failedBroker_ stays null, since only one of the two
        // holds the entries at any time.
        super.clear();
        bitField0_ = 0;
        if (failedBrokerBuilder_ == null) {
          failedBroker_ = Collections.emptyList();
        } else {
          failedBroker_ = null;
          failedBrokerBuilder_.clear();
        }
        // Clearing bit 0x1 marks the list as not owned, so the next change copies it before
        // writing.
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }

      @Override
      public Descriptors.Descriptor getDescriptorForType() {
        return FailedBrokers.internal_static_databalancer_FailedBrokersList_descriptor;
      }

      @Override
      public FailedBrokersList getDefaultInstanceForType() {
        return FailedBrokersList.getDefaultInstance();
      }

      @Override
      public FailedBrokersList build() {
        FailedBrokersList result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public FailedBrokersList buildPartial() {
        FailedBrokersList result = new FailedBrokersList(this);
        // The repeated field is resolved first. buildPartial0 does not assign anything for this
        // type.
        buildPartialRepeatedFields(result);
        if (bitField0_ != 0) { buildPartial0(result); }
        onBuilt();
        return result;
      }

      private void buildPartialRepeatedFields(FailedBrokersList result) {
        // In list mode a builder-owned list (bit 0x1) is wrapped as unmodifiable, and ownership is
        // given up by clearing the bit, so a later add copies into a new ArrayList instead of
        // changing the built message. A list without the bit is already shared and is passed on
        // unchanged.
        if (failedBrokerBuilder_ == null) {
          if (((bitField0_ & 0x00000001) != 0)) {
            failedBroker_ = Collections.unmodifiableList(failedBroker_);
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          result.failedBroker_ = failedBroker_;
        } else {
          // In field-builder mode the field builder supplies the list, built from its current
          // entries.
          result.failedBroker_ = failedBrokerBuilder_.build();
        }
      }

      private void buildPartial0(FailedBrokersList result) {
        int from_bitField0_ = bitField0_;
      }

      @Override
      public FailedBrokersList.Builder mergeFrom(Message other) {
        if (other instanceof FailedBrokersList) {
          return mergeFrom((FailedBrokersList)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public FailedBrokersList.Builder mergeFrom(FailedBrokersList other) {
        if (other == FailedBrokersList.getDefaultInstance()) return this;
        if (failedBrokerBuilder_ == null) {
          // In list mode an empty other changes nothing. If this list is empty, other's list is
          // adopted without copying and marked shared. Otherwise it is copied into a private list
          // and appended to. Example: 1 own entry plus 2 from other gives a private list of 3.
          if (!other.failedBroker_.isEmpty()) {
            if (failedBroker_.isEmpty()) {
              failedBroker_ = other.failedBroker_;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              ensureFailedBrokerIsMutable();
              failedBroker_.addAll(other.failedBroker_);
            }
            onChanged();
          }
        } else {
          // In field-builder mode an empty field builder is disposed and other's list adopted
          // directly, as in list mode. A new field builder is created only when
          // alwaysUseFieldBuilders is set. A non-empty field builder appends other's entries.
          if (!other.failedBroker_.isEmpty()) {
            if (failedBrokerBuilder_.isEmpty()) {
              failedBrokerBuilder_.dispose();
              failedBrokerBuilder_ = null;
              failedBroker_ = other.failedBroker_;
              bitField0_ = (bitField0_ & ~0x00000001);
              failedBrokerBuilder_ = 
                GeneratedMessage.alwaysUseFieldBuilders ?
                   getFailedBrokerFieldBuilder() : null;
            } else {
              failedBrokerBuilder_.addAllMessages(other.failedBroker_);
            }
          }
        }
        // Unknown fields are merged in every case, even when the list did not change.
        this.mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        return true;
      }

      @Override
      public FailedBrokersList.Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // A null registry is rejected up front, before any input is read.
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              // Tag 10 is field 1 with wire type 2 (length-delimited), since (1 << 3) | 2 = 10.
              // Each occurrence appends one entry decoded by FailedBroker.parser(), so entries
              // keep their wire order.
              case 10: {
                FailedBroker m =
                    input.readMessage(
                        FailedBroker.parser(),
                        extensionRegistry);
                // The entry goes into whichever store is active, keeping the rule that either the
                // list or the field builder holds the entries.
                if (failedBrokerBuilder_ == null) {
                  ensureFailedBrokerIsMutable();
                  failedBroker_.add(m);
                } else {
                  failedBrokerBuilder_.addMessage(m);
                }
                break;
              } // case 10
              default: {
                // Other tags are stored as unknown fields. An end-group tag stops the loop.
                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                  done = true; // was an endgroup tag
                }
                break;
              } // default:
            } // switch (tag)
          } // while (!done)
        } catch (InvalidProtocolBufferException e) {
          // The underlying IOException is rethrown when the parse exception wraps one.
          throw e.unwrapIOException();
        } finally {
          // Runs on both success and failure, so a parent builder sees entries appended before an
          // error.
          onChanged();
        } // finally
        return this;
      }
      /**
       * Only bit 0x1 is used: it is set when failedBroker_ is a private ArrayList this builder may
       * change in place.
       */
      private int bitField0_;

      /**
       * Starts as the shared immutable empty list, and bit 0x1 is not set until it is replaced
       * with a private copy.
       */
      private List<FailedBroker> failedBroker_ =
        Collections.emptyList();
      private void ensureFailedBrokerIsMutable() {
        // Copy-on-write: the first change after the list became shared (the empty list, a list
        // adopted from another message, or one handed to a built message) copies it into a new
        // ArrayList and claims it. Later changes reuse that copy.
        if (!((bitField0_ & 0x00000001) != 0)) {
          failedBroker_ = new ArrayList<FailedBroker>(failedBroker_);
          bitField0_ |= 0x00000001;
         }
      }

      /**
       * Null until getFailedBrokerFieldBuilder creates it. From then on it holds the entries and
       * failedBroker_ is null, which is why each accessor checks which mode is active.
       */
      private RepeatedFieldBuilder<
          FailedBroker, FailedBroker.Builder, FailedBrokerOrBuilder> failedBrokerBuilder_;

      /**
       * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
       */
      public List<FailedBroker> getFailedBrokerList() {
        if (failedBrokerBuilder_ == null) {
          // Returns an unmodifiable view, so callers cannot add entries around the copy-on-write
          // bookkeeping.
          return Collections.unmodifiableList(failedBroker_);
        } else {
          return failedBrokerBuilder_.getMessageList();
        }
      }
      /**
       * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
       */
      public int getFailedBrokerCount() {
        if (failedBrokerBuilder_ == null) {
          return failedBroker_.size();
        } else {
          // In field-builder mode the count comes from the field builder, because failedBroker_ is
          // null there.
          return failedBrokerBuilder_.getCount();
        }
      }
      /**
       * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
       */
      public FailedBroker getFailedBroker(int index) {
        if (failedBrokerBuilder_ == null) {
          return failedBroker_.get(index);
        } else {
          return failedBrokerBuilder_.getMessage(index);
        }
      }
      /**
       * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
       */
      public FailedBrokersList.Builder setFailedBroker(
          int index, FailedBroker value) {
        // In list mode null is rejected before the list is touched, and an index outside the
        // current entries makes List.set throw.
        if (failedBrokerBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureFailedBrokerIsMutable();
          failedBroker_.set(index, value);
          onChanged();
        } else {
          failedBrokerBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
       */
      public FailedBrokersList.Builder setFailedBroker(
          int index, FailedBroker.Builder builderForValue) {
        if (failedBrokerBuilder_ == null) {
          ensureFailedBrokerIsMutable();
          // The given builder is built at this moment, so its later changes do not reach this
          // list.
          failedBroker_.set(index, builderForValue.build());
          onChanged();
        } else {
          failedBrokerBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
       */
      public FailedBrokersList.Builder addFailedBroker(FailedBroker value) {
        // In list mode null is rejected, and the entry is appended after copying a shared list.
        if (failedBrokerBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureFailedBrokerIsMutable();
          failedBroker_.add(value);
          onChanged();
        } else {
          failedBrokerBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
       */
      public FailedBrokersList.Builder addFailedBroker(
          int index, FailedBroker value) {
        // The index may range from 0 to the current count, with the count meaning append, as
        // List.add(index, value) allows.
        if (failedBrokerBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureFailedBrokerIsMutable();
          failedBroker_.add(index, value);
          onChanged();
        } else {
          failedBrokerBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
       */
      public FailedBrokersList.Builder addFailedBroker(
          FailedBroker.Builder builderForValue) {
        if (failedBrokerBuilder_ == null) {
          ensureFailedBrokerIsMutable();
          // The builder's state is captured by build() now, and later edits to it are not seen
          // here.
          failedBroker_.add(builderForValue.build());
          onChanged();
        } else {
          failedBrokerBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
       */
      public FailedBrokersList.Builder addFailedBroker(
          int index, FailedBroker.Builder builderForValue) {
        if (failedBrokerBuilder_ == null) {
          ensureFailedBrokerIsMutable();
          // Same capture-on-call rule as the append form, inserted at the given position.
          failedBroker_.add(index, builderForValue.build());
          onChanged();
        } else {
          failedBrokerBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
       */
      public FailedBrokersList.Builder addAllFailedBroker(
          Iterable<? extends FailedBroker> values) {
        if (failedBrokerBuilder_ == null) {
          ensureFailedBrokerIsMutable();
          // Appends every element of values in iteration order to the private list made above.
          AbstractMessageLite.Builder.addAll(
              values, failedBroker_);
          onChanged();
        } else {
          failedBrokerBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
       */
      public FailedBrokersList.Builder clearFailedBroker() {
        if (failedBrokerBuilder_ == null) {
          // Returns to the shared empty list and clears ownership, so no copy of the old contents
          // is made later.
          failedBroker_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          onChanged();
        } else {
          failedBrokerBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
       */
      public FailedBrokersList.Builder removeFailedBroker(int index) {
        if (failedBrokerBuilder_ == null) {
          // A mutable copy is made first, because the current list may be shared with a built
          // message.
          ensureFailedBrokerIsMutable();
          failedBroker_.remove(index);
          onChanged();
        } else {
          failedBrokerBuilder_.remove(index);
        }
        return this;
      }
      /**
       * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
       */
      public FailedBroker.Builder getFailedBrokerBuilder(
          int index) {
        // Switches the builder into field-builder mode, moving the current entries into the field
        // builder. Edits made through the returned builder appear in the next build.
        return getFailedBrokerFieldBuilder().getBuilder(index);
      }
      /**
       * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
       */
      public FailedBrokerOrBuilder getFailedBrokerOrBuilder(
          int index) {
        if (failedBrokerBuilder_ == null) {
          return failedBroker_.get(index);  } else {
          return failedBrokerBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
       */
      public List<? extends FailedBrokerOrBuilder>
           getFailedBrokerOrBuilderList() {
        if (failedBrokerBuilder_ != null) {
          return failedBrokerBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(failedBroker_);
        }
      }
      /**
       * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
       */
      public FailedBroker.Builder addFailedBrokerBuilder() {
        // Also switches to field-builder mode. It appends a new entry starting from the default
        // FailedBroker and returns its builder for in-place editing.
        return getFailedBrokerFieldBuilder().addBuilder(
            FailedBroker.getDefaultInstance());
      }
      /**
       * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
       */
      public FailedBroker.Builder addFailedBrokerBuilder(
          int index) {
        // Same as the appending form, with the new entry inserted at index.
        return getFailedBrokerFieldBuilder().addBuilder(
            index, FailedBroker.getDefaultInstance());
      }
      /**
       * <code>repeated .databalancer.FailedBroker failedBroker = 1;</code>
       */
      public List<FailedBroker.Builder>
           getFailedBrokerBuilderList() {
        // Switches to field-builder mode and returns one builder per current entry.
        return getFailedBrokerFieldBuilder().getBuilderList();
      }
      private RepeatedFieldBuilder<
          FailedBroker, FailedBroker.Builder, FailedBrokerOrBuilder>
          getFailedBrokerFieldBuilder() {
        // Creates the field builder lazily from the current list, telling it through bit 0x1
        // whether that list is privately owned and may be changed in place. failedBroker_ is then
        // nulled; only mergeFrom, when discarding an empty field builder, goes back to list mode.
        if (failedBrokerBuilder_ == null) {
          failedBrokerBuilder_ = new RepeatedFieldBuilder<
              FailedBroker, FailedBroker.Builder, FailedBrokerOrBuilder>(
                  failedBroker_,
                  ((bitField0_ & 0x00000001) != 0),
                  getParentForChildren(),
                  isClean());
          failedBroker_ = null;
        }
        return failedBrokerBuilder_;
      }

      // @@protoc_insertion_point(builder_scope:databalancer.FailedBrokersList)
    }

    // @@protoc_insertion_point(class_scope:databalancer.FailedBrokersList)
    private static final FailedBrokersList DEFAULT_INSTANCE;
    static {
      // Same runtime check as in FailedBroker, performed before the list's default instance
      // exists.
      RuntimeVersion.validateProtobufGencodeVersion(
          RuntimeVersion.RuntimeDomain.PUBLIC, 4, 29, 3, "",
          FailedBrokersList.class.getName());
      DEFAULT_INSTANCE = new FailedBrokersList();
    }

    public static FailedBrokersList getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final Parser<FailedBrokersList>
        PARSER = new AbstractParser<FailedBrokersList>() {
      @Override
      public FailedBrokersList parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        // Mirrors FailedBroker's parser: fill a fresh builder, attach the partial message on any
        // failure, and return buildPartial.
        Builder builder = newBuilder();
        try {
          builder.mergeFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (UninitializedMessageException e) {
          throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        } catch (IOException e) {
          throw new InvalidProtocolBufferException(e)
              .setUnfinishedMessage(builder.buildPartial());
        }
        return builder.buildPartial();
      }
    };

    public static Parser<FailedBrokersList> parser() {
      return PARSER;
    }

    @Override
    public Parser<FailedBrokersList> getParserForType() {
      return PARSER;
    }

    @Override
    public FailedBrokersList getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Descriptor and accessor table for each message type, each assigned once by the static block
   * below.
   */
  private static final Descriptors.Descriptor
    internal_static_databalancer_FailedBroker_descriptor;
  private static final 
    GeneratedMessage.FieldAccessorTable
      internal_static_databalancer_FailedBroker_fieldAccessorTable;
  private static final Descriptors.Descriptor
    internal_static_databalancer_FailedBrokersList_descriptor;
  private static final 
    GeneratedMessage.FieldAccessorTable
      internal_static_databalancer_FailedBrokersList_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Assigned once in the static block, and returned by getDescriptor.
   */
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    RuntimeVersion.validateProtobufGencodeVersion(
        RuntimeVersion.RuntimeDomain.PUBLIC, 4, 29, 3, "",
        FailedBrokers.class.getName());
    // Serialized description of both message types, parsed below into the file descriptor. It must
    // stay consistent with the field numbers and wire tags the classes read and write.
    String[] descriptorData = {
      "\n databalancer/FailedBrokers.proto\022\014dat" +
      "abalancer\"6\n\014FailedBroker\022\020\n\010brokerId\030\001" +
      " \001(\005\022\024\n\014failedAtTime\030\002 \001(\003\"E\n\021FailedBro" +
      "kersList\0220\n\014failedBroker\030\001 \003(\0132\032.databa" +
      "lancer.FailedBrokerB\"\n io.confluent.data" +
      "balancer.recordb\006proto3"
    };
    // Builds the file descriptor with an empty dependency array, so no other file's types are
    // referenced.
    descriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        });
    // Indexes 0 and 1 follow the order of message types inside descriptorData. Swapping them would
    // attach the wrong descriptor to each class.
    internal_static_databalancer_FailedBroker_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The table uses these names to find accessors such as getBrokerId and setFailedAtTime by
    // reflection, so they must match the accessor method names.
    internal_static_databalancer_FailedBroker_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_databalancer_FailedBroker_descriptor,
        new String[] { "BrokerId", "FailedAtTime", });
    internal_static_databalancer_FailedBrokersList_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // One name, matching getFailedBrokerList and the other failedBroker accessors, for the single
    // repeated field.
    internal_static_databalancer_FailedBrokersList_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_databalancer_FailedBrokersList_descriptor,
        new String[] { "FailedBroker", });
    // Called last, after every descriptor and accessor table has been assigned.
    descriptor.resolveAllFeaturesImmutable();
  }

  // @@protoc_insertion_point(outer_class_scope)
}
