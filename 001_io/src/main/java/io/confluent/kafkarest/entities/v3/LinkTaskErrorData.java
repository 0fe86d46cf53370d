/*
 * Turns an admin-client ClusterLinkTaskError into a JSON pair of error code and message;
 * MirrorData reuses it for mirror state transition errors.
 */
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonProperty;
import org.apache.kafka.clients.admin.ClusterLinkTaskError;

/** An error of a link task or of a mirror state transition. */
public final class LinkTaskErrorData {
  @JsonProperty("error_code")
  public final String errorCode;
  @JsonProperty("error_message")
  public final String errorMessage;

  private LinkTaskErrorData(String errorCode, String errorMessage) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  public static LinkTaskErrorData fromTaskError(ClusterLinkTaskError error) {
    // The error code is serialised as the string from its name() call, not as a numeric value.
    return new LinkTaskErrorData(error.errorCode().name(), error.errorMessage());
  }
}
