// Stands in for the maker's AvroSchemaUtils (not on Maven Central): the Avro schema of a value.
package io.confluent.kafka.serializers;

import java.nio.ByteBuffer;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.reflect.ReflectData;

public final class AvroSchemaUtils {

  private AvroSchemaUtils() {
  }

  public static Schema getSchema(Object value) {
    return getSchema(value, false);
  }

  /**
   * The schema of a record or other Avro container, or of null, a boolean, number, string or bytes; with
   * useReflection, of any other object through Avro reflection.
   */
  public static Schema getSchema(Object value, boolean useReflection) {
    if (value == null) {
      return Schema.create(Schema.Type.NULL);
    } else if (value instanceof GenericContainer) {
      return ((GenericContainer) value).getSchema();
    } else if (value instanceof Boolean) {
      return Schema.create(Schema.Type.BOOLEAN);
    } else if (value instanceof Integer) {
      return Schema.create(Schema.Type.INT);
    } else if (value instanceof Long) {
      return Schema.create(Schema.Type.LONG);
    } else if (value instanceof Float) {
      return Schema.create(Schema.Type.FLOAT);
    } else if (value instanceof Double) {
      return Schema.create(Schema.Type.DOUBLE);
    } else if (value instanceof CharSequence) {
      return Schema.create(Schema.Type.STRING);
    } else if (value instanceof byte[] || value instanceof ByteBuffer) {
      return Schema.create(Schema.Type.BYTES);
    } else if (useReflection) {
      return ReflectData.get().getSchema(value.getClass());
    }
    throw new IllegalArgumentException("Unsupported Avro type " + value.getClass().getName()
        + "; use a record or a primitive, or turn on schema.reflection");
  }
}
