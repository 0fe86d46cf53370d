/*
 * Lists, describes, creates and changes the state of cluster-link mirror topics through a
 * ConfluentAdmin client, and returns CompletableFutures. Every public operation starts from
 * getValidCluster, so the admin calls run only after the cluster lookup completes. Reads go
 * through getMirrors: describeMirrors gives Mirror values with empty lag lists, then replicaStatus
 * over every partition of those mirrors feeds calculateMirrorLags, and
 * composeFromReplicaStatusResult attaches the lags. The alter operations pick their targets either
 * from a name set or from a regex over listMirrors, then describe them. Lagging, missing and
 * wrong-link topics are rejected locally, and the rest go to one admin alterMirrors call whose
 * per-topic outcomes are merged with the local rejections. The mutable listOptions field is
 * overwritten by each pattern listing.
 */
package io.confluent.kafkarest.controllers;

import static io.confluent.kafkarest.common.CompletableFutures.allAsList;
import static io.confluent.kafkarest.common.KafkaFutures.toCompletableFuture;
import static io.confluent.kafkarest.controllers.Entities.checkEntityExists;

import com.google.common.collect.ImmutableList;

import io.confluent.kafkarest.entities.AlterMirrors;
import io.confluent.kafkarest.entities.Cluster;
import io.confluent.kafkarest.entities.Mirror;
import io.confluent.kafkarest.entities.MirrorStatus;
import io.confluent.kafkarest.entities.TopicPartitionLag;
import io.confluent.kafkarest.entities.v3.PartitionTruncationInfo;
import io.confluent.kafkarest.exceptions.BadRequestException;
import io.confluent.kafkarest.exceptions.MirrorInfoNotAvailableException;
import io.confluent.kafkarest.exceptions.MirrorTopicNotFoundException;
import io.confluent.kafkarest.resources.v3.MirrorResource;

import jakarta.annotation.Nullable;
import jakarta.inject.Inject;
import jakarta.ws.rs.InternalServerErrorException;
import jakarta.ws.rs.core.Response;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.AlterMirrorOp;
import org.apache.kafka.clients.admin.AlterMirrorsOptions;
import org.apache.kafka.clients.admin.AlterMirrorsResult;
import org.apache.kafka.clients.admin.ConfluentAdmin;
import org.apache.kafka.clients.admin.DescribeMirrorsOptions;
import org.apache.kafka.clients.admin.DescribeMirrorsResult;
import org.apache.kafka.clients.admin.ListMirrorsOptions;
import org.apache.kafka.clients.admin.MirrorTopicDescription;
import org.apache.kafka.clients.admin.NewMirrorTopic;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.admin.ReplicaStatusOptions;
import org.apache.kafka.clients.admin.ReplicaStatusResult;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.errors.ApiException;
import org.apache.kafka.common.errors.AuthorizationException;
import org.apache.kafka.common.errors.ClusterLinkNotFoundException;
import org.apache.kafka.common.errors.InvalidClusterLinkException;
import org.apache.kafka.common.errors.InvalidRequestException;
import org.apache.kafka.common.errors.TimeoutException;
import org.apache.kafka.common.errors.UnknownTopicOrPartitionException;
import org.apache.kafka.common.errors.UnsupportedVersionException;
import org.apache.kafka.common.replica.ReplicaStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MirrorManager that handles ConfluentAdmin calls and topic metadata and translate the response
 */
final class MirrorManagerImpl implements MirrorManager {

  /**
   * Shared admin client; every describe, list, replica-status, create and alter request in this
   * class goes through it.
   */
  private final ConfluentAdmin adminClient;
  /**
   * Resolves a cluster id for getValidCluster before any admin call is made.
   */
  private final ClusterManager clusterManager;
  /**
   * Holds the options of the most recent pattern listing and is exposed through getlistOptions and
   * setListOptions; the listing calls themselves send their local options, not this field.
   */
  private ListMirrorsOptions listOptions;

  /**
   * Logs under the MirrorResource class name, so warnings from this controller appear under the
   * resource's logger.
   */
  private static final Logger log = LoggerFactory.getLogger(MirrorResource.class);

  /**
   * A single 60-second timeout is used for every admin request here; Math.toIntExact turns it into
   * 60000 ms and would throw ArithmeticException only if the value ever exceeded the int range.
   */
  private static final Duration DEFAULT_METADATA_TIMEOUT = Duration.ofSeconds(60);
  /**
   * Used by listMirrors: no link filter, and stopped mirrors are included, so the describe step
   * sees every mirror topic on the cluster.
   */
  private static final ListMirrorsOptions LIST_MIRRORS_OPTIONS =
      new ListMirrorsOptions()
          .timeoutMs(Math.toIntExact(DEFAULT_METADATA_TIMEOUT.toMillis()))
          .includeStopped(true);

  /**
   * Shared by every replicaStatus lookup in getMirrors, with the same 60-second limit.
   */
  private static final ReplicaStatusOptions REPLICA_STATUS_OPTIONS =
      new ReplicaStatusOptions()
          .timeoutMs(Math.toIntExact(DEFAULT_METADATA_TIMEOUT.toMillis()));

  /**
   * Both dependencies are checked with requireNonNull, so a missing binding fails at construction
   * rather than on the first request.
   */
  @Inject
  MirrorManagerImpl(
      ConfluentAdmin adminClient,
      ClusterManager clusterManager) {
    this.adminClient = Objects.requireNonNull(adminClient);
    this.clusterManager = Objects.requireNonNull(clusterManager);
  }

