// Stands in for the maker's SchemaId (not on Maven Central): the schema reference in front of a payload or in
// a schema-id header, either magic byte 0 and a 4-byte id, or magic byte 1 and a 16-byte GUID.
package io.confluent.kafka.serializers.schema.id;

import java.nio.ByteBuffer;
import java.util.UUID;

public class SchemaId {

  public static final byte MAGIC_BYTE_V0 = 0;
  public static final byte MAGIC_BYTE_V1 = 1;

  private Integer id;
  private UUID guid;

  /** The schema type is not part of the wire format; any value (also "null") is taken. */
  public SchemaId(String schemaType) {
  }

  /**
   * Reads the reference at the buffer's position and moves past it. Throws IllegalArgumentException on
   * an unknown magic byte and BufferUnderflowException when bytes are missing.
   */
  public void fromBytes(ByteBuffer buffer) {
    byte magic = buffer.get();
    if (magic == MAGIC_BYTE_V0) {
      id = buffer.getInt();
      guid = null;
    } else if (magic == MAGIC_BYTE_V1) {
      guid = new UUID(buffer.getLong(), buffer.getLong());
      id = null;
    } else {
      throw new IllegalArgumentException("Unknown magic byte " + magic);
    }
  }

  /** The id, or null when a GUID was read. */
  public Integer getId() {
    return id;
  }

  /** The GUID, or null when an id was read. */
  public UUID getGuid() {
    return guid;
  }
}
