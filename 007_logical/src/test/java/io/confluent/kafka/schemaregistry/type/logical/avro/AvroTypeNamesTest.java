/*
 * Tests AvroTypeNames, which hands out names for Avro named types. Each name is allocated by kind
 * and then attached to the type it names. forSuffixing builds the allocator for another pass in
 * which colliding names get numeric suffixes, and returns null once nothing collides. The tests
 * also cover repeated members of a union, and the field and map-entry names that params pin while
 * a field is entered.
 */
package io.confluent.kafka.schemaregistry.type.logical.avro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.confluent.kafka.schemaregistry.type.logical.ValidationException;
import io.confluent.kafka.schemaregistry.type.logical.avro.AvroTypeNames.Kind;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.avro.Schema;
import org.junit.jupiter.api.Test;

class AvroTypeNamesTest {
  /**
   * A record with no fields, so two calls with one name give distinct schemas that share a full
   * name.
   */
  private static Schema record(String name) {
    return Schema.createRecord(name, null, null, false, Collections.emptyList());
  }

  // One pass of a converter: a pinned "Row_a", a derived "Row_a" of another type, two derived
  // "Row_b" of one type and a derived "Row_c".
  private static List<String> pass(AvroTypeNames names) {
    // The three arrays run in parallel: the kind, the requested name and the attached type of each
    // of five allocation sites.
    Kind[] kinds = {Kind.PINNED, Kind.DERIVED, Kind.DERIVED, Kind.DERIVED, Kind.DERIVED};
    String[] requested = {"Row_a", "Row_a", "Row_b", "Row_b", "Row_c"};
    String[] types = {"int", "string", "long", "long", "bytes"};
    List<String> result = new java.util.ArrayList<>();
    for (int i = 0; i < kinds.length; i++) {
      result.add(names.allocate(requested[i], kinds[i]));
      names.attach(types[i]);
    }
    return result;
  }

  @Test
  void collidingDerivedNamesTakeSuffixesInTheNextPass() {
    AvroTypeNames first = new AvroTypeNames();
    // Reserving "Row_c" lets the first pass hand it out unchanged while still counting it as a
    // collision.
    first.reserve(Set.of("Row_c"));
    assertEquals(List.of("Row_a", "Row_a", "Row_b", "Row_b", "Row_c"), pass(first));
    AvroTypeNames second = first.forSuffixing();
    // The pinned site keeps its name, identical types share one, the reserved name yields.
    assertEquals(List.of("Row_a", "Row_a_2", "Row_b", "Row_b", "Row_c_2"), pass(second));
    // The second pass left no collisions, so the test expects no further pass.
    assertNull(second.forSuffixing());
  }

  @Test
  void repeatedUnionMemberIsReplacedAndItsDerivedSiteYields() {
    AvroTypeNames names = new AvroTypeNames();
    // Two distinct records share the full name "ns.T", one allocated as pinned and one as derived.
    Schema pinned = record("ns.T");
    Schema derived = record("ns.T");
    names.allocate("ns.T", Kind.PINNED);
    names.attach(pinned);
    names.allocate("ns.T", Kind.DERIVED);
    names.attach(derived);
    // Index 1 keeps the pinned record itself. The repeated member at index 2 is expected to come
    // back as a record with a new full name.
    List<Schema> members = names.distinctMembers(List.of(Schema.create(Schema.Type.NULL), pinned, derived));
    assertSame(pinned, members.get(1));
    assertEquals("ns.T_standin1", members.get(2).getFullName());
    AvroTypeNames next = names.forSuffixing();
    // In the next pass the pinned site keeps "ns.T" and the derived site takes the suffix "_2".
    assertEquals("ns.T", next.allocate("ns.T", Kind.PINNED));
    assertEquals("ns.T_2", next.allocate("ns.T", Kind.DERIVED));
    AvroTypeNames twoPinned = new AvroTypeNames();
    twoPinned.allocate("ns.T", Kind.FIXED);
    twoPinned.attach(pinned);
    // Here the only allocation is FIXED and the second record was never attached. The test expects
    // a ValidationException rather than a renamed member.
    assertThrows(ValidationException.class, () -> twoPinned.distinctMembers(List.of(pinned, record("ns.T"))));
  }

  @Test
  void paramsPinFieldAndMapEntryNamesWhileEntered() {
    AvroTypeNames names = new AvroTypeNames();
    Map<String, Object> params = Map.of(AvroTypeNames.ENTRY_NAME, "ns.Pair", AvroTypeNames.NAME, "ns.M");
    // The NAME param replaces the "Row_m" that the test at the end of this method gets from the
    // same field without params.
    String base = names.enterField("Row", "m", params);
    assertEquals("ns.M", base);
    assertFalse(names.atRoot());
    assertTrue(names.isPinnedEntry(base));
    assertEquals("ns.Pair", names.entryName(base));
    // The map key part is named from the pinned base plus KEY_SUFFIX.
    assertEquals("ns.M_key", names.enterMapPart(base, AvroTypeNames.KEY_SUFFIX));
    // A name allocated under a pinned field counts as pinned, so it never yields.
    names.allocate("X", Kind.DERIVED);
    names.allocate("X", Kind.DERIVED);
    // Leaving the field with the same params returns the allocator to the root.
    names.exitField(params);
    assertTrue(names.atRoot());
    // The duplicate "X" was pinned, so nothing needs a suffix and no next pass is built.
    assertNull(names.forSuffixing());
    // Outside the field the entry is no longer pinned, and its name falls back to the base plus
    // "_Entry".
    assertEquals("ns.M_Entry", names.entryName(base));
    assertEquals("Row_m", names.enterField("Row", "m", Map.of()));
    // A NAME with an empty segment between dots is expected to be rejected.
    assertThrows(ValidationException.class,
        () -> names.enterField("Row", "n", Map.of(AvroTypeNames.NAME, "a..b")));
  }
}
