package kafka.tier.store;

import io.confluent.kafka.storage.checksum.E2EChecksumProtectedObjectType;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import kafka.tier.server.KafkaConfig;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.TierSegmentUpload;
import kafka.tier.store.objects.metadata.ObjectStoreMetadata;

public final class TierObjectStoreUtils {
    /** The settings the tools read to reach a store. */
    public static final List<String> OBJECT_STORE_REQUIRED_PROPERTIES = Arrays.asList(
        KafkaConfig.TierMetadataNamespaceProp(),
        KafkaConfig.TierBackendProp(),
        KafkaConfig.TierS3BucketProp(),
        KafkaConfig.TierS3RegionProp(),
        KafkaConfig.TierS3PrefixProp(),
        KafkaConfig.TierS3EndpointOverrideProp(),
        KafkaConfig.TierS3ForcePathStyleAccessProp(),
        KafkaConfig.TierS3V2EnabledProp(),
        KafkaConfig.TierS3AssumeRoleArnProp(),
        KafkaConfig.TierS3CredFilePathProp(),
        KafkaConfig.TierS3SseAlgorithmProp(),
        KafkaConfig.TierS3SseCustomerEncryptionKeyProp(),
        KafkaConfig.TierS3StorageClassProp());

    private TierObjectStoreUtils() {
    }

    /** The config of a backend from the broker's tier settings; the tools know no cluster or broker id. */
    public static TierObjectStoreConfig generateBackendConfig(TierObjectStore.Backend backend, Properties props) {
        if (backend == TierObjectStore.Backend.S3) {
            return new S3TierObjectStoreConfig(Optional.empty(), Optional.empty(), props);
        }
        return new MockInMemoryTierObjectStoreConfig(Optional.empty(), Optional.empty(), props.getProperty(KafkaConfig.TierS3PrefixProp(), ""));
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
