package io.confluent.security.roledefinitions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.List;

/**
 * The RBAC role definitions: each role with the operations it allows per resource type.
 */
public class RbacRoles {
  public static final String DEFAULT_POLICY_FILE = "/default_rbac_roles.json";

  private final List<Role> roles;

  @JsonCreator
  public RbacRoles(@JsonProperty("roles") List<Role> roles) {
    this.roles = roles;
  }

  public Collection<Role> roles() {
    return roles;
  }

  /**
   * Reads the role definitions shipped with the code, {@value #DEFAULT_POLICY_FILE}.
   */
  public static RbacRoles loadDefaultPolicy() {
    try (InputStream in = RbacRoles.class.getResourceAsStream(DEFAULT_POLICY_FILE)) {
      return new ObjectMapper().readValue(in, RbacRoles.class);
    } catch (IOException e) {
      throw new UncheckedIOException("Cannot read " + DEFAULT_POLICY_FILE, e);
    }
  }
}
