package io.confluent.kafka.schemaregistry.type.logical.policy;

import io.confluent.kafka.schemaregistry.type.logical.Schema;
import io.confluent.kafka.schemaregistry.type.logical.ValidationException;
import io.confluent.kafka.schemaregistry.type.logical.avro.AvroTypeNamesExample;
import io.confluent.kafka.schemaregistry.type.logical.policy.FieldPairing.IndexPath;
import io.confluent.kafka.schemaregistry.type.logical.protobuf.ProtoTypeNamesExample;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.AvroRuntimeException;

/**
 * Calls the logical-type helpers on two rows given as arguments, an original and its update split by "--", each
 * field {@code name:id[:pinnedTypeName]}: pairs the update's fields with the original's by name and by id, then
 * names each field's nested type in Avro and in Protobuf (a pinned name is given as {@code avro.name} and
 * {@code protobuf.name}).
 */
public class LogicalTypesExample {

  public static void main(String[] args) {
    int split = Arrays.asList(args).indexOf("--");
    List<String[]> original = fields(Arrays.copyOfRange(args, 0, split));
    List<String[]> update = fields(Arrays.copyOfRange(args, split + 1, args.length));
    pair("byName", FieldPairing.byName(), original, update);
    pair("byIds", FieldPairing.byIds(ids(original), ids(update)), original, update);
    for (List<String[]> side : List.of(original, update)) {
      Schema row = row(side);
      String label = side == original ? "original" : "update";
      try {
        List<String> proto = ProtoTypeNamesExample.names(row);
        // read back by Avro's parser, which refuses a schema declaring one full name twice
        org.apache.avro.Schema avro = new org.apache.avro.Schema.Parser().parse(AvroTypeNamesExample.record("Row", row).toString());
        System.out.println(label + " type names: Protobuf " + proto + ", Avro "
            + avro.getFields().stream().map(f -> f.schema().getFullName()).toList());
      } catch (ValidationException | AvroRuntimeException e) {
        System.out.println(label + " names refused: " + e.getMessage());
      }
    }
  }

  private static List<String[]> fields(String[] specs) {
    return Arrays.stream(specs).map(spec -> spec.split(":")).toList();
  }

  private static Map<List<Integer>, Integer> ids(List<String[]> fields) {
    Map<List<Integer>, Integer> ids = new HashMap<>();
    for (int i = 0; i < fields.size(); i++) {
      ids.put(IndexPath.ROOT.child(i).toList(), Integer.parseInt(fields.get(i)[1]));
    }
    return ids;
  }

  private static Schema row(List<String[]> fields) {
    return new Schema(Schema.Type.STRUCT, fields.stream().map(f -> new Schema.Field(f[0],
        new Schema(Schema.Type.STRUCT, List.of(), List.of()),
        f.length > 2 ? Map.of("avro.name", f[2], "protobuf.name", f[2]) : Map.of())).toList(), List.of());
  }

  private static void pair(String how, FieldPairing pairing, List<String[]> original, List<String[]> update) {
    try {
      int[] partners = pairing.partners(IndexPath.ROOT, views(original), IndexPath.ROOT, views(update));
      StringBuilder line = new StringBuilder(how + ":");
      for (int i = 0; i < partners.length; i++) {
        line.append(' ').append(update.get(i)[0]).append(" <- ").append(partners[i] < 0 ? "(added)" : original.get(partners[i])[0]);
      }
      System.out.println(line);
    } catch (IllegalStateException e) {
      System.out.println(how + " refused: " + e.getMessage());
    }
  }

  private static List<CompatibilityChecker.FieldView> views(List<String[]> fields) {
    return fields.stream().map(f -> new CompatibilityChecker.FieldView(f[0])).toList();
  }
}
