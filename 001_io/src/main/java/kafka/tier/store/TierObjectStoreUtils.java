package kafka.tier.store;

import io.confluent.kafka.storage.checksum.E2EChecksumProtectedObjectType;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Optional;

import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.TierSegmentUpload;
import kafka.tier.store.objects.metadata.ObjectStoreMetadata;

public final class TierObjectStoreUtils {
    private TierObjectStoreUtils() {
    }

    public static String keyPath(String keyPrefix, ObjectStoreMetadata objectMetadata, ObjectType objectType) {
        return objectMetadata.objectPath(keyPrefix, objectType);
    }

    /** The body of a health-check object: the time it was written. */
    public static ByteBuffer timeHealthPayload() {
        return ByteBuffer.wrap(Instant.now().toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The local file an upload of the given type reads from, if it reads from a file. */
    public static Optional<File> getCurrentPutObjectFile(TierSegmentUpload<?> upload, E2EChecksumProtectedObjectType type) {
        switch (type) {
            case SEGMENT:
                return Optional.of(upload.segment());
            case OFFSET_INDEX:
                return Optional.of(upload.offsetIdx());
            case TIMESTAMP_INDEX:
                return Optional.of(upload.timestampIdx());
            case PRODUCER_STATE:
                return upload.producerStateSnapshotOpt().filter(state -> state instanceof File).map(state -> (File) state);
            default:
                return Optional.empty();
        }
    }
}