  /**
   * Lists mirror names across all links, then describes them with no link filter, no remote
   * mirrors and the admin default for state-transition errors; a null mirrorStatus keeps every
   * state, otherwise only mirrors in that state are returned.
   */
  @Override
  public CompletableFuture<List<Mirror>> listMirrors(String clusterId,
                                                     MirrorStatus mirrorStatus) {
    return
        getValidCluster(clusterId)
            .thenCompose(cluster -> toCompletableFuture(
                adminClient.listMirrors(LIST_MIRRORS_OPTIONS).result()))
            .thenCompose(mirrorTopicNames ->
                   getMirrors(mirrorTopicNames, mirrorStatus, false, false, null));
  }

  /**
   * Used only for truncate-and-restore with a pattern: it lists stopped and remote mirrors on the
   * link, keeps the names the regex matches in full, and describes them with remote description
   * enabled.
   */
  private CompletableFuture<List<Mirror>> listStoppedRemoteMirrorsWithPattern(
      String clusterId,
      String linkName,
      Pattern mirrorTopicNamePattern) {
     // Options for this link, including stopped and remote mirrors. Each listing uses its own, and
     // listOptions only keeps the latest.
     ListMirrorsOptions options = new ListMirrorsOptions()
         .linkName(Optional.of(linkName))
         .timeoutMs(Math.toIntExact(DEFAULT_METADATA_TIMEOUT.toMillis()))
         .includeStopped(true)
         .listRemoteMirrors(true);
     listOptions = options;
    return
        getValidCluster(clusterId)
            .thenCompose(
                cluster -> toCompletableFuture(adminClient.listMirrors(options).result()))
            .thenCompose(unfilteredMirrorTopicNames -> {
              // matches() needs the whole name to fit the pattern, so "orders-.*" keeps
              // "orders-eu" but drops "old-orders-eu".
              Collection<String> mirrorTopicNames =
                  unfilteredMirrorTopicNames.stream()
                      .filter(
                          name -> mirrorTopicNamePattern.matcher(name).matches())
                      .collect(Collectors.toList());

          // The true flag makes getMirrors describe remote mirrors and fill lags through
          // truncateAndRestoreTopicLag instead of requiring mirror info.
          return getMirrors(mirrorTopicNames, null, false, true, linkName);
        });
  }

  /**
   * Selection step for every pattern-based operation other than truncate-and-restore: only mirrors
   * that are not stopped are listed on the link before the regex filter.
   */
  private CompletableFuture<List<Mirror>> listUnstoppedMirrorsWithPattern(
      String clusterId,
      String linkName,
      Pattern mirrorTopicNamePattern) {
    // Options for this link, excluding stopped mirrors; listOptions only keeps the latest.
    ListMirrorsOptions options = new ListMirrorsOptions()
        .linkName(Optional.of(linkName))
        .timeoutMs(Math.toIntExact(DEFAULT_METADATA_TIMEOUT.toMillis()))
        .includeStopped(false);
    listOptions = options;

    return
        getValidCluster(clusterId)
            .thenCompose(
                cluster -> toCompletableFuture(adminClient.listMirrors(options).result()))
            .thenCompose(unfilteredMirrorTopicNames -> {
              Collection<String> mirrorTopicNames =
                      unfilteredMirrorTopicNames.stream()
                        .filter(
                          name -> mirrorTopicNamePattern.matcher(name).matches())
                        .collect(Collectors.toList());

              // State-transition errors are explicitly off, and the normal lag path is used, so
              // each described partition leader must report mirror info.
              return getMirrors(mirrorTopicNames, null, false, false, linkName);
            });
  }

  /**
   * Describes one topic, limited to the given link, and builds the result from the described
   * mirrors.
   */
  @Override
  public CompletableFuture<Optional<Mirror>> getMirror(
      String clusterId,
      String linkName,
      String mirrorTopicName,
      @Nullable Boolean includeStateTransitionErrors) {

    return
        getValidCluster(clusterId)
            .thenCompose(cluster -> getMirrors(
                Collections.singletonList(mirrorTopicName), includeStateTransitionErrors, false, linkName))
            .thenApply(mirrors -> {
              // The list is empty when the topic is unknown, not authorized, described as null or
              // filtered out, because fromDescribeMirrorResult turns those cases into dropped
              // nulls.
              if (mirrors.isEmpty()) {
                throw new MirrorTopicNotFoundException(mirrorTopicName);
              }
              // Although the describe call was limited to linkName, the link is compared again; if
              // no described mirror has that link the Optional is empty rather than an error.
              return mirrors.stream().filter(mirror -> mirror.getLinkName().equals(linkName)).findAny();
            });
  }

  /**
   * Builds a NewTopic that carries a mirror spec pointing at sourceTopicName on linkName; the
   * partition count is left as Optional.empty and the replication factor is passed through.
   */
  @Override
  public CompletableFuture<Void> createMirror(
      String clusterId,
      String linkName,
      String sourceTopicName,
      String mirrorTopicName,
      Map<String, Optional<String>> configs,
      Optional<Short> replicationFactor) {
    // NewTopic.configs takes plain strings, so an Optional.empty config value is stored as a null
    // entry rather than dropped.
    Map<String, String> nullableConfigs = new HashMap<>();
    configs.forEach((key, value) -> nullableConfigs.put(key, value.orElse(null)));

    NewTopic newTopic =
        new NewTopic(mirrorTopicName, Optional.empty(), replicationFactor)
        .configs(nullableConfigs)
        .mirror(Optional.of(new NewMirrorTopic(linkName, sourceTopicName)));

    // The create request is issued inside thenCompose, so no topic is created if the cluster
    // lookup fails.
    CompletableFuture<Void> result = getValidCluster(clusterId).thenCompose(cluster ->
        toCompletableFuture(adminClient.createTopics(Collections.singletonList(newTopic)).all()));

    return ErrorUtils.catchClusterLinkingExceptions(result);
  }

