/*
 * Converts cluster-link and mirror-topic admin requests into batched broker requests, then turns
 * the responses into client-facing descriptions and futures. Three handlers send to a coordinator
 * chosen by key: link-name keys for describing links and for reporting link status, and
 * mirror-topic keys for describing mirrors. A fourth handler asks every broker for its links
 * instead. Each handler builds a request from the keys of its batch, then sorts each response into
 * completed, failed and to-be-unmapped keys, with error classification shared in handleError. The
 * static adapters run on the handlers' futures: they merge or reshape results, and when a failure
 * counts as unsupported they pass the still-pending result futures to a caller-supplied handler,
 * which must complete them through the controller.
 */
package org.apache.kafka.clients.admin.internals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.ClusterLinkDescription;
import org.apache.kafka.clients.admin.ClusterLinkTaskError;
import org.apache.kafka.clients.admin.MirrorTopicDescription;
import org.apache.kafka.common.ClusterLinkError;
import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.MirrorTopicError;
import org.apache.kafka.common.Node;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.errors.InvalidRequestException;
import org.apache.kafka.common.errors.RetriableException;
import org.apache.kafka.common.errors.UnsupportedVersionException;
import org.apache.kafka.common.internals.KafkaFutureImpl;
import org.apache.kafka.common.message.DescribeClusterLinksResponseData;
import org.apache.kafka.common.message.DescribeMirrorsResponseData;
import org.apache.kafka.common.message.ReportClusterLinkStatusResponseData;
import org.apache.kafka.common.protocol.Errors;
import org.apache.kafka.common.requests.AbstractResponse;
import org.apache.kafka.common.requests.DescribeClusterLinksRequest;
import org.apache.kafka.common.requests.DescribeClusterLinksResponse;
import org.apache.kafka.common.requests.DescribeMirrorsRequest;
import org.apache.kafka.common.requests.DescribeMirrorsResponse;
import org.apache.kafka.common.requests.FindCoordinatorRequest;
import org.apache.kafka.common.requests.ReportClusterLinkStatusRequest;
import org.apache.kafka.common.requests.ReportClusterLinkStatusResponse;
import org.apache.kafka.common.utils.LogContext;
import org.slf4j.Logger;

public class ClusterLink {
    /**
     * These name helpers are shared so that apiName results and handleError log lines use the same
     * text across handlers.
     */
    private static String describeClusterLinksApiName() {
        return "describeClusterLinks";
    }

    private static String describeMirrorsApiName() {
        return "describeMirrors";
    }

    private static String mirrorTopicResourceName() {
        return "mirror topic";
    }

    private static String reportClusterLinkStatusName() {
        return "reportClusterLinkStatus";
    }

    /**
     * Both describe-links handlers build their request here, so the version arguments stay the
     * same for each. The all-brokers handler passes an empty Optional, and the coordinator handler
     * passes the batch's link names.
     */
    private static DescribeClusterLinksRequest.Builder buildDescribeClusterLinksRequestBuilder(Optional<Collection<String>> linkNames,
                                                                                               boolean includeTopics,
                                                                                               boolean includeTasks,
                                                                                               Integer timeoutMs) {
        return new DescribeClusterLinksRequest.Builder(
            linkNames,
            includeTopics,
            includeTasks,
            timeoutMs,
            (short) 4,
            DescribeClusterLinksRequest.LATEST_VERSION);
    }

    /**
     * Builds the client description of one mirror topic. The state is parsed first because
     * MirrorTopicError.forCode receives, next to the raw error code, whether the topic is FAILED.
     */
    private static MirrorTopicDescription toMirrorTopicDescription(DescribeMirrorsResponseData.TopicData topicData) {
        MirrorTopicDescription.State state = toState(topicData.state());
        MirrorTopicError failureReason = MirrorTopicError.forCode(topicData.mirrorTopicError(), state == MirrorTopicDescription.State.FAILED);

        // A null transition list becomes an empty list, so the description never receives null
        // here.
        List<ClusterLinkTaskError> transitionsErrs = toMirrorStateTransitionErrors(topicData.mirrorStateTransitionErrors());
        // The link id arrives as a string, and UUID.fromString throws IllegalArgumentException on
        // a malformed value, which propagates out of this method. Its two 64-bit halves then form
        // the Kafka Uuid.
        UUID linkId = UUID.fromString(topicData.linkId());

        return new MirrorTopicDescription(
            topicData.linkName(),
            new Uuid(linkId.getMostSignificantBits(), linkId.getLeastSignificantBits()),
            topicData.mirrorTopic(),
            topicData.numPartitions(),
            toState(topicData.state()),
            topicData.stateTimeMs(),
            topicData.stoppedLogEndOffsets(),
            topicData.stoppedEpochs(),
            topicData.sourceTopicId(),
            failureReason,
            transitionsErrs,
            topicData.stoppedSequenceNumber(),
            topicData.localTopicId()
        );
    }

    /**
     * Maps each wire transition error to a ClusterLinkTaskError, decoding its short code through
     * ClusterLinkTaskErrorCode.fromShort. A null list gives an empty list and null elements are
     * dropped, so [e1, null, e2] yields two errors.
     */
    private static List<ClusterLinkTaskError> toMirrorStateTransitionErrors(List<DescribeMirrorsResponseData.MirrorStateTransitionErrorData> errs) {
        if (errs == null) {
            return Collections.emptyList();
        }

        return errs.stream()
            .filter(err -> err != null)
            .map(err -> new ClusterLinkTaskError(ClusterLinkTaskError.ClusterLinkTaskErrorCode.fromShort(err.mirrorStateTransitionErrorCode()),
                err.mirrorStateTransitionErrorMessage()))
            .collect(Collectors.toList());
    }

