package io.confluent.kafka.schemaregistry.type.logical.avro;

import io.confluent.kafka.schemaregistry.type.logical.Schema;
import io.confluent.kafka.schemaregistry.type.logical.avro.AvroTypeNames.Kind;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * An Avro converter's part for AvroTypeNames, used by LogicalTypesExample: models a row whose fields each hold a
 * record of their own, named {@code <row>_<field>} or by the field's {@code avro.name}, in passes until no name
 * needs a suffix.
 */
public class AvroTypeNamesExample {

  public static org.apache.avro.Schema record(String rowName, Schema row) {
    AvroTypeNames names = new AvroTypeNames();
    names.reserve(Set.of(rowName));
    while (true) {
      List<org.apache.avro.Schema.Field> fields = new ArrayList<>();
      for (Schema.Field field : row.getFields()) {
        String base = names.enterField(rowName, field.getName(), field.getParams());
        org.apache.avro.Schema type = org.apache.avro.Schema.createRecord(names.allocate(base, Kind.DERIVED),
            "the type of " + rowName + "." + field.getName(), null, false, List.of());
        names.attach(type);
        names.exitField(field.getParams());
        fields.add(new org.apache.avro.Schema.Field(field.getName(), type));
      }
      AvroTypeNames next = names.forSuffixing();
      if (next == null) {
        return org.apache.avro.Schema.createRecord(rowName, null, null, false, fields);
      }
      names = next;
    }
  }
}