  /**
   * A limit of Long.MAX_VALUE means no partition lag can exceed it, so pause never rejects a topic
   * for lagging.
   */
  @Override
  public CompletableFuture<List<AlterMirrors>> pauseMirrors(
      String clusterId,
      String linkName,
      Set<String> mirrorTopicNames,
      String mirrorTopicNamePattern,
      boolean validateOnly) {
    return alterMirrors(
        clusterId,
        linkName,
        mirrorTopicNames,
        mirrorTopicNamePattern,
        validateOnly,
        false,
        AlterMirrorOp.PAUSE,
        Long.MAX_VALUE);
  }

  @Override
  public CompletableFuture<List<AlterMirrors>> resumeMirrors(
      String clusterId,
      String linkName,
      Set<String> mirrorTopicNames,
      String mirrorTopicNamePattern,
      boolean validateOnly) {
    return alterMirrors(
        clusterId,
        linkName,
        mirrorTopicNames,
        mirrorTopicNamePattern,
        validateOnly,
        false,
        AlterMirrorOp.RESUME,
        Long.MAX_VALUE);
  }

  @Override
  public CompletableFuture<List<AlterMirrors>> promoteMirrors(
      String clusterId,
      String linkName,
      Set<String> mirrorTopicNames,
      String mirrorTopicNamePattern,
      boolean validateOnly) {
    // Promote is the only operation with a lag limit of 0: a topic with any partition lag above 0
    // is rejected, while lag -1 (paused, unavailable or unknown states) passes because -1 > 0 is
    // false.
    return alterMirrors(
        clusterId,
        linkName,
        mirrorTopicNames,
        mirrorTopicNamePattern,
        validateOnly,
        false,
        AlterMirrorOp.PROMOTE,
        0L);
  }

  @Override
  public CompletableFuture<List<AlterMirrors>> failOverMirrors(
      String clusterId,
      String linkName,
      Set<String> mirrorTopicNames,
      String mirrorTopicNamePattern,
      boolean validateOnly) {
    return alterMirrors(
        clusterId,
        linkName,
        mirrorTopicNames,
        mirrorTopicNamePattern,
        validateOnly,
        false,
        AlterMirrorOp.FAILOVER,
        Long.MAX_VALUE);
  }

  @Override
  public CompletableFuture<List<AlterMirrors>> reverseAndStartMirrors(
      String clusterId,
      String linkName,
      Set<String> mirrorTopicNames,
      String mirrorTopicNamePattern,
      boolean validateOnly) {
    return alterMirrors(
        clusterId,
        linkName,
        mirrorTopicNames,
        mirrorTopicNamePattern,
        validateOnly,
        false,
        AlterMirrorOp.REVERSE_AND_START_REMOTE_MIRROR,
        Long.MAX_VALUE);
  }

  @Override
  public CompletableFuture<List<AlterMirrors>> reverseAndPauseMirrors(
      String clusterId,
      String linkName,
      Set<String> mirrorTopicNames,
      String mirrorTopicNamePattern,
      boolean validateOnly) {
    return alterMirrors(
        clusterId,
        linkName,
        mirrorTopicNames,
        mirrorTopicNamePattern,
        validateOnly,
        false,
        AlterMirrorOp.REVERSE_AND_PAUSE_REMOTE_MIRROR,
        Long.MAX_VALUE);
  }

  /**
   * Partition-level truncation data is requested only when the caller sets
   * includePartitionLevelTruncationData; the lag limit is Long.MAX_VALUE, and lags on this path
   * are -1 anyway.
   */
  @Override
  public CompletableFuture<List<AlterMirrors>> truncateAndRestoreMirrors(
          String clusterId,
          String linkName,
          Set<String> mirrorTopicNames,
          String mirrorTopicNamePattern,
          boolean includePartitionLevelTruncationData,
          boolean validateOnly) {
    return alterMirrors(
        clusterId,
        linkName,
        mirrorTopicNames,
        mirrorTopicNamePattern,
        validateOnly,
        includePartitionLevelTruncationData,
        AlterMirrorOp.TRUNCATE_AND_RESTORE,
        Long.MAX_VALUE);
  }

  /**
   * Convenience overload with no status filter, so every successfully described mirror is kept.
   */
  private CompletableFuture<List<Mirror>> getMirrors(
      Collection<String> mirrorTopicNames,
      Boolean includeStateTransitionErrors,
      Boolean isTruncateAndRestore,
      String linkName) {
    return getMirrors(mirrorTopicNames, null, includeStateTransitionErrors, isTruncateAndRestore, linkName);
  }

