package io.confluent.kafkarest.entities;

import io.confluent.kafkarest.exceptions.BadRequestException;
import java.util.Locale;
import org.apache.kafka.clients.admin.MirrorTopicDescription;

/** A mirror_status filter: one state of a mirror topic, by its name in any case. */
public enum MirrorStatus {
  ACTIVE, PAUSED, LINK_PAUSED, SOURCE_UNAVAILABLE, FAILED, PENDING_STOPPED, STOPPED, PENDING_MIRROR,
  PENDING_SYNCHRONIZE, PENDING_SETUP_FOR_RESTORE, PENDING_RESTORE, UNKNOWN;

  public MirrorTopicDescription.State getState() {
    return MirrorTopicDescription.State.valueOf(name());
  }

  /** Null for no filter; an unknown name is a bad request. */
  public static MirrorStatus fromString(String status) {
    if (status == null) {
      return null;
    }
    try {
      return valueOf(status.toUpperCase(Locale.ROOT));
    } catch (IllegalArgumentException e) {
      throw new BadRequestException("Invalid mirror_status " + status);
    }
  }
}
