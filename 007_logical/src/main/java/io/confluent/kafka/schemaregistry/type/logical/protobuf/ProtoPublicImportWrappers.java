package io.confluent.kafka.schemaregistry.type.logical.protobuf;

import com.google.protobuf.Descriptors;
import com.squareup.wire.schema.internal.parser.ProtoFileElement;

import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaReference;
import io.confluent.kafka.schemaregistry.protobuf.ProtobufSchema;
import io.confluent.kafka.schemaregistry.type.logical.ValidationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unwraps a Protobuf file that declares no types of its own and only publicly
 * imports another file.
 *
 * <p>Such a file is resolved to the file behind its first public import. A file
 * that declares types, or has no public import, is returned unchanged.
 */
public final class ProtoPublicImportWrappers {
  private ProtoPublicImportWrappers() {
  }

  /**
   * Resolves {@code schema} to the dependency it wraps if it is an empty wrapper.
   */
  public static ProtobufSchema resolve(ProtobufSchema schema) {
    // A schema with no parsed file element has nothing to inspect, so it is returned as is.
    ProtoFileElement rawSchema = schema.rawSchema();
    if (rawSchema == null
        || !rawSchema.getTypes().isEmpty()
        || rawSchema.getPublicImports().isEmpty()) {
      return schema;
    }
    // The descriptor is built before the lookup because the fallback below needs it when the
    // import has no dependency.
    Descriptors.Descriptor descriptor = schema.toDescriptor();
    // Only the first public import is followed; any further public imports are ignored.
    String publicImport = rawSchema.getPublicImports().get(0);
    ProtoFileElement target = schema.dependencies().get(publicImport);
    if (target == null) {
      // The import has no schema behind it: rebuild from the root descriptor.
      if (descriptor == null) {
        throw new ValidationException("ProtobufSchema has no root descriptor");
      }
      return new ProtobufSchema(
          new ProtobufSchema(descriptor).rawSchema(),
          Collections.emptyList(),
          Collections.emptyMap());
    }
    // The unwrapped file no longer imports itself, so its reference and dependency entry are
    // dropped; copies keep the input schema unchanged.
    List<SchemaReference> references = new ArrayList<>(schema.references());
    references.removeIf(reference -> publicImport.equals(reference.getName()));
    Map<String, ProtoFileElement> dependencies =
        new LinkedHashMap<String, ProtoFileElement>(schema.dependencies());
    dependencies.remove(publicImport);
    return new ProtobufSchema(target, references, dependencies);
  }
}