  /**
   * Describes the named mirrors, optionally filters them by state, then asks replicaStatus about
   * every partition of the mirrors that survived and attaches per-partition lags.
   */
  private CompletableFuture<List<Mirror>> getMirrors(
      Collection<String> mirrorTopicNames,
      @Nullable MirrorStatus mirrorStatus,
      @Nullable Boolean includeStateTransitionErrors,
      Boolean isTruncateAndRestore,
      @Nullable String linkName) {
    // Remote mirrors are described only on the truncate-and-restore path; the flag is unboxed
    // here, so a null would throw NullPointerException.
    DescribeMirrorsOptions options = new DescribeMirrorsOptions()
                                      .describeRemoteMirrors(isTruncateAndRestore)
                                      .timeoutMs(Math.toIntExact(DEFAULT_METADATA_TIMEOUT.toMillis()));
    // Without a link name the describe covers every link.
    if (linkName != null) {
        options = options.linkNames(Collections.singleton(linkName));
    }
    // A null flag leaves the option untouched, so the admin client's default applies.
    if (includeStateTransitionErrors != null) {
      options.includeStateTransitionErrors(includeStateTransitionErrors);
    }

    return
        fromDescribeMirrorResult(adminClient.describeMirrors(mirrorTopicNames, options), mirrorStatus)
            .thenCompose(mirrorWithoutPartitionLags -> {
              // A mirror with 3 partitions yields TopicPartitions 0, 1 and 2, so one
              // replica-status request covers every described partition.
              Set<TopicPartition> topicPartitions =
                  topicPartitionsFromNumPartitionsMap(toNumPartitionsMap(mirrorWithoutPartitionLags));
              // The replica-status request is made only after the describe step completes, and
              // only for mirrors that were kept.
              ReplicaStatusResult replicaStatusResult = adminClient.replicaStatus(topicPartitions, REPLICA_STATUS_OPTIONS);

              return composeFromReplicaStatusResult(
                  mirrorWithoutPartitionLags, replicaStatusResult, isTruncateAndRestore);
            });
  }

  /**
   * Shared driver for all alter operations. The argument checks below throw synchronously, before
   * any future exists, so callers see BadRequestException directly rather than as a failed future.
   */
  private CompletableFuture<List<AlterMirrors>> alterMirrors(
      String clusterId,
      String linkName,
      Set<String> mirrorTopicNames,
      String mirrorTopicNamePattern,
      boolean validateOnly,
      boolean includePartitionLevelTruncationData,
      AlterMirrorOp alterMirrorOperation,
      Long maxLagAllow) {

    // Exactly one way of choosing topics is allowed; names and pattern together are rejected.
    if (mirrorTopicNames != null && mirrorTopicNamePattern != null) {
        throw new BadRequestException("both mirror_topic_names and mirror_topic_name_pattern are set");
    }
    // With neither names nor a pattern there is nothing to select from.
    if (mirrorTopicNames == null && mirrorTopicNamePattern == null) {
        throw new BadRequestException("either mirror_topic_names or mirror_topic_name_pattern should be set");
    }
    Pattern pattern = null;
    if (mirrorTopicNamePattern != null) {
        // An invalid regex is reported as a bad request instead of letting PatternSyntaxException
        // escape.
        try {
            pattern = Pattern.compile(mirrorTopicNamePattern);
        } catch (PatternSyntaxException e) {
            throw new BadRequestException("invalid mirror_topic_name_pattern");
        }
    }

    // validateOnly, link name and the truncation-data flag travel with the request; the same
    // options object is used for every topic in it.
    AlterMirrorsOptions alterMirrorsOptions = new AlterMirrorsOptions()
        .validateOnly(validateOnly)
        .timeoutMs(Math.toIntExact(DEFAULT_METADATA_TIMEOUT.toMillis()))
        .linkName(linkName)
        .includePartitionLevelTruncationData(includePartitionLevelTruncationData);

    // Copies the possibly reassigned local into an effectively final variable so the lambda can
    // capture it.
    Pattern finalPattern = pattern;
    // With a pattern, the targets are the names of the mirrors that were listed and described;
    // with explicit names the caller's set is kept, so names that could not be described are still
    // reported as not found.
    return
        getValidCluster(clusterId).thenCompose(cluster -> {
            boolean isTruncateAndRestore = false;

            // Truncate-and-restore needs remote mirrors described and uses a different lag path,
            // so the flag is carried into selection.
            if (alterMirrorOperation == AlterMirrorOp.TRUNCATE_AND_RESTORE) {
                isTruncateAndRestore = true;
            }

            if (mirrorTopicNamePattern == null) {
                // Explicit names are described directly on the link, with state-transition errors
                // off.
                return getMirrors(mirrorTopicNames, false, isTruncateAndRestore, linkName);
            } else if (isTruncateAndRestore) {
                // The pattern path for truncate-and-restore lists stopped and remote mirrors.
                return listStoppedRemoteMirrorsWithPattern(clusterId, linkName, finalPattern);
            } else {
                // Other pattern operations list only mirrors that are not stopped.
                return listUnstoppedMirrorsWithPattern(clusterId, linkName, finalPattern);
            }
        })
        .thenCompose(mirrors ->
            alterMirrors(linkName, mirrorTopicNamePattern == null ?
                    mirrorTopicNames :
                    mirrors.stream().map(Mirror::getMirrorTopicName).collect(Collectors.toSet()),
                mirrors,
                alterMirrorOperation, alterMirrorsOptions, maxLagAllow));
  }


