package io.confluent.kafka.schemaregistry.type.logical.avro;

import io.confluent.kafka.schemaregistry.type.logical.ValidationException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.avro.Schema;

/**
 * Bookkeeping for the named types an Avro schema contains.
 *
 * <p>Avro rejects a schema that declares two named types with one full name. The names are chosen
 * in passes: each pass records the names requested, and where they collide, derived names take a
 * numeric suffix in the next pass.
 */
final class AvroTypeNames {
  static final String NAME = "avro.name";
  static final String ENTRY_NAME = "avro.entry.name";
  static final String KEY_NAME = "avro.key.name";
  static final String VALUE_NAME = "avro.value.name";
  static final String ENTRY_SUFFIX = "_Entry";
  static final String KEY_SUFFIX = "_key";
  static final String VALUE_SUFFIX = "_value";
  private static final int MAX_PASSES = 100;
  // How a name was chosen; only derived names are ever suffixed.
  enum Kind { DERIVED, PINNED, FIXED }

  private static final class Site {
    private final String requested;
    private final String name;
    private final Kind kind;
    private Object type;

    private Site(String requested, String name, Kind kind) {
      this.requested = requested;
      this.name = name;
      this.kind = kind;
    }
  }

  private final List<Site> sites = new ArrayList<>();
  private final Set<String> reserved = new HashSet<>();
  // Derived sites that must take a new name because their name repeated within one union.
  private final Set<Integer> mustYield = new HashSet<>();

  private final List<Site> previousSites;
  private final Map<Integer, String> renamed;
  private final int pass;

  private int pinnedDepth;
  private int depth;
  private final Map<String, Map<String, Object>> exceptionsByBase = new HashMap<>();
  // What each push of exceptions shadowed, as {base, previous params}, restored on exit.
  private final Deque<Object[]> replacedExceptions = new ArrayDeque<>();

  AvroTypeNames() {
    this(Collections.emptyList(), Collections.emptyMap(), 0);
  }

  private AvroTypeNames(
      List<Site> previousSites,
      Map<Integer, String> renamed,
      int pass) {
    this.previousSites = previousSites;
    this.renamed = renamed;
    this.pass = pass;
  }

  void reserve(Set<String> names) {
    reserved.addAll(names);
  }

  /** A namer for the next pass, or null when this one's names need no suffix. */
  AvroTypeNames forSuffixing() {
    Map<String, List<Integer>> byName = new LinkedHashMap<>();
    for (int i = 0; i < sites.size(); i++) {
      byName.computeIfAbsent(sites.get(i).name, n -> new ArrayList<>()).add(i);
    }
    Set<String> taken = new HashSet<>(reserved);
    taken.addAll(byName.keySet());
    Map<Integer, String> suffixed = new HashMap<>();
    for (Map.Entry<String, List<Integer>> e : byName.entrySet()) {
      // A name used once stays unless it is reserved or must yield.
      if (e.getValue().size() == 1 && !reserved.contains(e.getKey())
          && !mustYield.contains(e.getValue().get(0))) {
        continue;
      }
      // Derived sites keep the name when their type is identical to the ones already keeping it.
      List<String> kept = new ArrayList<>();
      for (int i : e.getValue()) {
        if (sites.get(i).kind != Kind.DERIVED) {
          kept.add(body(i));
        }
      }
      for (int i : e.getValue()) {
        if (sites.get(i).kind != Kind.DERIVED) {
          continue;
        }
        String body = body(i);
        // A site yields when it must, when the name is reserved, or when its type differs from
        // the kept ones.
        if (mustYield.contains(i) || reserved.contains(e.getKey())
            || (!kept.isEmpty() && !kept.contains(body))) {
          String candidate;
          // Tries "_2", "_3", and so on until a name is free; a name "T" already used twice and
          // with "T_2" reserved becomes "T_3".
          for (int n = 2; taken.contains(candidate = e.getKey() + "_" + n); n++) {}
          // Marking the candidate taken keeps two yielding sites in this pass from getting the
          // same suffix.
          taken.add(candidate);
          suffixed.put(i, candidate);
        } else {
          kept.add(body);
        }
      }
    }
    if (suffixed.isEmpty()) {
      return null;
    }
    // Caps the number of passes so that renames which keep colliding end in an error instead of
    // looping.
    if (pass == MAX_PASSES) {
      throw new ValidationException("Could not give the Avro types distinct names");
    }
    Map<Integer, String> allRenamed = new HashMap<>(renamed);
    allRenamed.putAll(suffixed);
    // The next pass compares its sites against this pass's sites and carries all renames made so
    // far.
    AvroTypeNames next = new AvroTypeNames(sites, allRenamed, pass + 1);
    next.reserve(reserved);
    return next;
  }

