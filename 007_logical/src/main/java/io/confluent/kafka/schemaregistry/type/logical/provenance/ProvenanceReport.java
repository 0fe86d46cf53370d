package io.confluent.kafka.schemaregistry.type.logical.provenance;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provenance of a logical type: the versions it was built from and the last id
 * assigned to their members.
 */
public final class ProvenanceReport {
  private final List<Version> versions;
  private final int lastId;

  ProvenanceReport(List<Version> versions, int lastId) {
    // The list is wrapped, not copied, so later changes to the caller's list show through.
    this.versions = Collections.unmodifiableList(versions);
    this.lastId = lastId;
  }

  public List<Version> getVersions() {
    return versions;
  }

  public int getLastId() {
    return lastId;
  }

  /** One source version. */
  public static final class Version {
    private final int index;
    private final String kind;
    private final List<Member> members;

    Version(int index, String kind, List<Member> members) {
      this.index = index;
      this.kind = kind;
      this.members = Collections.unmodifiableList(members);
    }

    public int getIndex() {
      return index;
    }

    public String getKind() {
      return kind;
    }

    public List<Member> getMembers() {
      return members;
    }

    /**
     * Maps each member's path to its check id.
     */
    public Map<List<Integer>, Integer> checkIds() {
      // Paths are list keys, so equal paths compare by content; if two members share a path, the
      // later one's check id wins.
      Map<List<Integer>, Integer> ids = new HashMap<List<Integer>, Integer>();
      for (Member member : members) {
        ids.put(member.getPath(), member.getCheckId());
      }
      return ids;
    }

    @Override
    public String toString() {
      // Prints as "v" plus the index and member list, e.g. "v2 [[0, 1]=7]".
      return "v" + index + " " + members;
    }
  }

  /**
   * One source member, identified by its path from the root.
   */
  public static final class Member {
    private final List<Integer> path;
    private final List<String> names;
    private final String kind;
    private final int id;
    private final int checkId;

    /**
     * The path and names lists are stored as given, neither copied nor wrapped.
     */
    Member(List<Integer> path, List<String> names, String kind, int id, int checkId) {
      this.path = path;
      this.names = names;
      this.kind = kind;
      this.id = id;
      this.checkId = checkId;
    }

    public List<Integer> getPath() {
      return path;
    }

    /** The names along the member's path from the root. */
    public List<String> getNames() {
      return names;
    }

    public String getKind() {
      return kind;
    }

    public int getId() {
      return id;
    }

    public int getCheckId() {
      return checkId;
    }

    @Override
    public String toString() {
      // Prints as path "=" id, e.g. "[0, 1]=7"; names, kind and check id are left out.
      return path + "=" + id + "";
    }
  }
}
