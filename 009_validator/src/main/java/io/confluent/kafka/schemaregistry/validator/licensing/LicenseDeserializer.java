package io.confluent.kafka.schemaregistry.validator.licensing;

import io.confluent.kafka.schemaregistry.validator.licensing.entities.LocalV1License;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads the v1 licences out of a registry's deployment attributes; other attributes and entries
 * that do not parse are skipped.
 */
public final class LicenseDeserializer {

  private LicenseDeserializer() {
  }

  public static List<LocalV1License> deserializeDeploymentAttributes(Collection<String> attributes) {
    List<LocalV1License> licenses = new ArrayList<>();
    if (attributes == null) {
      return licenses;
    }
    for (String attribute : attributes) {
      if (isV1LicenseAttribute(attribute)) {
        try {
          licenses.add(LocalV1License.fromAttributeString(attribute));
        } catch (RuntimeException e) {
          // not a licence this version can read
        }
      }
    }
    return licenses;
  }

  public static boolean isV1LicenseAttribute(String attribute) {
    return attribute != null && attribute.startsWith(LocalV1License.KEY_PREFIX);
  }
}