    // Unknown state names map to UNKNOWN.
    private static MirrorTopicDescription.State toState(String state) {
        try {
            // valueOf throws NullPointerException for a null name, which maps to UNKNOWN too.
            return MirrorTopicDescription.State.valueOf(state);
        } catch (IllegalArgumentException | NullPointerException e) {
            return MirrorTopicDescription.State.UNKNOWN;
        }
    }

    /**
     * Copies one DescribeClusterLinks entry into a ClusterLinkDescription. Each short code (link
     * state, mode, connection mode, and local and remote errors) is decoded through its fromShort.
     * The link coordinator becomes a Node from the entry's id, host and port. Tasks and partition
     * state counts are converted by DescribeClusterLinksResponse helpers.
     */
    private static ClusterLinkDescription toClusterLinkDescription(DescribeClusterLinksResponseData.EntryData entryData) {
        ClusterLinkDescription linkDescription = new ClusterLinkDescription.Builder()
            .setLinkName(entryData.linkName())
            .setLinkId(entryData.linkId())
            .setRemoteClusterId(entryData.remoteClusterId())
            .setLocalClusterId(entryData.localClusterId())
            .setTopics(entryData.topics())
            .setLinkState(ClusterLinkDescription.LinkState.fromShort(entryData.linkState()))
            .setLinkMode(ClusterLinkDescription.LinkMode.fromShort(entryData.linkMode()))
            .setConnectionMode(ClusterLinkDescription.ConnectionMode.fromShort(entryData.connectionMode()))
            .setClusterLinkError(ClusterLinkError.fromShort(entryData.linkErrorCode()))
            .setLinkErrorMessage(entryData.linkErrorMessage())
            .setLinkCoordinator(new Node(entryData.linkCoordinatorId(), entryData.linkCoordinatorHost(), entryData.linkCoordinatorPort()))
            .setRemoteLinkState(ClusterLinkDescription.LinkState.fromShort(entryData.remoteLinkState()))
            .setRemoteLinkError(ClusterLinkError.fromShort(entryData.remoteLinkErrorCode()))
            .setRemoteLinkErrorMessage(entryData.remoteLinkErrorMessage())
            .setRemoteLinkStateTimeMs(entryData.remoteLinkStateTimeMs())
            .setTaskDescriptions(DescribeClusterLinksResponse.toAdminClientLinkTaskDescriptions(entryData.tasks()))
            .setPartitionStateCategoryCounts(DescribeClusterLinksResponse.toCategoryCounts(entryData.partitionMirrorStateCategoryCounts()))
            .build();

        return linkDescription;
    }

    /**
     * Sorts one key's error into three outcomes. An authorization failure or any unlisted error
     * puts the key in failed with the error's exception. NOT_CONTROLLER, COORDINATOR_NOT_AVAILABLE
     * and NOT_COORDINATOR add it to keysToUnmap so that, per the log line, its coordinator is
     * found again. COORDINATOR_LOAD_IN_PROGRESS touches neither collection.
     */
    private static void handleError(
        CoordinatorKey key,
        Errors error,
        Map<CoordinatorKey, Throwable> failed,
        Set<CoordinatorKey> keysToUnmap,
        String rpcName,
        String resourceName,
        Logger log) {

        switch (error) {
            case CLUSTER_AUTHORIZATION_FAILED:
                log.debug("`{}` request for {} {} failed due to error {}", rpcName, resourceName, key.idValue, error);
                failed.put(key, error.exception());
                break;
            case COORDINATOR_LOAD_IN_PROGRESS:
                log.debug("`{}` request for {} {} failed because the coordinator " +
                        "is still in the process of loading state. Will retry",
                    rpcName, resourceName, key.idValue);
                // The key goes into neither collection; the log line states that it will be
                // retried.
                break;
            case NOT_CONTROLLER:
            case COORDINATOR_NOT_AVAILABLE:
            case NOT_COORDINATOR:
                log.debug("`{}` request for {} {} returned error {}. Will attempt to find the coordinator again and retry",
                    rpcName, resourceName, key.idValue, error);
                keysToUnmap.add(key);
                break;
            // Errors.NONE would also land here as unexpected, but every caller in this class
            // passes only errors other than NONE.
            default:
                log.error("`{}` request for {} {} failed due to unexpected error {}", rpcName, resourceName, key.idValue, error);
                failed.put(key, error.exception());
        }
    }

    /**
     * Describes links by asking brokers one at a time. Each batch must hold exactly one BrokerKey
     * whose broker id is the destination broker, and that broker's whole link list completes the
     * key.
     */
    public static class DescribeClusterLinksAllBrokersHandler extends AdminApiHandler.Batched<AllBrokersStrategy.BrokerKey, Collection<ClusterLinkDescription>> {
        private final Logger log;
        private final AllBrokersStrategy lookupStrategy;
        private final boolean includeTopics;
        private final boolean includeTasks;
        /**
         * Boxed, so it may be null; it is passed into each request as is.
         */
        private final Integer timeoutMs;

