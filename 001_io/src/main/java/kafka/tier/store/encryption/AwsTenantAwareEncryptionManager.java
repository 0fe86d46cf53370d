/*
 * Implements the base key manager's storage and key-wrapping hooks for AWS. Reads and writes of
 * the well-known path go to S3 through whichever client type was given, and the constructor checks
 * that type. Wrapping and unwrapping data keys call KMS with the key id from the tenant's BYOK
 * metadata. Fixed key-age and tenant-cache settings go to the base class, and close shuts KMS down
 * after the base class.
 */
package kafka.tier.store.encryption;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.kms.AWSKMS;
import com.amazonaws.services.kms.AWSKMSClientBuilder;
import com.amazonaws.services.kms.model.DecryptRequest;
import com.amazonaws.services.kms.model.EncryptRequest;
import com.amazonaws.services.s3.AmazonS3;

import io.confluent.kafka.multitenant.ByokMetadata;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.CompletionException;

import kafka.tier.exceptions.TierObjectStoreRetriableException;
import kafka.tier.store.S3TierObjectStore;
import kafka.tier.store.S3TierObjectStoreConfig;

import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.server.multitenant.MultiTenantMetadata;
import org.apache.kafka.server.util.KafkaScheduler;

import software.amazon.awssdk.core.async.AsyncRequestBody;
import software.amazon.awssdk.services.s3.S3AsyncClient;
import software.amazon.awssdk.services.s3.model.HeadObjectRequest;
import software.amazon.awssdk.services.s3.model.NoSuchKeyException;
import software.amazon.awssdk.services.s3.model.PutObjectRequest;
import software.amazon.awssdk.services.s3.model.S3Exception;

/**
 * Per-tenant data keys wrapped by AWS KMS with each tenant's own KMS key (its BYOK metadata). A
 * tenant's last active key is the user metadata of an empty object at its well-known path in the
 * store's bucket, written and read with the store's S3 client: an SDK v1 AmazonS3 or a v2
 * S3AsyncClient (T).
 */
public class AwsTenantAwareEncryptionManager<T> extends TenantAwareEncryptionKeyManager {
    /**
     * Passed to the base class as the maximum key age, the tenant key cache size and the cache
     * eviction time in seconds.
     */
    private static final Duration MAX_KEY_AGE = Duration.ofDays(7);
    private static final int MAX_TENANT_KEY_CACHE_SIZE = 100;
    private static final long TENANT_KEY_CACHE_EVICTION_SECONDS = 3600;

    private final T client;
    private final String bucket;
    private final String prefix;
    private final AWSKMS kms;