  /**
   * Sorts each requested topic into a local rejection or a topic sent to the admin client, then
   * merges the two result lists.
   */
  private CompletableFuture<List<AlterMirrors>> alterMirrors(
      String linkName,
      Set<String> mirrorTopicNames,
      List<Mirror> mirrorListing,
      AlterMirrorOp alterMirrorOperation,
      AlterMirrorsOptions alterMirrorsOptions,
      long maxLagAllow) {
    // Indexes the described mirrors by topic name for the lookups below.
    Map<String, Mirror> topicMirrors = toMirrorTopics(mirrorListing);
    // With maxLagAllow 0, a mirror whose partitions have lags [0, 5] lands in this set because 5 >
    // 0.
    Set<String> laggingTopics = toLaggingTopics(mirrorListing, maxLagAllow);

    Map<String, AlterMirrorOp> alterMirrorOperations = new HashMap<>();
    List<AlterMirrors> alterMirrorsResult = new LinkedList<>();

    for (String topicName : mirrorTopicNames) {
      // The lag check runs first; only described mirrors can be in laggingTopics, so the get below
      // always finds an entry, and the reply includes its partition lags.
      if (laggingTopics.contains(topicName)) {
        alterMirrorsResult.add(AlterMirrors.create(topicName,
            Response.Status.BAD_REQUEST.getStatusCode(),
            laggingMessage(maxLagAllow),
            topicMirrors.get(topicName).getPartitionLagList(),
            -1L,
            Collections.emptyList()));
        continue;
      }
      // Names absent from the describe result, for example unknown or unauthorized topics, get a
      // 400 "not found" entry.
      if (!topicMirrors.containsKey(topicName)) {
        alterMirrorsResult.add(AlterMirrors.create(topicName,
            Response.Status.BAD_REQUEST.getStatusCode(),
            topicNotFoundMessage(topicName),
            Collections.emptyList(),
            -1L,
                Collections.emptyList()));
        continue;
      }
      // A described mirror on a different link gets a 400 entry instead of being sent.
      if(!topicMirrors.get(topicName).getLinkName().equals(linkName)) {
        alterMirrorsResult.add(AlterMirrors.create(topicName,
            Response.Status.BAD_REQUEST.getStatusCode(),
            incorrectLinkMessage(topicName, linkName),
            Collections.emptyList(),
            -1L,
                Collections.emptyList()));
        continue;
      }

      // Only topics that pass all three checks are put in the request map, each with the same
      // operation.
      alterMirrorOperations.put(topicName, alterMirrorOperation);
    }

    // Every topic left in the map goes into one admin request with the shared options.
    AlterMirrorsResult result = adminClient.alterMirrors(alterMirrorOperations, alterMirrorsOptions);
    CompletableFuture<List<AlterMirrors>> alterMirrorsFuture =
        fromAlterMirrorResult(result, topicMirrors);

    // Local rejections come first, then the admin outcomes; the result is an immutable list.
    return alterMirrorsFuture.thenApply(alterMirrors ->
        ImmutableList
            .<AlterMirrors>builder()
            .addAll(alterMirrorsResult)
            .addAll(alterMirrors)
            .build()
    );
  }

  /**
   * Returns an already completed future holding a single 400 entry with an empty topic name, no
   * lags, -1 truncated messages and no truncation data.
   */
  private CompletableFuture<List<AlterMirrors>> invalidMirrorTopicNamesAndPattern(String message) {
    List<AlterMirrors> alterMirrors = new ArrayList<>();
    alterMirrors.add(AlterMirrors.create("",
        Response.Status.BAD_REQUEST.getStatusCode(),
        message,
        new ArrayList<>(),
        -1L,
        Collections.emptyList()));
    return CompletableFuture.completedFuture(
        ImmutableList
            .<AlterMirrors>builder()
            .addAll(alterMirrors)
            .build()
    );
  }

  private String incorrectLinkMessage(String topic, String linkName) {
    return String.format("Mirror topic %s does not belongs to link %s", topic, linkName);
  }

  private String topicNotFoundMessage(String topic) {
    return String.format("Mirror topic %s not found", topic);
  }

  /**
   * With a limit of 0 this reads "...mirror lag greater than 0".
   */
  private String laggingMessage(Long maxLagAllow) {
    return String.format(
            "Operation failed because some partitions have mirror lag greater than %s",
            maxLagAllow);
  }

  /**
   * Handles each topic's describe future on its own and turns it into a Mirror, a null or an
   * exception. Null outcomes are dropped once all topics finish, so the list can be shorter than
   * the request.
   */
  private static CompletableFuture<List<Mirror>> fromDescribeMirrorResult(
      DescribeMirrorsResult result, @Nullable MirrorStatus mirrorStatus) {
    // The final filter removes the nulls from status mismatches, null descriptions, unknown topics
    // and authorization failures.
    return allAsList(result.result()
        .entrySet()
        .stream()
        .map(entry -> toCompletableFuture(entry.getValue()).handle(
            (topicMirrorDescription, throwable) -> {
              // The lag list stays empty here; lags are added later by
              // composeFromReplicaStatusResult.
              if (throwable == null && topicMirrorDescription != null) {
                if (mirrorStatusMatched(mirrorStatus, topicMirrorDescription)) {
                  return
                      Mirror.create(
                          topicMirrorDescription.linkName(),
                          entry.getKey(),
                          topicMirrorDescription.mirrorTopic(),
                          topicMirrorDescription.numPartitions(),
                          Collections.emptyList(),
                          topicMirrorDescription.state(),
                          topicMirrorDescription.mirrorTopicError(),
                          topicMirrorDescription.stateTimeMs(),
                          topicMirrorDescription.stoppedLogEndOffsets(),
                          topicMirrorDescription.mirrorStateTransitionErrors()
                          );
                } else {
                  return null;
                }
              } else if (throwable == null && topicMirrorDescription == null) {
                return null;
              } else if (
                  throwable instanceof UnknownTopicOrPartitionException
                      || throwable instanceof AuthorizationException) {
                // Unknown and unauthorized topics are hidden rather than failed, which is why
                // callers report them as not found.
                return null;
              } else if (throwable instanceof TimeoutException) {
                // Kafka errors are rethrown as the matching REST exception types inside handle, so
                // that topic's future completes exceptionally.
                throw new io.confluent.kafkarest.exceptions.TimeoutException(throwable);
              } else if (throwable instanceof ClusterLinkNotFoundException) {
                throw new io.confluent.kafkarest.exceptions.ClusterLinkNotFoundException(throwable);
              } else if (throwable instanceof InvalidClusterLinkException) {
                  throw new io.confluent.kafkarest.exceptions.InvalidClusterLinkException(
                      (InvalidClusterLinkException) throwable);
              } else if (throwable instanceof UnsupportedVersionException) {
                  throw new io.confluent.kafkarest.exceptions.UnsupportedVersionException(throwable.getMessage());
              } else {
                // Any other failure is logged and becomes a 500.
                log.warn("Unexpected error happens during describing mirror", throwable);
                throw new InternalServerErrorException(throwable);
              }
            }))
        .collect(Collectors.toList()))
        .thenApply(mirrors -> mirrors.stream().filter(Objects::nonNull).collect(Collectors.toList())
        );
  }