        public DescribeClusterLinksAllBrokersHandler(
            LogContext logContext,
            boolean includeTopics,
            boolean includeTasks,
            Integer timeoutMs
        ) {
            this.log = logContext.logger(ClusterLink.DescribeClusterLinksAllBrokersHandler.class);
            this.lookupStrategy = new AllBrokersStrategy(logContext);
            this.includeTopics = includeTopics;
            this.includeTasks = includeTasks;
            this.timeoutMs = timeoutMs;
        }

        public static AllBrokersStrategy.AllBrokersFuture<Collection<ClusterLinkDescription>> newFuture() {
            return new AllBrokersStrategy.AllBrokersFuture<>();
        }

        @Override
        public String apiName() {
            return describeClusterLinksApiName();
        }

        @Override
        public ApiResult<AllBrokersStrategy.BrokerKey, Collection<ClusterLinkDescription>> handleResponse(
            Node broker,
            Set<AllBrokersStrategy.BrokerKey> keys,
            AbstractResponse abstractResponse) {

            int brokerId = broker.id();

            // Fails fast with IllegalArgumentException, before the response is read, if the batch
            // is not the single key for this broker.
            AllBrokersStrategy.BrokerKey key = requireSingleton(keys, brokerId);
            DescribeClusterLinksResponseData responseData =
                ((DescribeClusterLinksResponse) abstractResponse).data();

            // Only the top-level error code is checked; no per-entry error is read from this
            // response.
            Errors error = Errors.forCode(responseData.errorCode());
            // A loading coordinator or any retriable error gives an empty result, so this response
            // neither completes nor fails the key; the log lines state it will be retried after
            // backoff.
            if (error == Errors.COORDINATOR_LOAD_IN_PROGRESS) {
                log.debug("The `DescribeClusterLinks` request sent to broker {} failed because the " +
                    "coordinator is still loading state. Will try again after backing off", brokerId);
                return ApiResult.empty();
            } else if (error.exception() instanceof RetriableException) {
                log.debug("The `DescribeClusterLinks` request sent to broker {} failed because of a " +
                    "retriable error. Will try again after backing off", brokerId);
                return ApiResult.empty();
            } else if (error != Errors.NONE) {
                log.error("The `DescribeClusterLinks` request sent to broker {} failed because of " +
                    "an unexpected error {}", brokerId, error);
                return ApiResult.failed(
                    key,
                    error.exception(
                        "DescribeClusterLinks request sent to broker " + brokerId + " failed " +
                        "with an unexpected exception"
                    )
                );
            }

            // Each entry is converted. An empty entry list completes the key with an empty
            // collection rather than failing it.
            Collection<ClusterLinkDescription> descriptions = responseData.entries().stream()
                .map(entry -> ClusterLink.toClusterLinkDescription(entry))
                .collect(Collectors.toList());

            return ApiResult.completed(key, descriptions);
        }

        @Override
        public AdminApiLookupStrategy<AllBrokersStrategy.BrokerKey> lookupStrategy() {
            return lookupStrategy;
        }

        /**
         * The keys only choose the destination. The request carries no link names, only the
         * includeTopics, includeTasks and timeout settings.
         */
        @Override
        DescribeClusterLinksRequest.Builder buildBatchedRequest(int brokerId,
                                                                Set<AllBrokersStrategy.BrokerKey> keys) {
            log.debug("Building request destined for {} containing keys {}.", brokerId, keys);

            return buildDescribeClusterLinksRequestBuilder(
                Optional.empty(),
                includeTopics,
                includeTasks,
                timeoutMs);
        }

        /**
         * Checks the batch invariant: exactly one key, with a present broker id equal to the
         * responding broker. For broker 3 and a single key with id 3, that key is returned. Two
         * keys, an absent id, or id 4 throws IllegalArgumentException.
         */
        private AllBrokersStrategy.BrokerKey requireSingleton(Set<AllBrokersStrategy.BrokerKey> keys, int brokerId) {
            if (keys.size() != 1) {
                throw new IllegalArgumentException("Unexpected key set: " + keys);
            }
            AllBrokersStrategy.BrokerKey key = keys.iterator().next();
            if (!key.brokerId.isPresent() || key.brokerId.getAsInt() != brokerId) {
                throw new IllegalArgumentException("Unexpected broker key: " + key);
            }
            return key;
        }
    }

    /**
     * Describes mirror topics through their mirror-topic coordinators. Each key names one mirror
     * topic.
     */
    public static class DescribeMirrorsLinkCoordinatorsHandler extends AdminApiHandler.Batched<CoordinatorKey, MirrorTopicDescription> {

        private final Logger log;
        private final AdminApiLookupStrategy<CoordinatorKey> lookupStrategy;
        /**
         * These filters and flags are the same for every batch; only the topic list changes from
         * one request to the next.
         */
        private final Collection<String> linkNames;
        private final Collection<String> states;
        private final Integer timeoutMs;
        private final boolean includeTransitionErrors;
        private final boolean describeRemoteMirrors;

        public DescribeMirrorsLinkCoordinatorsHandler(
            final LogContext logContext,
            final Collection<String> linkNames,
            final Collection<String> states,
            final Integer timeoutMs,
            final boolean includeTransitionErrors,
            final boolean describeRemoteMirrors) {
            this.log = logContext.logger(DescribeMirrorsLinkCoordinatorsHandler.class);
            // The lookup uses MIRROR_TOPIC coordinators, which matches the key type that
            // buildBatchedRequest insists on.
            this.lookupStrategy = new CoordinatorStrategy(FindCoordinatorRequest.CoordinatorType.MIRROR_TOPIC, logContext);
            this.linkNames = linkNames;
            this.states = states;
            this.timeoutMs = timeoutMs;
            this.includeTransitionErrors = includeTransitionErrors;
            this.describeRemoteMirrors = describeRemoteMirrors;
        }