    public AwsTenantAwareEncryptionManager(T client, S3TierObjectStoreConfig config, KafkaScheduler scheduler,
                                           MultiTenantMetadata multiTenantMetadata, Time time, Metrics metrics) {
        super(multiTenantMetadata, MAX_KEY_AGE, MAX_TENANT_KEY_CACHE_SIZE, TENANT_KEY_CACHE_EVICTION_SECONDS, time, metrics, scheduler);
        // Rejecting any other type here lets every later method cast after a single instanceof
        // test.
        if (!(client instanceof AmazonS3) && !(client instanceof S3AsyncClient)) {
            throw new IllegalArgumentException("Not an S3 client: " + client);
        }
        this.client = client;
        this.bucket = config.s3Bucket;
        this.prefix = config.s3Prefix;
        AWSKMSClientBuilder kmsBuilder = AWSKMSClientBuilder.standard();
        // An endpoint override needs an explicit signing region, so the S3 region is validated and
        // paired with it; without an override, the region alone selects the KMS endpoint.
        if (config.kmsEndpointOverride.isPresent()) {
            kmsBuilder.setEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(config.kmsEndpointOverride.get(),
                S3TierObjectStore.validateAndGetS3RegionName(config.s3Region)));
        } else {
            kmsBuilder.setRegion(config.s3Region);
        }
        this.kms = kmsBuilder.build();
    }

    @Override
    protected Map<String, String> fetchWellKnownPathMetadata(String logicalClusterId) {
        String key = getLastActiveKeyPath(prefix, logicalClusterId);
        // S3 hands user metadata keys back in lower case
        Map<String, String> metadata = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        try {
            if (client instanceof AmazonS3) {
                metadata.putAll(((AmazonS3) client).getObjectMetadata(bucket, key).getUserMetadata());
            } else {
                // join waits for the async HEAD request and wraps any failure in a
                // CompletionException, which is handled below.
                metadata.putAll(((S3AsyncClient) client).headObject(HeadObjectRequest.builder().bucket(bucket).key(key).build()).join().metadata());
            }
        } catch (AmazonServiceException e) {
            // A 404 means no key has been recorded for the tenant yet, so an empty map is
            // returned; any other service error is retriable.
            if (e.getStatusCode() != 404) {
                throw new TierObjectStoreRetriableException("[" + logicalClusterId + "] Failed to read " + key, e);
            }
        } catch (CompletionException e) {
            // The v2 client reports a missing object either as NoSuchKeyException or as an
            // S3Exception with status 404, and both give an empty result.
            if (!(e.getCause() instanceof NoSuchKeyException)
                    && !(e.getCause() instanceof S3Exception && ((S3Exception) e.getCause()).statusCode() == 404)) {
                throw new TierObjectStoreRetriableException("[" + logicalClusterId + "] Failed to read " + key, e.getCause());
            }
        }
        return metadata;
    }

    @Override
    protected void writeWellKnownPathMetadata(String logicalClusterId, Map<String, String> metadata) {
        String key = getLastActiveKeyPath(prefix, logicalClusterId);
        if (client instanceof AmazonS3) {
            com.amazonaws.services.s3.model.ObjectMetadata s3Metadata = new com.amazonaws.services.s3.model.ObjectMetadata();
            s3Metadata.setUserMetadata(metadata);
            // Declaring zero length tells the v1 client the size of the empty body up front.
            s3Metadata.setContentLength(0);
            ((AmazonS3) client).putObject(bucket, key, new ByteArrayInputStream(new byte[0]), s3Metadata);
        } else {
            ((S3AsyncClient) client).putObject(PutObjectRequest.builder().bucket(bucket).key(key).metadata(metadata).build(),
                AsyncRequestBody.empty()).join();
        }
    }

    @Override
    protected CleartextDataKey decryptKey(String logicalClusterId, EncryptedDataKey encryptedDataKey, ByokMetadata byokMetadata) {
        // KMS unwraps the key with the tenant's key id, and the plaintext buffer is copied into
        // the cleartext key.
        ByteBuffer plaintext = kms.decrypt(new DecryptRequest().withKeyId(byokMetadata.keyId())
            .withCiphertextBlob(ByteBuffer.wrap(encryptedDataKey.keyMaterial()))).getPlaintext();
        return new CleartextDataKey(bytes(plaintext));
    }

    @Override
    protected DataEncryptionKeyHolder encryptKey(String logicalClusterId, CleartextDataKey cleartextDataKey, ByokMetadata byokMetadata) {
        // Wraps the key with the tenant's KMS key and stamps the holder with the injected clock's
        // current time as its creation time.
        ByteBuffer ciphertext = kms.encrypt(new EncryptRequest().withKeyId(byokMetadata.keyId())
            .withPlaintext(ByteBuffer.wrap(cleartextDataKey.keyMaterial()))).getCiphertextBlob();
        return new DataEncryptionKeyHolder(new EncryptedDataKey(bytes(ciphertext)), cleartextDataKey,
            Optional.of(Instant.ofEpochMilli(getTime().milliseconds())));
    }

    @Override
    protected String getDataEncryptionKeyAlgorithm() {
        // Data keys are AES keys of 32 bytes, which makes them AES-256.
        return "AES";
    }

    @Override
    protected int getDataEncryptionKeySizeBytes() {
        return 32;
    }

    @Override
    public String getKeyManagementClientEncryptionAlgorithm() {
        return "AES";
    }

    @Override
    public void close() {
        // Base-class resources are released first, then the KMS client.
        super.close();
        kms.shutdown();
    }

    /**
     * Copies the remaining bytes through a duplicate, so the source buffer's position is left
     * unchanged.
     */
    private static byte[] bytes(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return bytes;
    }
}