  /**
   * A null status matches every mirror; otherwise the state enums must be equal.
   */
  private static boolean mirrorStatusMatched(
      @Nullable MirrorStatus mirrorStatus, MirrorTopicDescription topicMirrorDescription) {
    return mirrorStatus == null || mirrorStatus.getState() == topicMirrorDescription.state();
  }

  /**
   * Converts per-topic alter futures into AlterMirrors entries. A success has a null status and
   * message and carries the described lag list; a failure carries the HTTP status chosen below and
   * the exception message.
   */
  private static CompletableFuture<List<AlterMirrors>> fromAlterMirrorResult(
      AlterMirrorsResult result, Map<String, Mirror> topicMirrors) {

    // A null values() map means the result holds truncate-and-restore outcomes instead, which are
    // read by the other converter.
    if (result.values() == null) {
      return fromAlterMirrorResultTruncateAndRestore(result, topicMirrors);
    }

    return allAsList(result.values()
        .entrySet()
        .stream()
        .map(entry -> toCompletableFuture(entry.getValue()).handle(
            (unused, throwable) -> {
              if (throwable == null) {
                // Each submitted topic passed the containsKey check, so its described mirror, and
                // its lag list, can be looked up.
                return AlterMirrors.create(entry.getKey(), null, null, topicMirrors.get(entry.getKey()).getPartitionLagList(), -1L, Collections.emptyList());
              } else {
                String errorMessage = throwable.getMessage();
                Response.Status status;
                // The status comes from the admin error, whether or not it is wrapped in an
                // ExecutionException.
                if (throwable instanceof ExecutionException || throwable instanceof ApiException) {
                  // An ExecutionException is unwrapped once, so its cause picks the status:
                  // InvalidRequestException or unknown topic gives 400, AuthorizationException
                  // 401, TimeoutException 408, anything else 500.
                  Throwable cause = throwable instanceof ExecutionException ? throwable.getCause() : throwable;
                  if (cause instanceof InvalidRequestException ||
                      cause instanceof UnknownTopicOrPartitionException) {
                    status = Response.Status.BAD_REQUEST;
                  } else if (cause instanceof AuthorizationException) {
                    status = Response.Status.UNAUTHORIZED;
                  } else if (cause instanceof TimeoutException) {
                    status = Response.Status.REQUEST_TIMEOUT;
                  } else {
                    log.warn("Unexpected execution exception during altering mirror", throwable);
                    status = Response.Status.INTERNAL_SERVER_ERROR;
                  }
                } else if (throwable instanceof InvalidRequestException) {
                  status = Response.Status.BAD_REQUEST;
                } else {
                  log.warn("Unexpected error happens during altering mirror", throwable);
                  status = Response.Status.INTERNAL_SERVER_ERROR;
                }
                return AlterMirrors.create(
                    entry.getKey(), status.getStatusCode(),
                    errorMessage, Collections.emptyList(), -1L, Collections.emptyList());
              }
            }))
        .collect(Collectors.toList()));
  }

  /**
   * Converts truncate-and-restore outcomes. A success adds the count of truncated messages and,
   * when present, per-partition truncation data; a failure uses the same status mapping as
   * fromAlterMirrorResult, with -1 and no data.
   */
  private static CompletableFuture<List<AlterMirrors>> fromAlterMirrorResultTruncateAndRestore(
      AlterMirrorsResult result, Map<String, Mirror> topicMirrors) {
    return allAsList(result.truncateAndRestoreValues()
        .entrySet()
        .stream()
        .map(entry -> toCompletableFuture(entry.getValue()).handle(
            (truncationInformation, throwable) -> {
              if (throwable == null) {
                List<PartitionTruncationInfo> partitionTruncationInfoList = new LinkedList<>();

                // When the response carries no partition-level data, the list stays empty rather
                // than null.
                if (truncationInformation.partitionLevelTruncationData() != null) {
                  partitionTruncationInfoList = truncationInformation.partitionLevelTruncationData()
                      .stream()
                      .map(data -> PartitionTruncationInfo.fromResponseTruncationData(data))
                      .collect(Collectors.toList());
                }

                return AlterMirrors.create(entry.getKey(), null, null,
                    topicMirrors.get(entry.getKey()).getPartitionLagList(),
                    truncationInformation.messagesTruncated(),
                    partitionTruncationInfoList
                    );
              } else {
                String errorMessage = throwable.getMessage();
                Response.Status status;
                if (throwable instanceof ExecutionException || throwable instanceof ApiException) {
                  Throwable cause = throwable instanceof ExecutionException ? throwable.getCause() : throwable;
                  if (cause instanceof InvalidRequestException ||
                      cause instanceof UnknownTopicOrPartitionException) {
                    status = Response.Status.BAD_REQUEST;
                  } else if (cause instanceof AuthorizationException) {
                    status = Response.Status.UNAUTHORIZED;
                  } else if (cause instanceof TimeoutException) {
                    status = Response.Status.REQUEST_TIMEOUT;
                  } else {
                    log.warn("Unexpected execution exception during altering mirror", throwable);
                    status = Response.Status.INTERNAL_SERVER_ERROR;
                  }
                } else if (throwable instanceof InvalidRequestException) {
                  status = Response.Status.BAD_REQUEST;
                } else {
                  log.warn("Unexpected error happens during altering mirror", throwable);
                  status = Response.Status.INTERNAL_SERVER_ERROR;
                }
                return AlterMirrors.create(
                    entry.getKey(), status.getStatusCode(),
                        errorMessage, Collections.emptyList(), -1L, Collections.emptyList());
              }
            }))
        .collect(Collectors.toList()));
  }