  private String body(int index) {
    Object type = sites.get(index).type;
    // An untyped site gets a body unique to its index, so it never counts as identical to another
    // site.
    return type != null ? type.toString() : "#" + index;
  }

  /** The name this site declares, renamed when a previous pass asked it to. */
  String allocate(String name, Kind kind) {
    int index = sites.size();
    // A derived name nested in a pinned one counts as pinned.
    Kind effective = kind == Kind.DERIVED && pinnedDepth > 0 ? Kind.PINNED : kind;
    String result = name;
    String suffix = renamed.get(index);
    // The suffix applies only while the site requests the same name as in the previous pass.
    if (suffix != null && previousSites.get(index).requested.equals(name)) {
      result = suffix;
    }
    sites.add(new Site(name, result, effective));
    return result;
  }

  /**
   * Replaces union members whose full name repeats with empty stand-in records, and marks the
   * derived one of each pair to be renamed.
   */
  List<Schema> distinctMembers(List<Schema> members) {
    Map<String, Schema> byName = new HashMap<>();
    List<Schema> distinct = new ArrayList<>();
    Set<String> taken = new HashSet<>();
    for (Schema member : members) {
      if (isNamed(member)) {
        taken.add(member.getFullName());
      }
    }
    for (Schema member : members) {
      if (!isNamed(member)) {
        distinct.add(member);
        continue;
      }
      String name = member.getFullName();
      Schema prior = byName.putIfAbsent(name, member);
      if (prior == null) {
        distinct.add(member);
        continue;
      }
      // Only a derived name can yield; two members without one are an error.
      int yielding = derivedSite(member);
      if (yielding < 0) {
        yielding = derivedSite(prior);
      }
      if (yielding < 0) {
        throw new ValidationException(
            "Avro type name '" + name + "' is used for two members of one union; rename one of them");
      }
      mustYield.add(yielding);
      String standIn;
      for (int n = 1; !taken.add(standIn = name + "_standin" + n); n++) {}
      distinct.add(Schema.createRecord(standIn, null, null, false, Collections.emptyList()));
    }
    return distinct;
  }

  private static boolean isNamed(Schema schema) {
    switch (schema.getType()) {
      case RECORD:
      case ENUM:
      case FIXED:
        return true;
      default:
        return false;
    }
  }

  // The index of the site that declared this type, if its name is derived; otherwise -1.
  private int derivedSite(Schema type) {
    for (int i = 0; i < sites.size(); i++) {
      // Identity comparison, not equals: two structurally equal schemas declared at different
      // sites stay distinct.
      if (sites.get(i).type == type) {
        return sites.get(i).kind == Kind.DERIVED ? i : -1;
      }
    }
    return -1;
  }

  /** Records what the last allocated name was given. */
  void attach(Object type) {
    // Applies to the most recent allocate call; calling it before any allocate fails on an empty
    // list.
    sites.get(sites.size() - 1).type = type;
  }

  boolean atRoot() {
    return depth == 0;
  }

  /**
   * Enters a field, named by its {@code avro.name} param or derived as {@code <rowName>_<field>}.
   *
   * @return the field's base name
   */
  String enterField(String rowName, String fieldName, Map<String, Object> params) {
    depth++;
    String pin = name(params, NAME);
    String base = pin != null ? pin : rowName + "_" + fieldName;
    if (pin != null) {
      pinnedDepth++;
    }
    putExceptions(base, params);
    return base;
  }

  private void putExceptions(String base, Map<String, Object> params) {
    if (hasExceptions(params)) {
      // Map.put returns the params this base shadowed, or null, and exit restores that value so
      // nested fields reusing the base see their own exceptions.
      replacedExceptions.push(new Object[]{base, exceptionsByBase.put(base, params)});
    }
  }