        /**
         * Creates the future keyed by mirror topic. A topic named twice collapses into one key
         * because buildKeySet collects to a set.
         */
        public static AdminApiFuture.SimpleAdminApiFuture<CoordinatorKey, MirrorTopicDescription> newFuture(Collection<String> topics) {
            return AdminApiFuture.forKeys(buildKeySet(topics));
        }

        private static Set<CoordinatorKey> buildKeySet(Collection<String> topics) {
            return topics.stream()
                .map(CoordinatorKey::byMirrorTopic)
                .collect(Collectors.toSet());
        }

        @Override
        public String apiName() {
            return describeMirrorsApiName();
        }

        @Override
        public ApiResult<CoordinatorKey, MirrorTopicDescription> handleResponse(
            final Node coordinator,
            final Set<CoordinatorKey> keys,
            final AbstractResponse abstractResponse) {
            log.debug("Handling response {} from {} for keys {}", abstractResponse, coordinator, keys);

            // The three collections are filled below and returned together as one ApiResult.
            final Map<CoordinatorKey, MirrorTopicDescription> completed = new HashMap<>();
            final Map<CoordinatorKey, Throwable> failed = new HashMap<>();
            final Set<CoordinatorKey> mirrorTopicsToUnmap = new HashSet<>();

            final DescribeMirrorsResponseData responseData = ((DescribeMirrorsResponse) abstractResponse).data();

            final Errors error = Errors.forCode(responseData.errorCode());
            // A top-level error applies the same handling to every key in the batch, and no topic
            // data is read.
            if (error != Errors.NONE) {
                keys.forEach(mirrorKey ->
                    handleError(
                        mirrorKey,
                        error,
                        failed,
                        mirrorTopicsToUnmap,
                        describeMirrorsApiName(),
                        mirrorTopicResourceName(),
                        log));
            } else {
                // The batch's topic names, used later to find the requested topics that the
                // response left out.
                final Set<String> requestedMirrorTopics =
                    keys
                        .stream()
                        .map(mirrorKey -> mirrorKey.idValue)
                        .collect(Collectors.toSet());

                final Set<String> returnedMirrorTopics = new HashSet<>();
                for (final DescribeMirrorsResponseData.TopicData topicData : responseData.topics()) {
                    final CoordinatorKey key = CoordinatorKey.byMirrorTopic(topicData.topic());
                    // A topic with no error completes with its description. Otherwise its own
                    // error code goes through handleError, so one batch can mix completed, failed
                    // and unmapped topics.
                    if (topicData.errorCode() == Errors.NONE.code()) {
                        completed.put(key, toMirrorTopicDescription(topicData));
                    } else {
                        final Errors mirrorError = Errors.forCode(topicData.errorCode());
                        handleError(
                            key,
                            mirrorError,
                            failed,
                            mirrorTopicsToUnmap,
                            describeMirrorsApiName(),
                            mirrorTopicResourceName(),
                            log
                        );
                    }

                    // Recorded whatever its error, so a topic that came back with an error is not
                    // also completed with null below.
                    returnedMirrorTopics.add(topicData.topic());
                }

                // Check for any non-returned mirror topics and set the result for those to null.
                final Set<String> nonReturnedMirrorTopics = new HashSet<>(requestedMirrorTopics);
                // Example: the batch holds topics a and b and the response holds only a, so b
                // completes with a null description.
                nonReturnedMirrorTopics.removeAll(returnedMirrorTopics);
                nonReturnedMirrorTopics.forEach(ln -> completed.put(CoordinatorKey.byMirrorTopic(ln), null));
            }

            // The unmap set is copied into a list for ApiResult.
            return new ApiResult<>(completed, failed, new ArrayList<>(mirrorTopicsToUnmap));
        }

        @Override
        public AdminApiLookupStrategy<CoordinatorKey> lookupStrategy() {
            return this.lookupStrategy;
        }

        /**
         * Turns the batch's keys into topic names. Any key not of type MIRROR_TOPIC is refused
         * with IllegalArgumentException, and an empty batch gives an empty topic list.
         */
        @Override
        DescribeMirrorsRequest.Builder buildBatchedRequest(
            final int coordinatorId,
            final Set<CoordinatorKey> keys) {
            log.debug("Building request destined for {} containing keys {}.", coordinatorId, keys);
            final List<String> topics =
                keys.stream()
                    .map(k -> {
                        if (k.type != FindCoordinatorRequest.CoordinatorType.MIRROR_TOPIC) {
                            throw new IllegalArgumentException(
                                "Invalid mirror topic coordinator key " + k + " when building " +
                                    "`DescribeMirrors` request");
                        }
                        return k.idValue;
                    })
                    .collect(Collectors.toList());

            // The link-name and state filters, the timeout and both flags come from the
            // constructor and apply to every topic in the batch.
            return new DescribeMirrorsRequest.Builder(
                topics,
                linkNames,
                states,
                timeoutMs,
                includeTransitionErrors,
                describeRemoteMirrors,
                (short) 6,
                DescribeMirrorsRequest.LATEST_VERSION);
        }
    }

    /**
     * Describes named links through each link's CLUSTER_LINK coordinator, one key per link name,
     * so only the named links are requested.
     */
    public static class DescribeClusterLinksLinkCoordinatorsHandler extends AdminApiHandler.Batched<CoordinatorKey, ClusterLinkDescription> {

