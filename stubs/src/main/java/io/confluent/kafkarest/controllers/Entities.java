// Stands in for the maker's REST server helper that unwraps a looked-up entity or fails with 404.
package io.confluent.kafkarest.controllers;

import jakarta.ws.rs.NotFoundException;
import java.util.Optional;

public final class Entities {

  private Entities() {
  }

  public static <T> T checkEntityExists(Optional<T> entity, String message, Object... args) {
    return entity.orElseThrow(() -> new NotFoundException(String.format(message, args)));
  }
}
