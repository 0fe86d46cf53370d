package io.confluent.kafka.multitenant.utils;

import java.util.Map;

public final class AuthUtils {
  public static final String BROKER_SESSION_UUID_CONFIG = "broker.session.uuid";

  private AuthUtils() {
  }

  /** The uuid of this broker's session, which names the broker's internal clients. */
  public static String getBrokerSessionUuid(Map<String, ?> configs) {
    Object uuid = configs.get(BROKER_SESSION_UUID_CONFIG);
    return uuid != null ? uuid.toString() : null;
  }
}
