/*
 * Converts a cluster link task description from the Kafka admin client into JSON fields for name,
 * state and errors.
 */
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.stream.Collectors;
import org.apache.kafka.clients.admin.ClusterLinkTaskDescription;

/** A task of a cluster link, its state and its errors. */
public final class LinkTaskData {
  @JsonProperty("task_name")
  public final String taskName;
  @JsonProperty("state")
  public final String state;
  @JsonProperty("errors")
  public final List<LinkTaskErrorData> errors;

  private LinkTaskData(String taskName, String state, List<LinkTaskErrorData> errors) {
    this.taskName = taskName;
    this.state = state;
    this.errors = errors;
  }

  public static LinkTaskData fromTaskDescription(ClusterLinkTaskDescription task) {
    // The state is written as the string from its name() call, and each task error becomes a
    // LinkTaskErrorData in the same order; no errors gives an empty list.
    return new LinkTaskData(task.name(), task.state().name(),
        task.errors().stream().map(LinkTaskErrorData::fromTaskError).collect(Collectors.toList()));
  }
}