        private final Logger log;
        private final AdminApiLookupStrategy<CoordinatorKey> lookupStrategy;
        private final boolean includeTopics;
        private final boolean includeTasks;
        private final Integer timeoutMs;

        public DescribeClusterLinksLinkCoordinatorsHandler(
            final LogContext logContext,
            final boolean includeTopics,
            final boolean includeTasks,
            final Integer timeoutMs) {
            this.log = logContext.logger(ClusterLink.DescribeClusterLinksLinkCoordinatorsHandler.class);
            this.lookupStrategy = new CoordinatorStrategy(FindCoordinatorRequest.CoordinatorType.CLUSTER_LINK, logContext);
            this.includeTopics = includeTopics;
            this.includeTasks = includeTasks;
            this.timeoutMs = timeoutMs;
        }

        /**
         * Link names collapse into a set of keys, so naming a link twice yields a single future.
         */
        public static AdminApiFuture.SimpleAdminApiFuture<CoordinatorKey, ClusterLinkDescription> newFuture(Collection<String> linkNames) {
            return AdminApiFuture.forKeys(buildKeySet(linkNames));
        }

        private static Set<CoordinatorKey> buildKeySet(Collection<String> linkNames) {
            return linkNames.stream()
                .map(CoordinatorKey::byLinkName)
                .collect(Collectors.toSet());
        }

        @Override
        public String apiName() {
            return describeClusterLinksApiName();
        }

        @Override
        public ApiResult<CoordinatorKey, ClusterLinkDescription> handleResponse(
            final Node coordinator,
            final Set<CoordinatorKey> keys,
            final AbstractResponse abstractResponse) {
            log.debug("Handling response {} from {} for keys {}", abstractResponse, coordinator, keys);

            final Map<CoordinatorKey, ClusterLinkDescription> completed = new HashMap<>();
            final Map<CoordinatorKey, Throwable> failed = new HashMap<>();
            final Set<CoordinatorKey> linksToUnmap = new HashSet<>();

            final DescribeClusterLinksResponseData responseData = ((DescribeClusterLinksResponse) abstractResponse).data();

            final Errors error = Errors.forCode(responseData.errorCode());
            // A top-level error is applied to each key; the logs label the resource "link".
            if (error != Errors.NONE) {
                keys.forEach(key ->
                    handleError(
                        key,
                        error,
                        failed,
                        linksToUnmap,
                        apiName(),
                        "link",
                        log));
            } else {
                final Set<String> requestedLinkNames =
                    keys
                        .stream()
                        .map(key -> key.idValue)
                        .collect(Collectors.toSet());

                final Set<String> returnedLinkNames = new HashSet<>();

                // Entries carry no per-entry error code here, so each returned entry completes its
                // link's key directly.
                for (final DescribeClusterLinksResponseData.EntryData entryData : responseData.entries()) {
                    completed.put(
                        CoordinatorKey.byLinkName(entryData.linkName()),
                        toClusterLinkDescription(entryData));
                    returnedLinkNames.add(entryData.linkName());
                }

                // Check for any non-returned link names and set the result for those to null.
                final Set<String> nonReturnedLinkNames = new HashSet<>(requestedLinkNames);
                // A requested link that the coordinator did not return completes with null;
                // linkCoordinatorsFutureToResultFuture later drops these nulls.
                nonReturnedLinkNames.removeAll(returnedLinkNames);
                nonReturnedLinkNames.forEach(ln -> completed.put(CoordinatorKey.byLinkName(ln), null));
            }

            return new ApiResult<>(completed, failed, new ArrayList<>(linksToUnmap));
        }

        @Override
        public AdminApiLookupStrategy<CoordinatorKey> lookupStrategy() {
            return this.lookupStrategy;
        }

        @Override
        DescribeClusterLinksRequest.Builder buildBatchedRequest(
            final int coordinatorId,
            final Set<CoordinatorKey> keys) {
            log.debug("Building request destined for {} containing keys {}.", coordinatorId, keys);
            // Only CLUSTER_LINK keys are accepted. A key of another type throws
            // IllegalArgumentException before any request is built.
            final List<String> linkNames =
                keys.stream()
                    .map(k -> {
                        if (k.type != FindCoordinatorRequest.CoordinatorType.CLUSTER_LINK) {
                            throw new IllegalArgumentException(
                                "Invalid link coordinator key " + k + " when building " +
                                    "`DescribeClusterLinks` request");
                        }
                        return k.idValue;
                    })
                    .collect(Collectors.toList());

            // The batch's names are wrapped in Optional.of, so the coordinator is asked for
            // exactly these links.
            return buildDescribeClusterLinksRequestBuilder(
                Optional.of(linkNames),
                includeTopics,
                includeTasks,
                timeoutMs);
        }
    }

    /**
     * Carries the pending describe-links result to the unsupported-version handler. Once the
     * future is handed over, nothing in this class completes it, so the handler must complete it
     * or callers waiting on it never finish.
     */
    public static class DescribeClusterLinksToControllerInput {
        public final KafkaFutureImpl<Collection<ClusterLinkDescription>> result;

        public DescribeClusterLinksToControllerInput(final KafkaFutureImpl<Collection<ClusterLinkDescription>> result) {
            this.result = result;
        }
    }

    /**
     * Maps each mirror topic name to its still-pending result future. The handler receives only
     * the topics whose failure counted as unsupported.
     */
    public static class DescribeMirrorsToControllerInput {
        public final Map<String, KafkaFutureImpl<MirrorTopicDescription>> result;

