/*
 * Defines the protocol buffer records for alerts, which nest into one another: an AlertInfo
 * carries an id, a timestamp, an optional monitoring trigger configuration, and ordered lists of
 * TriggerInfo and ActionInfo entries; a TriggerInfo may carry a ComponentDesc, which in turn names
 * a component either by id string or by a BrokerClusterComponent pair. Each message class is
 * immutable once built, and all state changes go through its nested Builder, which the message's
 * buildPartial copies field by field. Parsing always runs through a static PARSER that feeds a
 * fresh Builder from the wire and returns buildPartial, attaching the partial result to any parse
 * error. The outer class's static initializer builds the file descriptor from serialized schema
 * data plus the CommandAlert descriptor, and each message looks up its descriptor and reflective
 * accessor table from it by position, so the message order and accessor names here must match that
 * schema.
 */
package io.confluent.shaded.io.confluent.controlcenter.alert.record;

/**
 * Outer holder class: it has no instance state and exists to scope the five message types and the
 * shared static descriptor fields that their getDescriptor and internalGetFieldAccessorTable
 * methods read.
 */
public final class Alert {
  /**
   * Private so the holder can never be instantiated; every member is static or a nested type.
   */
  private Alert() {}

  /**
   * The body is empty, so calling this leaves the registry unchanged; callers can still invoke it
   * uniformly before parsing, as they would for schemas that do declare extensions.
   */
  public static void registerAllExtensions(
      io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Full-registry overload simply forwards to the lite overload; the cast is legal because
   * ExtensionRegistry extends ExtensionRegistryLite, and it keeps both entry points behaving
   * identically.
   */
  public static void registerAllExtensions(
      io.confluent.shaded.com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite) registry);
  }

  /**
   * Read-only view shared by BrokerClusterComponent and its Builder, so code that only inspects
   * the cluster and broker ids can accept either a finished message or one still being assembled.
   */
  public interface BrokerClusterComponentOrBuilder extends io.confluent.shaded.com.google.protobuf.MessageOrBuilder {

    /**
     * <code>string clusterId = 1;</code>
     */
    java.lang.String getClusterId();

    /**
     * <code>string clusterId = 1;</code>
     */
    io.confluent.shaded.com.google.protobuf.ByteString
        getClusterIdBytes();

    /**
     * <code>string brokerId = 2;</code>
     */
    java.lang.String getBrokerId();

    /**
     * <code>string brokerId = 2;</code>
     */
    io.confluent.shaded.com.google.protobuf.ByteString
        getBrokerIdBytes();
  }

  /**
   * Protobuf type {@code BrokerClusterComponent}
   */
  public static final class BrokerClusterComponent extends
      io.confluent.shaded.com.google.protobuf.GeneratedMessage implements BrokerClusterComponentOrBuilder {
    /**
     * Fixed serial version id; message instances are serialized through the protobuf runtime's own
     * replacement mechanism, so this value does not track field changes.
     */
    private static final long serialVersionUID = 0L;
    // Use BrokerClusterComponent.newBuilder() to construct.
    private BrokerClusterComponent(io.confluent.shaded.com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Used only by Builder.buildPartial; the superclass takes the builder's unknown fields, and
      // the field values themselves are copied in afterwards by buildPartial0.
      super(builder);
    }
    /**
     * No-argument constructor used once, for DEFAULT_INSTANCE; it sets both string fields to
     * empty, which is also what a parsed message with neither field on the wire ends up holding.
     */
    private BrokerClusterComponent() {
      clusterId_ = "";
      brokerId_ = "";
    }

    public static final io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Reads the static descriptor that Alert's static initializer fills from message index 0;
      // touching it before that initializer has finished would yield null.
      return Alert.internal_static_alert_BrokerClusterComponent_descriptor;
    }

    @java.lang.Override
    protected io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      // The accessor table maps the names ClusterId and BrokerId to getter and setter methods;
      // ensureFieldAccessorsInitialized resolves those methods reflectively on first use and
      // returns the same table afterwards.
      return Alert.internal_static_alert_BrokerClusterComponent_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.class, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.Builder.class);
    }

    public static final int CLUSTERID_FIELD_NUMBER = 1;
    /**
     * Field number 1 on the wire; the holder below is typed Object because it keeps either a
     * String or a UTF-8 ByteString, whichever form was last requested, and volatile so a cached
     * conversion is published to other threads.
     */
    @SuppressWarnings("serial")
    private volatile java.lang.Object clusterId_ = "";
    /**
     * <code>string clusterId = 1;</code>
     */
    @java.lang.Override
    public java.lang.String getClusterId() {
      // Returns the String form directly when already cached; otherwise decodes the ByteString
      // once and stores the String back, so repeated calls after getClusterIdBytes pay the
      // decoding cost only the first time.
      java.lang.Object ref = clusterId_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        io.confluent.shaded.com.google.protobuf.ByteString bs = (io.confluent.shaded.com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        clusterId_ = s;
        return s;
      }
    }
    /**
     * <code>string clusterId = 1;</code>
     */
    @java.lang.Override
    public io.confluent.shaded.com.google.protobuf.ByteString
        getClusterIdBytes() {
      // Mirror of getClusterId: converts a cached String to UTF-8 bytes once and stores the
      // ByteString, so serialization and byte access afterwards reuse it; both getters may swap
      // the stored form, but the value seen by callers stays the same.
      java.lang.Object ref = clusterId_;
      if (ref instanceof java.lang.String) {
        io.confluent.shaded.com.google.protobuf.ByteString b = 
            io.confluent.shaded.com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        clusterId_ = b;
        return b;
      } else {
        return (io.confluent.shaded.com.google.protobuf.ByteString) ref;
      }
    }

    /**
     * Field number 2, handled exactly like clusterId: an Object holding String or ByteString,
     * swapped lazily by the two getters below.
     */
    public static final int BROKERID_FIELD_NUMBER = 2;
    @SuppressWarnings("serial")
    private volatile java.lang.Object brokerId_ = "";
    /**
     * <code>string brokerId = 2;</code>
     */
    @java.lang.Override
    public java.lang.String getBrokerId() {
      // Decodes a ByteString held in brokerId_ at most once and caches the String, which keeps
      // equals and hashCode (both of which call this getter) from repeating the decode.
      java.lang.Object ref = brokerId_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        io.confluent.shaded.com.google.protobuf.ByteString bs = (io.confluent.shaded.com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        brokerId_ = s;
        return s;
      }
    }
    /**
     * <code>string brokerId = 2;</code>
     */
    @java.lang.Override
    public io.confluent.shaded.com.google.protobuf.ByteString
        getBrokerIdBytes() {
      // Encodes a cached String to bytes once and caches the ByteString; writeTo and
      // getSerializedSize go through helpers that accept either form, so this getter is only
      // needed by callers who want the raw bytes.
      java.lang.Object ref = brokerId_;
      if (ref instanceof java.lang.String) {
        io.confluent.shaded.com.google.protobuf.ByteString b = 
            io.confluent.shaded.com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        brokerId_ = b;
        return b;
      } else {
        return (io.confluent.shaded.com.google.protobuf.ByteString) ref;
      }
    }

    /**
     * Tri-state cache: -1 means not yet checked, 0 means known missing required data, 1 means
     * complete; this message has no required fields, so the check settles on 1 at the first call.
     */
    private byte memoizedIsInitialized = -1;
    @java.lang.Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // Nothing can be missing here, so the first call stores 1 and every later call returns at
      // the first test above.
      memoizedIsInitialized = 1;
      return true;
    }

    @java.lang.Override
    public void writeTo(io.confluent.shaded.com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Plain string fields follow implicit presence: an empty value is skipped entirely, so a
      // message with both ids empty serializes to nothing but its unknown fields; fields go out in
      // field-number order, then unknown fields are appended unchanged.
      if (!io.confluent.shaded.com.google.protobuf.GeneratedMessage.isStringEmpty(clusterId_)) {
        io.confluent.shaded.com.google.protobuf.GeneratedMessage.writeString(output, 1, clusterId_);
      }
      if (!io.confluent.shaded.com.google.protobuf.GeneratedMessage.isStringEmpty(brokerId_)) {
        io.confluent.shaded.com.google.protobuf.GeneratedMessage.writeString(output, 2, brokerId_);
      }
      getUnknownFields().writeTo(output);
    }

    @java.lang.Override
    public int getSerializedSize() {
      // memoizedSize starts at -1, so the size is computed once and cached; this is valid because
      // the message cannot change after building. Example: clusterId "c1" costs 1 tag byte + 1
      // length byte + 2 data bytes = 4, brokerId "7" costs 3, so the total is 7 with no unknown
      // fields.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (!io.confluent.shaded.com.google.protobuf.GeneratedMessage.isStringEmpty(clusterId_)) {
        size += io.confluent.shaded.com.google.protobuf.GeneratedMessage.computeStringSize(1, clusterId_);
      }
      if (!io.confluent.shaded.com.google.protobuf.GeneratedMessage.isStringEmpty(brokerId_)) {
        size += io.confluent.shaded.com.google.protobuf.GeneratedMessage.computeStringSize(2, brokerId_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @java.lang.Override
    public boolean equals(final java.lang.Object obj) {
      // Identity short-cut; the default instance and any message compared with itself return here
      // without touching the fields.
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent)) {
        // For objects of another type the comparison is handed to the superclass, which compares
        // by descriptor and field values, so a foreign message type is treated as unequal.
        return super.equals(obj);
      }
      io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent other = (io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent) obj;

      // Compares through the getters, so one side holding a ByteString and the other a String
      // still compare equal when the decoded text matches; unknown fields must also match.
      if (!getClusterId()
          .equals(other.getClusterId())) return false;
      if (!getBrokerId()
          .equals(other.getBrokerId())) return false;
      if (!getUnknownFields().equals(other.getUnknownFields())) return false;
      return true;
    }

    @java.lang.Override
    public int hashCode() {
      // memoizedHashCode starts at 0 and is used as the not-yet-computed marker; the result
      // depends only on immutable state, so caching it is valid for the message's lifetime.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // Seeds with the descriptor's hash and then mixes each field number and value with distinct
      // primes, so two message types with the same field values still hash differently; the order
      // of mixing must stay consistent with equals.
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + CLUSTERID_FIELD_NUMBER;
      hash = (53 * hash) + getClusterId().hashCode();
      hash = (37 * hash) + BROKERID_FIELD_NUMBER;
      hash = (53 * hash) + getBrokerId().hashCode();
      hash = (29 * hash) + getUnknownFields().hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Parse entry points: every overload below delegates to PARSER, differing only in input type
     * and whether an extension registry is passed; the byte-based ones throw
     * InvalidProtocolBufferException on malformed data.
     */
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent parseFrom(
        java.nio.ByteBuffer data)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      // Reads from the buffer's remaining bytes; the whole buffer content is treated as one
      // message, not a length-prefixed one.
      return PARSER.parseFrom(data);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent parseFrom(
        java.nio.ByteBuffer data,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent parseFrom(
        io.confluent.shaded.com.google.protobuf.ByteString data)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent parseFrom(
        io.confluent.shaded.com.google.protobuf.ByteString data,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent parseFrom(byte[] data)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent parseFrom(
        byte[] data,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Stream overloads use parseWithIOException, which unwraps an InvalidProtocolBufferException
      // that merely wraps a stream IOException, so callers see the original I/O failure rather
      // than a parse error.
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent parseFrom(
        java.io.InputStream input,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Delimited form first reads a varint length prefix and then parses exactly that many bytes,
     * which lets several messages share one stream; it returns null when the stream is already at
     * its end before the prefix.
     */
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent parseDelimitedFrom(
        java.io.InputStream input,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * CodedInputStream overloads let the caller control buffering and recursion limits; parsing
     * stops at end of input or at an end-group tag, whichever comes first.
     */
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent parseFrom(
        io.confluent.shaded.com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent parseFrom(
        io.confluent.shaded.com.google.protobuf.CodedInputStream input,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Returns a fresh builder of this type; used by the library when it needs a builder for a
     * message it only knows through the Message interface.
     */
    @java.lang.Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // Builders always start from DEFAULT_INSTANCE, whose toBuilder short-cuts to an empty
      // builder without running a merge.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent prototype) {
      // Copies the prototype into a fresh builder through mergeFrom, so any field holding an empty
      // string in the prototype stays unset (empty) in the builder as well.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @java.lang.Override
    public Builder toBuilder() {
      // Only the default instance skips the merge, since merging it would change nothing; any
      // other message is copied into a new builder, leaving this message untouched.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @java.lang.Override
    protected Builder newBuilderForType(
        io.confluent.shaded.com.google.protobuf.AbstractMessage.BuilderParent parent) {
      // Builder created on behalf of an enclosing builder; the parent reference lets changes made
      // here mark the enclosing builder as changed.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code BrokerClusterComponent}
     */
    public static final class Builder extends
        io.confluent.shaded.com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:BrokerClusterComponent)
        io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponentOrBuilder {
      /**
       * Same descriptor the message class returns; both read the static field set during Alert's
       * initialization.
       */
      public static final io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return Alert.internal_static_alert_BrokerClusterComponent_descriptor;
      }

      @java.lang.Override
      protected io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        // The builder uses the same reflective table as the message, registered with both classes
        // so setters resolve on the builder and getters on either.
        return Alert.internal_static_alert_BrokerClusterComponent_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.class, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.Builder.class);
      }

      // Construct using io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.newBuilder()
      private Builder() {

      }

      /**
       * Parent-aware constructor used when this builder lives inside an enclosing builder; the
       * superclass stores the parent for change notifications.
       */
      private Builder(
          io.confluent.shaded.com.google.protobuf.AbstractMessage.BuilderParent parent) {
        super(parent);

      }
      /**
       * Resets both ids to empty and clears the presence bits, so a following buildPartial copies
       * nothing and the new message keeps its field initializers; unknown fields are cleared by
       * the superclass call.
       */
      @java.lang.Override
      public Builder clear() {
        super.clear();
        bitField0_ = 0;
        clusterId_ = "";
        brokerId_ = "";
        return this;
      }

      @java.lang.Override
      public io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Alert.internal_static_alert_BrokerClusterComponent_descriptor;
      }

      @java.lang.Override
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent getDefaultInstanceForType() {
        return io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.getDefaultInstance();
      }

      @java.lang.Override
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent build() {
        // Builds and then verifies completeness; isInitialized cannot fail for this message, so
        // the exception path is never taken here, but the check keeps the build contract uniform.
        io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @java.lang.Override
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent buildPartial() {
        // Creates the message, then copies only fields whose builder bits are set; fields never
        // touched keep the empty-string initializers of the message class.
        io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent result = new io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent(this);
        if (bitField0_ != 0) { buildPartial0(result); }
        // onBuilt tells the superclass a message was produced, so that a builder nested in a
        // parent starts reporting changes again on its next modification.
        onBuilt();
        return result;
      }

      private void buildPartial0(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent result) {
        // Bit 0x1 tracks clusterId and bit 0x2 tracks brokerId; a copied value may be a String or
        // a ByteString, moved as is without conversion.
        int from_bitField0_ = bitField0_;
        if (((from_bitField0_ & 0x00000001) != 0)) {
          result.clusterId_ = clusterId_;
        }
        if (((from_bitField0_ & 0x00000002) != 0)) {
          result.brokerId_ = brokerId_;
        }
      }

      /**
       * Type dispatch: a BrokerClusterComponent takes the fast typed merge, while any other
       * message goes through the superclass's descriptor-driven merge, which requires the same
       * descriptor.
       */
      @java.lang.Override
      public Builder mergeFrom(io.confluent.shaded.com.google.protobuf.Message other) {
        if (other instanceof io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent) {
          return mergeFrom((io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Merging the shared default instance changes nothing, so it returns at once. Otherwise only
       * non-empty strings overwrite: if this builder holds clusterId "a" and other has clusterId
       * "" and brokerId "b", the result keeps "a" and takes "b".
       */
      public Builder mergeFrom(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent other) {
        if (other == io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.getDefaultInstance()) return this;
        if (!other.getClusterId().isEmpty()) {
          // The other message's raw holder is copied, so a ByteString stays a ByteString until one
          // of the getters converts it.
          clusterId_ = other.clusterId_;
          bitField0_ |= 0x00000001;
          onChanged();
        }
        if (!other.getBrokerId().isEmpty()) {
          brokerId_ = other.brokerId_;
          bitField0_ |= 0x00000002;
          onChanged();
        }
        // Unknown fields from the other message are merged in too, so data from newer schema
        // versions survives a merge.
        this.mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
      }

      /**
       * No required fields exist, so a builder is always complete and build never throws for
       * missing data.
       */
      @java.lang.Override
      public final boolean isInitialized() {
        return true;
      }

      /**
       * Wire reader: each tag is the field number shifted left three bits, OR-ed with the wire
       * type; a repeated field number overwrites the earlier value, so the last occurrence wins.
       */
      @java.lang.Override
      public Builder mergeFrom(
          io.confluent.shaded.com.google.protobuf.CodedInputStream input,
          io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // A null registry is rejected before reading any bytes, so the stream position is
        // unchanged when this throws.
        if (extensionRegistry == null) {
          throw new java.lang.NullPointerException();
        }
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              // readTag returns 0 at end of input, which ends the loop normally.
              case 0:
                done = true;
                break;
              // Tag 10 is field 1 with wire type 2 (1 << 3 | 2): a length-delimited clusterId.
              case 10: {
                // readStringRequireUtf8 rejects invalid UTF-8 with InvalidProtocolBufferException,
                // so this builder only ever holds valid text from the wire.
                clusterId_ = input.readStringRequireUtf8();
                bitField0_ |= 0x00000001;
                break;
              } // case 10
              // Tag 18 is field 2 with wire type 2 (2 << 3 | 2): a length-delimited brokerId.
              case 18: {
                brokerId_ = input.readStringRequireUtf8();
                bitField0_ |= 0x00000002;
                break;
              } // case 18
              // Any other tag is stored as an unknown field and kept for reserialization;
              // parseUnknownField returns false only for an end-group tag, which ends this
              // message.
              default: {
                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                  done = true; // was an endgroup tag
                }
                break;
              } // default:
            } // switch (tag)
          } // while (!done)
        } catch (io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException e) {
          // unwrapIOException turns a parse error that only wraps a stream failure back into that
          // IOException, so stream problems are reported as I/O failures.
          throw e.unwrapIOException();
        } finally {
          // Runs on success and on failure, so an enclosing builder is notified even when parsing
          // stops midway and fields were partly filled.
          onChanged();
        } // finally
        return this;
      }
      /**
       * Presence bits for the builder's plain fields: 0x1 for clusterId, 0x2 for brokerId; cleared
       * by clear and by the clear methods below.
       */
      private int bitField0_;

      /**
       * Builder-side copy of the cluster id, not volatile because a builder is meant to be used
       * from one thread at a time.
       */
      private java.lang.Object clusterId_ = "";
      /**
       * <code>string clusterId = 1;</code>
       */
      public java.lang.String getClusterId() {
        // Same lazy decode as the message getter: a ByteString set through setClusterIdBytes is
        // decoded once and the String replaces it.
        java.lang.Object ref = clusterId_;
        if (!(ref instanceof java.lang.String)) {
          io.confluent.shaded.com.google.protobuf.ByteString bs =
              (io.confluent.shaded.com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          clusterId_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>string clusterId = 1;</code>
       */
      public io.confluent.shaded.com.google.protobuf.ByteString
          getClusterIdBytes() {
        // Converts a String to a UTF-8 ByteString once and stores the bytes, so the next
        // buildPartial hands the ByteString form to the message.
        java.lang.Object ref = clusterId_;
        if (ref instanceof String) {
          io.confluent.shaded.com.google.protobuf.ByteString b = 
              io.confluent.shaded.com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          clusterId_ = b;
          return b;
        } else {
          return (io.confluent.shaded.com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>string clusterId = 1;</code>
       */
      public Builder setClusterId(
          java.lang.String value) {
        // Null is rejected because an absent string is represented by empty text, not by null; the
        // value sets bit 0x1 even when empty.
        if (value == null) { throw new NullPointerException(); }
        clusterId_ = value;
        bitField0_ |= 0x00000001;
        onChanged();
        return this;
      }
      /**
       * <code>string clusterId = 1;</code>
       */
      public Builder clearClusterId() {
        // Restores the default instance's value and clears bit 0x1, so a following buildPartial
        // leaves the message's own initializer in place.
        clusterId_ = getDefaultInstance().getClusterId();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
        return this;
      }
      /**
       * <code>string clusterId = 1;</code>
       */
      public Builder setClusterIdBytes(
          io.confluent.shaded.com.google.protobuf.ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        // Validates the bytes as UTF-8 before storing them, so getClusterId can decode later
        // without failing; invalid input raises IllegalArgumentException and leaves the builder
        // unchanged.
        checkByteStringIsUtf8(value);
        clusterId_ = value;
        bitField0_ |= 0x00000001;
        onChanged();
        return this;
      }

      /**
       * Builder-side holder for field 2; like clusterId it may hold either a String or a
       * ByteString.
       */
      private java.lang.Object brokerId_ = "";
      /**
       * <code>string brokerId = 2;</code>
       */
      public java.lang.String getBrokerId() {
        // Decodes a held ByteString once and caches the String, matching the message-side getter.
        java.lang.Object ref = brokerId_;
        if (!(ref instanceof java.lang.String)) {
          io.confluent.shaded.com.google.protobuf.ByteString bs =
              (io.confluent.shaded.com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          brokerId_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>string brokerId = 2;</code>
       */
      public io.confluent.shaded.com.google.protobuf.ByteString
          getBrokerIdBytes() {
        // Encodes and caches the String as bytes on first request.
        java.lang.Object ref = brokerId_;
        if (ref instanceof String) {
          io.confluent.shaded.com.google.protobuf.ByteString b = 
              io.confluent.shaded.com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          brokerId_ = b;
          return b;
        } else {
          return (io.confluent.shaded.com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>string brokerId = 2;</code>
       */
      public Builder setBrokerId(
          java.lang.String value) {
        // Rejects null and marks bit 0x2 so buildPartial0 copies the value.
        if (value == null) { throw new NullPointerException(); }
        brokerId_ = value;
        bitField0_ |= 0x00000002;
        onChanged();
        return this;
      }
      /**
       * <code>string brokerId = 2;</code>
       */
      public Builder clearBrokerId() {
        // Clears bit 0x2 and resets the value to the default instance's broker id.
        brokerId_ = getDefaultInstance().getBrokerId();
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
        return this;
      }
      /**
       * <code>string brokerId = 2;</code>
       */
      public Builder setBrokerIdBytes(
          io.confluent.shaded.com.google.protobuf.ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        // Bytes must be valid UTF-8; the check throws before anything is stored.
        checkByteStringIsUtf8(value);
        brokerId_ = value;
        bitField0_ |= 0x00000002;
        onChanged();
        return this;
      }

    }

    // @@protoc_insertion_point(class_scope:BrokerClusterComponent)
    private static final io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent DEFAULT_INSTANCE;
    static {
      // Runs during class initialization and checks that the protobuf runtime on the classpath is
      // compatible with the version these classes were built against; an incompatible runtime
      // makes class loading fail here instead of misbehaving later.
      io.confluent.shaded.com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
          io.confluent.shaded.com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC, 4, 29, 3, "",
          BrokerClusterComponent.class.getName());
      // The shared empty message: every getDefaultInstance call, every absent nested field and
      // every newBuilder call starts from this one object.
      DEFAULT_INSTANCE = new io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent();
    }

    /**
     * Returns the single shared default; comparisons against it by identity are used in mergeFrom
     * and merge helpers to skip needless copies.
     */
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * The parser builds through a fresh Builder so wire parsing and builder merging share one code
     * path.
     */
    private static final io.confluent.shaded.com.google.protobuf.Parser<BrokerClusterComponent>
        PARSER = new io.confluent.shaded.com.google.protobuf.AbstractParser<BrokerClusterComponent>() {
      @java.lang.Override
      public BrokerClusterComponent parsePartialFrom(
          io.confluent.shaded.com.google.protobuf.CodedInputStream input,
          io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
        // Each parse starts from an empty builder, so nothing carries over between calls.
        Builder builder = newBuilder();
        try {
          builder.mergeFrom(input, extensionRegistry);
        } catch (io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException e) {
          // The partially filled message is attached to the error, letting callers inspect what
          // was read before the failure.
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (io.confluent.shaded.com.google.protobuf.UninitializedMessageException e) {
          // Uninitialized errors are turned into parse errors so callers only need to handle one
          // exception type; they cannot arise for this message but keep the contract uniform.
          throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        } catch (java.io.IOException e) {
          // Any other I/O failure is wrapped as a parse error carrying the partial message.
          throw new io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException(e)
              .setUnfinishedMessage(builder.buildPartial());
        }
        // buildPartial rather than build, so no completeness check is done here; callers such as
        // parseFrom perform that check where needed.
        return builder.buildPartial();
      }
    };

    /**
     * Exposes the parser so enclosing messages can parse this type as a nested field.
     */
    public static io.confluent.shaded.com.google.protobuf.Parser<BrokerClusterComponent> parser() {
      return PARSER;
    }

    /**
     * Instance-level access to the same static parser, used by the library when it only holds a
     * Message reference.
     */
    @java.lang.Override
    public io.confluent.shaded.com.google.protobuf.Parser<BrokerClusterComponent> getParserForType() {
      return PARSER;
    }

    /**
     * Returns the shared default regardless of this instance's contents.
     */
    @java.lang.Override
    public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Read view of ComponentDesc shared by message and builder; the component is a oneof, so at most
   * one of componentId and brokerCluster is set, and getComponentCase tells which.
   */
  public interface ComponentDescOrBuilder extends io.confluent.shaded.com.google.protobuf.MessageOrBuilder {

    /**
     * <code>string componentId = 3;</code>
     */
    boolean hasComponentId();
    /**
     * <code>string componentId = 3;</code>
     */
    java.lang.String getComponentId();
    /**
     * <code>string componentId = 3;</code>
     */
    io.confluent.shaded.com.google.protobuf.ByteString
        getComponentIdBytes();

    /**
     * <code>.BrokerClusterComponent brokerCluster = 4;</code>
     */
    boolean hasBrokerCluster();
    /**
     * <code>.BrokerClusterComponent brokerCluster = 4;</code>
     */
    io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent getBrokerCluster();
    /**
     * <code>.BrokerClusterComponent brokerCluster = 4;</code>
     */
    io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponentOrBuilder getBrokerClusterOrBuilder();

    /**
     * Reports which oneof member is set, or COMPONENT_NOT_SET when neither is.
     */
    io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc.ComponentCase getComponentCase();
  }

  /**
   * Protobuf type {@code ComponentDesc}
   */
  public static final class ComponentDesc extends
      io.confluent.shaded.com.google.protobuf.GeneratedMessage implements ComponentDescOrBuilder {
    /**
     * Serial id for the message class; protobuf serialization does not depend on it.
     */
    private static final long serialVersionUID = 0L;
    // Use ComponentDesc.newBuilder() to construct.
    private ComponentDesc(io.confluent.shaded.com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Receives unknown fields from the builder; the oneof case and value are set afterwards by
      // buildPartialOneofs.
      super(builder);
    }
    /**
     * Default construction leaves the oneof empty: case 0 and a null value.
     */
    private ComponentDesc() {
    }

    public static final io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Descriptor at message index 1, set by Alert's static initializer.
      return Alert.internal_static_alert_ComponentDesc_descriptor;
    }

    @java.lang.Override
    protected io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Accessor table for ComponentId, BrokerCluster and the Component oneof, resolved
      // reflectively on first use.
      return Alert.internal_static_alert_ComponentDesc_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc.class, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc.Builder.class);
    }

    /**
     * Number of the oneof member currently stored (3 or 4), or 0 when none; every getter checks
     * this before trusting component_.
     */
    private int componentCase_ = 0;
    /**
     * Holds the oneof value: a String or ByteString when the case is 3, a BrokerClusterComponent
     * when it is 4, and null when unset.
     */
    @SuppressWarnings("serial")
    private java.lang.Object component_;
    /**
     * Oneof case enum; each constant carries its field number so a stored case number maps
     * directly to a constant.
     */
    public enum ComponentCase
        implements io.confluent.shaded.com.google.protobuf.Internal.EnumLite,
            io.confluent.shaded.com.google.protobuf.AbstractMessageLite.InternalOneOfEnum {
      COMPONENTID(3),
      BROKERCLUSTER(4),
      COMPONENT_NOT_SET(0);
      private final int value;
      private ComponentCase(int value) {
        this.value = value;
      }
      /**
       * @param value The number of the enum to look for.
       * @return The enum associated with the given number.
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @java.lang.Deprecated
      public static ComponentCase valueOf(int value) {
        // Old spelling kept for compatibility; it only forwards to forNumber.
        return forNumber(value);
      }

      /**
       * Maps a field number to its case; numbers other than 3, 4 and 0 return null rather than
       * throwing.
       */
      public static ComponentCase forNumber(int value) {
        switch (value) {
          case 3: return COMPONENTID;
          case 4: return BROKERCLUSTER;
          case 0: return COMPONENT_NOT_SET;
          default: return null;
        }
      }
      public int getNumber() {
        return this.value;
      }
    };

    /**
     * Converts the stored case number; since only 0, 3 and 4 are ever stored, the result is never
     * null here.
     */
    public ComponentCase
        getComponentCase() {
      return ComponentCase.forNumber(
          componentCase_);
    }

    public static final int COMPONENTID_FIELD_NUMBER = 3;
    /**
     * <code>string componentId = 3;</code>
     */
    public boolean hasComponentId() {
      // Oneof members track presence, so this is true even when componentId was set to an empty
      // string.
      return componentCase_ == 3;
    }
    /**
     * <code>string componentId = 3;</code>
     */
    public java.lang.String getComponentId() {
      // Starts from empty text so an unset or other-case oneof yields "" without touching
      // component_.
      java.lang.Object ref = "";
      if (componentCase_ == 3) {
        ref = component_;
      }
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        io.confluent.shaded.com.google.protobuf.ByteString bs = (io.confluent.shaded.com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        // Caches the decoded String only while case 3 is still active, so a BrokerClusterComponent
        // held in component_ is never overwritten.
        if (componentCase_ == 3) {
          component_ = s;
        }
        return s;
      }
    }
    /**
     * <code>string componentId = 3;</code>
     */
    public io.confluent.shaded.com.google.protobuf.ByteString
        getComponentIdBytes() {
      // Returns empty bytes when the oneof holds something else; the encoded form is cached only
      // for case 3.
      java.lang.Object ref = "";
      if (componentCase_ == 3) {
        ref = component_;
      }
      if (ref instanceof java.lang.String) {
        io.confluent.shaded.com.google.protobuf.ByteString b = 
            io.confluent.shaded.com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        if (componentCase_ == 3) {
          component_ = b;
        }
        return b;
      } else {
        return (io.confluent.shaded.com.google.protobuf.ByteString) ref;
      }
    }

    /**
     * Field number 4 for the nested broker-cluster member of the oneof.
     */
    public static final int BROKERCLUSTER_FIELD_NUMBER = 4;
    /**
     * <code>.BrokerClusterComponent brokerCluster = 4;</code>
     */
    public boolean hasBrokerCluster() {
      // True only when the oneof currently holds the broker-cluster member.
      return componentCase_ == 4;
    }
    /**
     * <code>.BrokerClusterComponent brokerCluster = 4;</code>
     */
    public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent getBrokerCluster() {
      // The cast is valid only under case 4; any other case returns the shared default
      // BrokerClusterComponent rather than null.
      if (componentCase_ == 4) {
         return (io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent) component_;
      }
      return io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.getDefaultInstance();
    }
    /**
     * <code>.BrokerClusterComponent brokerCluster = 4;</code>
     */
    public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponentOrBuilder getBrokerClusterOrBuilder() {
      // Same as getBrokerCluster, typed as the read-only view; the finished message never holds a
      // builder, so the stored message itself is returned.
      if (componentCase_ == 4) {
         return (io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent) component_;
      }
      return io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.getDefaultInstance();
    }

    /**
     * Tri-state cache, as in the other messages; with no required fields it settles on 1.
     */
    private byte memoizedIsInitialized = -1;
    @java.lang.Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // Cached as complete on the first call.
      memoizedIsInitialized = 1;
      return true;
    }

    @java.lang.Override
    public void writeTo(io.confluent.shaded.com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Unlike a plain string field, a set oneof string is written even when empty: case 3 with ""
      // still emits tag 26 and a zero length, 2 bytes, so presence survives a round trip.
      if (componentCase_ == 3) {
        io.confluent.shaded.com.google.protobuf.GeneratedMessage.writeString(output, 3, component_);
      }
      if (componentCase_ == 4) {
        // The nested message is written length-delimited under field 4, using its own cached size.
        output.writeMessage(4, (io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent) component_);
      }
      getUnknownFields().writeTo(output);
    }

    @java.lang.Override
    public int getSerializedSize() {
      // Cached after the first computation; only the active oneof member contributes.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (componentCase_ == 3) {
        // Size of field 3 as tag, length and UTF-8 bytes; the helper accepts either the String or
        // the ByteString form held in component_.
        size += io.confluent.shaded.com.google.protobuf.GeneratedMessage.computeStringSize(3, component_);
      }
      if (componentCase_ == 4) {
        // Tag byte plus length prefix plus the nested message's serialized size.
        size += io.confluent.shaded.com.google.protobuf.CodedOutputStream.computeMessageSize(4, (io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent) component_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @java.lang.Override
    public boolean equals(final java.lang.Object obj) {
      // Identity short-cut before any field comparison.
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc)) {
        // Other types are compared by the superclass using descriptors and field values.
        return super.equals(obj);
      }
      io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc other = (io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc) obj;

      // Cases must match first, so a message with componentId "" and one with nothing set are
      // unequal even though both getters return "".
      if (!getComponentCase().equals(other.getComponentCase())) return false;
      // Only the member that is set is compared; an unset oneof has nothing further to compare.
      switch (componentCase_) {
        case 3:
          if (!getComponentId()
              .equals(other.getComponentId())) return false;
          break;
        case 4:
          if (!getBrokerCluster()
              .equals(other.getBrokerCluster())) return false;
          break;
        case 0:
        default:
      }
      if (!getUnknownFields().equals(other.getUnknownFields())) return false;
      return true;
    }

    @java.lang.Override
    public int hashCode() {
      // Cached once computed, with 0 as the not-yet-computed marker.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      // Mixes in only the active member's field number and value, matching the members equals
      // compares.
      switch (componentCase_) {
        case 3:
          hash = (37 * hash) + COMPONENTID_FIELD_NUMBER;
          hash = (53 * hash) + getComponentId().hashCode();
          break;
        case 4:
          hash = (37 * hash) + BROKERCLUSTER_FIELD_NUMBER;
          hash = (53 * hash) + getBrokerCluster().hashCode();
          break;
        case 0:
        default:
      }
      hash = (29 * hash) + getUnknownFields().hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Parse entry points that all delegate to PARSER; they differ only in input type and optional
     * extension registry.
     */
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc parseFrom(
        java.nio.ByteBuffer data)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc parseFrom(
        java.nio.ByteBuffer data,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc parseFrom(
        io.confluent.shaded.com.google.protobuf.ByteString data)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc parseFrom(
        io.confluent.shaded.com.google.protobuf.ByteString data,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc parseFrom(byte[] data)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc parseFrom(
        byte[] data,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Stream parse that reports stream failures as IOException rather than wrapping them.
     */
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc parseFrom(
        java.io.InputStream input,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first, then exactly that many bytes as one ComponentDesc.
     */
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc parseDelimitedFrom(
        java.io.InputStream input,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc parseFrom(
        io.confluent.shaded.com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc parseFrom(
        io.confluent.shaded.com.google.protobuf.CodedInputStream input,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Fresh empty builder of this type for the library's generic code.
     */
    @java.lang.Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // Starts from the default instance's toBuilder, which returns an empty builder without
      // merging.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc prototype) {
      // Copies the prototype's set oneof member into a fresh builder.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @java.lang.Override
    public Builder toBuilder() {
      // Non-default messages are copied into a new builder, leaving this message unchanged.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @java.lang.Override
    protected Builder newBuilderForType(
        io.confluent.shaded.com.google.protobuf.AbstractMessage.BuilderParent parent) {
      // Nested builder reporting changes to the given parent.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code ComponentDesc}
     */
    public static final class Builder extends
        io.confluent.shaded.com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:ComponentDesc)
        io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDescOrBuilder {
      public static final io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        // Same descriptor as the message class, message index 1.
        return Alert.internal_static_alert_ComponentDesc_descriptor;
      }

      @java.lang.Override
      protected io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Alert.internal_static_alert_ComponentDesc_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc.class, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc.Builder.class);
      }

      // Construct using io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc.newBuilder()
      private Builder() {

      }

      private Builder(
          io.confluent.shaded.com.google.protobuf.AbstractMessage.BuilderParent parent) {
        // Parent-aware constructor used when this builder is a field inside another builder.
        super(parent);

      }
      @java.lang.Override
      public Builder clear() {
        // Resets the oneof to unset; a created broker-cluster builder is cleared but kept, so
        // later use of it starts from empty fields.
        super.clear();
        bitField0_ = 0;
        if (brokerClusterBuilder_ != null) {
          brokerClusterBuilder_.clear();
        }
        componentCase_ = 0;
        component_ = null;
        return this;
      }

      @java.lang.Override
      public io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Alert.internal_static_alert_ComponentDesc_descriptor;
      }

      @java.lang.Override
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc getDefaultInstanceForType() {
        return io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc.getDefaultInstance();
      }

      @java.lang.Override
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc build() {
        // Builds and checks completeness; the check cannot fail for this type.
        io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @java.lang.Override
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc buildPartial() {
        // Constructs the message, then copies plain fields (if any bits are set) and finally the
        // oneof, which is copied on every call.
        io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc result = new io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc(this);
        if (bitField0_ != 0) { buildPartial0(result); }
        // Oneof state lives outside the presence bits, so it is copied unconditionally.
        buildPartialOneofs(result);
        onBuilt();
        return result;
      }

      private void buildPartial0(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc result) {
        int from_bitField0_ = bitField0_;
      }

      private void buildPartialOneofs(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc result) {
        // Copies the case and raw value first; for case 4 with a nested builder the value is then
        // replaced by that builder's result, because component_ is null once the builder owns the
        // value.
        result.componentCase_ = componentCase_;
        result.component_ = this.component_;
        if (componentCase_ == 4 &&
            brokerClusterBuilder_ != null) {
          result.component_ = brokerClusterBuilder_.build();
        }
      }

      @java.lang.Override
      public Builder mergeFrom(io.confluent.shaded.com.google.protobuf.Message other) {
        if (other instanceof io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc) {
          return mergeFrom((io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * A set componentId replaces whatever this builder holds; a set brokerCluster is merged
       * field by field into an existing one. Example: this holds brokerCluster {clusterId "a"} and
       * other has brokerCluster {brokerId "b"}, giving {clusterId "a", brokerId "b"}.
       */
      public Builder mergeFrom(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc other) {
        if (other == io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc.getDefaultInstance()) return this;
        switch (other.getComponentCase()) {
          case COMPONENTID: {
            // Switches this builder to case 3 and takes the raw holder, String or ByteString,
            // without conversion.
            componentCase_ = 3;
            component_ = other.component_;
            onChanged();
            break;
          }
          case BROKERCLUSTER: {
            // Delegates to mergeBrokerCluster so existing nested fields are kept and only the
            // other's non-empty ones overwrite.
            mergeBrokerCluster(other.getBrokerCluster());
            break;
          }
          case COMPONENT_NOT_SET: {
            break;
          }
        }
        // Unknown fields merge regardless of the oneof case.
        this.mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
      }

      @java.lang.Override
      public final boolean isInitialized() {
        // No required fields, so the builder is always complete.
        return true;
      }

      @java.lang.Override
      public Builder mergeFrom(
          io.confluent.shaded.com.google.protobuf.CodedInputStream input,
          io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // A null registry is rejected before reading.
        if (extensionRegistry == null) {
          throw new java.lang.NullPointerException();
        }
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              // Zero tag means end of input.
              case 0:
                done = true;
                break;
              // Tag 26 is field 3, wire type 2 (3 << 3 | 2): componentId, which switches the oneof
              // to case 3 and drops any earlier brokerCluster value held in component_.
              case 26: {
                java.lang.String s = input.readStringRequireUtf8();
                componentCase_ = 3;
                component_ = s;
                break;
              } // case 26
              // Tag 34 is field 4, wire type 2 (4 << 3 | 2); the bytes are read straight into the
              // nested field builder, so several occurrences of field 4 merge into one value.
              case 34: {
                input.readMessage(
                    getBrokerClusterFieldBuilder().getBuilder(),
                    extensionRegistry);
                // Case is set after a successful read; if readMessage throws, the case is left as
                // it was.
                componentCase_ = 4;
                break;
              } // case 34
              default: {
                // Unknown tags are preserved; an end-group tag stops this message.
                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                  done = true; // was an endgroup tag
                }
                break;
              } // default:
            } // switch (tag)
          } // while (!done)
        } catch (io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException e) {
          // Stream failures wrapped in a parse error are rethrown as the original IOException.
          throw e.unwrapIOException();
        } finally {
          // Notifies any parent even when parsing aborts partway.
          onChanged();
        } // finally
        return this;
      }
      /**
       * Builder-side oneof state; component_ is null whenever the nested broker-cluster builder
       * owns the case 4 value.
       */
      private int componentCase_ = 0;
      private java.lang.Object component_;
      public ComponentCase
          getComponentCase() {
        // Maps the stored number to the case enum.
        return ComponentCase.forNumber(
            componentCase_);
      }

      /**
       * Unsets whichever member is active and notifies listeners.
       */
      public Builder clearComponent() {
        componentCase_ = 0;
        component_ = null;
        onChanged();
        return this;
      }

      private int bitField0_;

      /**
       * <code>string componentId = 3;</code>
       */
      public boolean hasComponentId() {
        // True only while case 3 is active, even for an empty id.
        return componentCase_ == 3;
      }
      /**
       * <code>string componentId = 3;</code>
       */
      public java.lang.String getComponentId() {
        // Returns "" when another member or none is set; otherwise decodes a ByteString once,
        // caching the String only while case 3 holds.
        java.lang.Object ref = "";
        if (componentCase_ == 3) {
          ref = component_;
        }
        if (!(ref instanceof java.lang.String)) {
          io.confluent.shaded.com.google.protobuf.ByteString bs =
              (io.confluent.shaded.com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          if (componentCase_ == 3) {
            component_ = s;
          }
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>string componentId = 3;</code>
       */
      public io.confluent.shaded.com.google.protobuf.ByteString
          getComponentIdBytes() {
        // Encodes the String once for case 3 and caches the bytes; other cases return empty bytes.
        java.lang.Object ref = "";
        if (componentCase_ == 3) {
          ref = component_;
        }
        if (ref instanceof String) {
          io.confluent.shaded.com.google.protobuf.ByteString b = 
              io.confluent.shaded.com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          if (componentCase_ == 3) {
            component_ = b;
          }
          return b;
        } else {
          return (io.confluent.shaded.com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>string componentId = 3;</code>
       */
      public Builder setComponentId(
          java.lang.String value) {
        // Rejects null, then makes componentId the active member, replacing any broker-cluster
        // value.
        if (value == null) { throw new NullPointerException(); }
        componentCase_ = 3;
        component_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string componentId = 3;</code>
       */
      public Builder clearComponentId() {
        // Does nothing when the oneof holds the other member, so clearing the id cannot erase a
        // brokerCluster value.
        if (componentCase_ == 3) {
          componentCase_ = 0;
          component_ = null;
          onChanged();
        }
        return this;
      }
      /**
       * <code>string componentId = 3;</code>
       */
      public Builder setComponentIdBytes(
          io.confluent.shaded.com.google.protobuf.ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        // Validates UTF-8 before switching the oneof to case 3.
        checkByteStringIsUtf8(value);
        componentCase_ = 3;
        component_ = value;
        onChanged();
        return this;
      }

      /**
       * Created lazily by getBrokerClusterFieldBuilder; once it exists, it owns the case 4 value
       * and component_ no longer holds it.
       */
      private io.confluent.shaded.com.google.protobuf.SingleFieldBuilder<
          io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.Builder, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponentOrBuilder> brokerClusterBuilder_;
      /**
       * <code>.BrokerClusterComponent brokerCluster = 4;</code>
       */
      public boolean hasBrokerCluster() {
        return componentCase_ == 4;
      }
      /**
       * <code>.BrokerClusterComponent brokerCluster = 4;</code>
       */
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent getBrokerCluster() {
        // Reads from component_ while no nested builder exists, otherwise from the builder; either
        // way a non-active member yields the shared default instance.
        if (brokerClusterBuilder_ == null) {
          if (componentCase_ == 4) {
            return (io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent) component_;
          }
          return io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.getDefaultInstance();
        } else {
          if (componentCase_ == 4) {
            return brokerClusterBuilder_.getMessage();
          }
          return io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.getDefaultInstance();
        }
      }
      /**
       * <code>.BrokerClusterComponent brokerCluster = 4;</code>
       */
      public Builder setBrokerCluster(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent value) {
        // Without a nested builder, the value is stored directly and null is rejected here; with
        // one, setMessage on the field builder takes the value.
        if (brokerClusterBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          component_ = value;
          onChanged();
        } else {
          brokerClusterBuilder_.setMessage(value);
        }
        // The case is switched to 4 only after the value is stored, so a null rejection leaves the
        // previous member in place.
        componentCase_ = 4;
        return this;
      }
      /**
       * <code>.BrokerClusterComponent brokerCluster = 4;</code>
       */
      public Builder setBrokerCluster(
          io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.Builder builderForValue) {
        if (brokerClusterBuilder_ == null) {
          // The given builder is built at call time; later changes to it do not affect this oneof.
          component_ = builderForValue.build();
          onChanged();
        } else {
          brokerClusterBuilder_.setMessage(builderForValue.build());
        }
        componentCase_ = 4;
        return this;
      }
      /**
       * <code>.BrokerClusterComponent brokerCluster = 4;</code>
       */
      public Builder mergeBrokerCluster(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent value) {
        // With no nested builder, merges into the stored value only when case 4 is active and
        // holds something other than the shared default; otherwise the argument simply replaces
        // the value.
        if (brokerClusterBuilder_ == null) {
          if (componentCase_ == 4 &&
              component_ != io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.getDefaultInstance()) {
            component_ = io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.newBuilder((io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent) component_)
                .mergeFrom(value).buildPartial();
          } else {
            component_ = value;
          }
          onChanged();
        } else {
          // With a nested builder, an active case 4 merges in place; any other case replaces the
          // builder's content with the argument.
          if (componentCase_ == 4) {
            brokerClusterBuilder_.mergeFrom(value);
          } else {
            brokerClusterBuilder_.setMessage(value);
          }
        }
        componentCase_ = 4;
        return this;
      }
      /**
       * <code>.BrokerClusterComponent brokerCluster = 4;</code>
       */
      public Builder clearBrokerCluster() {
        // Only clears when brokerCluster is the active member, so an active componentId survives.
        if (brokerClusterBuilder_ == null) {
          if (componentCase_ == 4) {
            componentCase_ = 0;
            component_ = null;
            onChanged();
          }
        } else {
          if (componentCase_ == 4) {
            componentCase_ = 0;
            component_ = null;
          }
          // The nested builder is cleared even if another member is active, so a later switch back
          // to brokerCluster starts empty.
          brokerClusterBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>.BrokerClusterComponent brokerCluster = 4;</code>
       */
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.Builder getBrokerClusterBuilder() {
        // Returns a live builder for the nested value; calling it switches the oneof to case 4,
        // replacing an active componentId.
        return getBrokerClusterFieldBuilder().getBuilder();
      }
      /**
       * <code>.BrokerClusterComponent brokerCluster = 4;</code>
       */
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponentOrBuilder getBrokerClusterOrBuilder() {
        // Uses the live nested builder only when both case 4 is active and the builder exists;
        // otherwise falls back to the stored message or the default.
        if ((componentCase_ == 4) && (brokerClusterBuilder_ != null)) {
          return brokerClusterBuilder_.getMessageOrBuilder();
        } else {
          if (componentCase_ == 4) {
            return (io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent) component_;
          }
          return io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.getDefaultInstance();
        }
      }
      /**
       * <code>.BrokerClusterComponent brokerCluster = 4;</code>
       */
      private io.confluent.shaded.com.google.protobuf.SingleFieldBuilder<
          io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.Builder, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponentOrBuilder> 
          getBrokerClusterFieldBuilder() {
        // Creates the field builder on first call, seeded with the current case 4 value or, when
        // another member is active, with the default instance; ownership moves to the builder and
        // component_ is nulled.
        if (brokerClusterBuilder_ == null) {
          // Any componentId held in component_ is discarded here because it cannot seed a message
          // builder.
          if (!(componentCase_ == 4)) {
            component_ = io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.getDefaultInstance();
          }
          brokerClusterBuilder_ = new io.confluent.shaded.com.google.protobuf.SingleFieldBuilder<
              io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent.Builder, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponentOrBuilder>(
                  (io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.BrokerClusterComponent) component_,
                  getParentForChildren(),
                  isClean());
          // The builder now owns the value; buildPartialOneofs reads it from there.
          component_ = null;
        }
        // Every call makes brokerCluster the active member and notifies the parent, which is why
        // even read-only use of getBrokerClusterBuilder changes the oneof.
        componentCase_ = 4;
        onChanged();
        return brokerClusterBuilder_;
      }

    }

    // @@protoc_insertion_point(class_scope:ComponentDesc)
    private static final io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc DEFAULT_INSTANCE;
    static {
      // Class-load check that the protobuf runtime is compatible; failure stops class
      // initialization.
      io.confluent.shaded.com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
          io.confluent.shaded.com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC, 4, 29, 3, "",
          ComponentDesc.class.getName());
      // Shared empty instance with no oneof member set.
      DEFAULT_INSTANCE = new io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc();
    }

    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Parses by filling a fresh builder, like the other messages.
     */
    private static final io.confluent.shaded.com.google.protobuf.Parser<ComponentDesc>
        PARSER = new io.confluent.shaded.com.google.protobuf.AbstractParser<ComponentDesc>() {
      @java.lang.Override
      public ComponentDesc parsePartialFrom(
          io.confluent.shaded.com.google.protobuf.CodedInputStream input,
          io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
        // Fresh builder per parse call.
        Builder builder = newBuilder();
        try {
          builder.mergeFrom(input, extensionRegistry);
        } catch (io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException e) {
          // Attaches what was read so far to the parse error.
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (io.confluent.shaded.com.google.protobuf.UninitializedMessageException e) {
          // Turns an uninitialized-message error into a parse error with the partial result.
          throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        } catch (java.io.IOException e) {
          // Wraps other I/O errors as parse errors carrying the partial message.
          throw new io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException(e)
              .setUnfinishedMessage(builder.buildPartial());
        }
        // Returns without a completeness check; parseFrom callers handle that step.
        return builder.buildPartial();
      }
    };

    public static io.confluent.shaded.com.google.protobuf.Parser<ComponentDesc> parser() {
      return PARSER;
    }

    @java.lang.Override
    public io.confluent.shaded.com.google.protobuf.Parser<ComponentDesc> getParserForType() {
      return PARSER;
    }

    @java.lang.Override
    public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Read view of TriggerInfo: a window value, an error flag, an optional component description,
   * and a value oneof holding either a long or a StatusValue enum number.
   */
  public interface TriggerInfoOrBuilder extends io.confluent.shaded.com.google.protobuf.MessageOrBuilder {

    /**
     * <code>int64 window = 1;</code>
     * @return The window.
     */
    long getWindow();

    /**
     * <code>bool hasError = 2;</code>
     * @return The hasError.
     */
    boolean getHasError();

    /**
     * <code>.ComponentDesc component = 3;</code>
     * @return Whether the component field is set.
     */
    boolean hasComponent();
    /**
     * <code>.ComponentDesc component = 3;</code>
     * @return The component.
     */
    io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc getComponent();
    /**
     * <code>.ComponentDesc component = 3;</code>
     */
    io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDescOrBuilder getComponentOrBuilder();

    /**
     * <code>int64 longValue = 7;</code>
     * @return Whether the longValue field is set.
     */
    boolean hasLongValue();
    /**
     * <code>int64 longValue = 7;</code>
     * @return The longValue.
     */
    long getLongValue();

    /**
     * <code>.command_alert.StatusValue statusValue = 8;</code>
     * @return Whether the statusValue field is set.
     */
    boolean hasStatusValue();
    /**
     * <code>.command_alert.StatusValue statusValue = 8;</code>
     * @return The enum numeric value on the wire for statusValue.
     */
    int getStatusValueValue();
    /**
     * <code>.command_alert.StatusValue statusValue = 8;</code>
     * @return The statusValue.
     */
    io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.StatusValue getStatusValue();

    /**
     * Which value member is set: longValue, statusValue, or neither.
     */
    io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo.ValueCase getValueCase();
  }

  /**
   * Protobuf type {@code TriggerInfo}
   */
  public static final class TriggerInfo extends
      io.confluent.shaded.com.google.protobuf.GeneratedMessage implements TriggerInfoOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * Message-side presence bits: only 0x1 is used, marking that component was set; builder bit
     * 0x4 is mapped onto it in buildPartial0.
     */
    private int bitField0_;
    // Use TriggerInfo.newBuilder() to construct.
    private TriggerInfo(io.confluent.shaded.com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Takes unknown fields from the builder; field values are copied afterwards.
      super(builder);
    }
    /**
     * Default: window 0, hasError false, no component, no value member.
     */
    private TriggerInfo() {
    }

    public static final io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Descriptor at message index 2.
      return Alert.internal_static_alert_TriggerInfo_descriptor;
    }

    @java.lang.Override
    protected io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Accessor table covering the five fields plus the Value oneof.
      return Alert.internal_static_alert_TriggerInfo_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo.class, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo.Builder.class);
    }

    /**
     * Field number of the active value member (7 or 8), or 0 when unset.
     */
    private int valueCase_ = 0;
    /**
     * Boxed value: a Long for case 7 or an Integer enum number for case 8; null when unset.
     */
    @SuppressWarnings("serial")
    private java.lang.Object value_;
    /**
     * Value oneof cases with their field numbers.
     */
    public enum ValueCase
        implements io.confluent.shaded.com.google.protobuf.Internal.EnumLite,
            io.confluent.shaded.com.google.protobuf.AbstractMessageLite.InternalOneOfEnum {
      LONGVALUE(7),
      STATUSVALUE(8),
      VALUE_NOT_SET(0);
      private final int value;
      private ValueCase(int value) {
        this.value = value;
      }
      /**
       * @param value The number of the enum to look for.
       * @return The enum associated with the given number.
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @java.lang.Deprecated
      public static ValueCase valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Numbers other than 7, 8 and 0 map to null.
       */
      public static ValueCase forNumber(int value) {
        switch (value) {
          case 7: return LONGVALUE;
          case 8: return STATUSVALUE;
          case 0: return VALUE_NOT_SET;
          default: return null;
        }
      }
      public int getNumber() {
        return this.value;
      }
    };

    public ValueCase
        getValueCase() {
      return ValueCase.forNumber(
          valueCase_);
    }

    public static final int WINDOW_FIELD_NUMBER = 1;
    /**
     * Field 1; 0 means unset, so a zero window is never written to the wire.
     */
    private long window_ = 0L;
    /**
     * <code>int64 window = 1;</code>
     * @return The window.
     */
    @java.lang.Override
    public long getWindow() {
      return window_;
    }

    public static final int HASERROR_FIELD_NUMBER = 2;
    /**
     * Field 2; false means unset and is not written.
     */
    private boolean hasError_ = false;
    /**
     * <code>bool hasError = 2;</code>
     * @return The hasError.
     */
    @java.lang.Override
    public boolean getHasError() {
      return hasError_;
    }

    public static final int COMPONENT_FIELD_NUMBER = 3;
    /**
     * Null when absent; getters substitute the shared default instance, while presence comes from
     * bitField0_.
     */
    private io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc component_;
    /**
     * <code>.ComponentDesc component = 3;</code>
     * @return Whether the component field is set.
     */
    @java.lang.Override
    public boolean hasComponent() {
      // Presence comes from the bit, not from a null check, so a component explicitly set to an
      // empty ComponentDesc still counts as present.
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>.ComponentDesc component = 3;</code>
     * @return The component.
     */
    @java.lang.Override
    public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc getComponent() {
      // Never returns null: an absent component reads as the default ComponentDesc.
      return component_ == null ? io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc.getDefaultInstance() : component_;
    }
    /**
     * <code>.ComponentDesc component = 3;</code>
     */
    @java.lang.Override
    public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDescOrBuilder getComponentOrBuilder() {
      return component_ == null ? io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc.getDefaultInstance() : component_;
    }

    public static final int LONGVALUE_FIELD_NUMBER = 7;
    /**
     * <code>int64 longValue = 7;</code>
     * @return Whether the longValue field is set.
     */
    public boolean hasLongValue() {
      // True only while the oneof holds field 7, including when its value is 0.
      return valueCase_ == 7;
    }
    /**
     * <code>int64 longValue = 7;</code>
     * @return The longValue.
     */
    public long getLongValue() {
      // Unboxes the stored Long when case 7 is active; any other case reads as 0.
      if (valueCase_ == 7) {
        return (java.lang.Long) value_;
      }
      return 0L;
    }

    public static final int STATUSVALUE_FIELD_NUMBER = 8;
    /**
     * <code>.command_alert.StatusValue statusValue = 8;</code>
     * @return Whether the statusValue field is set.
     */
    @java.lang.Override public boolean hasStatusValue() {
      return valueCase_ == 8;
    }
    /**
     * <code>.command_alert.StatusValue statusValue = 8;</code>
     * @return The enum numeric value on the wire for statusValue.
     */
    @java.lang.Override public int getStatusValueValue() {
      // Raw enum number as stored, including numbers the StatusValue enum has no constant for; 0
      // when another member or none is set.
      if (valueCase_ == 8) {
        return (java.lang.Integer) value_;
      }
      return 0;
    }
    /**
     * <code>.command_alert.StatusValue statusValue = 8;</code>
     * @return The statusValue.
     */
    @java.lang.Override public io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.StatusValue getStatusValue() {
      // Maps the stored number to an enum constant, turning numbers without a constant into
      // UNRECOGNIZED; when the oneof holds something else it returns ONLINE.
      if (valueCase_ == 8) {
        io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.StatusValue result = io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.StatusValue.forNumber((java.lang.Integer) value_);
        return result == null ? io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.StatusValue.UNRECOGNIZED : result;
      }
      return io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.StatusValue.ONLINE;
    }

    private byte memoizedIsInitialized = -1;
    @java.lang.Override
    public final boolean isInitialized() {
      // Cached completeness check; it settles on 1.
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @java.lang.Override
    public void writeTo(io.confluent.shaded.com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Scalars use implicit presence: window 0 and hasError false are skipped. Example: window
      // 60000 needs a 3-byte varint (between 2^14 and 2^21), so with its tag it costs 4 bytes, and
      // hasError true costs 2.
      if (window_ != 0L) {
        output.writeInt64(1, window_);
      }
      if (hasError_ != false) {
        output.writeBool(2, hasError_);
      }
      // The component is written whenever the presence bit is set, even if it equals the default,
      // so presence survives serialization.
      if (((bitField0_ & 0x00000001) != 0)) {
        output.writeMessage(3, getComponent());
      }
      // A set oneof long is written even when it is 0: case 7 with 0 emits tag 56 and a single
      // zero byte.
      if (valueCase_ == 7) {
        output.writeInt64(
            7, (long)((java.lang.Long) value_));
      }
      if (valueCase_ == 8) {
        // Writes the raw enum number, so unrecognized numbers round-trip unchanged.
        output.writeEnum(8, ((java.lang.Integer) value_));
      }
      getUnknownFields().writeTo(output);
    }

    @java.lang.Override
    public int getSerializedSize() {
      // Cached size after first computation.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      // Mirrors writeTo's conditions exactly, so the computed size always matches the bytes
      // written.
      if (window_ != 0L) {
        size += io.confluent.shaded.com.google.protobuf.CodedOutputStream
          .computeInt64Size(1, window_);
      }
      if (hasError_ != false) {
        size += io.confluent.shaded.com.google.protobuf.CodedOutputStream
          .computeBoolSize(2, hasError_);
      }
      // Nested size includes the tag, the length prefix and the ComponentDesc's own size.
      if (((bitField0_ & 0x00000001) != 0)) {
        size += io.confluent.shaded.com.google.protobuf.CodedOutputStream.computeMessageSize(3, getComponent());
      }
      if (valueCase_ == 7) {
        size += io.confluent.shaded.com.google.protobuf.CodedOutputStream
          .computeInt64Size(
            7, (long)((java.lang.Long) value_));
      }
      // Enum size is the varint size of the raw number plus the tag byte.
      if (valueCase_ == 8) {
        size += io.confluent.shaded.com.google.protobuf.CodedOutputStream
          .computeEnumSize(8, ((java.lang.Integer) value_));
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @java.lang.Override
    public boolean equals(final java.lang.Object obj) {
      // Identity short-cut.
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo)) {
        return super.equals(obj);
      }
      io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo other = (io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo) obj;

      // Scalars compare directly; component presence is compared before the component itself, so
      // absent and explicitly-empty components are unequal.
      if (getWindow()
          != other.getWindow()) return false;
      if (getHasError()
          != other.getHasError()) return false;
      if (hasComponent() != other.hasComponent()) return false;
      if (hasComponent()) {
        if (!getComponent()
            .equals(other.getComponent())) return false;
      }
      // Value case must match before the values are compared.
      if (!getValueCase().equals(other.getValueCase())) return false;
      switch (valueCase_) {
        case 7:
          if (getLongValue()
              != other.getLongValue()) return false;
          break;
        case 8:
          // Compares raw numbers, so two unrecognized but identical enum numbers are equal.
          if (getStatusValueValue()
              != other.getStatusValueValue()) return false;
          break;
        case 0:
        default:
      }
      if (!getUnknownFields().equals(other.getUnknownFields())) return false;
      return true;
    }

    @java.lang.Override
    public int hashCode() {
      // Cached once computed, with 0 as the not-yet-computed marker.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + WINDOW_FIELD_NUMBER;
      // hashLong folds the 64-bit value into 32 bits; window and hasError are always mixed in,
      // even at their defaults.
      hash = (53 * hash) + io.confluent.shaded.com.google.protobuf.Internal.hashLong(
          getWindow());
      hash = (37 * hash) + HASERROR_FIELD_NUMBER;
      hash = (53 * hash) + io.confluent.shaded.com.google.protobuf.Internal.hashBoolean(
          getHasError());
      // The component contributes only when present, matching equals.
      if (hasComponent()) {
        hash = (37 * hash) + COMPONENT_FIELD_NUMBER;
        hash = (53 * hash) + getComponent().hashCode();
      }
      switch (valueCase_) {
        case 7:
          hash = (37 * hash) + LONGVALUE_FIELD_NUMBER;
          hash = (53 * hash) + io.confluent.shaded.com.google.protobuf.Internal.hashLong(
              getLongValue());
          break;
        case 8:
          hash = (37 * hash) + STATUSVALUE_FIELD_NUMBER;
          // The raw enum number is mixed in directly, consistent with equals comparing numbers.
          hash = (53 * hash) + getStatusValueValue();
          break;
        case 0:
        default:
      }
      hash = (29 * hash) + getUnknownFields().hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Parse entry points for TriggerInfo; all delegate to PARSER.
     */
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo parseFrom(
        java.nio.ByteBuffer data)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo parseFrom(
        java.nio.ByteBuffer data,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo parseFrom(
        io.confluent.shaded.com.google.protobuf.ByteString data)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo parseFrom(
        io.confluent.shaded.com.google.protobuf.ByteString data,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo parseFrom(byte[] data)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo parseFrom(
        byte[] data,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo parseFrom(
        java.io.InputStream input,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Length-prefixed parse; returns null at end of stream before a prefix.
     */
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo parseDelimitedFrom(
        java.io.InputStream input,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo parseFrom(
        io.confluent.shaded.com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo parseFrom(
        io.confluent.shaded.com.google.protobuf.CodedInputStream input,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Fresh empty builder for generic library code.
     */
    @java.lang.Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // Empty builder via the default instance's short-cut.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo prototype) {
      // Copies a prototype into a fresh builder.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @java.lang.Override
    public Builder toBuilder() {
      // Copies this message into a new builder unless it is the default.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @java.lang.Override
    protected Builder newBuilderForType(
        io.confluent.shaded.com.google.protobuf.AbstractMessage.BuilderParent parent) {
      // Builder tied to a parent for change notification.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code TriggerInfo}
     */
    public static final class Builder extends
        io.confluent.shaded.com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:TriggerInfo)
        io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfoOrBuilder {
      public static final io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        // Same descriptor as the message, index 2.
        return Alert.internal_static_alert_TriggerInfo_descriptor;
      }

      @java.lang.Override
      protected io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Alert.internal_static_alert_TriggerInfo_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo.class, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo.Builder.class);
      }

      // Construct using io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo.newBuilder()
      private Builder() {
        // Both constructors call this so the component field builder is created up front when the
        // library's alwaysUseFieldBuilders flag is on.
        maybeForceBuilderInitialization();
      }

      private Builder(
          io.confluent.shaded.com.google.protobuf.AbstractMessage.BuilderParent parent) {
        // Parent-aware constructor used when nested in another builder.
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        // Only when the library-wide flag alwaysUseFieldBuilders is set; otherwise the component
        // builder is created lazily on first need.
        if (io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo.alwaysUseFieldBuilders) {
          getComponentFieldBuilder();
        }
      }
      @java.lang.Override
      public Builder clear() {
        // Resets every field and the oneof; a component field builder is disposed and dropped, so
        // later component access starts from a plain null field.
        super.clear();
        bitField0_ = 0;
        window_ = 0L;
        hasError_ = false;
        component_ = null;
        if (componentBuilder_ != null) {
          // dispose detaches the field builder from this parent, so it no longer sends change
          // notifications here.
          componentBuilder_.dispose();
          componentBuilder_ = null;
        }
        valueCase_ = 0;
        value_ = null;
        return this;
      }

      @java.lang.Override
      public io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Alert.internal_static_alert_TriggerInfo_descriptor;
      }

      @java.lang.Override
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo getDefaultInstanceForType() {
        return io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo.getDefaultInstance();
      }

      @java.lang.Override
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo build() {
        // Builds and checks completeness; this type has no required fields.
        io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @java.lang.Override
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo buildPartial() {
        // Copies presence-tracked fields only if some bit is set, then always copies the oneof.
        io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo result = new io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo(this);
        if (bitField0_ != 0) { buildPartial0(result); }
        buildPartialOneofs(result);
        onBuilt();
        return result;
      }

      /**
       * Builder bits are 0x1 window, 0x2 hasError and 0x4 component; only component needs a bit in
       * the message, so 0x4 becomes message bit 0x1. Example: builder bits 0x7 give a message
       * bitField0_ of 0x1.
       */
      private void buildPartial0(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo result) {
        int from_bitField0_ = bitField0_;
        if (((from_bitField0_ & 0x00000001) != 0)) {
          result.window_ = window_;
        }
        if (((from_bitField0_ & 0x00000002) != 0)) {
          result.hasError_ = hasError_;
        }
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000004) != 0)) {
          // The component comes from the field builder when one exists, since component_ is null
          // in that state.
          result.component_ = componentBuilder_ == null
              ? component_
              : componentBuilder_.build();
          to_bitField0_ |= 0x00000001;
        }
        result.bitField0_ |= to_bitField0_;
      }

      private void buildPartialOneofs(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo result) {
        // Value members are scalars with no nested builders, so the case and boxed value are
        // copied as is.
        result.valueCase_ = valueCase_;
        result.value_ = this.value_;
      }

      @java.lang.Override
      public Builder mergeFrom(io.confluent.shaded.com.google.protobuf.Message other) {
        // A TriggerInfo merges field by field; other message types go through the reflective
        // superclass merge.
        if (other instanceof io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo) {
          return mergeFrom((io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Scalars overwrite only when non-default, so merging cannot reset a value: with window 30
       * here and window 0 in other, window stays 30; likewise hasError is only ever raised to true
       * by a merge.
       */
      public Builder mergeFrom(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo other) {
        if (other == io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo.getDefaultInstance()) return this;
        if (other.getWindow() != 0L) {
          setWindow(other.getWindow());
        }
        if (other.getHasError() != false) {
          setHasError(other.getHasError());
        }
        if (other.hasComponent()) {
          // A present component merges field by field into this builder's component rather than
          // replacing it.
          mergeComponent(other.getComponent());
        }
        switch (other.getValueCase()) {
          case LONGVALUE: {
            // A set value member from other replaces whichever member this builder holds.
            setLongValue(other.getLongValue());
            break;
          }
          case STATUSVALUE: {
            // Copies the raw number, so unrecognized enum numbers survive the merge.
            setStatusValueValue(other.getStatusValueValue());
            break;
          }
          case VALUE_NOT_SET: {
            break;
          }
        }
        // Unknown fields are merged in as well.
        this.mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
      }

      @java.lang.Override
      public final boolean isInitialized() {
        // No required fields, so always complete.
        return true;
      }

      @java.lang.Override
      public Builder mergeFrom(
          io.confluent.shaded.com.google.protobuf.CodedInputStream input,
          io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // A null registry is rejected before any read.
        if (extensionRegistry == null) {
          throw new java.lang.NullPointerException();
        }
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              // End of input.
              case 0:
                done = true;
                break;
              // Tag 8 is field 1, wire type 0 (1 << 3 | 0): window as a varint.
              case 8: {
                window_ = input.readInt64();
                bitField0_ |= 0x00000001;
                break;
              } // case 8
              // Tag 16 is field 2, wire type 0: hasError.
              case 16: {
                hasError_ = input.readBool();
                bitField0_ |= 0x00000002;
                break;
              } // case 16
              // Tag 26 is field 3, wire type 2: the component is read into the nested field
              // builder, so repeated occurrences merge.
              case 26: {
                input.readMessage(
                    getComponentFieldBuilder().getBuilder(),
                    extensionRegistry);
                bitField0_ |= 0x00000004;
                break;
              } // case 26
              // Tag 56 is field 7, wire type 0 (7 << 3 | 0); the long is boxed into value_ and
              // replaces any statusValue.
              case 56: {
                value_ = input.readInt64();
                valueCase_ = 7;
                break;
              } // case 56
              // Tag 64 is field 8, wire type 0; the raw number is kept even when StatusValue has
              // no constant for it, so it can be written back unchanged.
              case 64: {
                int rawValue = input.readEnum();
                valueCase_ = 8;
                value_ = rawValue;
                break;
              } // case 64
              default: {
                // Unknown fields are kept; an end-group tag ends this message.
                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                  done = true; // was an endgroup tag
                }
                break;
              } // default:
            } // switch (tag)
          } // while (!done)
        } catch (io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException e) {
          // Stream failures surface as the original IOException.
          throw e.unwrapIOException();
        } finally {
          // Runs even when parsing fails, so a parent builder learns of partial changes.
          onChanged();
        } // finally
        return this;
      }
      /**
       * Builder's oneof number and boxed value, copied to the message in buildPartialOneofs.
       */
      private int valueCase_ = 0;
      private java.lang.Object value_;
      public ValueCase
          getValueCase() {
        return ValueCase.forNumber(
            valueCase_);
      }

      /**
       * Unsets whichever value member is active.
       */
      public Builder clearValue() {
        valueCase_ = 0;
        value_ = null;
        onChanged();
        return this;
      }

      /**
       * Builder presence bits: 0x1 window, 0x2 hasError, 0x4 component.
       */
      private int bitField0_;

      /**
       * Builder copy of window, starting at 0.
       */
      private long window_ ;
      /**
       * <code>int64 window = 1;</code>
       * @return The window.
       */
      @java.lang.Override
      public long getWindow() {
        return window_;
      }
      /**
       * <code>int64 window = 1;</code>
       * @param value The window to set.
       * @return This builder for chaining.
       */
      public Builder setWindow(long value) {

        // Sets bit 0x1 even for 0, so buildPartial0 copies the value; on the wire a 0 is still
        // omitted.
        window_ = value;
        bitField0_ |= 0x00000001;
        onChanged();
        return this;
      }
      /**
       * <code>int64 window = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearWindow() {
        // Clears the bit and restores 0.
        bitField0_ = (bitField0_ & ~0x00000001);
        window_ = 0L;
        onChanged();
        return this;
      }

      /**
       * Builder copy of the error flag, starting at false.
       */
      private boolean hasError_ ;
      /**
       * <code>bool hasError = 2;</code>
       * @return The hasError.
       */
      @java.lang.Override
      public boolean getHasError() {
        return hasError_;
      }
      /**
       * <code>bool hasError = 2;</code>
       * @param value The hasError to set.
       * @return This builder for chaining.
       */
      public Builder setHasError(boolean value) {

        // Stores the flag and marks bit 0x2.
        hasError_ = value;
        bitField0_ |= 0x00000002;
        onChanged();
        return this;
      }
      /**
       * <code>bool hasError = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearHasError() {
        // Clears bit 0x2 and restores false.
        bitField0_ = (bitField0_ & ~0x00000002);
        hasError_ = false;
        onChanged();
        return this;
      }

      /**
       * Plain component value, used until a field builder is created; at most one of component_
       * and componentBuilder_ holds the value.
       */
      private io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc component_;
      private io.confluent.shaded.com.google.protobuf.SingleFieldBuilder<
          io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc.Builder, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDescOrBuilder> componentBuilder_;
      /**
       * <code>.ComponentDesc component = 3;</code>
       * @return Whether the component field is set.
       */
      public boolean hasComponent() {
        // Presence follows bit 0x4, not whether a value object exists.
        return ((bitField0_ & 0x00000004) != 0);
      }
      /**
       * <code>.ComponentDesc component = 3;</code>
       * @return The component.
       */
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc getComponent() {
        // Reads from the field builder once one exists, else from component_ or the default.
        if (componentBuilder_ == null) {
          return component_ == null ? io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc.getDefaultInstance() : component_;
        } else {
          return componentBuilder_.getMessage();
        }
      }
      /**
       * <code>.ComponentDesc component = 3;</code>
       */
      public Builder setComponent(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc value) {
        // Without a field builder, null is rejected and the value stored directly; with one,
        // setMessage on the field builder takes it. Either way bit 0x4 is set.
        if (componentBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          component_ = value;
        } else {
          componentBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000004;
        onChanged();
        return this;
      }
      /**
       * <code>.ComponentDesc component = 3;</code>
       */
      public Builder setComponent(
          io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc.Builder builderForValue) {
        // The given builder is built immediately, so later changes to it do not reach this field.
        if (componentBuilder_ == null) {
          component_ = builderForValue.build();
        } else {
          componentBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000004;
        onChanged();
        return this;
      }
      /**
       * <code>.ComponentDesc component = 3;</code>
       */
      public Builder mergeComponent(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc value) {
        // Merges into the existing component only when it is present, non-null and not the shared
        // default; otherwise the argument replaces it outright. Example: existing {componentId
        // "x"} merged with {brokerCluster …} yields the brokerCluster member, since the oneof
        // switches.
        if (componentBuilder_ == null) {
          if (((bitField0_ & 0x00000004) != 0) &&
            component_ != null &&
            component_ != io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc.getDefaultInstance()) {
            // Routes through getComponentBuilder, which marks presence and moves the value into a
            // field builder before merging.
            getComponentBuilder().mergeFrom(value);
          } else {
            component_ = value;
          }
        } else {
          // With a field builder already present, merging happens inside it.
          componentBuilder_.mergeFrom(value);
        }
        if (component_ != null) {
          bitField0_ |= 0x00000004;
          onChanged();
        }
        return this;
      }
      /**
       * <code>.ComponentDesc component = 3;</code>
       */
      public Builder clearComponent() {
        // Clears presence and the value, and disposes any field builder so it stops notifying this
        // builder.
        bitField0_ = (bitField0_ & ~0x00000004);
        component_ = null;
        if (componentBuilder_ != null) {
          componentBuilder_.dispose();
          componentBuilder_ = null;
        }
        onChanged();
        return this;
      }
      /**
       * <code>.ComponentDesc component = 3;</code>
       */
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc.Builder getComponentBuilder() {
        // Marks the component present before handing out the builder, so edits made through it are
        // kept in the next build.
        bitField0_ |= 0x00000004;
        onChanged();
        return getComponentFieldBuilder().getBuilder();
      }
      /**
       * <code>.ComponentDesc component = 3;</code>
       */
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDescOrBuilder getComponentOrBuilder() {
        // Prefers the field builder's live view when one exists.
        if (componentBuilder_ != null) {
          return componentBuilder_.getMessageOrBuilder();
        } else {
          return component_ == null ?
              io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc.getDefaultInstance() : component_;
        }
      }
      /**
       * <code>.ComponentDesc component = 3;</code>
       */
      private io.confluent.shaded.com.google.protobuf.SingleFieldBuilder<
          io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc.Builder, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDescOrBuilder> 
          getComponentFieldBuilder() {
        // Creates the field builder on first call, seeded with the current component or the
        // default when absent; component_ is nulled because the field builder now owns the value.
        if (componentBuilder_ == null) {
          componentBuilder_ = new io.confluent.shaded.com.google.protobuf.SingleFieldBuilder<
              io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDesc.Builder, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ComponentDescOrBuilder>(
                  getComponent(),
                  getParentForChildren(),
                  isClean());
          component_ = null;
        }
        return componentBuilder_;
      }

      /**
       * <code>int64 longValue = 7;</code>
       * @return Whether the longValue field is set.
       */
      public boolean hasLongValue() {
        // True only while field 7 is the active member.
        return valueCase_ == 7;
      }
      /**
       * <code>int64 longValue = 7;</code>
       * @return The longValue.
       */
      public long getLongValue() {
        if (valueCase_ == 7) {
          // Unboxes the stored Long under case 7; otherwise 0.
          return (java.lang.Long) value_;
        }
        return 0L;
      }
      /**
       * <code>int64 longValue = 7;</code>
       * @param value The longValue to set.
       * @return This builder for chaining.
       */
      public Builder setLongValue(long value) {

        // Makes longValue the active member, dropping any statusValue; the value is boxed into
        // value_.
        valueCase_ = 7;
        value_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>int64 longValue = 7;</code>
       * @return This builder for chaining.
       */
      public Builder clearLongValue() {
        // Only clears when longValue is active, so a statusValue is kept.
        if (valueCase_ == 7) {
          valueCase_ = 0;
          value_ = null;
          onChanged();
        }
        return this;
      }

      /**
       * <code>.command_alert.StatusValue statusValue = 8;</code>
       * @return Whether the statusValue field is set.
       */
      @java.lang.Override
      public boolean hasStatusValue() {
        // True only while field 8 is active.
        return valueCase_ == 8;
      }
      /**
       * <code>.command_alert.StatusValue statusValue = 8;</code>
       * @return The enum numeric value on the wire for statusValue.
       */
      @java.lang.Override
      public int getStatusValueValue() {
        if (valueCase_ == 8) {
          // Returns the raw stored number under case 8; otherwise 0.
          return ((java.lang.Integer) value_).intValue();
        }
        return 0;
      }
      /**
       * <code>.command_alert.StatusValue statusValue = 8;</code>
       * @param value The enum numeric value on the wire for statusValue to set.
       * @return This builder for chaining.
       */
      public Builder setStatusValueValue(int value) {
        // Accepts any int, including numbers with no StatusValue constant, and makes statusValue
        // the active member.
        valueCase_ = 8;
        value_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>.command_alert.StatusValue statusValue = 8;</code>
       * @return The statusValue.
       */
      @java.lang.Override
      public io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.StatusValue getStatusValue() {
        if (valueCase_ == 8) {
          // Maps the stored number to a constant, returning UNRECOGNIZED for numbers without one
          // and ONLINE when statusValue is not active.
          io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.StatusValue result = io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.StatusValue.forNumber((java.lang.Integer) value_);
          return result == null ? io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.StatusValue.UNRECOGNIZED : result;
        }
        return io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.StatusValue.ONLINE;
      }
      /**
       * <code>.command_alert.StatusValue statusValue = 8;</code>
       * @param value The statusValue to set.
       * @return This builder for chaining.
       */
      public Builder setStatusValue(io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.StatusValue value) {
        // Rejects null and stores the constant's number rather than the constant, matching how
        // parsed values are held.
        if (value == null) { throw new NullPointerException(); }
        valueCase_ = 8;
        value_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <code>.command_alert.StatusValue statusValue = 8;</code>
       * @return This builder for chaining.
       */
      public Builder clearStatusValue() {
        // Only clears when statusValue is active, leaving a longValue untouched.
        if (valueCase_ == 8) {
          valueCase_ = 0;
          value_ = null;
          onChanged();
        }
        return this;
      }

    }

    // @@protoc_insertion_point(class_scope:TriggerInfo)
    private static final io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo DEFAULT_INSTANCE;
    static {
      // Class-load compatibility check against the protobuf runtime.
      io.confluent.shaded.com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
          io.confluent.shaded.com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC, 4, 29, 3, "",
          TriggerInfo.class.getName());
      // Shared empty TriggerInfo.
      DEFAULT_INSTANCE = new io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo();
    }

    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Parser that fills a fresh builder and returns its partial build.
     */
    private static final io.confluent.shaded.com.google.protobuf.Parser<TriggerInfo>
        PARSER = new io.confluent.shaded.com.google.protobuf.AbstractParser<TriggerInfo>() {
      @java.lang.Override
      public TriggerInfo parsePartialFrom(
          io.confluent.shaded.com.google.protobuf.CodedInputStream input,
          io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
        // Fresh builder per parse.
        Builder builder = newBuilder();
        try {
          builder.mergeFrom(input, extensionRegistry);
        } catch (io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException e) {
          // Attaches the partial message to the error.
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (io.confluent.shaded.com.google.protobuf.UninitializedMessageException e) {
          throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        } catch (java.io.IOException e) {
          throw new io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException(e)
              .setUnfinishedMessage(builder.buildPartial());
        }
        // Returns without a completeness check.
        return builder.buildPartial();
      }
    };

    public static io.confluent.shaded.com.google.protobuf.Parser<TriggerInfo> parser() {
      return PARSER;
    }

    @java.lang.Override
    public io.confluent.shaded.com.google.protobuf.Parser<TriggerInfo> getParserForType() {
      return PARSER;
    }

    @java.lang.Override
    public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.TriggerInfo getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Read view of ActionInfo: a guid, a name, and an action oneof holding either an email or a
   * webhook action from the CommandAlert schema.
   */
  public interface ActionInfoOrBuilder extends io.confluent.shaded.com.google.protobuf.MessageOrBuilder {

    /**
     * <code>string guid = 1;</code>
     * @return The guid.
     */
    java.lang.String getGuid();

    /**
     * <code>string guid = 1;</code>
     * @return The bytes for guid.
     */
    io.confluent.shaded.com.google.protobuf.ByteString
        getGuidBytes();

    /**
     * <code>string name = 2;</code>
     * @return The name.
     */
    java.lang.String getName();

    /**
     * <code>string name = 2;</code>
     * @return The bytes for name.
     */
    io.confluent.shaded.com.google.protobuf.ByteString
        getNameBytes();

    /**
     * <code>.command_alert.EmailAction email = 3;</code>
     * @return Whether the email field is set.
     */
    boolean hasEmail();
    /**
     * <code>.command_alert.EmailAction email = 3;</code>
     * @return The email.
     */
    io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction getEmail();
    /**
     * <code>.command_alert.EmailAction email = 3;</code>
     */
    io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailActionOrBuilder getEmailOrBuilder();

    /**
     * <code>.command_alert.WebHookAction webhook = 4;</code>
     * @return Whether the webhook field is set.
     */
    boolean hasWebhook();
    /**
     * <code>.command_alert.WebHookAction webhook = 4;</code>
     * @return The webhook.
     */
    io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction getWebhook();
    /**
     * <code>.command_alert.WebHookAction webhook = 4;</code>
     */
    io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookActionOrBuilder getWebhookOrBuilder();

    /**
     * Which action member is set, or ACTION_NOT_SET.
     */
    io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo.ActionCase getActionCase();
  }

  /**
   * Protobuf type {@code ActionInfo}
   */
  public static final class ActionInfo extends
      io.confluent.shaded.com.google.protobuf.GeneratedMessage implements ActionInfoOrBuilder {
    /**
     * Serial id; protobuf serialization does not depend on it.
     */
    private static final long serialVersionUID = 0L;
    // Use ActionInfo.newBuilder() to construct.
    private ActionInfo(io.confluent.shaded.com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
    }
    /**
     * Default: both strings empty and no action set.
     */
    private ActionInfo() {
      guid_ = "";
      name_ = "";
    }

    public static final io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Descriptor at message index 3.
      return Alert.internal_static_alert_ActionInfo_descriptor;
    }

    @java.lang.Override
    protected io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Accessor table for Guid, Name, Email, Webhook and the Action oneof.
      return Alert.internal_static_alert_ActionInfo_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo.class, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo.Builder.class);
    }

    /**
     * Field number of the active action (3 or 4), or 0.
     */
    private int actionCase_ = 0;
    /**
     * Holds an EmailAction for case 3 or a WebHookAction for case 4; null when unset.
     */
    @SuppressWarnings("serial")
    private java.lang.Object action_;
    /**
     * Action oneof cases with their field numbers.
     */
    public enum ActionCase
        implements io.confluent.shaded.com.google.protobuf.Internal.EnumLite,
            io.confluent.shaded.com.google.protobuf.AbstractMessageLite.InternalOneOfEnum {
      EMAIL(3),
      WEBHOOK(4),
      ACTION_NOT_SET(0);
      private final int value;
      private ActionCase(int value) {
        this.value = value;
      }
      /**
       * @param value The number of the enum to look for.
       * @return The enum associated with the given number.
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @java.lang.Deprecated
      public static ActionCase valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Unknown numbers map to null.
       */
      public static ActionCase forNumber(int value) {
        switch (value) {
          case 3: return EMAIL;
          case 4: return WEBHOOK;
          case 0: return ACTION_NOT_SET;
          default: return null;
        }
      }
      public int getNumber() {
        return this.value;
      }
    };

    public ActionCase
        getActionCase() {
      return ActionCase.forNumber(
          actionCase_);
    }

    /**
     * Field 1; holds a String or ByteString, swapped lazily by the getters.
     */
    public static final int GUID_FIELD_NUMBER = 1;
    @SuppressWarnings("serial")
    private volatile java.lang.Object guid_ = "";
    /**
     * <code>string guid = 1;</code>
     * @return The guid.
     */
    @java.lang.Override
    public java.lang.String getGuid() {
      // Decodes a held ByteString once and caches the String.
      java.lang.Object ref = guid_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        io.confluent.shaded.com.google.protobuf.ByteString bs = (io.confluent.shaded.com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        guid_ = s;
        return s;
      }
    }
    /**
     * <code>string guid = 1;</code>
     * @return The bytes for guid.
     */
    @java.lang.Override
    public io.confluent.shaded.com.google.protobuf.ByteString
        getGuidBytes() {
      // Encodes a held String once and caches the bytes.
      java.lang.Object ref = guid_;
      if (ref instanceof java.lang.String) {
        io.confluent.shaded.com.google.protobuf.ByteString b = 
            io.confluent.shaded.com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        guid_ = b;
        return b;
      } else {
        return (io.confluent.shaded.com.google.protobuf.ByteString) ref;
      }
    }

    /**
     * Field 2, stored and converted like guid.
     */
    public static final int NAME_FIELD_NUMBER = 2;
    @SuppressWarnings("serial")
    private volatile java.lang.Object name_ = "";
    /**
     * <code>string name = 2;</code>
     * @return The name.
     */
    @java.lang.Override
    public java.lang.String getName() {
      // Lazy decode with caching, as for guid.
      java.lang.Object ref = name_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        io.confluent.shaded.com.google.protobuf.ByteString bs = (io.confluent.shaded.com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        name_ = s;
        return s;
      }
    }
    /**
     * <code>string name = 2;</code>
     * @return The bytes for name.
     */
    @java.lang.Override
    public io.confluent.shaded.com.google.protobuf.ByteString
        getNameBytes() {
      java.lang.Object ref = name_;
      if (ref instanceof java.lang.String) {
        io.confluent.shaded.com.google.protobuf.ByteString b = 
            io.confluent.shaded.com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        name_ = b;
        return b;
      } else {
        return (io.confluent.shaded.com.google.protobuf.ByteString) ref;
      }
    }

    public static final int EMAIL_FIELD_NUMBER = 3;
    /**
     * <code>.command_alert.EmailAction email = 3;</code>
     * @return Whether the email field is set.
     */
    @java.lang.Override
    public boolean hasEmail() {
      // True only while the oneof holds the email action.
      return actionCase_ == 3;
    }
    /**
     * <code>.command_alert.EmailAction email = 3;</code>
     * @return The email.
     */
    @java.lang.Override
    public io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction getEmail() {
      // Returns the stored email action under case 3, else the shared default EmailAction, never
      // null.
      if (actionCase_ == 3) {
         return (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction) action_;
      }
      return io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction.getDefaultInstance();
    }
    /**
     * <code>.command_alert.EmailAction email = 3;</code>
     */
    @java.lang.Override
    public io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailActionOrBuilder getEmailOrBuilder() {
      if (actionCase_ == 3) {
         return (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction) action_;
      }
      return io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction.getDefaultInstance();
    }

    public static final int WEBHOOK_FIELD_NUMBER = 4;
    /**
     * <code>.command_alert.WebHookAction webhook = 4;</code>
     * @return Whether the webhook field is set.
     */
    @java.lang.Override
    public boolean hasWebhook() {
      // True only while the oneof holds the webhook action.
      return actionCase_ == 4;
    }
    /**
     * <code>.command_alert.WebHookAction webhook = 4;</code>
     * @return The webhook.
     */
    @java.lang.Override
    public io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction getWebhook() {
      // Returns the stored webhook under case 4, else the default WebHookAction.
      if (actionCase_ == 4) {
         return (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction) action_;
      }
      return io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction.getDefaultInstance();
    }
    /**
     * <code>.command_alert.WebHookAction webhook = 4;</code>
     */
    @java.lang.Override
    public io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookActionOrBuilder getWebhookOrBuilder() {
      if (actionCase_ == 4) {
         return (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction) action_;
      }
      return io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction.getDefaultInstance();
    }

    private byte memoizedIsInitialized = -1;
    @java.lang.Override
    public final boolean isInitialized() {
      // Cached completeness check; settles on 1.
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @java.lang.Override
    public void writeTo(io.confluent.shaded.com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Empty guid and name are skipped; the active action is written length-delimited, and fields
      // go out in number order followed by unknown fields.
      if (!io.confluent.shaded.com.google.protobuf.GeneratedMessage.isStringEmpty(guid_)) {
        io.confluent.shaded.com.google.protobuf.GeneratedMessage.writeString(output, 1, guid_);
      }
      if (!io.confluent.shaded.com.google.protobuf.GeneratedMessage.isStringEmpty(name_)) {
        io.confluent.shaded.com.google.protobuf.GeneratedMessage.writeString(output, 2, name_);
      }
      if (actionCase_ == 3) {
        output.writeMessage(3, (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction) action_);
      }
      if (actionCase_ == 4) {
        output.writeMessage(4, (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction) action_);
      }
      getUnknownFields().writeTo(output);
    }

    @java.lang.Override
    public int getSerializedSize() {
      // Cached size, mirroring writeTo's conditions.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (!io.confluent.shaded.com.google.protobuf.GeneratedMessage.isStringEmpty(guid_)) {
        size += io.confluent.shaded.com.google.protobuf.GeneratedMessage.computeStringSize(1, guid_);
      }
      if (!io.confluent.shaded.com.google.protobuf.GeneratedMessage.isStringEmpty(name_)) {
        size += io.confluent.shaded.com.google.protobuf.GeneratedMessage.computeStringSize(2, name_);
      }
      if (actionCase_ == 3) {
        // Tag, length prefix and nested size of the active action.
        size += io.confluent.shaded.com.google.protobuf.CodedOutputStream.computeMessageSize(3, (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction) action_);
      }
      if (actionCase_ == 4) {
        size += io.confluent.shaded.com.google.protobuf.CodedOutputStream.computeMessageSize(4, (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction) action_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @java.lang.Override
    public boolean equals(final java.lang.Object obj) {
      // Identity short-cut.
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo)) {
        return super.equals(obj);
      }
      io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo other = (io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo) obj;

      // Strings compare by decoded text; the action case must match before the actions themselves
      // are compared.
      if (!getGuid()
          .equals(other.getGuid())) return false;
      if (!getName()
          .equals(other.getName())) return false;
      if (!getActionCase().equals(other.getActionCase())) return false;
      switch (actionCase_) {
        case 3:
          if (!getEmail()
              .equals(other.getEmail())) return false;
          break;
        case 4:
          if (!getWebhook()
              .equals(other.getWebhook())) return false;
          break;
        case 0:
        default:
      }
      if (!getUnknownFields().equals(other.getUnknownFields())) return false;
      return true;
    }

    @java.lang.Override
    public int hashCode() {
      // Cached hash, 0 meaning not yet computed.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + GUID_FIELD_NUMBER;
      // guid and name are always mixed in, even when empty; only the active action contributes
      // after them.
      hash = (53 * hash) + getGuid().hashCode();
      hash = (37 * hash) + NAME_FIELD_NUMBER;
      hash = (53 * hash) + getName().hashCode();
      switch (actionCase_) {
        case 3:
          hash = (37 * hash) + EMAIL_FIELD_NUMBER;
          hash = (53 * hash) + getEmail().hashCode();
          break;
        case 4:
          hash = (37 * hash) + WEBHOOK_FIELD_NUMBER;
          hash = (53 * hash) + getWebhook().hashCode();
          break;
        case 0:
        default:
      }
      hash = (29 * hash) + getUnknownFields().hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Parse entry points delegating to PARSER.
     */
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo parseFrom(
        java.nio.ByteBuffer data)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo parseFrom(
        java.nio.ByteBuffer data,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo parseFrom(
        io.confluent.shaded.com.google.protobuf.ByteString data)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo parseFrom(
        io.confluent.shaded.com.google.protobuf.ByteString data,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo parseFrom(byte[] data)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo parseFrom(
        byte[] data,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo parseFrom(
        java.io.InputStream input,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Length-prefixed parse of one ActionInfo.
     */
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo parseDelimitedFrom(
        java.io.InputStream input,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo parseFrom(
        io.confluent.shaded.com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo parseFrom(
        io.confluent.shaded.com.google.protobuf.CodedInputStream input,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @java.lang.Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // Empty builder through the default instance's short-cut.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo prototype) {
      // Copies a prototype; empty strings in it stay unset.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @java.lang.Override
    public Builder toBuilder() {
      // Copies this message unless it is the default.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @java.lang.Override
    protected Builder newBuilderForType(
        io.confluent.shaded.com.google.protobuf.AbstractMessage.BuilderParent parent) {
      // Builder tied to a parent.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code ActionInfo}
     */
    public static final class Builder extends
        io.confluent.shaded.com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:ActionInfo)
        io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfoOrBuilder {
      public static final io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return Alert.internal_static_alert_ActionInfo_descriptor;
      }

      @java.lang.Override
      protected io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Alert.internal_static_alert_ActionInfo_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo.class, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo.Builder.class);
      }

      // Construct using io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo.newBuilder()
      private Builder() {

      }

      private Builder(
          io.confluent.shaded.com.google.protobuf.AbstractMessage.BuilderParent parent) {
        // Parent-aware constructor.
        super(parent);

      }
      @java.lang.Override
      public Builder clear() {
        // Resets strings, bits and the oneof; both action field builders, if created, are cleared
        // but kept.
        super.clear();
        bitField0_ = 0;
        guid_ = "";
        name_ = "";
        if (emailBuilder_ != null) {
          emailBuilder_.clear();
        }
        if (webhookBuilder_ != null) {
          webhookBuilder_.clear();
        }
        actionCase_ = 0;
        action_ = null;
        return this;
      }

      @java.lang.Override
      public io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Alert.internal_static_alert_ActionInfo_descriptor;
      }

      @java.lang.Override
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo getDefaultInstanceForType() {
        return io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo.getDefaultInstance();
      }

      @java.lang.Override
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo build() {
        // Builds and checks completeness; cannot fail for this type.
        io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @java.lang.Override
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo buildPartial() {
        // Copies guid and name when their bits are set, then the oneof on every call.
        io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo result = new io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo(this);
        if (bitField0_ != 0) { buildPartial0(result); }
        buildPartialOneofs(result);
        onBuilt();
        return result;
      }

      private void buildPartial0(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo result) {
        // Bit 0x1 is guid, bit 0x2 is name.
        int from_bitField0_ = bitField0_;
        if (((from_bitField0_ & 0x00000001) != 0)) {
          result.guid_ = guid_;
        }
        if (((from_bitField0_ & 0x00000002) != 0)) {
          result.name_ = name_;
        }
      }

      private void buildPartialOneofs(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo result) {
        // Copies case and value first; then, because a field builder holds the value with action_
        // null, the builder matching the active case supplies the message. Only that one is built,
        // even if both builders exist.
        result.actionCase_ = actionCase_;
        result.action_ = this.action_;
        if (actionCase_ == 3 &&
            emailBuilder_ != null) {
          result.action_ = emailBuilder_.build();
        }
        if (actionCase_ == 4 &&
            webhookBuilder_ != null) {
          result.action_ = webhookBuilder_.build();
        }
      }

      @java.lang.Override
      public Builder mergeFrom(io.confluent.shaded.com.google.protobuf.Message other) {
        // Typed merge for ActionInfo; other types go through the superclass.
        if (other instanceof io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo) {
          return mergeFrom((io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Non-empty strings overwrite; a set action is merged into the same member here, or replaces
       * a different member.
       */
      public Builder mergeFrom(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo other) {
        if (other == io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo.getDefaultInstance()) return this;
        if (!other.getGuid().isEmpty()) {
          guid_ = other.guid_;
          bitField0_ |= 0x00000001;
          onChanged();
        }
        if (!other.getName().isEmpty()) {
          name_ = other.name_;
          bitField0_ |= 0x00000002;
          onChanged();
        }
        switch (other.getActionCase()) {
          case EMAIL: {
            // Merges field by field when this builder already holds an email action, otherwise
            // takes the other's.
            mergeEmail(other.getEmail());
            break;
          }
          case WEBHOOK: {
            // Same merge rule for a webhook action.
            mergeWebhook(other.getWebhook());
            break;
          }
          case ACTION_NOT_SET: {
            break;
          }
        }
        // Unknown fields merge too.
        this.mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
      }

      @java.lang.Override
      public final boolean isInitialized() {
        // Always complete.
        return true;
      }

      @java.lang.Override
      public Builder mergeFrom(
          io.confluent.shaded.com.google.protobuf.CodedInputStream input,
          io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Null registry rejected before reading.
        if (extensionRegistry == null) {
          throw new java.lang.NullPointerException();
        }
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              // Tag 10: field 1, wire type 2, the guid.
              case 10: {
                guid_ = input.readStringRequireUtf8();
                bitField0_ |= 0x00000001;
                break;
              } // case 10
              // Tag 18: field 2, wire type 2, the name.
              case 18: {
                name_ = input.readStringRequireUtf8();
                bitField0_ |= 0x00000002;
                break;
              } // case 18
              // Tag 26: field 3, wire type 2; the email action is read into its field builder,
              // which starts from the default if webhook was active, so the last action member on
              // the wire wins.
              case 26: {
                input.readMessage(
                    getEmailFieldBuilder().getBuilder(),
                    extensionRegistry);
                actionCase_ = 3;
                break;
              } // case 26
              // Tag 34: field 4, wire type 2; the webhook is read into its own field builder with
              // the same last-member-wins rule.
              case 34: {
                input.readMessage(
                    getWebhookFieldBuilder().getBuilder(),
                    extensionRegistry);
                actionCase_ = 4;
                break;
              } // case 34
              default: {
                // Unknown tags kept; an end-group tag stops parsing.
                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                  done = true; // was an endgroup tag
                }
                break;
              } // default:
            } // switch (tag)
          } // while (!done)
        } catch (io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException e) {
          // Original I/O failures are rethrown.
          throw e.unwrapIOException();
        } finally {
          // Parent is notified even on failure.
          onChanged();
        } // finally
        return this;
      }
      /**
       * Builder oneof state; action_ is null while a field builder owns the active action.
       */
      private int actionCase_ = 0;
      private java.lang.Object action_;
      public ActionCase
          getActionCase() {
        return ActionCase.forNumber(
            actionCase_);
      }

      /**
       * Unsets whichever action is active.
       */
      public Builder clearAction() {
        actionCase_ = 0;
        action_ = null;
        onChanged();
        return this;
      }

      /**
       * Builder bits: 0x1 guid, 0x2 name.
       */
      private int bitField0_;

      /**
       * Builder guid holder, String or ByteString.
       */
      private java.lang.Object guid_ = "";
      /**
       * <code>string guid = 1;</code>
       * @return The guid.
       */
      public java.lang.String getGuid() {
        // Decodes a held ByteString once and caches the String.
        java.lang.Object ref = guid_;
        if (!(ref instanceof java.lang.String)) {
          io.confluent.shaded.com.google.protobuf.ByteString bs =
              (io.confluent.shaded.com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          guid_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>string guid = 1;</code>
       * @return The bytes for guid.
       */
      public io.confluent.shaded.com.google.protobuf.ByteString
          getGuidBytes() {
        // Encodes a held String once and caches the bytes.
        java.lang.Object ref = guid_;
        if (ref instanceof String) {
          io.confluent.shaded.com.google.protobuf.ByteString b = 
              io.confluent.shaded.com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          guid_ = b;
          return b;
        } else {
          return (io.confluent.shaded.com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>string guid = 1;</code>
       * @param value The guid to set.
       * @return This builder for chaining.
       */
      public Builder setGuid(
          java.lang.String value) {
        // Rejects null; marks bit 0x1 even for an empty guid.
        if (value == null) { throw new NullPointerException(); }
        guid_ = value;
        bitField0_ |= 0x00000001;
        onChanged();
        return this;
      }
      /**
       * <code>string guid = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearGuid() {
        // Restores the default instance's guid and clears bit 0x1.
        guid_ = getDefaultInstance().getGuid();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
        return this;
      }
      /**
       * <code>string guid = 1;</code>
       * @param value The bytes for guid to set.
       * @return This builder for chaining.
       */
      public Builder setGuidBytes(
          io.confluent.shaded.com.google.protobuf.ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        // Bytes must be valid UTF-8 or IllegalArgumentException is thrown before storing.
        checkByteStringIsUtf8(value);
        guid_ = value;
        bitField0_ |= 0x00000001;
        onChanged();
        return this;
      }

      /**
       * Builder name holder, String or ByteString.
       */
      private java.lang.Object name_ = "";
      /**
       * <code>string name = 2;</code>
       * @return The name.
       */
      public java.lang.String getName() {
        java.lang.Object ref = name_;
        if (!(ref instanceof java.lang.String)) {
          io.confluent.shaded.com.google.protobuf.ByteString bs =
              (io.confluent.shaded.com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          name_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>string name = 2;</code>
       * @return The bytes for name.
       */
      public io.confluent.shaded.com.google.protobuf.ByteString
          getNameBytes() {
        java.lang.Object ref = name_;
        if (ref instanceof String) {
          io.confluent.shaded.com.google.protobuf.ByteString b = 
              io.confluent.shaded.com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          name_ = b;
          return b;
        } else {
          return (io.confluent.shaded.com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>string name = 2;</code>
       * @param value The name to set.
       * @return This builder for chaining.
       */
      public Builder setName(
          java.lang.String value) {
        // Rejects null and marks bit 0x2.
        if (value == null) { throw new NullPointerException(); }
        name_ = value;
        bitField0_ |= 0x00000002;
        onChanged();
        return this;
      }
      /**
       * <code>string name = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearName() {
        // Restores the default name and clears bit 0x2.
        name_ = getDefaultInstance().getName();
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
        return this;
      }
      /**
       * <code>string name = 2;</code>
       * @param value The bytes for name to set.
       * @return This builder for chaining.
       */
      public Builder setNameBytes(
          io.confluent.shaded.com.google.protobuf.ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        // UTF-8 check before storing the bytes.
        checkByteStringIsUtf8(value);
        name_ = value;
        bitField0_ |= 0x00000002;
        onChanged();
        return this;
      }

      /**
       * Created lazily; once present it owns the email action whenever case 3 is active.
       */
      private io.confluent.shaded.com.google.protobuf.SingleFieldBuilder<
          io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction, io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction.Builder, io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailActionOrBuilder> emailBuilder_;
      /**
       * <code>.command_alert.EmailAction email = 3;</code>
       * @return Whether the email field is set.
       */
      @java.lang.Override
      public boolean hasEmail() {
        // True only while case 3 is active.
        return actionCase_ == 3;
      }
      /**
       * <code>.command_alert.EmailAction email = 3;</code>
       * @return The email.
       */
      @java.lang.Override
      public io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction getEmail() {
        // Reads from the field builder once one exists, else from action_; a non-active case
        // returns the default EmailAction.
        if (emailBuilder_ == null) {
          if (actionCase_ == 3) {
            return (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction) action_;
          }
          return io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction.getDefaultInstance();
        } else {
          if (actionCase_ == 3) {
            return emailBuilder_.getMessage();
          }
          return io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction.getDefaultInstance();
        }
      }
      /**
       * <code>.command_alert.EmailAction email = 3;</code>
       */
      public Builder setEmail(io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction value) {
        // Null is rejected only on the direct path; with a field builder, setMessage takes the
        // value. The case is switched to 3 afterwards.
        if (emailBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          action_ = value;
          onChanged();
        } else {
          emailBuilder_.setMessage(value);
        }
        actionCase_ = 3;
        return this;
      }
      /**
       * <code>.command_alert.EmailAction email = 3;</code>
       */
      public Builder setEmail(
          io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction.Builder builderForValue) {
        // The given builder is built immediately; later edits to it do not reach this field.
        if (emailBuilder_ == null) {
          action_ = builderForValue.build();
          onChanged();
        } else {
          emailBuilder_.setMessage(builderForValue.build());
        }
        actionCase_ = 3;
        return this;
      }
      /**
       * <code>.command_alert.EmailAction email = 3;</code>
       */
      public Builder mergeEmail(io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction value) {
        // Merges into an existing non-default email when case 3 is active; otherwise the argument
        // replaces the stored action, webhook included.
        if (emailBuilder_ == null) {
          if (actionCase_ == 3 &&
              action_ != io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction.getDefaultInstance()) {
            action_ = io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction.newBuilder((io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction) action_)
                .mergeFrom(value).buildPartial();
          } else {
            action_ = value;
          }
          onChanged();
        } else {
          // With a field builder, an active email merges in place; an inactive one is overwritten
          // with the argument.
          if (actionCase_ == 3) {
            emailBuilder_.mergeFrom(value);
          } else {
            emailBuilder_.setMessage(value);
          }
        }
        actionCase_ = 3;
        return this;
      }
      /**
       * <code>.command_alert.EmailAction email = 3;</code>
       */
      public Builder clearEmail() {
        // Only unsets case 3; a field builder is cleared in any case so a later switch back starts
        // empty.
        if (emailBuilder_ == null) {
          if (actionCase_ == 3) {
            actionCase_ = 0;
            action_ = null;
            onChanged();
          }
        } else {
          if (actionCase_ == 3) {
            actionCase_ = 0;
            action_ = null;
          }
          emailBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>.command_alert.EmailAction email = 3;</code>
       */
      public io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction.Builder getEmailBuilder() {
        // Hands out a live builder and, as a side effect, makes email the active action.
        return getEmailFieldBuilder().getBuilder();
      }
      /**
       * <code>.command_alert.EmailAction email = 3;</code>
       */
      @java.lang.Override
      public io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailActionOrBuilder getEmailOrBuilder() {
        // Uses the live builder view only when both case 3 is active and the builder exists.
        if ((actionCase_ == 3) && (emailBuilder_ != null)) {
          return emailBuilder_.getMessageOrBuilder();
        } else {
          if (actionCase_ == 3) {
            return (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction) action_;
          }
          return io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction.getDefaultInstance();
        }
      }
      /**
       * <code>.command_alert.EmailAction email = 3;</code>
       */
      private io.confluent.shaded.com.google.protobuf.SingleFieldBuilder<
          io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction, io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction.Builder, io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailActionOrBuilder> 
          getEmailFieldBuilder() {
        // On first call seeds the field builder with the current email or, when another action is
        // active, with the default; action_ is then nulled and every call marks case 3 active.
        if (emailBuilder_ == null) {
          if (!(actionCase_ == 3)) {
            action_ = io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction.getDefaultInstance();
          }
          emailBuilder_ = new io.confluent.shaded.com.google.protobuf.SingleFieldBuilder<
              io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction, io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction.Builder, io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailActionOrBuilder>(
                  (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.EmailAction) action_,
                  getParentForChildren(),
                  isClean());
          action_ = null;
        }
        actionCase_ = 3;
        onChanged();
        return emailBuilder_;
      }

      /**
       * Created lazily; owns the webhook action while case 4 is active.
       */
      private io.confluent.shaded.com.google.protobuf.SingleFieldBuilder<
          io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction, io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction.Builder, io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookActionOrBuilder> webhookBuilder_;
      /**
       * <code>.command_alert.WebHookAction webhook = 4;</code>
       * @return Whether the webhook field is set.
       */
      @java.lang.Override
      public boolean hasWebhook() {
        // True only while case 4 is active.
        return actionCase_ == 4;
      }
      /**
       * <code>.command_alert.WebHookAction webhook = 4;</code>
       * @return The webhook.
       */
      @java.lang.Override
      public io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction getWebhook() {
        // Reads from the field builder when present, else from action_; other cases return the
        // default WebHookAction.
        if (webhookBuilder_ == null) {
          if (actionCase_ == 4) {
            return (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction) action_;
          }
          return io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction.getDefaultInstance();
        } else {
          if (actionCase_ == 4) {
            return webhookBuilder_.getMessage();
          }
          return io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction.getDefaultInstance();
        }
      }
      /**
       * <code>.command_alert.WebHookAction webhook = 4;</code>
       */
      public Builder setWebhook(io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction value) {
        // Stores the webhook directly or through the field builder, then switches to case 4.
        if (webhookBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          action_ = value;
          onChanged();
        } else {
          webhookBuilder_.setMessage(value);
        }
        actionCase_ = 4;
        return this;
      }
      /**
       * <code>.command_alert.WebHookAction webhook = 4;</code>
       */
      public Builder setWebhook(
          io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction.Builder builderForValue) {
        // Builds the given builder immediately.
        if (webhookBuilder_ == null) {
          action_ = builderForValue.build();
          onChanged();
        } else {
          webhookBuilder_.setMessage(builderForValue.build());
        }
        actionCase_ = 4;
        return this;
      }
      /**
       * <code>.command_alert.WebHookAction webhook = 4;</code>
       */
      public Builder mergeWebhook(io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction value) {
        // Merges into an existing non-default webhook when case 4 is active; otherwise replaces
        // the action.
        if (webhookBuilder_ == null) {
          if (actionCase_ == 4 &&
              action_ != io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction.getDefaultInstance()) {
            action_ = io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction.newBuilder((io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction) action_)
                .mergeFrom(value).buildPartial();
          } else {
            action_ = value;
          }
          onChanged();
        } else {
          if (actionCase_ == 4) {
            webhookBuilder_.mergeFrom(value);
          } else {
            webhookBuilder_.setMessage(value);
          }
        }
        actionCase_ = 4;
        return this;
      }
      /**
       * <code>.command_alert.WebHookAction webhook = 4;</code>
       */
      public Builder clearWebhook() {
        // Unsets case 4 only if active, and clears the field builder regardless.
        if (webhookBuilder_ == null) {
          if (actionCase_ == 4) {
            actionCase_ = 0;
            action_ = null;
            onChanged();
          }
        } else {
          if (actionCase_ == 4) {
            actionCase_ = 0;
            action_ = null;
          }
          webhookBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>.command_alert.WebHookAction webhook = 4;</code>
       */
      public io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction.Builder getWebhookBuilder() {
        // Live webhook builder; calling it makes webhook the active action.
        return getWebhookFieldBuilder().getBuilder();
      }
      /**
       * <code>.command_alert.WebHookAction webhook = 4;</code>
       */
      @java.lang.Override
      public io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookActionOrBuilder getWebhookOrBuilder() {
        // Live view only when case 4 is active and the builder exists.
        if ((actionCase_ == 4) && (webhookBuilder_ != null)) {
          return webhookBuilder_.getMessageOrBuilder();
        } else {
          if (actionCase_ == 4) {
            return (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction) action_;
          }
          return io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction.getDefaultInstance();
        }
      }
      /**
       * <code>.command_alert.WebHookAction webhook = 4;</code>
       */
      private io.confluent.shaded.com.google.protobuf.SingleFieldBuilder<
          io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction, io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction.Builder, io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookActionOrBuilder> 
          getWebhookFieldBuilder() {
        // Creates the webhook field builder seeded with the current value or the default, nulls
        // action_, and marks case 4 active.
        if (webhookBuilder_ == null) {
          if (!(actionCase_ == 4)) {
            action_ = io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction.getDefaultInstance();
          }
          webhookBuilder_ = new io.confluent.shaded.com.google.protobuf.SingleFieldBuilder<
              io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction, io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction.Builder, io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookActionOrBuilder>(
                  (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.WebHookAction) action_,
                  getParentForChildren(),
                  isClean());
          action_ = null;
        }
        actionCase_ = 4;
        onChanged();
        return webhookBuilder_;
      }

    }

    // @@protoc_insertion_point(class_scope:ActionInfo)
    private static final io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo DEFAULT_INSTANCE;
    static {
      // Class-load compatibility check.
      io.confluent.shaded.com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
          io.confluent.shaded.com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC, 4, 29, 3, "",
          ActionInfo.class.getName());
      // Shared empty ActionInfo.
      DEFAULT_INSTANCE = new io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo();
    }

    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Parser that fills a fresh builder and returns its partial build.
     */
    private static final io.confluent.shaded.com.google.protobuf.Parser<ActionInfo>
        PARSER = new io.confluent.shaded.com.google.protobuf.AbstractParser<ActionInfo>() {
      @java.lang.Override
      public ActionInfo parsePartialFrom(
          io.confluent.shaded.com.google.protobuf.CodedInputStream input,
          io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
        Builder builder = newBuilder();
        try {
          builder.mergeFrom(input, extensionRegistry);
        } catch (io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException e) {
          // Attaches the partial message to the error.
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (io.confluent.shaded.com.google.protobuf.UninitializedMessageException e) {
          throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        } catch (java.io.IOException e) {
          throw new io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException(e)
              .setUnfinishedMessage(builder.buildPartial());
        }
        // Returns without a completeness check.
        return builder.buildPartial();
      }
    };

    public static io.confluent.shaded.com.google.protobuf.Parser<ActionInfo> parser() {
      return PARSER;
    }

    @java.lang.Override
    public io.confluent.shaded.com.google.protobuf.Parser<ActionInfo> getParserForType() {
      return PARSER;
    }

    @java.lang.Override
    public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.ActionInfo getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Read view of AlertInfo: guid, timestamp, an optional monitoring trigger config in a oneof, and
   * ordered repeated lists of triggers and actions.
   */
  public interface AlertInfoOrBuilder extends io.confluent.shaded.com.google.protobuf.MessageOrBuilder {

    /**
     * <code>string guid = 1;</code>
     * @return The guid.
     */
    java.lang.String getGuid();

    /**
     * <code>string guid = 1;</code>
     * @return The bytes for guid.
     */
    io.confluent.shaded.com.google.protobuf.ByteString
        getGuidBytes();

    /**
     * <code>int64 timestamp = 2;</code>
     * @return The timestamp.
     */
    long getTimestamp();

    /**
     * <code>.command_alert.MonitoringTriggerConfig monitoringTrigger = 3;</code>
     * @return Whether the monitoringTrigger field is set.
     */
    boolean hasMonitoringTrigger();
    /**
     * <code>.command_alert.MonitoringTriggerConfig monitoringTrigger = 3;</code>
     * @return The monitoringTrigger.
     */
    io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig getMonitoringTrigger();
    /**
     * <code>.command_alert.MonitoringTriggerConfig monitoringTrigger = 3;</code>
     */
    io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfigOrBuilder getMonitoringTriggerOrBuilder();

    /**
     * <code>repeated .TriggerInfo triggers = 4;</code>
     */
    java.util.List<TriggerInfo> 
        getTriggersList();
    /**
     * <code>repeated .TriggerInfo triggers = 4;</code>
     */
    TriggerInfo getTriggers(int index);
    /**
     * <code>repeated .TriggerInfo triggers = 4;</code>
     */
    int getTriggersCount();
    /**
     * <code>repeated .TriggerInfo triggers = 4;</code>
     */
    java.util.List<? extends TriggerInfoOrBuilder> 
        getTriggersOrBuilderList();
    /**
     * <code>repeated .TriggerInfo triggers = 4;</code>
     */
    TriggerInfoOrBuilder getTriggersOrBuilder(
        int index);

    /**
     * <code>repeated .ActionInfo actions = 5;</code>
     */
    java.util.List<ActionInfo> 
        getActionsList();
    /**
     * <code>repeated .ActionInfo actions = 5;</code>
     */
    ActionInfo getActions(int index);
    /**
     * <code>repeated .ActionInfo actions = 5;</code>
     */
    int getActionsCount();
    /**
     * <code>repeated .ActionInfo actions = 5;</code>
     */
    java.util.List<? extends ActionInfoOrBuilder> 
        getActionsOrBuilderList();
    /**
     * <code>repeated .ActionInfo actions = 5;</code>
     */
    ActionInfoOrBuilder getActionsOrBuilder(
        int index);

    /**
     * Either MONITORINGTRIGGER or TRIGGERCONFIG_NOT_SET.
     */
    io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo.TriggerConfigCase getTriggerConfigCase();
  }

  /**
   * Protobuf type {@code AlertInfo}
   */
  public static final class AlertInfo extends
      io.confluent.shaded.com.google.protobuf.GeneratedMessage implements AlertInfoOrBuilder {
    /**
     * Serial id, unused by protobuf serialization.
     */
    private static final long serialVersionUID = 0L;
    // Use AlertInfo.newBuilder() to construct.
    private AlertInfo(io.confluent.shaded.com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
    }
    /**
     * Default: empty guid and both lists set to the shared immutable empty list.
     */
    private AlertInfo() {
      guid_ = "";
      triggers_ = java.util.Collections.emptyList();
      actions_ = java.util.Collections.emptyList();
    }

    public static final io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Descriptor at message index 4.
      return Alert.internal_static_alert_AlertInfo_descriptor;
    }

    @java.lang.Override
    protected io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Accessor table including the repeated Triggers and Actions and the TriggerConfig oneof.
      return Alert.internal_static_alert_AlertInfo_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo.class, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo.Builder.class);
    }

    /**
     * 3 when the monitoring trigger is set, 0 otherwise.
     */
    private int triggerConfigCase_ = 0;
    @SuppressWarnings("serial")
    private java.lang.Object triggerConfig_;
    /**
     * One-member oneof; it still gives the monitoring trigger explicit presence.
     */
    public enum TriggerConfigCase
        implements io.confluent.shaded.com.google.protobuf.Internal.EnumLite,
            io.confluent.shaded.com.google.protobuf.AbstractMessageLite.InternalOneOfEnum {
      MONITORINGTRIGGER(3),
      TRIGGERCONFIG_NOT_SET(0);
      private final int value;
      private TriggerConfigCase(int value) {
        this.value = value;
      }
      /**
       * @param value The number of the enum to look for.
       * @return The enum associated with the given number.
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @java.lang.Deprecated
      public static TriggerConfigCase valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Any number besides 3 and 0 maps to null.
       */
      public static TriggerConfigCase forNumber(int value) {
        switch (value) {
          case 3: return MONITORINGTRIGGER;
          case 0: return TRIGGERCONFIG_NOT_SET;
          default: return null;
        }
      }
      public int getNumber() {
        return this.value;
      }
    };

    public TriggerConfigCase
        getTriggerConfigCase() {
      return TriggerConfigCase.forNumber(
          triggerConfigCase_);
    }

    /**
     * Field 1; holds a String or ByteString converted lazily.
     */
    public static final int GUID_FIELD_NUMBER = 1;
    @SuppressWarnings("serial")
    private volatile java.lang.Object guid_ = "";
    /**
     * <code>string guid = 1;</code>
     * @return The guid.
     */
    @java.lang.Override
    public java.lang.String getGuid() {
      // Decodes a held ByteString once and caches the String.
      java.lang.Object ref = guid_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        io.confluent.shaded.com.google.protobuf.ByteString bs = (io.confluent.shaded.com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        guid_ = s;
        return s;
      }
    }
    /**
     * <code>string guid = 1;</code>
     * @return The bytes for guid.
     */
    @java.lang.Override
    public io.confluent.shaded.com.google.protobuf.ByteString
        getGuidBytes() {
      // Encodes a held String once and caches the bytes.
      java.lang.Object ref = guid_;
      if (ref instanceof java.lang.String) {
        io.confluent.shaded.com.google.protobuf.ByteString b = 
            io.confluent.shaded.com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        guid_ = b;
        return b;
      } else {
        return (io.confluent.shaded.com.google.protobuf.ByteString) ref;
      }
    }

    public static final int TIMESTAMP_FIELD_NUMBER = 2;
    /**
     * Field 2; 0 is treated as unset and not written.
     */
    private long timestamp_ = 0L;
    /**
     * <code>int64 timestamp = 2;</code>
     * @return The timestamp.
     */
    @java.lang.Override
    public long getTimestamp() {
      return timestamp_;
    }

    public static final int MONITORINGTRIGGER_FIELD_NUMBER = 3;
    /**
     * <code>.command_alert.MonitoringTriggerConfig monitoringTrigger = 3;</code>
     * @return Whether the monitoringTrigger field is set.
     */
    @java.lang.Override
    public boolean hasMonitoringTrigger() {
      // True only while the oneof holds the monitoring trigger.
      return triggerConfigCase_ == 3;
    }
    /**
     * <code>.command_alert.MonitoringTriggerConfig monitoringTrigger = 3;</code>
     * @return The monitoringTrigger.
     */
    @java.lang.Override
    public io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig getMonitoringTrigger() {
      // Returns the stored config under case 3, else the shared default, never null.
      if (triggerConfigCase_ == 3) {
        return (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig) triggerConfig_;
      }
      return io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig.getDefaultInstance();
    }
    /**
     * <code>.command_alert.MonitoringTriggerConfig monitoringTrigger = 3;</code>
     */
    @java.lang.Override
    public io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfigOrBuilder getMonitoringTriggerOrBuilder() {
      if (triggerConfigCase_ == 3) {
        return (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig) triggerConfig_;
      }
      return io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig.getDefaultInstance();
    }

    public static final int TRIGGERS_FIELD_NUMBER = 4;
    /**
     * Set by the builder to an unmodifiable list or a list shared from another message; callers
     * must not modify what the getters return.
     */
    @SuppressWarnings("serial")
    private java.util.List<TriggerInfo> triggers_;
    /**
     * <code>repeated .TriggerInfo triggers = 4;</code>
     */
    @java.lang.Override
    public java.util.List<TriggerInfo> getTriggersList() {
      // Returns the stored list itself, not a copy.
      return triggers_;
    }
    /**
     * <code>repeated .TriggerInfo triggers = 4;</code>
     */
    @java.lang.Override
    public java.util.List<? extends TriggerInfoOrBuilder> 
        getTriggersOrBuilderList() {
      return triggers_;
    }
    /**
     * <code>repeated .TriggerInfo triggers = 4;</code>
     */
    @java.lang.Override
    public int getTriggersCount() {
      // Element count; 0 for the default instance.
      return triggers_.size();
    }
    /**
     * <code>repeated .TriggerInfo triggers = 4;</code>
     */
    @java.lang.Override
    public TriggerInfo getTriggers(int index) {
      // Index must be in range; otherwise the list's get throws IndexOutOfBoundsException.
      return triggers_.get(index);
    }
    /**
     * <code>repeated .TriggerInfo triggers = 4;</code>
     */
    @java.lang.Override
    public TriggerInfoOrBuilder getTriggersOrBuilder(
        int index) {
      return triggers_.get(index);
    }

    public static final int ACTIONS_FIELD_NUMBER = 5;
    /**
     * Repeated actions, held and shared the same way as triggers.
     */
    @SuppressWarnings("serial")
    private java.util.List<ActionInfo> actions_;
    /**
     * <code>repeated .ActionInfo actions = 5;</code>
     */
    @java.lang.Override
    public java.util.List<ActionInfo> getActionsList() {
      // The stored list itself.
      return actions_;
    }
    /**
     * <code>repeated .ActionInfo actions = 5;</code>
     */
    @java.lang.Override
    public java.util.List<? extends ActionInfoOrBuilder> 
        getActionsOrBuilderList() {
      return actions_;
    }
    /**
     * <code>repeated .ActionInfo actions = 5;</code>
     */
    @java.lang.Override
    public int getActionsCount() {
      return actions_.size();
    }
    /**
     * <code>repeated .ActionInfo actions = 5;</code>
     */
    @java.lang.Override
    public ActionInfo getActions(int index) {
      // Index must be in range.
      return actions_.get(index);
    }
    /**
     * <code>repeated .ActionInfo actions = 5;</code>
     */
    @java.lang.Override
    public ActionInfoOrBuilder getActionsOrBuilder(
        int index) {
      return actions_.get(index);
    }

    private byte memoizedIsInitialized = -1;
    @java.lang.Override
    public final boolean isInitialized() {
      // Cached completeness check; settles on 1.
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @java.lang.Override
    public void writeTo(io.confluent.shaded.com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Empty guid and zero timestamp are skipped; a set monitoring trigger is always written.
      if (!io.confluent.shaded.com.google.protobuf.GeneratedMessage.isStringEmpty(guid_)) {
        io.confluent.shaded.com.google.protobuf.GeneratedMessage.writeString(output, 1, guid_);
      }
      if (timestamp_ != 0L) {
        output.writeInt64(2, timestamp_);
      }
      if (triggerConfigCase_ == 3) {
        output.writeMessage(3, (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig) triggerConfig_);
      }
      // Each trigger is written as its own field-4 entry in list order, so parsing rebuilds the
      // same order; the same holds for actions under field 5.
      for (int i = 0; i < triggers_.size(); i++) {
        output.writeMessage(4, triggers_.get(i));
      }
      for (int i = 0; i < actions_.size(); i++) {
        output.writeMessage(5, actions_.get(i));
      }
      getUnknownFields().writeTo(output);
    }

    @java.lang.Override
    public int getSerializedSize() {
      // Cached size; sums each list element separately with its own tag and length prefix.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (!io.confluent.shaded.com.google.protobuf.GeneratedMessage.isStringEmpty(guid_)) {
        size += io.confluent.shaded.com.google.protobuf.GeneratedMessage.computeStringSize(1, guid_);
      }
      if (timestamp_ != 0L) {
        size += io.confluent.shaded.com.google.protobuf.CodedOutputStream
          .computeInt64Size(2, timestamp_);
      }
      if (triggerConfigCase_ == 3) {
        size += io.confluent.shaded.com.google.protobuf.CodedOutputStream.computeMessageSize(3, (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig) triggerConfig_);
      }
      for (int i = 0; i < triggers_.size(); i++) {
        // Per-element cost is the tag byte, the length varint and the element's size. Example: two
        // triggers of 4 bytes each add 2 × (1 + 1 + 4) = 12 bytes.
        size += io.confluent.shaded.com.google.protobuf.CodedOutputStream
          .computeMessageSize(4, triggers_.get(i));
      }
      for (int i = 0; i < actions_.size(); i++) {
        size += io.confluent.shaded.com.google.protobuf.CodedOutputStream
          .computeMessageSize(5, actions_.get(i));
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @java.lang.Override
    public boolean equals(final java.lang.Object obj) {
      // Identity short-cut.
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo)) {
        return super.equals(obj);
      }
      io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo other = (io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo) obj;

      // Lists compare element by element in order, so the same triggers in a different order make
      // the messages unequal.
      if (!getGuid()
          .equals(other.getGuid())) return false;
      if (getTimestamp()
          != other.getTimestamp()) return false;
      if (!getTriggersList()
          .equals(other.getTriggersList())) return false;
      if (!getActionsList()
          .equals(other.getActionsList())) return false;
      // The oneof case must match before the configs are compared.
      if (!getTriggerConfigCase().equals(other.getTriggerConfigCase())) return false;
      switch (triggerConfigCase_) {
        case 3:
          if (!getMonitoringTrigger()
              .equals(other.getMonitoringTrigger())) return false;
          break;
        case 0:
        default:
      }
      if (!getUnknownFields().equals(other.getUnknownFields())) return false;
      return true;
    }

    @java.lang.Override
    public int hashCode() {
      // Cached hash, 0 meaning not yet computed.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + GUID_FIELD_NUMBER;
      // guid and timestamp are always mixed in.
      hash = (53 * hash) + getGuid().hashCode();
      hash = (37 * hash) + TIMESTAMP_FIELD_NUMBER;
      hash = (53 * hash) + io.confluent.shaded.com.google.protobuf.Internal.hashLong(
          getTimestamp());
      // Lists contribute only when non-empty.
      if (getTriggersCount() > 0) {
        hash = (37 * hash) + TRIGGERS_FIELD_NUMBER;
        hash = (53 * hash) + getTriggersList().hashCode();
      }
      if (getActionsCount() > 0) {
        hash = (37 * hash) + ACTIONS_FIELD_NUMBER;
        hash = (53 * hash) + getActionsList().hashCode();
      }
      switch (triggerConfigCase_) {
        case 3:
          hash = (37 * hash) + MONITORINGTRIGGER_FIELD_NUMBER;
          hash = (53 * hash) + getMonitoringTrigger().hashCode();
          break;
        case 0:
        default:
      }
      hash = (29 * hash) + getUnknownFields().hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Parse entry points delegating to PARSER.
     */
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo parseFrom(
        java.nio.ByteBuffer data)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo parseFrom(
        java.nio.ByteBuffer data,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo parseFrom(
        io.confluent.shaded.com.google.protobuf.ByteString data)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo parseFrom(
        io.confluent.shaded.com.google.protobuf.ByteString data,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo parseFrom(byte[] data)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo parseFrom(
        byte[] data,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo parseFrom(
        java.io.InputStream input,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Length-prefixed parse of one AlertInfo.
     */
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo parseDelimitedFrom(
        java.io.InputStream input,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo parseFrom(
        io.confluent.shaded.com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input);
    }
    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo parseFrom(
        io.confluent.shaded.com.google.protobuf.CodedInputStream input,
        io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return io.confluent.shaded.com.google.protobuf.GeneratedMessage
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @java.lang.Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // Empty builder via the default's short-cut.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo prototype) {
      // Copies a prototype into a fresh builder; its lists are adopted by reference, and edits
      // copy them first.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @java.lang.Override
    public Builder toBuilder() {
      // Copies this message unless it is the default.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @java.lang.Override
    protected Builder newBuilderForType(
        io.confluent.shaded.com.google.protobuf.AbstractMessage.BuilderParent parent) {
      // Builder tied to a parent.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code AlertInfo}
     */
    public static final class Builder extends
        io.confluent.shaded.com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:AlertInfo)
        io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfoOrBuilder {
      public static final io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return Alert.internal_static_alert_AlertInfo_descriptor;
      }

      @java.lang.Override
      protected io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Alert.internal_static_alert_AlertInfo_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo.class, io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo.Builder.class);
      }

      // Construct using io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo.newBuilder()
      private Builder() {

      }

      private Builder(
          io.confluent.shaded.com.google.protobuf.AbstractMessage.BuilderParent parent) {
        // Parent-aware constructor.
        super(parent);

      }
      @java.lang.Override
      public Builder clear() {
        // Resets scalars and the oneof; each list returns to the shared empty list, or its field
        // builder is cleared, and the mutable-copy bits 0x8 and 0x10 are dropped.
        super.clear();
        bitField0_ = 0;
        guid_ = "";
        timestamp_ = 0L;
        if (monitoringTriggerBuilder_ != null) {
          monitoringTriggerBuilder_.clear();
        }
        // Without a list builder the plain list is reset; with one, the builder is emptied and the
        // plain field stays null.
        if (triggersBuilder_ == null) {
          triggers_ = java.util.Collections.emptyList();
        } else {
          triggers_ = null;
          triggersBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        if (actionsBuilder_ == null) {
          actions_ = java.util.Collections.emptyList();
        } else {
          actions_ = null;
          actionsBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000010);
        triggerConfigCase_ = 0;
        triggerConfig_ = null;
        return this;
      }

      @java.lang.Override
      public io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Alert.internal_static_alert_AlertInfo_descriptor;
      }

      @java.lang.Override
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo getDefaultInstanceForType() {
        return io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo.getDefaultInstance();
      }

      @java.lang.Override
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo build() {
        // Builds and checks completeness; this type has no required fields.
        io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @java.lang.Override
      public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo buildPartial() {
        // Repeated fields are finished first, then scalars when bits are set, then the oneof.
        io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo result = new io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo(this);
        // This step runs unconditionally because lists are handed over even when no scalar bit is
        // set.
        buildPartialRepeatedFields(result);
        if (bitField0_ != 0) { buildPartial0(result); }
        buildPartialOneofs(result);
        onBuilt();
        return result;
      }

      private void buildPartialRepeatedFields(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo result) {
        // A privately owned list (bit 0x8) is wrapped as unmodifiable and the bit is dropped, so
        // the message and builder share it; a later edit in this builder then copies before
        // changing, keeping the message's list fixed.
        if (triggersBuilder_ == null) {
          if (((bitField0_ & 0x00000008) != 0)) {
            triggers_ = java.util.Collections.unmodifiableList(triggers_);
            bitField0_ = (bitField0_ & ~0x00000008);
          }
          result.triggers_ = triggers_;
        } else {
          // The list builder produces an immutable list of built elements.
          result.triggers_ = triggersBuilder_.build();
        }
        if (actionsBuilder_ == null) {
          // Same hand-over for actions under bit 0x10.
          if (((bitField0_ & 0x00000010) != 0)) {
            actions_ = java.util.Collections.unmodifiableList(actions_);
            bitField0_ = (bitField0_ & ~0x00000010);
          }
          result.actions_ = actions_;
        } else {
          result.actions_ = actionsBuilder_.build();
        }
      }

      private void buildPartial0(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo result) {
        // Bit 0x1 is guid, bit 0x2 is timestamp.
        int from_bitField0_ = bitField0_;
        if (((from_bitField0_ & 0x00000001) != 0)) {
          result.guid_ = guid_;
        }
        if (((from_bitField0_ & 0x00000002) != 0)) {
          result.timestamp_ = timestamp_;
        }
      }

      private void buildPartialOneofs(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo result) {
        // Copies case and value; when a monitoring trigger field builder exists it supplies the
        // message, since triggerConfig_ is null in that state.
        result.triggerConfigCase_ = triggerConfigCase_;
        result.triggerConfig_ = this.triggerConfig_;
        if (triggerConfigCase_ == 3 &&
            monitoringTriggerBuilder_ != null) {
          result.triggerConfig_ = monitoringTriggerBuilder_.build();
        }
      }

      @java.lang.Override
      public Builder mergeFrom(io.confluent.shaded.com.google.protobuf.Message other) {
        // Typed merge for AlertInfo; other types through the superclass.
        if (other instanceof io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo) {
          return mergeFrom((io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Scalars overwrite only when non-default; lists are appended, never replaced; a set
       * monitoring trigger merges into this one.
       */
      public Builder mergeFrom(io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo other) {
        if (other == io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo.getDefaultInstance()) return this;
        if (!other.getGuid().isEmpty()) {
          guid_ = other.guid_;
          bitField0_ |= 0x00000001;
          onChanged();
        }
        if (other.getTimestamp() != 0L) {
          setTimestamp(other.getTimestamp());
        }
        if (triggersBuilder_ == null) {
          // Nothing to do for an empty other list.
          if (!other.triggers_.isEmpty()) {
            if (triggers_.isEmpty()) {
              // When this list is empty, the other message's list is adopted by reference and the
              // mutable bit is cleared, so a later add copies first instead of changing the other
              // message.
              triggers_ = other.triggers_;
              bitField0_ = (bitField0_ & ~0x00000008);
            } else {
              // Otherwise a private copy is ensured and the other elements appended after the
              // existing ones. Example: [t1] merged with [t2, t3] gives [t1, t2, t3].
              ensureTriggersIsMutable();
              triggers_.addAll(other.triggers_);
            }
            onChanged();
          }
        } else {
          if (!other.triggers_.isEmpty()) {
            // An empty list builder is discarded so the other list can be adopted cheaply; it is
            // recreated at once only when the library flag alwaysUseFieldBuilders is set.
            if (triggersBuilder_.isEmpty()) {
              triggersBuilder_.dispose();
              triggersBuilder_ = null;
              triggers_ = other.triggers_;
              bitField0_ = (bitField0_ & ~0x00000008);
              triggersBuilder_ = 
                io.confluent.shaded.com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getTriggersFieldBuilder() : null;
            } else {
              // A non-empty list builder appends the other elements in order.
              triggersBuilder_.addAllMessages(other.triggers_);
            }
          }
        }
        if (actionsBuilder_ == null) {
          // Actions follow the same adopt-or-append rules as triggers.
          if (!other.actions_.isEmpty()) {
            if (actions_.isEmpty()) {
              actions_ = other.actions_;
              bitField0_ = (bitField0_ & ~0x00000010);
            } else {
              ensureActionsIsMutable();
              actions_.addAll(other.actions_);
            }
            onChanged();
          }
        } else {
          if (!other.actions_.isEmpty()) {
            if (actionsBuilder_.isEmpty()) {
              actionsBuilder_.dispose();
              actionsBuilder_ = null;
              actions_ = other.actions_;
              bitField0_ = (bitField0_ & ~0x00000010);
              actionsBuilder_ = 
                io.confluent.shaded.com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getActionsFieldBuilder() : null;
            } else {
              actionsBuilder_.addAllMessages(other.actions_);
            }
          }
        }
        switch (other.getTriggerConfigCase()) {
          case MONITORINGTRIGGER: {
            // Merges the monitoring trigger field by field into an existing one, or takes it when
            // none is set.
            mergeMonitoringTrigger(other.getMonitoringTrigger());
            break;
          }
          case TRIGGERCONFIG_NOT_SET: {
            break;
          }
        }
        // Unknown fields merge too.
        this.mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
      }

      @java.lang.Override
      public final boolean isInitialized() {
        // Always complete.
        return true;
      }

      @java.lang.Override
      public Builder mergeFrom(
          io.confluent.shaded.com.google.protobuf.CodedInputStream input,
          io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Null registry rejected before reading.
        if (extensionRegistry == null) {
          throw new java.lang.NullPointerException();
        }
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              // Tag 10: field 1, wire type 2, the guid.
              case 10: {
                guid_ = input.readStringRequireUtf8();
                bitField0_ |= 0x00000001;
                break;
              } // case 10
              // Tag 16: field 2, wire type 0, the timestamp.
              case 16: {
                timestamp_ = input.readInt64();
                bitField0_ |= 0x00000002;
                break;
              } // case 16
              // Tag 26: field 3, wire type 2; read into the monitoring trigger field builder, so
              // repeats merge.
              case 26: {
                input.readMessage(
                    getMonitoringTriggerFieldBuilder().getBuilder(),
                    extensionRegistry);
                triggerConfigCase_ = 3;
                break;
              } // case 26
              // Tag 34: field 4, wire type 2; each occurrence is parsed as a separate TriggerInfo
              // and appended, so wire order becomes list order.
              case 34: {
                TriggerInfo m =
                    input.readMessage(
                        TriggerInfo.parser(),
                        extensionRegistry);
                // Appends to the plain list after ensuring a private copy, or to the list builder
                // when one exists.
                if (triggersBuilder_ == null) {
                  ensureTriggersIsMutable();
                  triggers_.add(m);
                } else {
                  triggersBuilder_.addMessage(m);
                }
                break;
              } // case 34
              // Tag 42: field 5, wire type 2 (5 << 3 | 2); each ActionInfo is appended in wire
              // order.
              case 42: {
                ActionInfo m =
                    input.readMessage(
                        ActionInfo.parser(),
                        extensionRegistry);
                if (actionsBuilder_ == null) {
                  ensureActionsIsMutable();
                  actions_.add(m);
                } else {
                  actionsBuilder_.addMessage(m);
                }
                break;
              } // case 42
              default: {
                // Unknown tags kept; an end-group tag ends this message.
                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                  done = true; // was an endgroup tag
                }
                break;
              } // default:
            } // switch (tag)
          } // while (!done)
        } catch (io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException e) {
          // Original I/O failures are rethrown.
          throw e.unwrapIOException();
        } finally {
          // Parent is notified even on failure.
          onChanged();
        } // finally
        return this;
      }
      /**
       * Builder oneof state; triggerConfig_ is null while the field builder owns the config.
       */
      private int triggerConfigCase_ = 0;
      private java.lang.Object triggerConfig_;
      public TriggerConfigCase
          getTriggerConfigCase() {
        return TriggerConfigCase.forNumber(
            triggerConfigCase_);
      }

      /**
       * Unsets the monitoring trigger.
       */
      public Builder clearTriggerConfig() {
        triggerConfigCase_ = 0;
        triggerConfig_ = null;
        onChanged();
        return this;
      }

      /**
       * Builder bits: 0x1 guid, 0x2 timestamp, 0x8 triggers list privately owned, 0x10 actions
       * list privately owned.
       */
      private int bitField0_;

      /**
       * Builder guid holder, String or ByteString.
       */
      private java.lang.Object guid_ = "";
      /**
       * <code>string guid = 1;</code>
       * @return The guid.
       */
      public java.lang.String getGuid() {
        // Decodes a held ByteString once and caches the String.
        java.lang.Object ref = guid_;
        if (!(ref instanceof java.lang.String)) {
          io.confluent.shaded.com.google.protobuf.ByteString bs =
              (io.confluent.shaded.com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          guid_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>string guid = 1;</code>
       * @return The bytes for guid.
       */
      public io.confluent.shaded.com.google.protobuf.ByteString
          getGuidBytes() {
        // Encodes a held String once and caches the bytes.
        java.lang.Object ref = guid_;
        if (ref instanceof String) {
          io.confluent.shaded.com.google.protobuf.ByteString b = 
              io.confluent.shaded.com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          guid_ = b;
          return b;
        } else {
          return (io.confluent.shaded.com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>string guid = 1;</code>
       * @param value The guid to set.
       * @return This builder for chaining.
       */
      public Builder setGuid(
          java.lang.String value) {
        // Rejects null and marks bit 0x1.
        if (value == null) { throw new NullPointerException(); }
        guid_ = value;
        bitField0_ |= 0x00000001;
        onChanged();
        return this;
      }
      /**
       * <code>string guid = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearGuid() {
        // Restores the default guid and clears bit 0x1.
        guid_ = getDefaultInstance().getGuid();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
        return this;
      }
      /**
       * <code>string guid = 1;</code>
       * @param value The bytes for guid to set.
       * @return This builder for chaining.
       */
      public Builder setGuidBytes(
          io.confluent.shaded.com.google.protobuf.ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        // UTF-8 check before storing.
        checkByteStringIsUtf8(value);
        guid_ = value;
        bitField0_ |= 0x00000001;
        onChanged();
        return this;
      }

      /**
       * Builder copy of the timestamp, starting at 0.
       */
      private long timestamp_ ;
      /**
       * <code>int64 timestamp = 2;</code>
       * @return The timestamp.
       */
      @java.lang.Override
      public long getTimestamp() {
        return timestamp_;
      }
      /**
       * <code>int64 timestamp = 2;</code>
       * @param value The timestamp to set.
       * @return This builder for chaining.
       */
      public Builder setTimestamp(long value) {

        // Marks bit 0x2 even for 0; on the wire 0 is still omitted.
        timestamp_ = value;
        bitField0_ |= 0x00000002;
        onChanged();
        return this;
      }
      /**
       * <code>int64 timestamp = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearTimestamp() {
        // Clears bit 0x2 and restores 0.
        bitField0_ = (bitField0_ & ~0x00000002);
        timestamp_ = 0L;
        onChanged();
        return this;
      }

      /**
       * Created lazily; owns the monitoring trigger while case 3 is active.
       */
      private io.confluent.shaded.com.google.protobuf.SingleFieldBuilder<
          io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig, io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig.Builder, io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfigOrBuilder> monitoringTriggerBuilder_;
      /**
       * <code>.command_alert.MonitoringTriggerConfig monitoringTrigger = 3;</code>
       * @return Whether the monitoringTrigger field is set.
       */
      @java.lang.Override
      public boolean hasMonitoringTrigger() {
        // True only while case 3 is active.
        return triggerConfigCase_ == 3;
      }
      /**
       * <code>.command_alert.MonitoringTriggerConfig monitoringTrigger = 3;</code>
       * @return The monitoringTrigger.
       */
      @java.lang.Override
      public io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig getMonitoringTrigger() {
        // Reads from the field builder when present, else from triggerConfig_; an unset oneof
        // returns the default config.
        if (monitoringTriggerBuilder_ == null) {
          if (triggerConfigCase_ == 3) {
            return (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig) triggerConfig_;
          }
          return io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig.getDefaultInstance();
        } else {
          if (triggerConfigCase_ == 3) {
            return monitoringTriggerBuilder_.getMessage();
          }
          return io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig.getDefaultInstance();
        }
      }
      /**
       * <code>.command_alert.MonitoringTriggerConfig monitoringTrigger = 3;</code>
       */
      public Builder setMonitoringTrigger(io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig value) {
        // Stores the config directly or through the field builder, then marks case 3.
        if (monitoringTriggerBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          triggerConfig_ = value;
          onChanged();
        } else {
          monitoringTriggerBuilder_.setMessage(value);
        }
        triggerConfigCase_ = 3;
        return this;
      }
      /**
       * <code>.command_alert.MonitoringTriggerConfig monitoringTrigger = 3;</code>
       */
      public Builder setMonitoringTrigger(
          io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig.Builder builderForValue) {
        // Builds the given builder immediately.
        if (monitoringTriggerBuilder_ == null) {
          triggerConfig_ = builderForValue.build();
          onChanged();
        } else {
          monitoringTriggerBuilder_.setMessage(builderForValue.build());
        }
        triggerConfigCase_ = 3;
        return this;
      }
      /**
       * <code>.command_alert.MonitoringTriggerConfig monitoringTrigger = 3;</code>
       */
      public Builder mergeMonitoringTrigger(io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig value) {
        // Merges into an existing non-default config when case 3 is active; otherwise the argument
        // replaces it.
        if (monitoringTriggerBuilder_ == null) {
          if (triggerConfigCase_ == 3 &&
              triggerConfig_ != io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig.getDefaultInstance()) {
            triggerConfig_ = io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig.newBuilder((io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig) triggerConfig_)
                .mergeFrom(value).buildPartial();
          } else {
            triggerConfig_ = value;
          }
          onChanged();
        } else {
          if (triggerConfigCase_ == 3) {
            monitoringTriggerBuilder_.mergeFrom(value);
          } else {
            monitoringTriggerBuilder_.setMessage(value);
          }
        }
        triggerConfigCase_ = 3;
        return this;
      }
      /**
       * <code>.command_alert.MonitoringTriggerConfig monitoringTrigger = 3;</code>
       */
      public Builder clearMonitoringTrigger() {
        // Unsets case 3 when active; a field builder is cleared regardless.
        if (monitoringTriggerBuilder_ == null) {
          if (triggerConfigCase_ == 3) {
            triggerConfigCase_ = 0;
            triggerConfig_ = null;
            onChanged();
          }
        } else {
          if (triggerConfigCase_ == 3) {
            triggerConfigCase_ = 0;
            triggerConfig_ = null;
          }
          monitoringTriggerBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>.command_alert.MonitoringTriggerConfig monitoringTrigger = 3;</code>
       */
      public io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig.Builder getMonitoringTriggerBuilder() {
        // Live config builder; calling it sets case 3.
        return getMonitoringTriggerFieldBuilder().getBuilder();
      }
      /**
       * <code>.command_alert.MonitoringTriggerConfig monitoringTrigger = 3;</code>
       */
      @java.lang.Override
      public io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfigOrBuilder getMonitoringTriggerOrBuilder() {
        // Live view only when case 3 is active and the builder exists.
        if ((triggerConfigCase_ == 3) && (monitoringTriggerBuilder_ != null)) {
          return monitoringTriggerBuilder_.getMessageOrBuilder();
        } else {
          if (triggerConfigCase_ == 3) {
            return (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig) triggerConfig_;
          }
          return io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig.getDefaultInstance();
        }
      }
      /**
       * <code>.command_alert.MonitoringTriggerConfig monitoringTrigger = 3;</code>
       */
      private io.confluent.shaded.com.google.protobuf.SingleFieldBuilder<
          io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig, io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig.Builder, io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfigOrBuilder> 
          getMonitoringTriggerFieldBuilder() {
        // Creates the field builder seeded with the current config or the default, nulls
        // triggerConfig_, and marks case 3.
        if (monitoringTriggerBuilder_ == null) {
          if (!(triggerConfigCase_ == 3)) {
            triggerConfig_ = io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig.getDefaultInstance();
          }
          monitoringTriggerBuilder_ = new io.confluent.shaded.com.google.protobuf.SingleFieldBuilder<
              io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig, io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig.Builder, io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfigOrBuilder>(
                  (io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.MonitoringTriggerConfig) triggerConfig_,
                  getParentForChildren(),
                  isClean());
          triggerConfig_ = null;
        }
        triggerConfigCase_ = 3;
        onChanged();
        return monitoringTriggerBuilder_;
      }

      /**
       * Starts as the shared immutable empty list; bit 0x8 is clear until a private ArrayList copy
       * is made.
       */
      private java.util.List<TriggerInfo> triggers_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write: makes a private ArrayList only when the current list is not already owned,
       * so lists shared with built messages or adopted from merges are never modified.
       */
      private void ensureTriggersIsMutable() {
        if (!((bitField0_ & 0x00000008) != 0)) {
          triggers_ = new java.util.ArrayList<TriggerInfo>(triggers_);
          bitField0_ |= 0x00000008;
        }
      }

      /**
       * Created on demand by getTriggersFieldBuilder; once it exists, triggers_ is null and all
       * list operations go through it.
       */
      private io.confluent.shaded.com.google.protobuf.RepeatedFieldBuilder<
          TriggerInfo, TriggerInfo.Builder, TriggerInfoOrBuilder> triggersBuilder_;

      /**
       * <code>repeated .TriggerInfo triggers = 4;</code>
       */
      public java.util.List<TriggerInfo> getTriggersList() {
        // Returns an unmodifiable view of the plain list, or the field builder's list of built
        // messages.
        if (triggersBuilder_ == null) {
          return java.util.Collections.unmodifiableList(triggers_);
        } else {
          return triggersBuilder_.getMessageList();
        }
      }
      /**
       * <code>repeated .TriggerInfo triggers = 4;</code>
       */
      public int getTriggersCount() {
        // Counts from whichever store currently holds the elements.
        if (triggersBuilder_ == null) {
          return triggers_.size();
        } else {
          return triggersBuilder_.getCount();
        }
      }
      /**
       * <code>repeated .TriggerInfo triggers = 4;</code>
       */
      public TriggerInfo getTriggers(int index) {
        // Index must be in range.
        if (triggersBuilder_ == null) {
          return triggers_.get(index);
        } else {
          return triggersBuilder_.getMessage(index);
        }
      }
      /**
       * <code>repeated .TriggerInfo triggers = 4;</code>
       */
      public Builder setTriggers(
          int index, TriggerInfo value) {
        // Replaces an element; null is rejected on the plain path, and the list is copied first if
        // shared.
        if (triggersBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureTriggersIsMutable();
          triggers_.set(index, value);
          onChanged();
        } else {
          triggersBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .TriggerInfo triggers = 4;</code>
       */
      public Builder setTriggers(
          int index, TriggerInfo.Builder builderForValue) {
        // Builds the given builder before storing.
        if (triggersBuilder_ == null) {
          ensureTriggersIsMutable();
          triggers_.set(index, builderForValue.build());
          onChanged();
        } else {
          triggersBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .TriggerInfo triggers = 4;</code>
       */
      public Builder addTriggers(TriggerInfo value) {
        // Appends to the end; null is rejected on the plain path.
        if (triggersBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureTriggersIsMutable();
          triggers_.add(value);
          onChanged();
        } else {
          triggersBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * <code>repeated .TriggerInfo triggers = 4;</code>
       */
      public Builder addTriggers(
          int index, TriggerInfo value) {
        // Inserts at index, shifting later elements right; index may equal the size to append.
        if (triggersBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureTriggersIsMutable();
          triggers_.add(index, value);
          onChanged();
        } else {
          triggersBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .TriggerInfo triggers = 4;</code>
       */
      public Builder addTriggers(
          TriggerInfo.Builder builderForValue) {
        // Builds and appends.
        if (triggersBuilder_ == null) {
          ensureTriggersIsMutable();
          triggers_.add(builderForValue.build());
          onChanged();
        } else {
          triggersBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .TriggerInfo triggers = 4;</code>
       */
      public Builder addTriggers(
          int index, TriggerInfo.Builder builderForValue) {
        if (triggersBuilder_ == null) {
          ensureTriggersIsMutable();
          triggers_.add(index, builderForValue.build());
          onChanged();
        } else {
          triggersBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .TriggerInfo triggers = 4;</code>
       */
      public Builder addAllTriggers(
          java.lang.Iterable<? extends TriggerInfo> values) {
        // Appends all given elements in iteration order through the library helper after ensuring
        // a private copy.
        if (triggersBuilder_ == null) {
          ensureTriggersIsMutable();
          io.confluent.shaded.com.google.protobuf.AbstractMessageLite.Builder.addAll(
              values, triggers_);
          onChanged();
        } else {
          triggersBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * <code>repeated .TriggerInfo triggers = 4;</code>
       */
      public Builder clearTriggers() {
        // Returns to the shared empty list and drops bit 0x8, or empties the field builder.
        if (triggersBuilder_ == null) {
          triggers_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000008);
          onChanged();
        } else {
          triggersBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>repeated .TriggerInfo triggers = 4;</code>
       */
      public Builder removeTriggers(int index) {
        // Removes at index after ensuring a private copy; later elements shift left.
        if (triggersBuilder_ == null) {
          ensureTriggersIsMutable();
          triggers_.remove(index);
          onChanged();
        } else {
          triggersBuilder_.remove(index);
        }
        return this;
      }
      /**
       * <code>repeated .TriggerInfo triggers = 4;</code>
       */
      public TriggerInfo.Builder getTriggersBuilder(
          int index) {
        // Switches the list to field-builder mode and returns a live builder for one element;
        // index must be in range.
        return getTriggersFieldBuilder().getBuilder(index);
      }
      /**
       * <code>repeated .TriggerInfo triggers = 4;</code>
       */
      public TriggerInfoOrBuilder getTriggersOrBuilder(
          int index) {
        // Reads the element from whichever store holds the list.
        if (triggersBuilder_ == null) {
          return triggers_.get(index);  } else {
          return triggersBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * <code>repeated .TriggerInfo triggers = 4;</code>
       */
      public java.util.List<? extends TriggerInfoOrBuilder> 
           getTriggersOrBuilderList() {
        // Live views from the field builder when present, else an unmodifiable view of the plain
        // list.
        if (triggersBuilder_ != null) {
          return triggersBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(triggers_);
        }
      }
      /**
       * <code>repeated .TriggerInfo triggers = 4;</code>
       */
      public TriggerInfo.Builder addTriggersBuilder() {
        // Appends a default TriggerInfo and returns its live builder for in-place filling.
        return getTriggersFieldBuilder().addBuilder(
            TriggerInfo.getDefaultInstance());
      }
      /**
       * <code>repeated .TriggerInfo triggers = 4;</code>
       */
      public TriggerInfo.Builder addTriggersBuilder(
          int index) {
        // Inserts a default TriggerInfo at index and returns its builder.
        return getTriggersFieldBuilder().addBuilder(
            index, TriggerInfo.getDefaultInstance());
      }
      /**
       * <code>repeated .TriggerInfo triggers = 4;</code>
       */
      public java.util.List<TriggerInfo.Builder> 
           getTriggersBuilderList() {
        // Live builders for every element; forces field-builder mode.
        return getTriggersFieldBuilder().getBuilderList();
      }
      private io.confluent.shaded.com.google.protobuf.RepeatedFieldBuilder<
          TriggerInfo, TriggerInfo.Builder, TriggerInfoOrBuilder> 
          getTriggersFieldBuilder() {
        // Hands the current list to a new field builder, telling it through bit 0x8 whether the
        // list is privately owned and may be reused; triggers_ is then nulled.
        if (triggersBuilder_ == null) {
          triggersBuilder_ = new io.confluent.shaded.com.google.protobuf.RepeatedFieldBuilder<
              TriggerInfo, TriggerInfo.Builder, TriggerInfoOrBuilder>(
                  triggers_,
                  ((bitField0_ & 0x00000008) != 0),
                  getParentForChildren(),
                  isClean());
          triggers_ = null;
        }
        return triggersBuilder_;
      }

      /**
       * Starts as the shared empty list; bit 0x10 marks a private copy.
       */
      private java.util.List<ActionInfo> actions_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write for actions, mirroring ensureTriggersIsMutable.
       */
      private void ensureActionsIsMutable() {
        if (!((bitField0_ & 0x00000010) != 0)) {
          actions_ = new java.util.ArrayList<ActionInfo>(actions_);
          bitField0_ |= 0x00000010;
        }
      }

      /**
       * Field builder for actions; while it exists, actions_ is null.
       */
      private io.confluent.shaded.com.google.protobuf.RepeatedFieldBuilder<
          ActionInfo, ActionInfo.Builder, ActionInfoOrBuilder> actionsBuilder_;

      /**
       * <code>repeated .ActionInfo actions = 5;</code>
       */
      public java.util.List<ActionInfo> getActionsList() {
        // Unmodifiable view of the plain list, or the field builder's built list.
        if (actionsBuilder_ == null) {
          return java.util.Collections.unmodifiableList(actions_);
        } else {
          return actionsBuilder_.getMessageList();
        }
      }
      /**
       * <code>repeated .ActionInfo actions = 5;</code>
       */
      public int getActionsCount() {
        if (actionsBuilder_ == null) {
          return actions_.size();
        } else {
          return actionsBuilder_.getCount();
        }
      }
      /**
       * <code>repeated .ActionInfo actions = 5;</code>
       */
      public ActionInfo getActions(int index) {
        // Index must be in range.
        if (actionsBuilder_ == null) {
          return actions_.get(index);
        } else {
          return actionsBuilder_.getMessage(index);
        }
      }
      /**
       * <code>repeated .ActionInfo actions = 5;</code>
       */
      public Builder setActions(
          int index, ActionInfo value) {
        // Replaces an element after ensuring a private copy; null is rejected on the plain path.
        if (actionsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureActionsIsMutable();
          actions_.set(index, value);
          onChanged();
        } else {
          actionsBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .ActionInfo actions = 5;</code>
       */
      public Builder setActions(
          int index, ActionInfo.Builder builderForValue) {
        if (actionsBuilder_ == null) {
          ensureActionsIsMutable();
          actions_.set(index, builderForValue.build());
          onChanged();
        } else {
          actionsBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .ActionInfo actions = 5;</code>
       */
      public Builder addActions(ActionInfo value) {
        // Appends; null is rejected on the plain path.
        if (actionsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureActionsIsMutable();
          actions_.add(value);
          onChanged();
        } else {
          actionsBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * <code>repeated .ActionInfo actions = 5;</code>
       */
      public Builder addActions(
          int index, ActionInfo value) {
        // Inserts at index, shifting later elements.
        if (actionsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureActionsIsMutable();
          actions_.add(index, value);
          onChanged();
        } else {
          actionsBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .ActionInfo actions = 5;</code>
       */
      public Builder addActions(
          ActionInfo.Builder builderForValue) {
        if (actionsBuilder_ == null) {
          ensureActionsIsMutable();
          actions_.add(builderForValue.build());
          onChanged();
        } else {
          actionsBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .ActionInfo actions = 5;</code>
       */
      public Builder addActions(
          int index, ActionInfo.Builder builderForValue) {
        if (actionsBuilder_ == null) {
          ensureActionsIsMutable();
          actions_.add(index, builderForValue.build());
          onChanged();
        } else {
          actionsBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .ActionInfo actions = 5;</code>
       */
      public Builder addAllActions(
          java.lang.Iterable<? extends ActionInfo> values) {
        // Appends all given actions in iteration order.
        if (actionsBuilder_ == null) {
          ensureActionsIsMutable();
          io.confluent.shaded.com.google.protobuf.AbstractMessageLite.Builder.addAll(
              values, actions_);
          onChanged();
        } else {
          actionsBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * <code>repeated .ActionInfo actions = 5;</code>
       */
      public Builder clearActions() {
        // Back to the shared empty list, or the field builder is emptied.
        if (actionsBuilder_ == null) {
          actions_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000010);
          onChanged();
        } else {
          actionsBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>repeated .ActionInfo actions = 5;</code>
       */
      public Builder removeActions(int index) {
        // Removes at index after ensuring a private copy.
        if (actionsBuilder_ == null) {
          ensureActionsIsMutable();
          actions_.remove(index);
          onChanged();
        } else {
          actionsBuilder_.remove(index);
        }
        return this;
      }
      /**
       * <code>repeated .ActionInfo actions = 5;</code>
       */
      public ActionInfo.Builder getActionsBuilder(
          int index) {
        // Forces field-builder mode and returns a live element builder.
        return getActionsFieldBuilder().getBuilder(index);
      }
      /**
       * <code>repeated .ActionInfo actions = 5;</code>
       */
      public ActionInfoOrBuilder getActionsOrBuilder(
          int index) {
        if (actionsBuilder_ == null) {
          return actions_.get(index);  } else {
          return actionsBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * <code>repeated .ActionInfo actions = 5;</code>
       */
      public java.util.List<? extends ActionInfoOrBuilder> 
           getActionsOrBuilderList() {
        // Live views from the field builder when present.
        if (actionsBuilder_ != null) {
          return actionsBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(actions_);
        }
      }
      /**
       * <code>repeated .ActionInfo actions = 5;</code>
       */
      public ActionInfo.Builder addActionsBuilder() {
        // Appends a default ActionInfo and returns its builder.
        return getActionsFieldBuilder().addBuilder(
            ActionInfo.getDefaultInstance());
      }
      /**
       * <code>repeated .ActionInfo actions = 5;</code>
       */
      public ActionInfo.Builder addActionsBuilder(
          int index) {
        return getActionsFieldBuilder().addBuilder(
            index, ActionInfo.getDefaultInstance());
      }
      /**
       * <code>repeated .ActionInfo actions = 5;</code>
       */
      public java.util.List<ActionInfo.Builder> 
           getActionsBuilderList() {
        // Live builders for all actions; forces field-builder mode.
        return getActionsFieldBuilder().getBuilderList();
      }
      private io.confluent.shaded.com.google.protobuf.RepeatedFieldBuilder<
          ActionInfo, ActionInfo.Builder, ActionInfoOrBuilder> 
          getActionsFieldBuilder() {
        // Moves the list into a new field builder, passing whether it is privately owned, then
        // nulls actions_.
        if (actionsBuilder_ == null) {
          actionsBuilder_ = new io.confluent.shaded.com.google.protobuf.RepeatedFieldBuilder<
              ActionInfo, ActionInfo.Builder, ActionInfoOrBuilder>(
                  actions_,
                  ((bitField0_ & 0x00000010) != 0),
                  getParentForChildren(),
                  isClean());
          actions_ = null;
        }
        return actionsBuilder_;
      }

    }

    // @@protoc_insertion_point(class_scope:AlertInfo)
    private static final io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo DEFAULT_INSTANCE;
    static {
      // Class-load compatibility check.
      io.confluent.shaded.com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
          io.confluent.shaded.com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC, 4, 29, 3, "",
          AlertInfo.class.getName());
      // Shared empty AlertInfo.
      DEFAULT_INSTANCE = new io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo();
    }

    public static io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Parser that fills a fresh builder and returns its partial build.
     */
    private static final io.confluent.shaded.com.google.protobuf.Parser<AlertInfo>
        PARSER = new io.confluent.shaded.com.google.protobuf.AbstractParser<AlertInfo>() {
      @java.lang.Override
      public AlertInfo parsePartialFrom(
          io.confluent.shaded.com.google.protobuf.CodedInputStream input,
          io.confluent.shaded.com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException {
        Builder builder = newBuilder();
        try {
          builder.mergeFrom(input, extensionRegistry);
        } catch (io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException e) {
          // Attaches the partial message to the error.
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (io.confluent.shaded.com.google.protobuf.UninitializedMessageException e) {
          throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        } catch (java.io.IOException e) {
          throw new io.confluent.shaded.com.google.protobuf.InvalidProtocolBufferException(e)
              .setUnfinishedMessage(builder.buildPartial());
        }
        // Returns without a completeness check.
        return builder.buildPartial();
      }
    };

    public static io.confluent.shaded.com.google.protobuf.Parser<AlertInfo> parser() {
      return PARSER;
    }

    @java.lang.Override
    public io.confluent.shaded.com.google.protobuf.Parser<AlertInfo> getParserForType() {
      return PARSER;
    }

    @java.lang.Override
    public io.confluent.shaded.io.confluent.controlcenter.alert.record.Alert.AlertInfo getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Descriptor and accessor-table fields for the five messages, all assigned in the static block
   * below; the message classes read them when asked for descriptors or reflective access.
   */
  private static final io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
    internal_static_alert_BrokerClusterComponent_descriptor;
  private static final 
    io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_alert_BrokerClusterComponent_fieldAccessorTable;
  private static final io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
    internal_static_alert_ComponentDesc_descriptor;
  private static final 
    io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_alert_ComponentDesc_fieldAccessorTable;
  private static final io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
    internal_static_alert_TriggerInfo_descriptor;
  private static final 
    io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_alert_TriggerInfo_fieldAccessorTable;
  private static final io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
    internal_static_alert_ActionInfo_descriptor;
  private static final 
    io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_alert_ActionInfo_fieldAccessorTable;
  private static final io.confluent.shaded.com.google.protobuf.Descriptors.Descriptor
    internal_static_alert_AlertInfo_descriptor;
  private static final 
    io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_alert_AlertInfo_fieldAccessorTable;

  /**
   * File-level descriptor, available once this class's static initializer has run.
   */
  public static io.confluent.shaded.com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Assigned once in the static block; it stays non-final because it is set there after the
   * builder call returns.
   */
  private static  io.confluent.shaded.com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Checks runtime compatibility before any descriptor is built.
    io.confluent.shaded.com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
        io.confluent.shaded.com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC, 4, 29, 3, "",
        Alert.class.getName());
    // Serialized schema for this file, split into string pieces joined with plus signs; the
    // message order, field numbers and names it encodes must agree with the classes above and the
    // index lookups below.
    String[] descriptorData = {
      "\n\032control-center/alert.proto\022\005alert\032\033comm" +
      "and/command_alert.proto\"=\n\026BrokerCluster" +
      "Component\022\021\n\tclusterId\030\001 \001(\t\022\020\n\010brokerId" +
      "\030\002 \001(\t\"k\n\rComponentDesc\022\025\n\013componentId\030\003" +
      " \001(\tH\000\0226\n\rbrokerCluster\030\004 \001(\0132\035.alert.B" +
      "rokerClusterComponentH\000B\013\n\tcomponent\"\251\001\n" +
      "\013TriggerInfo\022\016\n\006window\030\001 \001(\003\022\020\n\010hasError" +
      "\030\002 \001(\010\022\'\n\tcomponent\030\003 \001(\0132\024.alert.Compon" +
      "entDesc\022\023\n\tlongValue\030\007 \001(\003H\000\0221\n\013statusVa" +
      "lue\030\010 \001(\0162\032.command_alert.StatusValueH\000B\007" +
      "\n\005value\"\220\001\n\nActionInfo\022\014\n\004guid\030\001 \001(\t\022\014\n\004" +
      "name\030\002 \001(\t\022+\n\005email\030\003 \001(\0132\032.command_aler" +
      "t.EmailActionH\000\022/\n\007webhook\030\004 \001(\0132\034.comma" +
      "nd_alert.WebHookActionH\000B\010\n\006action\"\314\001\n\t" +
      "AlertInfo\022\014\n\004guid\030\001 \001(\t\022\021\n\ttimestamp\030\002 \001" +
      "(\003\022C\n\021monitoringTrigger\030\003 \001(\0132&.command" +
      "_alert.MonitoringTriggerConfigH\000\022$\n\010trig" +
      "gers\030\004 \003(\0132\022.alert.TriggerInfo\022\"\n\007action" +
      "s\030\005 \003(\0132\021.alert.ActionInfoB\017\n\rtriggerCon" +
      "figB)\n\'io.confluent.controlcenter.alert." +
      "recordb\006proto3"
    };
    // Builds the file descriptor from the serialized data, resolving references to the
    // CommandAlert schema through its descriptor, which must therefore be loadable first.
    descriptor = io.confluent.shaded.com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new io.confluent.shaded.com.google.protobuf.Descriptors.FileDescriptor[] {
          io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.getDescriptor(),
        });
    // Messages are looked up by position in declaration order, 0 through 4; reordering the schema
    // without changing these indices would bind each class to the wrong descriptor.
    internal_static_alert_BrokerClusterComponent_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Names map to getX and setX methods found by reflection; each list ends with the oneof name
    // where the message has one.
    internal_static_alert_BrokerClusterComponent_fieldAccessorTable = new
      io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_alert_BrokerClusterComponent_descriptor,
        new String[] { "ClusterId", "BrokerId", });
    internal_static_alert_ComponentDesc_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_alert_ComponentDesc_fieldAccessorTable = new
      io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_alert_ComponentDesc_descriptor,
        new String[] { "ComponentId", "BrokerCluster", "Component", });
    internal_static_alert_TriggerInfo_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_alert_TriggerInfo_fieldAccessorTable = new
      io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_alert_TriggerInfo_descriptor,
        new String[] { "Window", "HasError", "Component", "LongValue", "StatusValue", "Value", });
    internal_static_alert_ActionInfo_descriptor =
      getDescriptor().getMessageTypes().get(3);
    internal_static_alert_ActionInfo_fieldAccessorTable = new
      io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_alert_ActionInfo_descriptor,
        new String[] { "Guid", "Name", "Email", "Webhook", "Action", });
    internal_static_alert_AlertInfo_descriptor =
      getDescriptor().getMessageTypes().get(4);
    internal_static_alert_AlertInfo_fieldAccessorTable = new
      io.confluent.shaded.com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_alert_AlertInfo_descriptor,
        new String[] { "Guid", "Timestamp", "MonitoringTrigger", "Triggers", "Actions", "TriggerConfig", });
    // Finalizes feature resolution so the descriptors are immutable before any message uses them.
    descriptor.resolveAllFeaturesImmutable();
    // Touches the dependency descriptor again so that CommandAlert's class initialization has
    // completed once this initializer returns.
    io.confluent.shaded.io.confluent.command.record.alert.CommandAlert.getDescriptor();
  }

  // @@protoc_insertion_point(outer_class_scope)
}
