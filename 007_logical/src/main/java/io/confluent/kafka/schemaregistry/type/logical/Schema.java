package io.confluent.kafka.schemaregistry.type.logical;

import java.util.List;
import java.util.Map;

/**
 * A logical schema: a struct of named fields, a union of named branches, or a plain type. Fields and
 * branches carry the params that pin names and other per-format details.
 */
public final class Schema {
  public enum Type { STRUCT, UNION, MAP, STRING }

  private final Type type;
  private final List<Field> fields;
  private final List<UnionBranch> branches;

  public Schema(Type type, List<Field> fields, List<UnionBranch> branches) {
    this.type = type;
    this.fields = List.copyOf(fields);
    this.branches = List.copyOf(branches);
  }

  public Type getType() {
    return type;
  }

  /** The fields of a struct; empty for other types. */
  public List<Field> getFields() {
    return fields;
  }

  /** The branches of a union; empty for other types. */
  public List<UnionBranch> getBranches() {
    return branches;
  }

  /** One field of a struct. */
  public static final class Field {
    private final String name;
    private final Schema schema;
    private final Map<String, Object> params;

    public Field(String name, Schema schema, Map<String, Object> params) {
      this.name = name;
      this.schema = schema;
      this.params = Map.copyOf(params);
    }

    public String getName() {
      return name;
    }

    public Schema getSchema() {
      return schema;
    }

    public Map<String, Object> getParams() {
      return params;
    }
  }

  /** One branch of a union. */
  public static final class UnionBranch {
    private final String name;
    private final Map<String, Object> params;

    public UnionBranch(String name, Map<String, Object> params) {
      this.name = name;
      this.params = Map.copyOf(params);
    }

    public String getName() {
      return name;
    }

    public Map<String, Object> getParams() {
      return params;
    }
  }
}