        public DescribeMirrorsToControllerInput(Map<String, KafkaFutureImpl<MirrorTopicDescription>> result) {
            this.result = result;
        }

    }

    /**
     * Merges per-broker link descriptions into one collection. The first broker failure fails the
     * whole result. Later successful responses are then ignored because of the isDone check. With
     * an empty broker map the result completes at once, empty.
     */
    public static KafkaFuture<Collection<ClusterLinkDescription>> allBrokersFutureToResultFuture(
        final KafkaFutureImpl<Map<Integer, KafkaFutureImpl<Collection<ClusterLinkDescription>>>> brokerIdToDescriptionsFuture,
        final Consumer<DescribeClusterLinksToControllerInput> unsupportedVersionHandler,
        final Logger log) {

        // The merged result, before unsupported-version handling wraps it.
        final KafkaFutureImpl<Collection<ClusterLinkDescription>> futureOfDescriptions = new KafkaFutureImpl<>();
        // Shared by all broker callbacks. Because it is a HashSet, equal descriptions reported by
        // several brokers are kept once.
        final Collection<ClusterLinkDescription> descriptions = new HashSet<>();

        brokerIdToDescriptionsFuture.whenComplete((map, topLevelException) -> {
            // A failure of the broker map itself fails the merged result with that exception.
            if (topLevelException != null) {
                log.warn("Failed to get descriptions from all brokers.", topLevelException);
                futureOfDescriptions.completeExceptionally(topLevelException);
            } else {
                // Broker ids still owed a response; the merged result completes once this set is
                // empty.
                final Set<Integer> remainingResponses = new HashSet<>(map.keySet());
                if (map.isEmpty()) {
                    futureOfDescriptions.complete(descriptions);
                }
                map.forEach((brokerId, brokerFuture) -> {
                    // Each successful callback removes its broker id. For brokers 1 and 2, the
                    // first success leaves {2}; the second adds its links and completes with the
                    // union.
                    brokerFuture.whenComplete((desc, brokerException) -> {
                        if (brokerException != null) {
                            futureOfDescriptions.completeExceptionally(brokerException);
                        } else if (!futureOfDescriptions.isDone()) {
                            descriptions.addAll(desc);
                            remainingResponses.remove(brokerId);
                            if (remainingResponses.isEmpty()) {
                                futureOfDescriptions.complete(descriptions);
                            }
                        }
                    });
                });
            }
        });

        // Wrapping last means an unsupported failure from any broker is redirected to the handler
        // instead of reaching the caller.
        return toFutureHandlingUnsupportedVersion(futureOfDescriptions, unsupportedVersionHandler, log);
    }

    /**
     * Waits for every link's future, then gathers the non-null descriptions into a set, so a link
     * the coordinator did not return is absent from the result. If any link's future fails, allOf
     * fails and thenApply is skipped, so that failure goes on to
     * toFutureHandlingUnsupportedVersion.
     */
    public static KafkaFuture<Collection<ClusterLinkDescription>> linkCoordinatorsFutureToResultFuture(
        final AdminApiFuture.SimpleAdminApiFuture<CoordinatorKey, ClusterLinkDescription> linkCoordinatorsHandlerFuture,
        final Consumer<DescribeClusterLinksToControllerInput> unsupportedVersionHandler,
        final Logger log) {

        // These are the per-key futures. An empty key set gives allOf over nothing, which
        // completes at once and yields an empty set.
        Collection<KafkaFuture<ClusterLinkDescription>> futuresOfDescriptions = linkCoordinatorsHandlerFuture.all().values();
        KafkaFuture<Collection<ClusterLinkDescription>> futureOfDescriptions =
            KafkaFuture.<ClusterLinkDescription>allOf(futuresOfDescriptions.toArray(new KafkaFuture[0]))
            .thenApply(v -> {
                try {
                    Set<ClusterLinkDescription> descriptions = new HashSet<>(futuresOfDescriptions.size());
                    for (KafkaFuture<ClusterLinkDescription> entry : futuresOfDescriptions) {
                        // get does not wait here because allOf has already completed; null marks a
                        // link that was not returned.
                        ClusterLinkDescription desc = entry.get();
                        if (desc != null) {
                            descriptions.add(desc);
                        }
                    }
                    return descriptions;
                } catch (InterruptedException | ExecutionException e) {
                    // This should be unreachable, since the `KafkaFuture#allOf` already ensured
                    // that all of the futures completed successfully.
                    throw new RuntimeException(e);
                }
            });

        return toFutureHandlingUnsupportedVersion(futureOfDescriptions, unsupportedVersionHandler, log);
    }