  /**
   * Rebuilds each described mirror with its partition lags and keeps every other field unchanged.
   * The lags are scanned once per mirror, so the work grows with mirrors times partitions.
   */
  private CompletableFuture<List<Mirror>> composeFromReplicaStatusResult(
      List<Mirror> mirrorsWithoutPartitionLags,
      ReplicaStatusResult replicaStatusResult,
      Boolean isTruncateAndRestore) {
    return calculateMirrorLags(replicaStatusResult, isTruncateAndRestore)
        .thenApply(topicPartitionLags -> {
          List<Mirror> finalizedMirrors = new ArrayList<>();
          for (Mirror mirrorWithoutPartitionLags : mirrorsWithoutPartitionLags) {
            // Only lags whose topic equals this mirror's name are kept, then each is adjusted for
            // the mirror's state.
            List<TopicPartitionLag> partitionLags =
                topicPartitionLags.stream()
                    .filter(topicPartitionLag ->
                        topicPartitionLag.getTopicPartition().topic()
                            .equals(mirrorWithoutPartitionLags.getMirrorTopicName()))
                    .map(topicPartitionLag -> getTopicPartitionLag(topicPartitionLag, mirrorWithoutPartitionLags))
                    .collect(Collectors.toList());

            finalizedMirrors.add(
                Mirror.create(
                    mirrorWithoutPartitionLags.getLinkName(),
                    mirrorWithoutPartitionLags.getMirrorTopicName(),
                    mirrorWithoutPartitionLags.getSourceTopicName(),
                    mirrorWithoutPartitionLags.getNumPartitions(),
                    partitionLags,
                    mirrorWithoutPartitionLags.getMirrorStatus(),
                    mirrorWithoutPartitionLags.getMirrorTopicError(),
                    mirrorWithoutPartitionLags.getStatusTimeMs(),
                    mirrorWithoutPartitionLags.getStoppedLogEndOffsets(),
                    mirrorWithoutPartitionLags.getMirrorStateTransitionErrors()
                    ));
          }
          return finalizedMirrors;
        });
  }

  /* In stopped state the lag is 0 and the stopped log end offset is reported.
     In paused or unavailable states lag and offset are reported as -1. */
  private TopicPartitionLag getTopicPartitionLag(TopicPartitionLag partitionLag, Mirror mirror) {
    // A stopped mirror with stoppedLogEndOffsets [10, 20, 30] gives partition 2 lag 0 and offset
    // 30. A stopped mirror whose partition index is past that list's end falls through to the last
    // branch and keeps its measured lag.
    MirrorTopicDescription.State mirrorState = mirror.getMirrorStatus();

    if (mirrorState == MirrorTopicDescription.State.STOPPED
      && partitionLag.getTopicPartition().partition() < mirror.getStoppedLogEndOffsets().size()) {
      return
          TopicPartitionLag.create(
              partitionLag.getTopicPartition(),
              0,
              mirror.getStoppedLogEndOffsets().get(partitionLag.getTopicPartition().partition()));
    } else if(mirrorState == MirrorTopicDescription.State.PAUSED
        || mirrorState == MirrorTopicDescription.State.LINK_PAUSED
        || mirrorState == MirrorTopicDescription.State.SOURCE_UNAVAILABLE
        || mirrorState == MirrorTopicDescription.State.UNKNOWN) {
      return TopicPartitionLag.create(partitionLag.getTopicPartition(), -1, -1);
    } else {
      return partitionLag;
    }
  }


