/*
 * Checks how the two field pairings match a second field list against a first: partners returns,
 * for each second-list field, the index of its partner in the first list or -1, matched either by
 * name or by the ids that two maps give each field's index path.
 */
package io.confluent.kafka.schemaregistry.type.logical.policy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.confluent.kafka.schemaregistry.type.logical.policy.CompatibilityChecker.FieldView;
import io.confluent.kafka.schemaregistry.type.logical.policy.FieldPairing.IndexPath;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class FieldPairingTest {
  private static List<FieldView> fields(String... names) {
    return java.util.Arrays.stream(names).map(FieldView::new).toList();
  }

  @Test
  void byNamePairsEqualNamesAndRejectsDuplicateOriginals() {
    FieldPairing pairing = FieldPairing.byName();
    assertTrue(pairing.comparesSharedTypesOnce());
    // Second-list "b" pairs with index 1, "c" with none, and both "a" fields with index 0, so
    // repeats are allowed only on this side.
    assertArrayEquals(new int[] {1, -1, 0, 0}, pairing.partners(
        IndexPath.ROOT, fields("a", "b"), IndexPath.ROOT, fields("b", "c", "a", "a")));
    assertThrows(IllegalStateException.class, () -> pairing.partners(
        IndexPath.ROOT, fields("a", "a"), IndexPath.ROOT, fields("a")));
  }

  @Test
  void byIdsPairsRenamedNestedFieldsAndRejectsDuplicateOrMissingIds() {
    // Field 1 of the root's field 0: "b" is renamed "bb", "c" is new.
    FieldPairing pairing = FieldPairing.byIds(
        Map.of(List.of(0, 0), 10, List.of(0, 1), 11),
        Map.of(List.of(0, 0), 11, List.of(0, 1), 12, List.of(1, 0), 11, List.of(1, 1), 11));
    assertFalse(pairing.comparesSharedTypesOnce());
    IndexPath nested = IndexPath.ROOT.child(0);
    // Under path [0] the first map gives "a" and "b" ids 10 and 11 and the second gives "bb" and
    // "c" ids 11 and 12, so "bb" pairs with index 1.
    assertArrayEquals(new int[] {1, -1},
        pairing.partners(nested, fields("a", "b"), nested, fields("bb", "c")));
    IndexPath twice = IndexPath.ROOT.child(1);
    // Both second-list fields under [1] carry id 11.
    assertThrows(IllegalStateException.class,
        () -> pairing.partners(nested, fields("a", "b"), twice, fields("x", "y")));
    // The first list's third field, at [0, 2], has no id in the first map.
    assertThrows(IllegalStateException.class,
        () -> pairing.partners(nested, fields("a", "b", "c"), nested, fields("a")));
  }
}
