// Stands in for Apache Kafka 4.0.2's CoordinatorStrategy (same public members, written from its API) as the broker
// fork needs it: a batched FindCoordinator response is mapped back to keys of the strategy's own coordinator type,
// so mirror-topic and cluster-link keys are found as well as group and transactional ids. The stubs jar comes
// before kafka-clients on the classpath.
package org.apache.kafka.clients.admin.internals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.kafka.common.errors.GroupAuthorizationException;
import org.apache.kafka.common.errors.InvalidGroupIdException;
import org.apache.kafka.common.errors.TransactionalIdAuthorizationException;
import org.apache.kafka.common.message.FindCoordinatorRequestData;
import org.apache.kafka.common.message.FindCoordinatorResponseData;
import org.apache.kafka.common.protocol.Errors;
import org.apache.kafka.common.requests.AbstractResponse;
import org.apache.kafka.common.requests.FindCoordinatorRequest;
import org.apache.kafka.common.requests.FindCoordinatorResponse;
import org.apache.kafka.common.utils.LogContext;
import org.slf4j.Logger;

/**
 * Finds the coordinator node for each key of one coordinator type: buildRequest sets aside keys
 * whose id is null in unrepresentableKeys and asks for the rest in one FindCoordinator request, or
 * for a single key once disableBatch has been called. handleResponse fails the set-aside keys and
 * maps each answered key to its node. It puts keys that got COORDINATOR_NOT_AVAILABLE or
 * COORDINATOR_LOAD_IN_PROGRESS in neither map, and fails keys with any other error. Both calls
 * share unrepresentableKeys, so each response must be handled before the next request is built.
 */
public class CoordinatorStrategy implements AdminApiLookupStrategy<CoordinatorKey> {

    private static final ApiRequestScope BATCH_REQUEST_SCOPE = new ApiRequestScope() { };

    private final Logger log;
    private final FindCoordinatorRequest.CoordinatorType type;
    private Set<CoordinatorKey> unrepresentableKeys = Collections.emptySet();

    boolean batch = true;

    public CoordinatorStrategy(FindCoordinatorRequest.CoordinatorType type, LogContext logContext) {
        this.type = type;
        this.log = logContext.logger(CoordinatorStrategy.class);
    }

    @Override
    public ApiRequestScope lookupScope(CoordinatorKey key) {
        return batch ? BATCH_REQUEST_SCOPE : new LookupRequestScope(key);
    }

    @Override
    public FindCoordinatorRequest.Builder buildRequest(Set<CoordinatorKey> keys) {
        unrepresentableKeys = keys.stream().filter(k -> !isRepresentableKey(k.idValue)).collect(Collectors.toSet());
        Set<CoordinatorKey> representableKeys = keys.stream().filter(k -> isRepresentableKey(k.idValue)).collect(Collectors.toSet());
        if (batch) {
            ensureSameType(representableKeys);
            return new FindCoordinatorRequest.Builder(new FindCoordinatorRequestData()
                .setKeyType(type.id())
                .setCoordinatorKeys(representableKeys.stream().map(k -> k.idValue).collect(Collectors.toList())));
        }
        CoordinatorKey key = requireSingletonAndType(representableKeys);
        return new FindCoordinatorRequest.Builder(new FindCoordinatorRequestData()
            .setKey(key.idValue)
            .setKeyType(key.type.id()));
    }

    @Override
    public LookupResult<CoordinatorKey> handleResponse(Set<CoordinatorKey> keys, AbstractResponse abstractResponse) {
        Map<CoordinatorKey, Integer> mappedKeys = new HashMap<>();
        Map<CoordinatorKey, Throwable> failedKeys = new HashMap<>();

        for (CoordinatorKey key : unrepresentableKeys) {
            failedKeys.put(key, new InvalidGroupIdException("The given group id '" + key.idValue + "' cannot be represented in a request."));
        }

        for (FindCoordinatorResponseData.Coordinator coordinator : ((FindCoordinatorResponse) abstractResponse).coordinators()) {
            // An older version answers one key without naming it; a batched answer names the key, read back
            // with this strategy's type.
            CoordinatorKey key = coordinator.key() == null ? requireSingletonAndType(keys) : CoordinatorKey.of(type, coordinator.key());
            handleError(Errors.forCode(coordinator.errorCode()), key, coordinator.nodeId(), mappedKeys, failedKeys);
        }
        return new LookupResult<>(failedKeys, mappedKeys);
    }

    public void disableBatch() {
        batch = false;
    }

    public boolean batch() {
        return batch;
    }

    private CoordinatorKey requireSingletonAndType(Set<CoordinatorKey> keys) {
        if (keys.size() != 1) {
            throw new IllegalArgumentException("Unexpected size of key set: expected 1, but got " + keys.size());
        }
        CoordinatorKey key = keys.iterator().next();
        if (key.type != type) {
            throw new IllegalArgumentException("Unexpected key type: expected key to be of type " + type + ", but got " + key.type);
        }
        return key;
    }

    private void ensureSameType(Set<CoordinatorKey> keys) {
        if (keys.isEmpty()) {
            throw new IllegalArgumentException("Unexpected size of key set: expected >= 1, but got 0");
        }
        if (keys.stream().filter(k -> k.type == type).count() != keys.size()) {
            throw new IllegalArgumentException("Unexpected key set: expected all key to be of type " + type + ", but some key were not");
        }
    }

    private static boolean isRepresentableKey(String key) {
        return key != null;
    }

    private void handleError(Errors error, CoordinatorKey key, int nodeId,
                             Map<CoordinatorKey, Integer> mappedKeys, Map<CoordinatorKey, Throwable> failedKeys) {
        switch (error) {
            case NONE:
                mappedKeys.put(key, nodeId);
                break;
            case COORDINATOR_NOT_AVAILABLE:
            case COORDINATOR_LOAD_IN_PROGRESS:
                log.debug("FindCoordinator request for key {} returned topic-level error {}. Will retry", key, error);
                break;
            case GROUP_AUTHORIZATION_FAILED:
                failedKeys.put(key, new GroupAuthorizationException("FindCoordinator request for groupId `" + key + "` failed due to authorization failure", key.idValue));
                break;
            case TRANSACTIONAL_ID_AUTHORIZATION_FAILED:
                failedKeys.put(key, new TransactionalIdAuthorizationException("FindCoordinator request for transactionalId `" + key + "` failed due to authorization failure"));
                break;
            default:
                failedKeys.put(key, error.exception("FindCoordinator request for key `" + key + "` failed due to an unexpected error"));
        }
    }

    private static final class LookupRequestScope implements ApiRequestScope {
        final CoordinatorKey key;

        private LookupRequestScope(CoordinatorKey key) {
            this.key = key;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            return Objects.equals(key, ((LookupRequestScope) o).key);
        }

        @Override
        public int hashCode() {
            return Objects.hash(key);
        }
    }
}
