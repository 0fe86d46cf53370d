package io.confluent.kafka.schemaregistry.type.logical.policy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * How the fields of one record correspond between the two sides of a comparison.
 *
 * <p>Names are the default. Pairing by ids matches fields by the stable ids given for their
 * positions instead, so a renamed field still pairs with its original.
 */
public final class FieldPairing {
  private static final FieldPairing BY_NAME = new FieldPairing(null, null);

  /** Where a field sits in its schema, as the indexes leading to it from the root. */
  static final class IndexPath {
    /**
     * The root has no parent and its index is never read; toList stops before it and returns an
     * empty list.
     */
    static final IndexPath ROOT = new IndexPath(null, -1);

    private final IndexPath parent;
    private final int index;

    private IndexPath(IndexPath parent, int index) {
      this.parent = parent;
      this.index = index;
    }

    /**
     * Each child is a new node sharing its parent, so paths from one record share their prefix.
     */
    IndexPath child(int index) {
      return new IndexPath(this, index);
    }

    List<Integer> toList() {
      List<Integer> steps = new ArrayList<>();
      // Steps are gathered from the leaf upward, then reversed, so [0, 2] means field 2 of field 0
      // of the root.
      for (IndexPath at = this; at.parent != null; at = at.parent) {
        steps.add(at.index);
      }
      Collections.reverse(steps);
      return steps;
    }

    @Override
    public String toString() {
      return toList().toString();
    }
  }

  /**
   * Both maps are null when pairing by name; byIds never leaves them null.
   */
  private final Map<List<Integer>, Integer> originalIds;
  private final Map<List<Integer>, Integer> updateIds;

  private FieldPairing(Map<List<Integer>, Integer> originalIds, Map<List<Integer>, Integer> updateIds) {
    this.originalIds = originalIds;
    this.updateIds = updateIds;
  }

  /** Pairs by name. */
  public static FieldPairing byName() {
    return BY_NAME;
  }

  /**
   * Pairs by the stable ids given for each schema.
   *
   * @param originalIds stable id by index path in the original
   * @param updateIds stable id by index path in the update
   */
  public static FieldPairing byIds(
      Map<List<Integer>, Integer> originalIds,
      Map<List<Integer>, Integer> updateIds) {
    return new FieldPairing(Objects.requireNonNull(originalIds, "originalIds"),
        Objects.requireNonNull(updateIds, "updateIds"));
  }

  /** Whether types shared by both sides are compared only once; true when pairing by name. */
  boolean comparesSharedTypesOnce() {
    // Pairing by id can match differently named fields, so a shared type is compared once only
    // when pairing by name.
    return originalIds == null;
  }

  /** For each update field, the original field it answers to, or -1. */
  int[] partners(
      IndexPath originalPath,
      List<CompatibilityChecker.FieldView> originalFields,
      IndexPath updatePath,
      List<CompatibilityChecker.FieldView> updateFields) {
    int[] partners = new int[updateFields.size()];
    if (originalIds == null) {
      Map<String, Integer> byName = new HashMap<>();
      for (int i = 0; i < originalFields.size(); i++) {
        // Duplicate original names make pairing ambiguous and are rejected; duplicate update names
        // are allowed and pair with the same original.
        if (byName.put(originalFields.get(i).name, i) != null) {
          throw new IllegalStateException("Duplicate key " + originalFields.get(i).name);
        }
      }
      for (int i = 0; i < partners.length; i++) {
        // -1 marks a field with no original of the same name.
        partners[i] = byName.getOrDefault(updateFields.get(i).name, -1);
      }
      return partners;
    }
    Map<Integer, Integer> byId = new HashMap<>();
    for (int i = 0; i < originalFields.size(); i++) {
      // Every original position needs an id, and two originals with the same id are rejected.
      if (byId.put(idAt(originalIds, originalPath.child(i)), i) != null) {
        throw new IllegalStateException("Two members with one id under " + originalPath);
      }
    }
    Set<Integer> updateSeen = new HashSet<>();
    for (int i = 0; i < partners.length; i++) {
      int id = idAt(updateIds, updatePath.child(i));
      // Duplicate ids in the update are rejected too, so no original gets two partners.
      if (!updateSeen.add(id)) {
        throw new IllegalStateException("Two members with one id under " + updatePath);
      }
      // An id the original lacks leaves -1, marking the field as added.
      partners[i] = byId.getOrDefault(id, -1);
    }
    return partners;
  }

  private static int idAt(Map<List<Integer>, Integer> ids, IndexPath path) {
    // Lookup goes by the path as a list, so the maps must be keyed by lists of indexes from the
    // root.
    Integer id = ids.get(path.toList());
    if (id == null) {
      throw new IllegalStateException("No id for the member at " + path);
    }
    return id;
  }
}
