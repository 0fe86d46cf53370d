// Stands in for Apache Kafka 4.0.2's FindCoordinatorRequest (same public members, written from its API) with the
// broker fork's coordinator types MIRROR_TOPIC and CLUSTER_LINK. Their ids (3 and 4) are this stand-in's choice.
// The stubs jar comes before kafka-clients on the classpath.
package org.apache.kafka.common.requests;

import java.nio.ByteBuffer;
import java.util.Collections;

import org.apache.kafka.common.Node;
import org.apache.kafka.common.errors.InvalidRequestException;
import org.apache.kafka.common.errors.UnsupportedVersionException;
import org.apache.kafka.common.message.FindCoordinatorRequestData;
import org.apache.kafka.common.message.FindCoordinatorResponseData;
import org.apache.kafka.common.protocol.ApiKeys;
import org.apache.kafka.common.protocol.ByteBufferAccessor;
import org.apache.kafka.common.protocol.Errors;

/**
 * Builder.build fits the data to the target version: below v4 a single batched key moves into key
 * and two or more keys throw, while from v4 a lone key moves into coordinatorKeys. It edits the
 * builder's own data, so later builds see the change. Error responses take the old single-node
 * form below v4 and are built from the requested keys otherwise.
 */
public class FindCoordinatorRequest extends AbstractRequest {

    public static final short MIN_BATCHED_VERSION = 4;

    public static class Builder extends AbstractRequest.Builder<FindCoordinatorRequest> {
        private final FindCoordinatorRequestData data;

        public Builder(FindCoordinatorRequestData data) {
            super(ApiKeys.FIND_COORDINATOR);
            this.data = data;
        }

        @Override
        public FindCoordinatorRequest build(short version) {
            if (version < 1 && data.keyType() == CoordinatorType.TRANSACTION.id()) {
                throw new UnsupportedVersionException("Cannot create a v" + version + " FindCoordinator request "
                    + "because we require features supported only in 2 or later.");
            }
            int batchedKeys = data.coordinatorKeys().size();
            if (version < MIN_BATCHED_VERSION) {
                if (batchedKeys > 1) {
                    throw new NoBatchedFindCoordinatorsException("Cannot create a v" + version + " FindCoordinator request "
                        + "because we require features supported only in " + MIN_BATCHED_VERSION + " or later.");
                }
                if (batchedKeys == 1) {
                    data.setKey(data.coordinatorKeys().get(0));
                    data.setCoordinatorKeys(Collections.emptyList());
                }
            } else if (batchedKeys == 0 && data.key() != null) {
                data.setCoordinatorKeys(Collections.singletonList(data.key()));
                data.setKey("");
            }
            return new FindCoordinatorRequest(data, version);
        }

        @Override
        public String toString() {
            return data.toString();
        }

        public FindCoordinatorRequestData data() {
            return data;
        }
    }

    /** Thrown when a batched lookup is built for a version that has no batching. */
    public static class NoBatchedFindCoordinatorsException extends UnsupportedVersionException {
        private static final long serialVersionUID = 1L;

        public NoBatchedFindCoordinatorsException(String message) {
            super(message);
        }
    }

    private final FindCoordinatorRequestData data;

    private FindCoordinatorRequest(FindCoordinatorRequestData data, short version) {
        super(ApiKeys.FIND_COORDINATOR, version);
        this.data = data;
    }

    @Override
    public AbstractResponse getErrorResponse(int throttleTimeMs, Throwable e) {
        FindCoordinatorResponseData response = new FindCoordinatorResponseData();
        if (version() >= 2) {
            response.setThrottleTimeMs(throttleTimeMs);
        }
        Errors error = Errors.forException(e);
        if (version() < MIN_BATCHED_VERSION) {
            return FindCoordinatorResponse.prepareOldResponse(error, Node.noNode());
        }
        return FindCoordinatorResponse.prepareErrorResponse(error, data.coordinatorKeys());
    }

    public static FindCoordinatorRequest parse(ByteBuffer buffer, short version) {
        return new FindCoordinatorRequest(new FindCoordinatorRequestData(new ByteBufferAccessor(buffer), version), version);
    }

    @Override
    public FindCoordinatorRequestData data() {
        return data;
    }

    public enum CoordinatorType {
        GROUP((byte) 0), TRANSACTION((byte) 1), SHARE((byte) 2), MIRROR_TOPIC((byte) 3), CLUSTER_LINK((byte) 4);

        final byte id;

        CoordinatorType(byte id) {
            this.id = id;
        }

        public byte id() {
            return id;
        }

        public static CoordinatorType forId(byte id) {
            switch (id) {
                case 0:
                    return GROUP;
                case 1:
                    return TRANSACTION;
                case 2:
                    return SHARE;
                // Ids 3 and 4 resolve here, whereas Apache Kafka 4.0 throws
                // InvalidRequestException for them.
                case 3:
                    return MIRROR_TOPIC;
                case 4:
                    return CLUSTER_LINK;
                default:
                    throw new InvalidRequestException("Unknown coordinator type received: " + id);
            }
        }
    }
}
