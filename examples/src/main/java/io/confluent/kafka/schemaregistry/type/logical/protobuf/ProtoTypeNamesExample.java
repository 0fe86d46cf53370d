package io.confluent.kafka.schemaregistry.type.logical.protobuf;

import io.confluent.kafka.schemaregistry.type.logical.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * A Protobuf converter's part for ProtoTypeNames, used by LogicalTypesExample: names the nested message of each
 * field of a row, by the field's {@code protobuf.name} or derived from its name ({@code total} gives {@code Total}).
 */
public class ProtoTypeNamesExample {

  public static List<String> names(Schema row) {
    ProtoTypeNames names = new ProtoTypeNames();
    names.enter(row, List.of());
    List<String> result = new ArrayList<>();
    for (Schema.Field field : row.getFields()) {
      String name = field.getName();
      result.add(names.name(name, "", Character.toUpperCase(name.charAt(0)) + name.substring(1)));
    }
    names.exit();
    return result;
  }
}
