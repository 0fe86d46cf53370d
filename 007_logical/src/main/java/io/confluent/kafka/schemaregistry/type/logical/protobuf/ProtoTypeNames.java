package io.confluent.kafka.schemaregistry.type.logical.protobuf;

import io.confluent.kafka.schemaregistry.type.logical.Schema;
import io.confluent.kafka.schemaregistry.type.logical.ValidationException;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Names the nested types created while modeling a Protobuf message.
 *
 * <p>Names pinned through {@code protobuf.name} are collected when a message's
 * scope is {@linkplain #enter entered} and are used as given; other names are
 * derived and freshened against the names already taken in the scope.
 */
final class ProtoTypeNames {
  static final String NAME = "protobuf.name";

  private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

  /** One message type's names, from entering it to leaving it. */
  private static final class Scope {
    /** The name a field's substituted struct is pinned to. */
    private final Map<String, String> pins = new HashMap<>();
    /**
     * The name a union branch's substituted struct is pinned to, keyed by the
     * union field's name and the branch's name.
     */
    private final Map<List<String>, String> branchPins = new HashMap<>();
    /**
     * Every name in use in this message: nested types, field names, pinned names and names handed
     * out by name().
     */
    private final Set<String> taken = new HashSet<>();
    /** The union branch whose subtree is being modeled. */
    private List<String> branch;
  }

  /**
   * Top of the deque is the innermost message being modeled; push and pop must pair through enter
   * and exit.
   */
  private final Deque<Scope> scopes = new ArrayDeque<>();

  /**
   * Opens a scope, pinning every modelled field's substituted struct to the
   * {@code protobuf.name} it declares (rejecting one that is not an identifier),
   * including the branches of a union field.
   */
  void enter(Schema struct, List<String> nestedTypes) {
    Scope scope = new Scope();
    scope.taken.addAll(nestedTypes);
    for (Schema.Field field : struct.getFields()) {
      // Field names are taken too, so a derived type name never equals a sibling field's name.
      scope.taken.add(field.getName());
      if (field.getSchema().getType() == Schema.Type.UNION) {
        for (Schema.UnionBranch branch : field.getSchema().getBranches()) {
          String pin = pin(scope, branch.getParams());
          if (pin != null) {
            // Branch pins are keyed by field and branch name together, since two unions may share
            // branch names.
            scope.branchPins.put(Arrays.asList(field.getName(), branch.getName()), pin);
          }
        }
      } else {
        String pin = pin(scope, field.getParams());
        if (pin != null) {
          scope.pins.put(field.getName(), pin);
        }
      }
    }
    scopes.push(scope);
  }

  void exit() {
    scopes.pop();
  }

  /** Reserves names in the current scope. */
  void reserve(Collection<String> names) {
    scopes.peek().taken.addAll(names);
  }

  /** Enters the subtree of a union branch, so that it names against the branch's own pin. */
  void enterBranch(String union, String branch) {
    // While set, name() looks up the branch pin and ignores field pins; exitBranch must clear it.
    scopes.peek().branch = Arrays.asList(union, branch);
  }

  void exitBranch() {
    scopes.peek().branch = null;
  }

  /**
   * Returns the pinned name for the current field or branch, or else the derived
   * name, numbered if needed so that it does not clash with a name already taken.
   */
  String name(String fieldName, String suffix, String derived) {
    Scope scope = scopes.peek();
    if (scope == null) {
      // No enclosing message, so no sibling to clash with.
      return derived;
    }
    String pin = scope.branch != null
        ? scope.branchPins.get(scope.branch)
        : scope.pins.get(fieldName);
    if (pin != null) {
      // A map field's entry type must keep the Entry suffix even when pinned.
      if (suffix.equals("Entry") && !pin.endsWith(suffix)) {
        throw new ValidationException("Param " + NAME + " of map field " + fieldName
            + " must end with Entry, got '" + pin + "'");
      }
      return pin;
    }
    String name = derived;
    // Assumes derived ends with suffix; a shorter derived string throws here.
    String prefix = derived.substring(0, derived.length() - suffix.length());
    // A trailing underscore before the suffix is kept after the number, e.g. "Foo_Entry" clashing
    // becomes "Foo2_Entry", then "Foo3_Entry".
    String separator = prefix.endsWith("_") ? "_" : "";
    prefix = prefix.substring(0, prefix.length() - separator.length());
    // Numbering starts at 2, so "FooEntry" clashing becomes "Foo2Entry".
    for (int n = 2; scope.taken.contains(name); n++) {
      name = prefix + n + separator + suffix;
    }
    scope.taken.add(name);
    return name;
  }

  private static String pin(Scope scope, Map<String, Object> params) {
    Object name = params.get(NAME);
    if (name == null) {
      return null;
    }
    String pinned = name.toString();
    if (!IDENTIFIER.matcher(pinned).matches()) {
      throw new ValidationException(
          "Param " + NAME + " must be a Protobuf identifier, got '" + pinned + "'");
    }
    // Pinned names are marked taken so derived names are numbered around them; two identical pins
    // are not rejected.
    scope.taken.add(pinned);
    return pinned;
  }
}