    /**
     * Gives each mirror topic its own result future. Successes and ordinary failures pass straight
     * through. Failures counted as unsupported are held back, and once every key has answered they
     * go to unsupportedVersionHandler together in one DescribeMirrorsToControllerInput.
     */
    public static Map<String, KafkaFuture<MirrorTopicDescription>> toDescribeMirrorsResultFuture(
        final AdminApiFuture.SimpleAdminApiFuture<CoordinatorKey, MirrorTopicDescription> adminApiFuture,
        final Consumer<DescribeMirrorsToControllerInput> unsupportedVersionHandler,
        final Logger log) {
        Map<CoordinatorKey, KafkaFuture<MirrorTopicDescription>> originalMapOfFutures = adminApiFuture.all();

        // Keys not yet answered; the callback that empties this set triggers the hand-off. With no
        // keys no callback runs, the handler is never called, and the returned map is empty.
        Set<CoordinatorKey> remainingResponses = new HashSet<>(originalMapOfFutures.keySet());
        Map<String, KafkaFutureImpl<MirrorTopicDescription>> mirrorsToCompleteToController = new HashMap<>();

        // result holds every topic's future. mirrorsToCompleteToController holds only the deferred
        // subset of the same future objects, so the handler completes the very futures the caller
        // holds.
        Map<String, KafkaFutureImpl<MirrorTopicDescription>> result = new HashMap<>();
        originalMapOfFutures.entrySet().forEach(entry -> {
                String mirrorTopic = entry.getKey().idValue;
                final KafkaFutureImpl<MirrorTopicDescription> newFuture = new KafkaFutureImpl<>();

                result.put(mirrorTopic, newFuture);

                entry.getValue().whenComplete((desc, throwable) -> {
                        if (throwable != null) {
                            // whenComplete may pass a CompletionException wrapper; its cause is
                            // what isUnsupported tests and what the caller sees.
                            Throwable cause =
                                throwable instanceof CompletionException ? throwable.getCause() : throwable;
                            if (isUnsupported(cause)) {
                                // Left incomplete here; the handler completes it once the batch is
                                // handed over.
                                mirrorsToCompleteToController.put(mirrorTopic, newFuture);
                            } else {
                                newFuture.completeExceptionally(cause);
                            }
                        } else {
                            newFuture.complete(desc);
                        }

                        // Removal comes after the future is settled or deferred, so the hand-off
                        // sees every deferred topic. Example: for keys a and b, a fails as
                        // unsupported and b succeeds; after both run, the handler gets only a.
                        remainingResponses.remove(entry.getKey());

                        if (remainingResponses.isEmpty()) {
                            if (!mirrorsToCompleteToController.isEmpty()) {
                                log.debug("Sending `DescribeMirrors` request to controller for {}.", mirrorsToCompleteToController.keySet());
                                unsupportedVersionHandler.accept(
                                    new DescribeMirrorsToControllerInput(mirrorsToCompleteToController));
                            } else {
                                log.debug("No mirrors need to be sent to controller.");
                            }
                        }
                    });
            });

        // A read-only view, so callers cannot add or replace topic futures.
        return Collections.unmodifiableMap(result);
    }

    /**
     * Wraps a describe-links future. Success and ordinary failures pass through, while an
     * unsupported failure hands the still-pending result to unsupportedVersionHandler instead of
     * failing it.
     */
    private static KafkaFuture<Collection<ClusterLinkDescription>> toFutureHandlingUnsupportedVersion(
        final KafkaFuture<Collection<ClusterLinkDescription>> futureOfDescriptions,
        final Consumer<DescribeClusterLinksToControllerInput> unsupportedVersionHandler,
        final Logger log) {

        final KafkaFutureImpl<Collection<ClusterLinkDescription>> result = new KafkaFutureImpl<>();
        futureOfDescriptions.whenComplete((descriptions, throwable) -> {
            if (throwable != null) {
                log.warn("Failed to get link descriptions.", throwable);
                // Unwrapping the CompletionException lets the caller see the underlying error and
                // lets isUnsupported test its real type.
                final Throwable cause =
                    throwable instanceof CompletionException ? throwable.getCause() : throwable;
                if (isUnsupported(cause)) {
                    unsupportedVersionHandler.accept(new DescribeClusterLinksToControllerInput(result));
                } else {
                    result.completeExceptionally(cause);
                }
            } else {
                result.complete(descriptions);
            }
        });
        return result;
    }

    /**
     * Any other exception type, or an InvalidRequestException with another message, returns false,
     * and the result then fails normally.
     */
    private static boolean isUnsupported(final Throwable cause) {
        if (cause instanceof UnsupportedVersionException) {
            return true;
        }

        // A rejected coordinator lookup for the key is also treated as unsupported.
        if (cause instanceof InvalidRequestException) {
            final InvalidRequestException invalidRequestException = (InvalidRequestException) cause;
            final String message = invalidRequestException.getMessage();
            // getMessage() may be null for an exception built without a message.
            return message != null && message.contains("FindCoordinator request for key");
        }

        return false;
    }