  /**
   * Produces one TopicPartitionLag per partition in the replica-status result, in the order of its
   * entries. An empty result completes at once with an empty list, which happens when no mirrors
   * were described.
   */
  private CompletableFuture<List<TopicPartitionLag>> calculateMirrorLags(
      ReplicaStatusResult replicaStatusResult, Boolean isTruncateAndRestore) {
    if (replicaStatusResult.result().isEmpty()) {
      return CompletableFuture.completedFuture(Collections.emptyList());
    }

    return allAsList(replicaStatusResult.result().entrySet()
        .stream()
        .map(entry -> toCompletableFuture(entry.getValue()).handle(
            (statuses, throwable) -> {
              // A failed status lookup for any partition is logged and thrown as a 500 for that
              // partition.
              if (throwable != null) {
                log.warn("Error happens during fetching replica status", throwable);
                throw new InternalServerErrorException(
                    "Replica status is temporarily unavailable.");
              }

              // Only leader replicas are kept, and the first one stands for the partition (-1 and -1
              // when no leader is reported).
              if (isTruncateAndRestore) {
                List<TopicPartitionLag> topicPartitionLags =
                    statuses.stream()
                        .filter(ReplicaStatus::isLeader)
                        .map(status -> truncateAndRestoreTopicLag(entry.getKey(), status))
                        .collect(Collectors.toList());

                return topicPartitionLags.isEmpty()
                    ? TopicPartitionLag.create(entry.getKey(), -1L, -1L) : topicPartitionLags.get(0);
              } else {
                List<TopicPartitionLag> filteredStatuses =
                    statuses.stream()
                        .filter(status -> status.mirrorInfo().isPresent())
                        .filter(ReplicaStatus::isLeader)
                        .map(status -> toTopicPartitionLag(entry.getKey(), status))
                        .collect(Collectors.toList());

                // On the normal path, a partition whose leader has no mirror info throws
                // MirrorInfoNotAvailableException for that partition instead of being skipped.
                if (filteredStatuses.isEmpty()) {
                  log.warn("Error happens when replica status doesn't have mirror info populated for {}", entry.getKey());
                  throw new MirrorInfoNotAvailableException(entry.getKey().toString());
                }
                return filteredStatuses.get(0);
              }
            }))
        .collect(Collectors.toList()));
  }

  /**
   * Lag is the source high watermark minus the destination log end offset, and the reported offset
   * is the high watermark. For example, HW 100 and LEO 90 give lag 10, while HW 100 and LEO 105
   * give -5, which is reported as -1. The orElseThrow is reached only if the caller skipped the
   * mirrorInfo filter.
   */
  private TopicPartitionLag toTopicPartitionLag(TopicPartition topicPartition, ReplicaStatus status) {
    long sourceHighWaterMark = status.mirrorInfo()
        .orElseThrow(()-> new InternalServerErrorException("Mirror info is temporarily unavailable."))
        .lastFetchSourceHighWatermark();
    long destLogEndOffset = status.logEndOffset();
    return TopicPartitionLag.create(topicPartition,
                                    /* Negative lags are clamped at -1; the logEndOffset may be
                                       greater than or equal to sourceHighWaterMark, e.g. when
                                       the mirror is stopped
                                    */
                                   Long.max(-1L, sourceHighWaterMark - destLogEndOffset),
                                   sourceHighWaterMark);
  }

  /**
   * Carries the leader's log end offset as the offset. The lag of -1 also means toLaggingTopics
   * never flags these partitions.
   */
  private TopicPartitionLag truncateAndRestoreTopicLag(TopicPartition topicPartition, ReplicaStatus status) {
    // -1 leaves the lag unpopulated for truncate and restore
    return TopicPartitionLag.create(topicPartition,
            -1L,
            status.logEndOffset());
  }

  /**
   * Expands partition counts into TopicPartitions; {"a": 2, "b": 1} gives a-0, a-1 and b-0, and a
   * count of zero adds nothing.
   */
  private static Set<TopicPartition> topicPartitionsFromNumPartitionsMap(
      Map<String, Integer> numPartitions) {
    Set<TopicPartition> tps = new HashSet<>();
    for (Map.Entry<String, Integer> entry : numPartitions.entrySet()) {
      for (int partition = 0; partition < entry.getValue(); partition++) {
        tps.add(new TopicPartition(entry.getKey(), partition));
      }
    }

    return tps;
  }

  /**
   * Collectors.toMap throws IllegalStateException if two mirrors share a topic name.
   */
  private static Map<String, Integer> toNumPartitionsMap(List<Mirror> mirrors) {
    return
        mirrors.stream().collect(
            Collectors.toMap(
                Mirror::getMirrorTopicName, Mirror::getNumPartitions));
  }

  /**
   * The same duplicate-name rule applies: a repeated topic name makes toMap throw.
   */
  private static Map<String, Mirror> toMirrorTopics(List<Mirror> mirrors) {
    return
        mirrors.stream().collect(
            Collectors.toMap(Mirror::getMirrorTopicName, Function.identity()));
  }

  /**
   * A mirror is lagging when any partition's lag exceeds the limit. Lag -1 never counts, and with
   * Long.MAX_VALUE nothing ever counts.
   */
  private static Set<String> toLaggingTopics(List<Mirror> mirrors, Long maxLagAllow) {
    return mirrors.stream()
             .filter(mirror ->
                 mirror.getPartitionLagList()
                     .stream()
                     .anyMatch(partitionLag -> partitionLag.getLag() > maxLagAllow)
             )
             .map(Mirror::getMirrorTopicName)
             .collect(Collectors.toSet());
  }

  /**
   * The cluster lookup result is passed to checkEntityExists with a message naming the requested
   * id before any admin work is chained onto it.
   */
  private CompletableFuture<Cluster> getValidCluster(String clusterId) {
    return
        clusterManager
            .getCluster(clusterId)
            .thenApply(
                cluster -> checkEntityExists(cluster, "Cluster %s cannot be found.", clusterId)
            );
  }

  /**
   * Package-private read access to the options saved by the latest pattern listing.
   */
  ListMirrorsOptions getlistOptions() {
      return listOptions;
  }

  /**
   * Replaces the saved options; the next pattern listing overwrites them again, and listing
   * requests do not read this field.
   */
  void setListOptions(ListMirrorsOptions listOptions) {
      this.listOptions = listOptions;
  }
}
