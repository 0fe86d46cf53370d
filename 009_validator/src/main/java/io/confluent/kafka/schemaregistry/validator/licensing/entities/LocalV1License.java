/*
 * Holds a licence's type and scope and converts it to and from the attribute form key:json.
 * toAttributeString joins getKey, a hash of type and scope, to the Jackson JSON of the two
 * getters. fromAttributeString checks the prefix, splits at the first colon and parses the rest;
 * it never checks the key against the parsed fields. Equality and hashing use only type and scope.
 */
package io.confluent.kafka.schemaregistry.validator.licensing.entities;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Objects;

/**
 * A licence as a registry reports it among its deployment attributes: {@code <key>:<json>}, where
 * the key is {@code license_v1_} followed by the SHA-256 of {@code <type>:<scope>} in hex.
 */
public class LocalV1License {

  public static final String KEY_PREFIX = "license_v1_";

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final LicenseType licenseType;
  private final DeploymentScope deploymentScope;

  /**
   * Both properties are required, so JSON that lacks either one, or names no enum constant, fails
   * in fromJson and comes back as a RuntimeException.
   */
  @JsonCreator
  public LocalV1License(
      @JsonProperty(value = "licenseType", required = true) LicenseType licenseType,
      @JsonProperty(value = "deploymentScope", required = true) DeploymentScope deploymentScope) {
    this.licenseType = licenseType;
    this.deploymentScope = deploymentScope;
  }

  /**
   * Left out of the JSON, which then holds just licenseType and deploymentScope.
   */
  @JsonIgnore
  public String getKey() {
    try {
      // The input is the two constant names, for example ENTERPRISE:CP. The 32-byte digest becomes
      // 64 lowercase hex characters, which with the prefix gives a 75-character key.
      byte[] hash = MessageDigest.getInstance("SHA-256").digest(
          (licenseType.name() + ":" + deploymentScope.name()).getBytes(StandardCharsets.UTF_8));
      return KEY_PREFIX + HexFormat.of().formatHex(hash);
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform must provide SHA-256, so this is not expected to happen.
      throw new IllegalStateException(e);
    }
  }

  public LicenseType getLicenseType() {
    return licenseType;
  }

  public DeploymentScope getDeploymentScope() {
    return deploymentScope;
  }

  public String toJson() {
    try {
      return MAPPER.writeValueAsString(this);
    } catch (Exception e) {
      throw new RuntimeException("Failed to serialize LocalV1License to JSON", e);
    }
  }

  public static LocalV1License fromJson(String json) {
    if (json == null) {
      throw new IllegalArgumentException("LocalV1License JSON is null");
    }
    try {
      return MAPPER.readValue(json, LocalV1License.class);
    } catch (Exception e) {
      throw new RuntimeException("Failed to deserialize LocalV1License from JSON: " + json, e);
    }
  }

  public String toAttributeString() {
    return getKey() + ":" + toJson();
  }

  public static LocalV1License fromAttributeString(String attribute) {
    if (attribute == null || attribute.isEmpty()) {
      throw new IllegalArgumentException("Invalid attribute string format: " + attribute);
    }
    if (!attribute.startsWith(KEY_PREFIX)) {
      throw new IllegalArgumentException("Not a v1License attribute string: " + attribute);
    }
    // The hex key holds no colon, so the first colon ends the key even though the JSON after it
    // has colons of its own.
    int colon = attribute.indexOf(':');
    if (colon < 0) {
      throw new IllegalArgumentException("Invalid attribute string format: " + attribute);
    }
    return fromJson(attribute.substring(colon + 1));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof LocalV1License)) {
      return false;
    }
    LocalV1License that = (LocalV1License) o;
    return licenseType == that.licenseType && deploymentScope == that.deploymentScope;
  }

  @Override
  public int hashCode() {
    return Objects.hash(licenseType, deploymentScope);
  }

  @Override
  public String toString() {
    return "LocalV1License{licenseType=" + licenseType + ", deploymentScope=" + deploymentScope + '}';
  }
}