    /**
     * Publishes per-link mirror states from one broker to each link's CLUSTER_LINK coordinator,
     * keyed by link name, and returns the coordinator's publish result for each link.
     */
    public static class ReportClusterLinkStatusHandler
        extends AdminApiHandler.Batched<CoordinatorKey, ReportClusterLinkStatusResponse.PublishResult> {

        private final Logger log;
        private final AdminApiLookupStrategy<CoordinatorKey> lookupStrategy;
        private final Integer timeoutMs;
        private final int publisherBrokerId;

        /**
         * States indexed by link name. Collectors.toMap throws IllegalStateException if the
         * constructor's list holds two states for one link name, so each link may appear only
         * once.
         */
        private final Map<String, ReportClusterLinkStatusRequest.ClusterLinkMirrorState> data;

        public ReportClusterLinkStatusHandler(
            final LogContext logContext,
            final Integer timeoutMs,
            final int publisherBrokerId,
            final List<ReportClusterLinkStatusRequest.ClusterLinkMirrorState> states) {
            this.log = logContext.logger(ReportClusterLinkStatusHandler.class);
            // Uses the same coordinator type as describe-links, so a link's status goes to the
            // coordinator found for its link name.
            this.lookupStrategy = new CoordinatorStrategy(FindCoordinatorRequest.CoordinatorType.CLUSTER_LINK, logContext);
            this.timeoutMs = timeoutMs;
            this.publisherBrokerId = publisherBrokerId;
            this.data = states.stream().collect(Collectors.toMap(
                ReportClusterLinkStatusRequest.ClusterLinkMirrorState::linkName, v -> v));
        }

        /**
         * Sends only the states whose link-name key is in this batch, so links with different
         * coordinators go in separate requests. Example: with states for x and y and a batch
         * holding x, only x's state is sent.
         */
        @Override
        public ReportClusterLinkStatusRequest.Builder buildBatchedRequest(
            final int coordinatorId,
            final Set<CoordinatorKey> keys) {

            log.debug("Building reportClusterLinkStatus request destined for {} containing keys {}.", coordinatorId, keys);
            return new ReportClusterLinkStatusRequest.Builder(
                publisherBrokerId,
                timeoutMs,
                data.entrySet().stream()
                    .filter(entry -> keys.contains(CoordinatorKey.byLinkName(entry.getKey())))
                    .map(Map.Entry::getValue)
                    .collect(Collectors.toList()));
        }

        @Override
        public ApiResult<CoordinatorKey, ReportClusterLinkStatusResponse.PublishResult> handleResponse(
            final Node coordinator,
            final Set<CoordinatorKey> keys,
            final AbstractResponse response) {
            log.debug("Handling reportClusterLinkStatus response {} from {} for keys {}.", response, coordinator, keys);

            final Map<CoordinatorKey, ReportClusterLinkStatusResponse.PublishResult> completed = new HashMap<>();
            final Map<CoordinatorKey, Throwable> failed = new HashMap<>();
            final Set<CoordinatorKey> linksToUnmap = new HashSet<>();

            final ReportClusterLinkStatusResponseData responseData =
                ((ReportClusterLinkStatusResponse) response).data();

            final Errors error = Errors.forCode(responseData.errorCode());
            // A top-level error is applied to every key in the batch; the logs label the resource
            // "mirror".
            if (error != Errors.NONE) {
                keys.forEach(key ->
                    handleError(
                        key,
                        error,
                        failed,
                        linksToUnmap,
                        apiName(),
                        "mirror",
                        log));
            } else {
                final Set<String> requestedLinkNames =
                    keys
                        .stream()
                        .map(key -> key.idValue)
                        .collect(Collectors.toSet());

                final Set<String> returnedLinkNames = new HashSet<>();

                // Each returned entry completes its link with the result decoded by
                // PublishResult.valueOf; no per-entry error code is read.
                for (ReportClusterLinkStatusResponseData.EntryData entryData : responseData.entries()) {
                    completed.put(CoordinatorKey.byLinkName(entryData.linkName()),
                        ReportClusterLinkStatusResponse.PublishResult.valueOf(entryData.publishResult()));
                    returnedLinkNames.add(entryData.linkName());
                }

                // Check for any non-returned link names and set the result for those to null.
                final Set<String> nonReturnedLinkNames = new HashSet<>(requestedLinkNames);
                // Requested links missing from the response complete with null, not with FAILED.
                nonReturnedLinkNames.removeAll(returnedLinkNames);
                nonReturnedLinkNames.forEach(ln -> completed.put(CoordinatorKey.byLinkName(ln), null));
            }

            return new ApiResult<>(completed, failed, new ArrayList<>(linksToUnmap));
        }

        @Override
        public String apiName() {
            return reportClusterLinkStatusName();
        }

        @Override
        public AdminApiLookupStrategy<CoordinatorKey> lookupStrategy() {
            return this.lookupStrategy;
        }

        /**
         * Builds keys the same way as the other link-name handlers, so a name listed twice maps to
         * one key.
         */
        private static Set<CoordinatorKey> buildKeySet(Collection<String> linkNames) {
            return linkNames.stream()
                .map(CoordinatorKey::byLinkName)
                .collect(Collectors.toSet());
        }

        public static AdminApiFuture.SimpleAdminApiFuture<CoordinatorKey, ReportClusterLinkStatusResponse.PublishResult> newFuture(
            final Collection<String> linkNames) {
            return AdminApiFuture.forKeys(buildKeySet(linkNames));
        }
    }

    /**
     * Exposes one future per link name that never fails. Any error on the handler's future is
     * logged and turned into PublishResult.FAILED. A success passes through unchanged, including
     * null for a link the coordinator left out. Keys become their idValue strings.
     */
    public static Map<String, KafkaFuture<ReportClusterLinkStatusResponse.PublishResult>> toFutureHandlingReportClusterLinkStatusResult(
        final AdminApiFuture.SimpleAdminApiFuture<CoordinatorKey, ReportClusterLinkStatusResponse.PublishResult> adminApiFuture,
        final Logger log) {

        return adminApiFuture.all().entrySet().stream().collect(
            Collectors.toMap(
                entry -> entry.getKey().idValue,
                entry -> {
                    KafkaFutureImpl<ReportClusterLinkStatusResponse.PublishResult> result = new KafkaFutureImpl<>();
                    entry.getValue().whenComplete((publishResult, throwable) -> {
                        if (throwable != null) {
                            log.warn("Fail to publish Mirror States for Link: {}.", entry.getKey().idValue, throwable);
                            result.complete(ReportClusterLinkStatusResponse.PublishResult.FAILED);
                        } else {
                            result.complete(publishResult);
                        }
                    });

                    return result;
                }
            ));
    }
}