  private void restoreExceptions(Map<String, Object> params) {
    if (hasExceptions(params)) {
      // Pops are balanced with pushes only if exit gets the same params as the matching enter.
      Object[] replaced = replacedExceptions.pop();
      if (replaced[1] != null) {
        exceptionsByBase.put((String) replaced[0], (Map<String, Object>) replaced[1]);
      } else {
        exceptionsByBase.remove((String) replaced[0]);
      }
    }
  }

  private static boolean hasExceptions(Map<String, Object> params) {
    return params.containsKey(ENTRY_NAME) || params.containsKey(KEY_NAME)
        || params.containsKey(VALUE_NAME);
  }

  void exitField(Map<String, Object> params) {
    depth--;
    restoreExceptions(params);
    if (params.containsKey(NAME)) {
      pinnedDepth--;
    }
  }

  /** Enters a union branch, named by its {@code avro.name} param or the given derived name. */
  String enterBranch(String derived, Map<String, Object> params) {
    depth++;
    String pin = name(params, NAME);
    String base = pin != null ? pin : derived;
    if (pin != null) {
      pinnedDepth++;
    }
    putExceptions(base, params);
    return base;
  }

  void exitBranch(Map<String, Object> params) {
    depth--;
    restoreExceptions(params);
    if (params.containsKey(NAME)) {
      pinnedDepth--;
    }
  }

  /** What {@link #enterNamedType} hid, until {@link #exitNamedType}. */
  static final class Saved {
    private final int pinnedDepth;
    private final int depth;
    private final Map<String, Map<String, Object>> exceptions;

    private Saved(int pinnedDepth, int depth, Map<String, Map<String, Object>> exceptions) {
      this.pinnedDepth = pinnedDepth;
      this.depth = depth;
      this.exceptions = exceptions;
    }
  }

  /** Enters a named type, starting its nesting state afresh. */
  Saved enterNamedType() {
    // The map is copied before it is cleared, so the saved state survives the reset.
    Saved saved = new Saved(pinnedDepth, depth, new HashMap<>(exceptionsByBase));
    pinnedDepth = 0;
    depth = 0;
    exceptionsByBase.clear();
    return saved;
  }

  void exitNamedType(Saved saved) {
    pinnedDepth = saved.pinnedDepth;
    depth = saved.depth;
    exceptionsByBase.clear();
    exceptionsByBase.putAll(saved.exceptions);
  }

  /** The entry record of a map field: its exception, or its derived name. */
  String entryName(String base) {
    String pin = mapPin(base, ENTRY_SUFFIX);
    return pin != null ? pin : base + ENTRY_SUFFIX;
  }

  /**
   * Enters a part of a map's entry, deriving its name when no exception names it.
   *
   * @return the part's pinned or derived name
   */
  String enterMapPart(String base, String suffix) {
    String pin = mapPin(base, suffix);
    if (pin == null) {
      return base + suffix;
    }
    pinnedDepth++;
    return pin;
  }

  void exitMapPart(String base, String suffix) {
    if (mapPin(base, suffix) != null) {
      pinnedDepth--;
    }
  }

  /** Whether the entry record of a map field is named by parameters. */
  boolean isPinnedEntry(String base) {
    return mapPin(base, ENTRY_SUFFIX) != null;
  }

  private String mapPin(String base, String suffix) {
    Map<String, Object> exceptions = exceptionsByBase.get(base);
    String key = suffix.equals(ENTRY_SUFFIX) ? ENTRY_NAME
        : suffix.equals(KEY_SUFFIX) ? KEY_NAME : VALUE_NAME;
    return exceptions != null ? name(exceptions, key) : null;
  }

  // One dot-separated part of an Avro full name.
  private static final Pattern NAME_PART = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

  private static String name(Map<String, Object> params, String key) {
    Object value = params.get(key);
    if (value == null) {
      return null;
    }
    String name = value.toString();
    // The limit -1 keeps empty parts, so "a..b", ".a" or "a." fail the check instead of passing.
    for (String part : name.split("\\.", -1)) {
      if (!NAME_PART.matcher(part).matches()) {
        throw new ValidationException("Param " + key + " must be an Avro full name, got '" + name + "'");
      }
    }
    return name;
  }
}
