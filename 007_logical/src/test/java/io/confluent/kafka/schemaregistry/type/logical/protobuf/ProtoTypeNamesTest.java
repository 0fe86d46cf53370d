/*
 * Walks one naming session through nested scopes: a name pinned in field or branch metadata is
 * kept, a derived name that is taken gets the next free number from 2, and taken names are tracked
 * per entered scope.
 */
package io.confluent.kafka.schemaregistry.type.logical.protobuf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.confluent.kafka.schemaregistry.type.logical.Schema;
import io.confluent.kafka.schemaregistry.type.logical.Schema.Field;
import io.confluent.kafka.schemaregistry.type.logical.Schema.Type;
import io.confluent.kafka.schemaregistry.type.logical.Schema.UnionBranch;
import io.confluent.kafka.schemaregistry.type.logical.ValidationException;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ProtoTypeNamesTest {
  private static Schema struct(Field... fields) {
    return new Schema(Type.STRUCT, List.of(fields), List.of());
  }

  private static Map<String, Object> pin(String name) {
    return Map.of(ProtoTypeNames.NAME, name);
  }

  @Test
  void pinnedNamesAreKeptAndDerivedNamesNumberedAroundTakenOnes() {
    Schema union = new Schema(Type.UNION, List.of(),
        List.of(new UnionBranch("x", pin("XMsg")), new UnionBranch("y", Map.of())));
    Schema map = new Schema(Type.MAP, List.of(), List.of());
    Schema row = struct(
        new Field("a", struct(), Map.of()),
        new Field("m", map, pin("PairEntry")),
        new Field("n", map, pin("Pairs")),
        new Field("u", union, Map.of()),
        new Field("Foo2_Entry", map, Map.of()));
    ProtoTypeNames names = new ProtoTypeNames();
    // Before any enter, the derived name comes back unchanged.
    assertEquals("Free", names.name("a", "", "Free"));
    names.enter(row, List.of("A"));
    names.reserve(List.of("Foo_Entry"));
    // A was passed as taken on enter, so the first request gets A2 and the next one A3.
    assertEquals("A2", names.name("a", "", "A"));
    assertEquals("A3", names.name("b", "", "A"));
    // Foo_Entry is reserved and Foo2_Entry is not free either, so 3 goes in before the _Entry
    // part.
    assertEquals("Foo3_Entry", names.name("f", "Entry", "Foo_Entry"));
    assertEquals("PairEntry", names.name("m", "Entry", "MEntry"));
    // Field n's pin "Pairs" is refused when a name with the Entry suffix is asked for.
    assertThrows(ValidationException.class, () -> names.name("n", "Entry", "NEntry"));
    names.enterBranch("u", "x");
    // Inside branch x, the branch's pin XMsg wins over the derived X.
    assertEquals("XMsg", names.name("a", "", "X"));
    names.exitBranch();
    names.enterBranch("u", "y");
    assertEquals("Y", names.name("y", "", "Y"));
    names.exitBranch();
    names.enter(struct(new Field("a", struct(), Map.of())), List.of());
    // The inner struct is a fresh scope, in which A is free.
    assertEquals("A", names.name("b", "", "A"));
    names.exit();
    // Back in the row's scope, A2 and A3 are still taken.
    assertEquals("A4", names.name("c", "", "A"));
    names.exit();
    // A pin like "1a" fails already at enter, before any name is asked for.
    assertThrows(ValidationException.class,
        () -> names.enter(struct(new Field("a", struct(), pin("1a"))), List.of()));
  }
}
