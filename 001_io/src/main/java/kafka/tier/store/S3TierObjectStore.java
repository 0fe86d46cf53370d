/*
 * Stores tiered-storage objects in one S3 bucket through two clients: the v1 AmazonS3 client,
 * which every instance has, and an optional v2 S3AsyncClient. Each operation has a blocking form
 * and a future-returning form. When v2Enabled is set, most blocking forms just wait on their async
 * twin; otherwise they call the v1 client through checkExpiredCredentialsExceptionAndTryRefresh,
 * which refreshes credentials after ExpiredToken errors and shares one counter of consecutive
 * attempts. Uploads carry a CRC32C checksum and either config-driven server-side encryption or a
 * per-object customer key chosen by the BYOK utilities. Failures are sorted into retriable, fatal
 * or checksum-invalid exceptions, and object keys are always built from prefix plus metadata by
 * keyPath.
 */
package kafka.tier.store;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.ResetException;
import com.amazonaws.SdkClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.auth.PropertiesFileCredentialsProvider;
import com.amazonaws.auth.STSAssumeRoleSessionCredentialsProvider;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ListVersionsRequest;
import com.amazonaws.services.s3.model.MultiObjectDeleteException;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.S3VersionSummary;
import com.amazonaws.services.s3.model.SSEAwsKeyManagementParams;
import com.amazonaws.services.s3.model.SSECustomerKey;
import com.amazonaws.services.s3.model.VersionListing;
import com.amazonaws.services.securitytoken.AWSSecurityTokenService;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClient;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClientBuilder;
import com.amazonaws.util.Md5Utils;

import io.confluent.kafka.storage.checksum.E2EChecksumProtectedObjectType;
import io.confluent.kafka.storage.checksum.E2EChecksumStore;
import io.confluent.kafka.storage.checksum.E2EChecksumUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

import kafka.tier.server.KafkaConfig;
import kafka.server.ReplicaManager;
import kafka.tier.S3TierObjectStoreUtils;
import kafka.tier.TopicIdPartition;
import kafka.tier.exceptions.E2EChecksumInvalidException;
import kafka.tier.exceptions.TierObjectStoreFatalException;
import kafka.tier.exceptions.TierObjectStoreRetriableException;
import kafka.tier.store.encryption.AwsTenantAwareEncryptionManager;
import kafka.tier.store.encryption.EncryptionKeyCacheRefiller;
import kafka.tier.store.encryption.FtpsEncryptionKeyCacheRefiller;
import kafka.tier.store.encryption.KeySha;
import kafka.tier.store.encryption.TenantAwareEncryptionKeyManager;
import kafka.tier.store.objects.FragmentType;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.TierSegmentUpload;
import kafka.tier.store.objects.metadata.HealthMetadata;
import kafka.tier.store.objects.metadata.ObjectMetadata;
import kafka.tier.store.objects.metadata.ObjectStoreMetadata;

import org.apache.http.HttpStatus;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.utils.ByteBufferInputStream;
import org.apache.kafka.common.utils.SecurityUtils;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.common.utils.Utils;
import org.apache.kafka.server.multitenant.MultiTenantMetadata;
import org.apache.kafka.server.util.KafkaScheduler;
import org.apache.kafka.storage.internals.utils.Throttler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.awscore.exception.AwsServiceException;
import software.amazon.awssdk.core.async.AsyncRequestBody;
import software.amazon.awssdk.core.async.AsyncRequestBodyFromInputStreamConfiguration;
import software.amazon.awssdk.core.async.AsyncResponseTransformer;
import software.amazon.awssdk.core.client.config.ClientOverrideConfiguration;
import software.amazon.awssdk.core.client.config.SdkAdvancedClientOption;
import software.amazon.awssdk.core.exception.RetryableException;
import software.amazon.awssdk.core.internal.retry.SdkDefaultRetrySetting;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3AsyncClient;
import software.amazon.awssdk.services.s3.S3AsyncClientBuilder;
import software.amazon.awssdk.services.s3.model.Delete;
import software.amazon.awssdk.services.s3.model.GetObjectAttributesRequest;
import software.amazon.awssdk.services.s3.model.ListObjectVersionsRequest;
import software.amazon.awssdk.services.s3.model.NoSuchKeyException;
import software.amazon.awssdk.services.s3.model.ObjectAttributes;
import software.amazon.awssdk.services.s3.model.ObjectIdentifier;
import software.amazon.awssdk.services.s3.model.PutObjectResponse;
import software.amazon.awssdk.services.s3.model.S3Exception;
import software.amazon.awssdk.services.s3.model.ServerSideEncryption;
import software.amazon.awssdk.services.sts.StsClient;
import software.amazon.awssdk.services.sts.auth.StsAssumeRoleCredentialsProvider;
import software.amazon.awssdk.services.sts.model.AssumeRoleRequest;

public class S3TierObjectStore extends TierObjectStore {
    private static final Logger log = LoggerFactory.getLogger(S3TierObjectStore.class);

    /**
     * Passed, with brokerIdOpt, to every objectMetadata(...) call here, so the user metadata map
     * on each uploaded object is built with the cluster and broker identity of this store.
     */
    private final Optional<String> clusterIdOpt;
    private final Optional<Integer> brokerIdOpt;
    /**
     * The v1 client. It is used even when v2Enabled is set: the constructor's bucket-region check,
     * the v1 encryption manager and every blocking fallback path go through it.
     */
    private final AmazonS3 client;
    /**
     * Empty when buildAsyncClient declined to build one, or when a constructor without an async
     * client was used. Most public *Async methods then throw through checkAsyncClientPresent;
     * getObjectAsync and objectExistsAsync fall back to their blocking forms instead.
     */
    private final Optional<S3AsyncClient> asyncClientOpt;
    private final S3TierObjectStoreConfig config;
    /**
     * Only the v1 provider is kept, so tryRefreshCredentials can refresh it; the async client
     * builds and refreshes its own provider. Optional.ofNullable lets callers pass null, in which
     * case an ExpiredToken error triggers no refresh at all.
     */
    private final Optional<AWSCredentialsProvider> credentialsProvider;
    private final String bucket;
    private final String prefix;
    /**
     * Config SSE algorithm; when null, objectMetadataWithSseAlgorithm and
     * setSseAlgorithmAndKmsParamsV2 leave the server-side encryption setting unset.
     */
    private final String sseAlgorithm;
    /**
     * Used as the KMS key id on v1 and v2 requests whenever usesKms() is true, and printed by the
     * bucket health check when an AccessDenied error occurs while KMS is in use.
     */
    private final String sseCustomerEncryptionKey;
    /**
     * Handed to every S3TierObjectStoreResponse as the byte threshold above which closing a partly
     * read stream aborts it instead of reading the rest.
     */
    private final int autoAbortThresholdBytes;
    /**
     * Copied from config; when true the blocking methods delegate to their async twins and
     * initMultiTenantEncryptionSupport prefers the v2 client for the encryption manager.
     */
    private final boolean v2Enabled;
    /**
     * Shared by all threads calling v1 operations. It counts consecutive ExpiredToken refresh
     * attempts, goes back to zero after any successful wrapped call or any other S3 error code,
     * and once it reaches DEFAULT_S3_MAX_CREDENTIAL_REFRESH_RETRIES further refreshes are skipped.
     */
    private AtomicInteger credentialsRefreshRetries = new AtomicInteger();
    /**
     * Created lazily by getExecutor, only when an upload body comes from an InputStream, and shut
     * down in close; a single thread reads all such stream bodies.
     */
    private Optional<ExecutorService> executorOpt = Optional.empty();
    /**
     * Not final: initMultiTenantEncryptionSupport or the package-private setter assigns it after
     * construction, so requests made before that see it empty and are handled as unencrypted by
     * the BYOK helpers it is passed to.
     */
    private Optional<TenantAwareEncryptionKeyManager> encryptionKeyManagerOpt = Optional.empty();
    /**
     * Assigned together with the key manager in initMultiTenantEncryptionSupport and passed to the
     * BYOK helper that resolves read-side keys.
     */
    private Optional<EncryptionKeyCacheRefiller> encryptionKeyCacheRefillerOpt = Optional.empty();
    /**
     * When empty, getCrc returns no checksum for files, segment cleanup after upload is skipped,
     * and the bad-digest handlers cannot compare local checksums.
     */
    private final Optional<E2EChecksumStore> checksumStoreOpt;
    private final Time time;
    private final Metrics metrics;

    /**
     * With 5, getAndIncrement hands out 0 to 4 for the first five ExpiredToken errors in a row,
     * each of which refreshes; the sixth sees 5 and skips the refresh until the counter is reset.
     */
    private static final int DEFAULT_S3_MAX_CREDENTIAL_REFRESH_RETRIES = 5;
    /**
     * deleteVersions sends a batch as soon as it holds this many keys, so 2500 keys go out as
     * batches of 1000, 1000 and 500.
     */
    private static final int DEFAULT_S3_DELETE_BATCH_SIZE = 1000;
    /**
     * Page size for both list calls; the loops keep requesting pages, so this bounds each
     * response, not the total result.
     */
    private static final int DEFAULT_S3_MAX_LIST_KEYS = 1000;
    private static final String CRC32C = "CRC32C";
    /**
     * Name for the Base64 CRC32C of an upload. v1 requests set it with setHeader; v2 requests
     * carry it as an entry in the metadata map given to the request builder.
     */
    private static final String CRC32C_HEADER = "x-amz-checksum-crc32c";
    /**
     * S3 error code returned when an upload's body does not match the checksum sent with it; the
     * put paths map it to checksum handling.
     */
    private static final String ERROR_CODE_BAD_DIGEST = "BadDigest";
    /**
     * Package-visible error code that checkExpiredCredentialsExceptionAndTryRefresh matches to
     * decide whether to refresh credentials.
     */
    static final String ERROR_CODE_EXPIRED_TOKEN = "ExpiredToken";
    /**
     * Public error code matched in the snapshot readers to turn an absent snapshot into a fatal
     * error.
     */
    public static final String ERROR_CODE_NO_SUCH_KEY = "NoSuchKey";

    /**
     * Builds both SDK clients and the v1 credentials provider from config through client(config),
     * then delegates to the main constructor.
     */
    public S3TierObjectStore(S3TierObjectStoreConfig config, Optional<E2EChecksumStore> checksumStoreOpt, Time time, Metrics metrics) {
        this(client(config), config, checksumStoreOpt, time, metrics);
    }

    /**
     * Unpacks a prebuilt client holder, which lets a caller supply its own clients instead of
     * having them built from config.
     */
    S3TierObjectStore(AmazonS3ClientAndCredentialsProvider clientAndCredentialsProvider, S3TierObjectStoreConfig config,
        Optional<E2EChecksumStore> checksumStoreOpt, Time time, Metrics metrics) {
        this(clientAndCredentialsProvider.client(),
             clientAndCredentialsProvider.asyncClientOpt(),
             clientAndCredentialsProvider.credentialsProvider(),
             config, checksumStoreOpt, time, metrics);
    }

    /**
     * Variant with no async client; with it, the async-only methods fail through
     * checkAsyncClientPresent.
     */
    S3TierObjectStore(AmazonS3 client, AWSCredentialsProvider credentialsProvider,
            S3TierObjectStoreConfig config, Optional<E2EChecksumStore> checksumStoreOpt, Time time, Metrics metrics) {
        this(client, Optional.empty(), credentialsProvider, config , checksumStoreOpt, time, metrics);
    }

    /**
     * Copies the config into fields and then calls expectBucket, which makes a GetBucketLocation
     * call through the v1 client. Constructing a store therefore needs network access, and it
     * throws TierObjectStoreFatalException when that call fails and no endpoint override is
     * configured.
     */
    S3TierObjectStore(AmazonS3 client,
                      Optional<S3AsyncClient> asyncClientOpt,
                      AWSCredentialsProvider credentialsProvider,
                      S3TierObjectStoreConfig config, Optional<E2EChecksumStore> checksumStoreOpt, Time time, Metrics metrics) {
        clusterIdOpt = config.clusterIdOpt;
        brokerIdOpt = config.brokerIdOpt;
        this.client = client;
        this.asyncClientOpt = asyncClientOpt;
        this.config = config;
        this.credentialsProvider = Optional.ofNullable(credentialsProvider);
        bucket = config.s3Bucket;
        prefix = config.s3Prefix;
        sseAlgorithm = config.s3SseAlgorithm;
        sseCustomerEncryptionKey = config.s3SseCustomerEncryptionKey;
        autoAbortThresholdBytes = config.s3AutoAbortThresholdBytes;
        // Runs before the checksum store, clock, metrics and v2 flag are assigned; it only reads
        // client, log and its own arguments, so the order is safe as written.
        expectBucket(bucket, config.s3Region, config.s3EndpointOverride);
        this.checksumStoreOpt = checksumStoreOpt;
        this.time = time;
        this.metrics = metrics;
        this.v2Enabled = config.s3V2Enabled;
    }

    @Override
    public String keyPrefix() {
        return prefix;
    }

    @Override
    public Backend getBackend() {
        return Backend.S3;
    }

    /**
     * Pages through ListObjectsV2 using continuation tokens and collects every key under keyPrefix
     * into a set. The whole paging loop runs in one wrapper call, so a failure on any page fails
     * the listing, and keys gathered from earlier pages are dropped with the exception.
     */
    private Set<String> listObjectsWithoutVersions(String keyPrefix) {
        Set<String> objects = new HashSet<>();

        try {
            checkExpiredCredentialsExceptionAndTryRefresh(() -> {
                ListObjectsV2Request req =
                    new ListObjectsV2Request()
                        .withBucketName(bucket)
                        .withPrefix(keyPrefix)
                        .withMaxKeys(DEFAULT_S3_MAX_LIST_KEYS);

                ListObjectsV2Result result;
                do {
                    result = client.listObjectsV2(req);
                    for (S3ObjectSummary objectSummary : result.getObjectSummaries()) {
                        objects.add(objectSummary.getKey());
                    }
                    // The token is null on the last page, but the loop ends on isTruncated before
                    // the request would be sent with it.
                    String token = result.getNextContinuationToken();
                    req.setContinuationToken(token);
                } while (result.isTruncated());
                log.debug("TierObjectStore listObjects versions: false keyPrefix:  " +
                        keyPrefix + " # of objects returned: " + objects.size());
                return null;
            });

            return objects;
        } catch (SdkClientException e) {
            // In the v1 SDK, service error responses are also SdkClientException subclasses, so
            // both S3 error replies and client-side failures land here as retriable; anything else
            // is fatal.
            throw new TierObjectStoreRetriableException("Failed to list the objects (without versions) with prefix: " + keyPrefix, e);
        } catch (Exception e) {
            throw new TierObjectStoreFatalException("Unknown exception while listing objects (without versions) with prefix: " + keyPrefix, e);
        }
    }

    /**
     * Returns a map of key to versions. Without version info every key maps to an empty list; with
     * it, each key maps to all its versions and delete markers. With v2Enabled it blocks on
     * listObjectAsync and an interrupt or cancellation becomes fatal.
     */
    @Override
    public Map<String, List<VersionInformation>> listObject(String keyPrefix, boolean getVersionInfo) {
        if (v2Enabled) {
            try {
                return listObjectAsync(keyPrefix, getVersionInfo).get();
            } catch (InterruptedException | CancellationException e) {
                throw new TierObjectStoreFatalException("Unknown exception while listing objects with prefix: " + keyPrefix,
                    e.getCause() != null ? e.getCause() : e);
            } catch (ExecutionException e) {
                S3TierObjectStoreUtils.handleAwsSdkV2Exception("Unknown exception while listing objects with prefix: " + keyPrefix, e);
            }
        }

        Map<String, List<VersionInformation>> results = new HashMap<>();

        // The version-free listing reuses the set-based helper and only reshapes its result into
        // the map form callers expect.
        if (!getVersionInfo) {
            for (String object : listObjectsWithoutVersions(keyPrefix)) {
                results.put(object, new ArrayList<>());
            }
            return results;
        }

        try {
            checkExpiredCredentialsExceptionAndTryRefresh(() -> {
                ListVersionsRequest request = new ListVersionsRequest()
                    .withBucketName(bucket)
                    .withPrefix(keyPrefix)
                    .withMaxResults(DEFAULT_S3_MAX_LIST_KEYS);
                // The first listing is fetched before the loop; each pass appends that page's
                // entries and fetches the next page only while the listing is truncated.
                VersionListing versionListings = client.listVersions(request);
                while (true) {
                    for (S3VersionSummary versionSummary : versionListings.getVersionSummaries()) {
                        // A key can span pages, so its list is created once and later versions of
                        // the same key are appended to it in the order S3 returns them.
                        results.putIfAbsent(versionSummary.getKey(), new ArrayList<>());
                        VersionInformation versionInfo = new S3VersionInformation(versionSummary.getVersionId(),
                            versionSummary.isDeleteMarker(),
                            versionSummary.isLatest());
                        results.get(versionSummary.getKey()).add(versionInfo);
                    }
                    if (!versionListings.isTruncated()) {
                        break;
                    }
                    versionListings = client.listNextBatchOfVersions(versionListings);
                }
                // The string of all keys and versions is only built when debug logging is on,
                // because it can be as large as the whole listing.
                if (log.isDebugEnabled()) {
                    StringBuilder allBlobs = new StringBuilder();
                    results.forEach((key, versions) -> allBlobs.append("[").append(key).append("->").append(Arrays.toString(versions.toArray())).append("] "));
                    log.debug("TierObjectStore listObjects versions: true keyPrefix: " + keyPrefix + " " + allBlobs);
                }
                return null;
            });
            return results;
        } catch (SdkClientException e) {
            throw new TierObjectStoreRetriableException("Failed to list the objects with prefix: " + keyPrefix, e);
        } catch (Exception e) {
            throw new TierObjectStoreFatalException("Unknown exception while listing objects with prefix: " + keyPrefix, e);
        }
    }

    /**
     * v2 form of the version-free listing. The paginator callback runs once per page and fills the
     * map; whenComplete fires after the last page or on the first failure. The exception is
     * unwrapped one level with getCause before convertOperationException classifies it.
     */
    private CompletableFuture<Map<String, List<VersionInformation>>> listObjectsWithoutVersionsAsync(String keyPrefix) {
        CompletableFuture<Map<String, List<VersionInformation>>> future = new CompletableFuture<>();
        try {
            Map<String, List<VersionInformation>> objects = new HashMap<>();
            software.amazon.awssdk.services.s3.model.ListObjectsV2Request request = software.amazon.awssdk.services.s3.model.ListObjectsV2Request.builder()
                .bucket(bucket)
                .prefix(keyPrefix)
                .maxKeys(DEFAULT_S3_MAX_LIST_KEYS)
                .build();
            // putIfAbsent with an empty list gives the same shape as listObject's v1 path: every
            // key present, no version entries.
            asyncClientOpt.get().listObjectsV2Paginator(request).subscribe(response ->
                response.contents().forEach(object -> objects.putIfAbsent(object.key(), new ArrayList<>())))
                .whenComplete((response, e1) -> {
                if (e1 != null) {
                    future.completeExceptionally(convertOperationException(e1.getCause(), TierObjectStoreAction.LIST_LIVE_OBJECTS.action(),
                        Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.of(keyPrefix), Optional.empty()));
                } else {
                    future.complete(objects);
                }
            });
        } catch (Exception e) {
            // Only failures raised while building or sending the request reach this catch; they
            // fail the future as they are, without classification.
            log.error("Failed to send async list request without version, keyPrefix: {}", keyPrefix, e);
            future.completeExceptionally(e);
        }

        return future;
    }

    /**
     * The v2 response lists versions and delete markers separately. Both are merged into one list
     * per key, with a page's versions first and then its delete markers, and the delete-marker
     * flag taken from the list an entry came from.
     */
    @Override
    public CompletableFuture<Map<String, List<VersionInformation>>> listObjectAsync(String keyPrefix, boolean getVersionInfo) {
        // Throws straight to the caller instead of failing the returned future, so callers must
        // handle both kinds of failure.
        checkAsyncClientPresent("listObject");

        if (!getVersionInfo) {
            return listObjectsWithoutVersionsAsync(keyPrefix);
        }

        CompletableFuture<Map<String, List<VersionInformation>>> future = new CompletableFuture<>();
        try {
            Map<String, List<VersionInformation>> results = new HashMap<>();
            ListObjectVersionsRequest request = ListObjectVersionsRequest.builder()
                .bucket(bucket)
                .prefix(keyPrefix)
                .maxKeys(DEFAULT_S3_MAX_LIST_KEYS)
                .build();

            asyncClientOpt.get().listObjectVersionsPaginator(request).subscribe(response -> {
                    response.versions().forEach(version -> {
                        results.putIfAbsent(version.key(), new ArrayList<>());
                        results.get(version.key()).add(new S3VersionInformation(version.versionId(), false, version.isLatest()));
                    });

                    response.deleteMarkers().forEach(deleteMarker -> {
                        results.putIfAbsent(deleteMarker.key(), new ArrayList<>());
                        results.get(deleteMarker.key()).add(new S3VersionInformation(deleteMarker.versionId(), true, deleteMarker.isLatest()));
                    });
                }).whenComplete((response, e1) -> {
                if (e1 != null) {
                    // Listing failures are classified with the key prefix as the path, so the
                    // message names the prefix rather than a single object.
                    future.completeExceptionally(convertOperationException(e1.getCause(), TierObjectStoreAction.LIST_OBJECT.action(),
                        Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.of(keyPrefix), Optional.empty()));
                } else {
                    if (log.isDebugEnabled()) {
                        StringBuilder allBlobs = new StringBuilder();
                        results.forEach((key, versions) -> allBlobs.append("[").append(key).append("->").append(Arrays.toString(versions.toArray())).append("] "));
                        log.debug("TierObjectStore listObjects versions: true keyPrefix: " + keyPrefix + " " + allBlobs);
                    }
                    future.complete(results);
                }
            });
        } catch (Exception e) {
            log.error("Failed to send async list request, keyPrefix: {}, getVersionInfo: {}", keyPrefix, getVersionInfo, e);
            future.completeExceptionally(e);
        }

        return future;
    }

    /**
     * Returns null when the BYOK helper yields no raw key, meaning the request is sent without
     * SSE-C. Otherwise the raw bytes become a SecretKeySpec under the key manager's algorithm, and
     * the Base64 MD5 of those bytes is attached, since S3 requires the key's MD5 alongside an
     * SSE-C key.
     */
    private SSECustomerKey maybeGetSseCustomerKeyForObject(String key,
                                                           ObjectType objectType,
                                                           ObjectStoreMetadata objectMetadata) {
        byte[] rawEncryptionKey = TierObjectStoreByokUtils.maybeGetRawEncryptionKeyForObject(key, objectType, objectMetadata,
                encryptionKeyManagerOpt, encryptionKeyCacheRefillerOpt , log);

        if (rawEncryptionKey == null) {
            return null;
        }

        SecretKey encryptionKey =
            new SecretKeySpec(rawEncryptionKey,
                              0,
                              rawEncryptionKey.length,
                              encryptionKeyManagerOpt.get().getKeyManagementClientEncryptionAlgorithm());

        return new SSECustomerKey(encryptionKey).withMd5(Md5Utils.md5AsBase64(rawEncryptionKey));
    }

    /**
     * Builds a v1 GET for the latest object, or for one exact version when versionInformation is
     * given, and adds the SSE-C key for objects that need one.
     */
    private GetObjectRequest constructGetRequest(String key,
                                                 ObjectType objectType,
                                                 ObjectStoreMetadata objectMetadata,
                                                 VersionInformation versionInformation) {
        GetObjectRequest request = new GetObjectRequest(bucket, key);

        if (versionInformation != null) {
            request = new GetObjectRequest(bucket, key, versionInformation.getVersionId());
        }

        SSECustomerKey sseCustomerKey = maybeGetSseCustomerKeyForObject(key, objectType, objectMetadata);

        if (sseCustomerKey != null) {
            request = request.withSSECustomerKey(sseCustomerKey);
        }

        return request;
    }

    /**
     * Same choices as constructGetRequest but on a v2 builder; the caller still adds the range
     * before building, so the builder is returned rather than a request.
     */
    private software.amazon.awssdk.services.s3.model.GetObjectRequest.Builder constructAsyncGetRequestBuilder(String key,
                                                    ObjectType objectType,
                                                    ObjectStoreMetadata objectMetadata,
                                                    VersionInformation versionInformation) {
        software.amazon.awssdk.services.s3.model.GetObjectRequest.Builder requestBuilder = software.amazon.awssdk.services.s3.model.GetObjectRequest.builder()
            .bucket(bucket)
            .key(key);

        if (versionInformation != null) {
            requestBuilder.versionId(versionInformation.getVersionId());
        }

        SSECustomerKey sseCustomerKey = maybeGetSseCustomerKeyForObject(key, objectType, objectMetadata);
        if (sseCustomerKey != null) {
            requestBuilder.sseCustomerKey(sseCustomerKey.getKey())
                .sseCustomerAlgorithm(sseCustomerKey.getAlgorithm())
                .sseCustomerKeyMD5(sseCustomerKey.getMd5());
        }

        return requestBuilder;
    }

    /**
     * Fetches the object or a byte range of it. Offsets are start-inclusive and end-exclusive; the
     * returned response owns the open S3 stream and must be closed. Failures go through
     * convertFetchException, so they surface as retriable or fatal store exceptions.
     */
    @Override
    protected TierObjectStoreResponse getObject(ObjectStoreMetadata objectMetadata,
                                                ObjectType objectType,
                                                Long byteOffsetStart,
                                                Long byteOffsetEndExclusive,
                                                VersionInformation versionInformation) {
        // Unlike the other blocking methods, this one needs the async client as well as v2Enabled;
        // if the client is absent it uses the v1 request below.
        if (v2Enabled && asyncClientOpt.isPresent()) {
            try {
                return getObjectAsync(objectMetadata, objectType, byteOffsetStart, byteOffsetEndExclusive, versionInformation).get();
            } catch (InterruptedException | CancellationException e) {
                throw new TierObjectStoreFatalException("Unknown exception while getting objects",
                    e.getCause() != null ? e.getCause() : e);
            } catch (ExecutionException e) {
                S3TierObjectStoreUtils.handleAwsSdkV2Exception("Unknown exception while getting objects", e);
            }
        }

        String key = keyPath(objectMetadata, objectType);
        String fullPath = fullKeyPath(key);
        GetObjectRequest request = constructGetRequest(key, objectType, objectMetadata, versionInformation);

        if (byteOffsetStart != null && byteOffsetEndExclusive != null) {
            // Amazon's API takes an inclusive end-offset.
            request.setRange(byteOffsetStart, byteOffsetEndExclusive - 1);
        } else if (byteOffsetStart != null && byteOffsetStart != 0) {
            // An open range from a non-zero start. A start of 0 with no end sends no Range header,
            // which fetches the whole object just as a null start does.
            request.setRange(byteOffsetStart);
        } else if (byteOffsetEndExclusive != null) {
            // An end offset alone is rejected rather than read as a suffix range, because the
            // Range header would then mean the last N bytes instead of the first N.
            throw new IllegalStateException(String.format(
                    "Cannot specify a byteOffsetEndExclusive=%d without specifying a byteOffsetStart", byteOffsetEndExclusive));
        }

        log.debug("Fetching object from S3 key: {}/{}, with range {} - {}", bucket, key, byteOffsetStart, byteOffsetEndExclusive);

        com.amazonaws.services.s3.model.S3Object object;
        try {
            // The credentials wrapper rethrows after a possible refresh, so one expired token
            // still fails this fetch.
            object = checkExpiredCredentialsExceptionAndTryRefresh(() -> client.getObject(request));
        } catch (Exception e) {
            throw convertFetchException(e, fullPath, objectMetadata, objectType, byteOffsetStart, byteOffsetEndExclusive);
        }

        S3ObjectInputStream inputStream = object.getObjectContent();
        // The content length from the object metadata tells the auto-aborting stream how many
        // bytes remain when it is closed early.
        return new S3TierObjectStoreResponse(inputStream, autoAbortThresholdBytes, object.getObjectMetadata().getContentLength());
    }

    /**
     * v2 form of getObject; for start 100 and end 200 it sends "bytes=100-199", 100 bytes. Without
     * an async client it runs the blocking getObject on the calling thread and returns an already
     * completed future, so callers can use it either way.
     */
    @Override
    protected CompletableFuture<TierObjectStoreResponse> getObjectAsync(ObjectStoreMetadata objectMetadata,
                                                                        ObjectType objectType,
                                                                        Long byteOffsetStart,
                                                                        Long byteOffsetEndExclusive,
                                                                        VersionInformation versionInformation) {
        CompletableFuture<TierObjectStoreResponse> future = new CompletableFuture<>();
        try {
            if (asyncClientOpt.isPresent()) {
                String key = keyPath(objectMetadata, objectType);
                String fullPath = fullKeyPath(key);
                software.amazon.awssdk.services.s3.model.GetObjectRequest.Builder requestBuilder = constructAsyncGetRequestBuilder(key, objectType, objectMetadata, versionInformation);

                if (byteOffsetStart != null && byteOffsetEndExclusive != null) {
                    // Amazon's API takes an inclusive end-offset.
                    requestBuilder.range(String.format("bytes=%d-%d", byteOffsetStart, byteOffsetEndExclusive - 1));
                } else if (byteOffsetStart != null && byteOffsetStart != 0) {
                    requestBuilder.range(String.format("bytes=%d-", byteOffsetStart));
                } else if (byteOffsetEndExclusive != null) {
                    throw new IllegalStateException("Cannot specify a byteOffsetEndExclusive without specifying a byteOffsetStart");
                }

                log.debug("Fetching object from {}, with range {} - {}", fullPath, byteOffsetStart, byteOffsetEndExclusive);

                // With toBlockingInputStream the future completes once the response arrives, and
                // the body is then read by blocking on the returned stream, which the response
                // wrapper takes over.
                asyncClientOpt.get().getObject(requestBuilder.build(), AsyncResponseTransformer.toBlockingInputStream()).handle((responseInputStream, e1) -> {
                    if (e1 != null) {
                        // The SDK usually reports failures wrapped in a CompletionException; the
                        // cause is used when there is one so the classifier sees the SDK exception
                        // itself.
                        future.completeExceptionally(convertFetchException(e1.getCause() != null ? e1.getCause() : e1, fullPath, objectMetadata, objectType,
                            byteOffsetStart, byteOffsetEndExclusive));
                    } else {
                        // A v2 response can lack a content length; Long.MAX_VALUE is then passed
                        // as the stream size.
                        Long contentLength = responseInputStream.response().contentLength();
                        future.complete(new S3TierObjectStoreResponse(responseInputStream, autoAbortThresholdBytes,
                            (contentLength != null) ? contentLength : Long.MAX_VALUE));
                    }
                    return null;
                });
            } else {
                log.warn("Fallback to getObject because async S3 client isn't created, metadata: {}, type: {}",
                    objectMetadata, objectType);
                future.complete(getObject(objectMetadata, objectType, byteOffsetStart, byteOffsetEndExclusive, versionInformation));
            }
        } catch (Exception e) {
            log.error("Failed to send async fetch request, metadata: {}, type: {}", objectMetadata, objectType, e);
            future.completeExceptionally(e);
        }

        return future;
    }

    /**
     * v1 AmazonClientException, which includes service error replies, v2 RetryableException, and
     * anything isRetryable accepts are retriable; everything else is fatal. The message records
     * path, metadata, type and range for both.
     */
    private RuntimeException convertFetchException(Throwable e, String fullPath, ObjectStoreMetadata objectMetadata,
        ObjectType objectType, Long byteOffsetStart, Long byteOffsetEndExclusive) {
        if (e instanceof AmazonClientException || e instanceof RetryableException || isRetryable(e)) {
            return new TierObjectStoreRetriableException(String.format("Failed to fetch object from %s, metadata: %s type: %s range %s-%s",
                fullPath, objectMetadata, objectType, byteOffsetStart, byteOffsetEndExclusive), e);
        } else {
            return new TierObjectStoreFatalException(String.format("Unknown exception when fetching object from %s, metadata: %s type: %s range %s-%s",
                fullPath, objectMetadata, objectType, byteOffsetStart, byteOffsetEndExclusive), e);
        }
    }

    /**
     * Reads a whole fragment into a heap buffer. The fragment types that checkGetSnapshotSupported
     * flags are rejected before any request. A NoSuchKey error anywhere in the cause chain becomes
     * fatal, because retrying cannot make the object appear; every other failure is retriable.
     */
    @Override
    public ByteBuffer getSnapshot(ObjectStoreMetadata metadata, FragmentType fragmentType, int estimatedBufferSize) {
        if (v2Enabled) {
            try {
                return getSnapshotAsync(metadata, fragmentType, estimatedBufferSize).get();
            } catch (InterruptedException | CancellationException e) {
                throw new TierObjectStoreFatalException("Unknown exception while getting snapshots",
                    e.getCause() != null ? e.getCause() : e);
            } catch (ExecutionException e) {
                S3TierObjectStoreUtils.handleAwsSdkV2Exception("Unknown exception while getting snapshots", e);
            }
        }

        if (FragmentType.checkGetSnapshotSupported(fragmentType)) {
            throw new IllegalArgumentException("getSnapshot does not support the given fragmentType: " + fragmentType);
        }

        try (TierObjectStoreResponse response = getObjectStoreFragment(metadata, fragmentType)) {
            return ByteBuffer.wrap(response.getInputStream().readAllBytes());
        } catch (Exception e) {
            // The walk starts at the first cause and ends on null or on a cause that is its own
            // cause, which keeps the loop finite.
            for (Throwable cause = e.getCause(); cause != null && cause != cause.getCause(); cause = cause.getCause()) {
                if (cause instanceof AmazonS3Exception && ERROR_CODE_NO_SUCH_KEY.equals(((AmazonS3Exception) cause).getErrorCode())) {
                    throw new TierObjectStoreFatalException("Snapshot object not found in object store.", cause);
                }
            }

            throw new TierObjectStoreRetriableException("Encountered an exception when fetching snapshot from object store.", e);
        }
    }

    /**
     * The read runs in thenApply on whichever thread completes the fetch. A read error is wrapped
     * in a RuntimeException, and exceptionally then receives it inside a CompletionException,
     * which is why the cause walk starts at e.getCause().
     */
    @Override
    public CompletableFuture<ByteBuffer> getSnapshotAsync(ObjectStoreMetadata metadata, FragmentType fragmentType, int estimatedBufferSize) {
        checkAsyncClientPresent("getSnapshot");

        if (FragmentType.checkGetSnapshotSupported(fragmentType)) {
            CompletableFuture<ByteBuffer> future = new CompletableFuture<>();
            // Unsupported types fail the returned future instead of throwing, so the caller sees
            // the same failure path as a failed fetch.
            future.completeExceptionally(
                new IllegalArgumentException("getSnapshotAsync does not support the given fragmentType: " + fragmentType));
            return future;
        }

        return getObjectStoreFragmentAsync(metadata, fragmentType).thenApply(response -> {
            // Renaming the response in try-with-resources closes it after the read whether or not
            // the read succeeds.
            try (TierObjectStoreResponse closingResponse = response) {
                return ByteBuffer.wrap(closingResponse.getInputStream().readAllBytes());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).exceptionally(e -> {
            for (Throwable cause = e.getCause(); cause != null && cause != cause.getCause(); cause = cause.getCause()) {
                if (cause instanceof AwsServiceException &&
                    ERROR_CODE_NO_SUCH_KEY.equals(((AwsServiceException) cause).awsErrorDetails().errorCode())) {
                    throw new TierObjectStoreFatalException("Snapshot object not found in object store.", cause);
                }
            }

            throw new TierObjectStoreRetriableException("Encountered an exception when fetching snapshot from object store.", e);
        });
    }

    /**
     * Looks up the BYOK key holder for the partition before a segment upload; it returns whatever
     * the BYOK helper gives for this store's key manager.
     */
    @Override
    public ByokKeyHolder prepPutSegment(TopicIdPartition topicIdPartition) throws TierObjectStoreRetriableException, IOException {
        return TierObjectStoreByokUtils.getByokKeyHolderForTopicIdPartition(topicIdPartition, encryptionKeyManagerOpt, log);
    }

    @Override
    public String putObject(ObjectStoreMetadata objectMetadata, File file, ObjectType objectType) {
        if (v2Enabled) {
            try {
                return putObjectAsync(objectMetadata, file, objectType).get();
            } catch (InterruptedException | CancellationException e) {
                throw new TierObjectStoreFatalException("Unknown exception while putting objects",
                    e.getCause() != null ? e.getCause() : e);
            } catch (ExecutionException e) {
                S3TierObjectStoreUtils.handleAwsSdkV2Exception("Unknown exception while putting objects", e);
            }
        }

        Map<String, String> metadata = objectMetadata.objectMetadata(clusterIdOpt, brokerIdOpt);
        String key = keyPath(objectMetadata, objectType);
        String fullPath = fullKeyPath(key);
        try {
            checkExpiredCredentialsExceptionAndTryRefresh(() -> {
                // No throttler is passed, so putFile hands the file to the SDK directly.
                putFile(key, metadata, file, objectType.toE2EChecksumProtectedObjectType(), Optional.empty());
                return null;
            });
            return key;
        } catch (AmazonClientException e) {
            if (e instanceof AmazonS3Exception && ERROR_CODE_BAD_DIGEST.equals(((AmazonS3Exception) e).getErrorCode())) {
                throw new E2EChecksumInvalidException("Checksum mismatch during object store upload", e);
            }
            throw new TierObjectStoreRetriableException(
                    String.format("Failed to upload object to %s with metadata %s, file %s, type %s",
                    fullPath, objectMetadata, file, objectType), e);
        } catch (Exception e) {
            throw new TierObjectStoreFatalException(
                String.format("Failed to upload object to %s with metadata %s, file %s, type %s",
                    fullPath, objectMetadata, file, objectType), e);
        }
    }

    /**
     * v2 form of putObject; the future completes with the key once putFileAsync's upload succeeds.
     * Errors thrown while preparing the request, including checkAsyncClientPresent and checksum
     * computation, fail the future without classification instead of propagating.
     */
    @Override
    public CompletableFuture<String> putObjectAsync(ObjectStoreMetadata objectMetadata, File file, ObjectType objectType) {
        CompletableFuture<String> future = new CompletableFuture<>();
        try {
            checkAsyncClientPresent("putObject");
            Map<String, String> metadata = objectMetadata.objectMetadata(clusterIdOpt, brokerIdOpt);
            String key = keyPath(objectMetadata, objectType);
            String fullPath = fullKeyPath(key);
            putFileAsync(key, metadata, file, objectType.toE2EChecksumProtectedObjectType(), Optional.empty())
                .thenApply(res -> future.complete(key))
                .exceptionally(e1 -> {
                    future.completeExceptionally(convertOperationException(e1, TierObjectStoreAction.PUT_OBJECT.action(), Optional.of(objectMetadata),
                        Optional.empty(), Optional.of(file), Optional.of(objectType), Optional.of(fullPath), Optional.empty()));
                    return null;
                });
        } catch (Exception e) {
            log.error("Failed to upload object to file {}, type {}, metadata {}", file, objectType, objectMetadata, e);
            future.completeExceptionally(e);
        }

        return future;
    }

    /**
     * Maps an SDK failure to a store exception. A BadDigest S3 error during a segment put is
     * handed to the segment handlers, which always throw, and the checksum-invalid or retriable
     * exception they throw becomes the result. A BadDigest for any other action is
     * checksum-invalid. Other S3 errors are retriable when their HTTP status is in the SDK's
     * retryable set and fatal otherwise; non-S3 errors go through isRetryable.
     */
    private RuntimeException convertOperationException(Throwable e, String action, Optional<ObjectStoreMetadata> metadata,
        Optional<TierSegmentUpload> tierSegmentUpload, Optional<File> file, Optional<ObjectType> objectType, Optional<String> fullPath,
        Optional<ByteBuffer> buffer) {
        RuntimeException exception = null;
        if (e instanceof S3Exception) {
            S3Exception ex = (S3Exception) e;
            if (ex.awsErrorDetails() != null && ERROR_CODE_BAD_DIGEST.equals(ex.awsErrorDetails().errorCode())) {
                // For PUT_SEGMENT the objectType must be present, since it is read with get(); a
                // combined object goes to the combined handler only when the upload itself was
                // passed.
                if (action.equals(TierObjectStoreAction.PUT_SEGMENT.action())) {
                    try {
                        // For example, BadDigest on an offset index leads to
                        // validateChecksumOnPutSegmentFailure: stored and recomputed CRCs equal
                        // means network corruption and a retriable error; unequal means a corrupt
                        // local file and a checksum-invalid error.
                        if (objectType.get().equals(ObjectType.SEGMENT_WITH_METADATA) && tierSegmentUpload.isPresent()) {
                            handleS3ExceptionForCombinedObject(Optional.of(ex.awsErrorDetails().errorCode()), ex, tierSegmentUpload.get());
                        } else {
                            handleS3ExceptionDuringSegmentUpload(ex, metadata.get(), objectType.get(), file.get());
                        }
                    } catch (E2EChecksumInvalidException | TierObjectStoreRetriableException tierObjectStoreException) {
                        exception = tierObjectStoreException;
                    }
                } else {
                    exception = new E2EChecksumInvalidException(
                        String.format("Checksum mismatch when %s", action), ex);
                }
            } else if (SdkDefaultRetrySetting.RETRYABLE_STATUS_CODES.contains(ex.statusCode())) {
                exception = new TierObjectStoreRetriableException(
                    String.format("Retryable: Failed %s with metadata: %s, file: %s, type: %s, filePath: %s, buffer: %s",
                        action, metadata.orElse(null), file.orElse(null), objectType.orElse(null), fullPath.orElse(null), buffer.orElse(null)), e);
            } else {
                exception = new TierObjectStoreFatalException(
                    String.format("Fatal: Unknown service exception when %s with metadata: %s, file: %s, type: %s, filePath: %s, buffer: %s",
                        action, metadata.orElse(null), file.orElse(null), objectType.orElse(null), fullPath.orElse(null), buffer.orElse(null)), ex);
            }
        } else if (isRetryable(e)) {
            exception = new TierObjectStoreRetriableException(
                String.format("Retryable: Failed %s with metadata: %s, file: %s, type: %s, filePath: %s, buffer: %s",
                    action, metadata.orElse(null), file.orElse(null), objectType.orElse(null), fullPath.orElse(null), buffer.orElse(null)), e);
        } else {
            exception = new TierObjectStoreFatalException(
                String.format("Fatal: Failed %s with metadata: %s, file: %s, type: %s, filePath: %s, buffer: %s",
                    action, metadata.orElse(null), file.orElse(null), objectType.orElse(null), fullPath.orElse(null), buffer.orElse(null)), e);
        }

        return exception;
    }

    /**
     * True when e is an instance of one of the SDK's default retryable exception classes, an AWS
     * service error whose HTTP status is in the SDK's retryable set, or a v2 SdkClientException
     * whose retryable() is true. Only e is tested, not its causes.
     */
    private boolean isRetryable(Throwable e) {
        for (Class<? extends Exception> retryableEx : SdkDefaultRetrySetting.RETRYABLE_EXCEPTIONS) {
            if (retryableEx.isInstance(e)) {
                return true;
            }
        }

        if (e instanceof AwsServiceException) {
            AwsServiceException ex = (AwsServiceException) e;
            if (SdkDefaultRetrySetting.RETRYABLE_STATUS_CODES.contains(ex.statusCode())) {
                return true;
            }
        } else if (e instanceof software.amazon.awssdk.core.exception.SdkClientException) {
            software.amazon.awssdk.core.exception.SdkClientException clientException =
                (software.amazon.awssdk.core.exception.SdkClientException) e;
            // A v2 client exception answers for itself: its own retryable flag decides, and this
            // returns before the final false.
            return clientException.retryable();
        }

        return false;
    }

    /**
     * Uploads a buffer and returns its key. Unlike putObject, a BadDigest reply is not singled
     * out: every v1 client error is retriable and anything else fatal. With v2Enabled it blocks on
     * putBufferAsync.
     */
    @Override
    public String putBuffer(ObjectStoreMetadata objectMetadata, ByteBuffer buffer, ObjectType objectType) {
        if (v2Enabled) {
            try {
                return putBufferAsync(objectMetadata, buffer, objectType).get();
            } catch (InterruptedException | CancellationException e) {
                throw new TierObjectStoreFatalException("Unknown exception while putting buffer",
                    e.getCause() != null ? e.getCause() : e);
            } catch (ExecutionException e) {
                S3TierObjectStoreUtils.handleAwsSdkV2Exception("Unknown exception while putting buffer", e);
            }
        }

        Map<String, String> metadata = objectMetadata.objectMetadata(clusterIdOpt, brokerIdOpt);
        String key = keyPath(objectMetadata, objectType);
        String fullPath = fullKeyPath(key);
        try {
            checkExpiredCredentialsExceptionAndTryRefresh(() -> {
                // putBuf always computes the buffer's CRC32C itself, whether or not a checksum
                // store is configured.
                putBuf(key, metadata, buffer);
                return null;
            });
            return key;
        } catch (AmazonClientException e) {
            throw new TierObjectStoreRetriableException(
                String.format("Failed to upload object to %s with metadata %s, buffer %s, type %s",
                    fullPath, objectMetadata, buffer, objectType), e);
        } catch (Exception e) {
            throw new TierObjectStoreFatalException(
                String.format("Failed to upload object to %s with metadata %s, buffer %s, type %s",
                    fullPath, objectMetadata, buffer, objectType), e);
        }
    }

    /**
     * v2 form of putBuffer. The buffer's bytes from position to limit are sent and the future
     * completes with the key; preparation errors fail the future without classification.
     */
    @Override
    public CompletableFuture<String> putBufferAsync(ObjectStoreMetadata objectMetadata, ByteBuffer buffer, ObjectType objectType) {
        CompletableFuture<String> future = new CompletableFuture<>();
        try {
            checkAsyncClientPresent("putBuffer");
            String key = keyPath(objectMetadata, objectType);
            Map<String, String> metadata = objectMetadata.objectMetadata(clusterIdOpt, brokerIdOpt);
            String fullPath = fullKeyPath(key);
            putBufAsync(key, metadata, buffer).thenApply(res -> future.complete(key)).exceptionally(e1 -> {
                future.completeExceptionally(convertOperationException(e1, TierObjectStoreAction.PUT_BUFFER.action(), Optional.of(objectMetadata),
                    Optional.empty(), Optional.empty(), Optional.of(objectType), Optional.of(fullPath), Optional.of(buffer)));
                return null;
            });
        } catch (Exception e) {
            // Logs without the exception, then passes it on through the future.
            log.error("Failed to upload object with metadata {}, buffer {}, type {}", objectMetadata, buffer, objectType);
            future.completeExceptionally(e);
        }

        return future;
    }


    /**
     * Copies one older version of a key onto the same key, which makes that version's data the
     * newest version again. The copy gets fresh metadata, storage class and KMS settings from this
     * store. lastLiveVersion must not be null. With v2Enabled it blocks on
     * restoreObjectByCopyAsync.
     */
    @Override
    public void restoreObjectByCopy(ObjectMetadata objectMetadata, String key, VersionInformation lastLiveVersion) {
        if (v2Enabled) {
            try {
                restoreObjectByCopyAsync(objectMetadata, key, lastLiveVersion).get();
                return;
            } catch (InterruptedException | CancellationException e) {
                throw new TierObjectStoreFatalException("Unknown exception while restoring object by copying buffer",
                    e.getCause() != null ? e.getCause() : e);
            } catch (ExecutionException e) {
                S3TierObjectStoreUtils.handleAwsSdkV2Exception("Unknown exception while restoring object by copying buffer", e);
            }
        }

        String lastLiveVersionId = lastLiveVersion.getVersionId();
        String fullPath = fullKeyPath(key);
        try {
            checkExpiredCredentialsExceptionAndTryRefresh(() -> {
                // Source and destination share bucket and key; only the source version id tells S3
                // which data to copy.
                CopyObjectRequest request = new CopyObjectRequest(bucket, key, lastLiveVersionId, bucket, key)
                    .withNewObjectMetadata(objectMetadataWithSseAlgorithm(objectMetadata.objectMetadata(clusterIdOpt, brokerIdOpt)));
                // Set on each copy because a copy takes the storage class given in the request,
                // not the one the source version had.
                if (isStorageClassDefined()) {
                    request.setStorageClass(config.s3StorageClass.get());
                }
                setKmsParams(request);
                log.debug("restore object for {}-{}", fullPath, lastLiveVersionId);
                client.copyObject(request);
                return null;
            });
        } catch (AmazonClientException e) {
            throw new TierObjectStoreRetriableException(String.format("Failed to restore object %s (version: %s)", fullPath, lastLiveVersionId), e);
        } catch (Exception e) {
            throw new TierObjectStoreFatalException(String.format("Unknown exception when restoring object %s (version: %s)", fullPath, lastLiveVersionId), e);
        }
    }

    /**
     * v2 form of restoreObjectByCopy. The copy carries the metadata map from objectMetadata, the
     * configured storage class and, with KMS, the KMS key id. It throws directly when the async
     * client is absent.
     */
    @Override
    public CompletableFuture<Void> restoreObjectByCopyAsync(ObjectMetadata objectMetadata, String key, VersionInformation lastLiveVersion) {
        checkAsyncClientPresent("restoreObjectByCopy");

        CompletableFuture<Void> future = new CompletableFuture<>();

        try {
            String lastLiveVersionId = lastLiveVersion.getVersionId();
            String fullPath = fullKeyPath(key);
            software.amazon.awssdk.services.s3.model.CopyObjectRequest.Builder requestBuilder = software.amazon.awssdk.services.s3.model.CopyObjectRequest.builder()
                .sourceBucket(bucket)
                .sourceKey(key)
                .sourceVersionId(lastLiveVersionId)
                .destinationBucket(bucket)
                .destinationKey(key)
                .metadata(objectMetadata.objectMetadata(clusterIdOpt, brokerIdOpt));

            if (isStorageClassDefined()) {
                requestBuilder.storageClass(config.s3StorageClass.get());
            }

            if (usesKms()) {
                requestBuilder.serverSideEncryption(ServerSideEncryption.AWS_KMS)
                    .ssekmsKeyId(sseCustomerEncryptionKey);
            }

            log.debug("restore object for {}-{}", fullPath, lastLiveVersionId);
            asyncClientOpt.get().copyObject(requestBuilder.build()).handle((response, e1) -> {
                if (e1 != null) {
                    // The version id is appended to the action label so the exception message
                    // names the version that could not be restored.
                    future.completeExceptionally(convertOperationException(e1.getCause(),
                        String.format("%s %s", TierObjectStoreAction.RESTORE_OBJECT.action(), lastLiveVersionId),
                        Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.of(fullPath), Optional.empty()));
                } else {
                    future.complete(null);
                }
                return null;
            });
        } catch (Exception e) {
            log.error("Failed to send async restore request, metadata: {}, key: {}", objectMetadata, key, e);
            future.completeExceptionally(e);
        }

        return future;
    }

    /**
     * v1 copy requests get the configured KMS key only when usesKms() is true; otherwise the
     * request is left as it was.
     */
    private void setKmsParams(CopyObjectRequest request) {
        if (usesKms()) {
            request.setSSEAwsKeyManagementParams(
                new SSEAwsKeyManagementParams(sseCustomerEncryptionKey));
        }
    }

    /**
     * Uploads the segment data file alone, encrypted with a customer key when the BYOK helper says
     * so, otherwise with the config encryption settings.
     */
    private void putSegmentFile(
        ObjectMetadata objectMetadata,
        File segmentData,
        Optional<Throttler> throttler) throws IOException {
        Map<String, String> metadata = objectMetadata.objectMetadata(clusterIdOpt, brokerIdOpt);
        String key = keyPath(objectMetadata, ObjectType.SEGMENT);
        if (TierObjectStoreByokUtils.shouldUploadEncrypted(objectMetadata, key, encryptionKeyManagerOpt)) {
            putFileEncrypted(key, segmentData, objectMetadata, E2EChecksumProtectedObjectType.SEGMENT, throttler);
        } else {
            putFile(key, metadata, segmentData, E2EChecksumProtectedObjectType.SEGMENT, throttler);
        }
    }

    /**
     * Uploads the parts of one segment one after another in a fixed order: segment, offset index,
     * timestamp index, then the optional producer state, transaction index and epoch state.
     * currObjectType is set before each upload, so when one fails the caller knows which part
     * failed and which local file to check.
     */
    private void putSegmentAsMultiObject(TierSegmentUpload<?> tierSegmentUpload, AtomicReference<ObjectType> currObjectType) throws IOException {
        ObjectMetadata objectMetadata = tierSegmentUpload.objectMetadata();
        Map<String, String> metadata = tierSegmentUpload.objectMetadata().objectMetadata(clusterIdOpt, brokerIdOpt);
        Optional<Throttler> throttler = tierSegmentUpload.throttlerOpt();

        currObjectType.set(ObjectType.SEGMENT);
        putSegmentFile(objectMetadata, tierSegmentUpload.segment(), throttler);

        currObjectType.set(ObjectType.OFFSET_INDEX);
        putFile(keyPath(tierSegmentUpload.objectMetadata(), ObjectType.OFFSET_INDEX),
            metadata, tierSegmentUpload.offsetIdx(), E2EChecksumProtectedObjectType.OFFSET_INDEX, throttler);

        currObjectType.set(ObjectType.TIMESTAMP_INDEX);
        putFile(keyPath(tierSegmentUpload.objectMetadata(), ObjectType.TIMESTAMP_INDEX),
            metadata, tierSegmentUpload.timestampIdx(), E2EChecksumProtectedObjectType.TIMESTAMP_INDEX, throttler);

        if (tierSegmentUpload.producerStateSnapshotOpt().isPresent()) {
            currObjectType.set(ObjectType.PRODUCER_STATE);
            Object producerState = tierSegmentUpload.producerStateSnapshotOpt().get();
            // The producer state snapshot can be a file or an in-memory buffer; a buffer goes
            // through putBuf, which computes its own CRC instead of asking the checksum store.
            if (producerState instanceof File) {
                putFile(keyPath(tierSegmentUpload.objectMetadata(), ObjectType.PRODUCER_STATE),
                    metadata, (File) producerState, E2EChecksumProtectedObjectType.PRODUCER_STATE, throttler);
            } else if (producerState instanceof ByteBuffer) {
                putBuf(keyPath(tierSegmentUpload.objectMetadata(), ObjectType.PRODUCER_STATE),
                    metadata, (ByteBuffer) producerState);
            }
        }

        if (tierSegmentUpload.txnIdxOpt().isPresent()) {
            currObjectType.set(ObjectType.TRANSACTION_INDEX);
            putBuf(keyPath(tierSegmentUpload.objectMetadata(), ObjectType.TRANSACTION_INDEX),
                metadata, tierSegmentUpload.txnIdxOpt().get());
        }

        if (tierSegmentUpload.epochStateOpt().isPresent()) {
            currObjectType.set(ObjectType.EPOCH_STATE);
            putBuf(keyPath(tierSegmentUpload.objectMetadata(), ObjectType.EPOCH_STATE),
                metadata, tierSegmentUpload.epochStateOpt().get());
        }
    }

    /**
     * Streams all parts of the segment as one object under the SEGMENT_WITH_METADATA key. The
     * checksum comes from the upload's combined-object computation when a checksum store exists,
     * and the stream is closed after the put, even when the put fails.
     */
    private void putSegmentAsCombinedObject(TierSegmentUpload<?> tierSegmentUpload) throws IOException {
        try (CombinedObjectStream combinedObjectStream = tierSegmentUpload.makeCombinedObjectStream()) {
            Optional<String> checksumOpt = checksumStoreOpt.flatMap(tierSegmentUpload::getChecksumForCombinedObject);

            String combinedObjectKeyPath = keyPath(tierSegmentUpload.objectMetadata(), ObjectType.SEGMENT_WITH_METADATA);
            putInputStream(combinedObjectKeyPath, tierSegmentUpload.objectMetadata(), combinedObjectStream, combinedObjectStream.length(),
                tierSegmentUpload.throttlerOpt().isPresent(), checksumOpt);
        }
    }

    /**
     * Uploads a stream of known length, encrypted with a customer key when the BYOK helper says
     * so. Mark and reset support lets the v1 SDK rewind the body to retry a request; when the
     * stream cannot be rewound the SDK raises a ResetException, which the combined-object handler
     * treats as fatal.
     */
    private void putInputStream(String key, ObjectMetadata objectMetadata, InputStream stream, long contentLength, boolean isThrottled, Optional<String> crc)
        throws IOException {
        // Wrap streams that do not support mark/reset.
        if (!stream.markSupported()) {
            log.warn("[{}] InputStream does not support mark/reset, wrapping in BufferedInputStream", key);
            stream = new BufferedInputStream(stream);
        }

        Map<String, String> metadata = objectMetadata.objectMetadata(clusterIdOpt, brokerIdOpt);

        if (TierObjectStoreByokUtils.shouldUploadEncrypted(objectMetadata, key, encryptionKeyManagerOpt)) {
            com.amazonaws.services.s3.model.ObjectMetadata s3ObjMetadata = new com.amazonaws.services.s3.model.ObjectMetadata();
            if (metadata != null) {
                s3ObjMetadata.setUserMetadata(metadata);
            }

            // Content length must be set for stream uploads; without it the v1 SDK would buffer
            // the whole stream in memory to find its size.
            s3ObjMetadata.setContentLength(contentLength);
            crc.ifPresent(checksum -> s3ObjMetadata.setHeader(CRC32C_HEADER, checksum));
            // The stream, read limit and CRC go to the SSE-C sender; no config SSE algorithm or
            // KMS settings are put on this metadata.
            sendEncryptedPutRequest(key, objectMetadata, s3ObjMetadata, isThrottled, Optional.empty(), Optional.of(stream),
                                    crc, Optional.of((int) contentLength));
        } else {
            com.amazonaws.services.s3.model.ObjectMetadata s3ObjMetadata = objectMetadataWithSseAlgorithm(metadata);
            s3ObjMetadata.setContentLength(contentLength);
            crc.ifPresent(checksum -> s3ObjMetadata.setHeader(CRC32C_HEADER, checksum));
            // A stream of 1000 bytes gets a read limit of 1001, so the mark stays valid even after
            // the whole body has been read.
            PutObjectRequest request = new PutObjectRequest(bucket, key, stream, s3ObjMetadata);
            // Read limit is one byte above the content length.
            request.getRequestClientOptions().setReadLimit((int) contentLength + 1);
            if (isStorageClassDefined()) {
                request.setStorageClass(config.s3StorageClass.get());
            }

            setKmsParams(request);
            client.putObject(request);
        }
    }

    /**
     * Starts every part upload without waiting, so they run concurrently and the returned list
     * holds one future per part. Because every upload is started before any completes,
     * currObjectType holds the last part started once this returns. Errors thrown while starting
     * an upload, such as during checksum computation, propagate to the caller.
     */
    private List<CompletableFuture<PutObjectResponse>> putSegmentAsMultiObjectAsync(TierSegmentUpload<?> tierSegmentUpload,
        AtomicReference<ObjectType> currObjectType) throws IOException {
        List<CompletableFuture<PutObjectResponse>> pendingFutures = new ArrayList<>();
        ObjectMetadata objectMetadata = tierSegmentUpload.objectMetadata();
        Map<String, String> metadata = objectMetadata.objectMetadata(clusterIdOpt, brokerIdOpt);

        currObjectType.set(ObjectType.SEGMENT);
        pendingFutures.add(putSegmentFileAsync(keyPath(tierSegmentUpload.objectMetadata(), ObjectType.SEGMENT),
            objectMetadata, tierSegmentUpload.segment(), E2EChecksumProtectedObjectType.SEGMENT, tierSegmentUpload.throttlerOpt()));

        currObjectType.set(ObjectType.OFFSET_INDEX);
        pendingFutures.add(putAsync(keyPath(tierSegmentUpload.objectMetadata(), ObjectType.OFFSET_INDEX),
            objectMetadata, tierSegmentUpload.offsetIdx(), E2EChecksumProtectedObjectType.OFFSET_INDEX, tierSegmentUpload.throttlerOpt()));

        currObjectType.set(ObjectType.TIMESTAMP_INDEX);
        pendingFutures.add(putAsync(keyPath(tierSegmentUpload.objectMetadata(), ObjectType.TIMESTAMP_INDEX),
            objectMetadata, tierSegmentUpload.timestampIdx(), E2EChecksumProtectedObjectType.TIMESTAMP_INDEX, tierSegmentUpload.throttlerOpt()));

        if (tierSegmentUpload.producerStateSnapshotOpt().isPresent()) {
            currObjectType.set(ObjectType.PRODUCER_STATE);
            pendingFutures.add(putAsync(keyPath(tierSegmentUpload.objectMetadata(), ObjectType.PRODUCER_STATE),
                objectMetadata, tierSegmentUpload.producerStateSnapshotOpt().get(), E2EChecksumProtectedObjectType.PRODUCER_STATE, tierSegmentUpload.throttlerOpt()));
        }

        if (tierSegmentUpload.txnIdxOpt().isPresent()) {
            currObjectType.set(ObjectType.TRANSACTION_INDEX);
            pendingFutures.add(putBufAsync(keyPath(tierSegmentUpload.objectMetadata(), ObjectType.TRANSACTION_INDEX),
                metadata, tierSegmentUpload.txnIdxOpt().get()));
        }

        if (tierSegmentUpload.epochStateOpt().isPresent()) {
            currObjectType.set(ObjectType.EPOCH_STATE);
            pendingFutures.add(putBufAsync(keyPath(tierSegmentUpload.objectMetadata(), ObjectType.EPOCH_STATE),
                metadata, tierSegmentUpload.epochStateOpt().get()));
        }

        return pendingFutures;
    }

    /**
     * The combined stream is not closed here; sendAsyncPutRequest closes it once the put completes
     * or fails.
     */
    private List<CompletableFuture<PutObjectResponse>> putSegmentAsCombinedObjectAsync(TierSegmentUpload<?> tierSegmentUpload) throws IOException {
        List<CompletableFuture<PutObjectResponse>> pendingFutures = new ArrayList<>();
        ObjectMetadata objectMetadata = tierSegmentUpload.objectMetadata();
        CombinedObjectStream combinedObjectStream = tierSegmentUpload.makeCombinedObjectStream();

        Optional<String> checksumOpt = checksumStoreOpt.flatMap(tierSegmentUpload::getChecksumForCombinedObject);
        String combinedObjectKeyPath = keyPath(tierSegmentUpload.objectMetadata(), ObjectType.SEGMENT_WITH_METADATA);
        pendingFutures.add(putInputStreamAsync(combinedObjectKeyPath, E2EChecksumProtectedObjectType.SEGMENT_WITH_METADATA,
            objectMetadata, combinedObjectStream, combinedObjectStream.length(), tierSegmentUpload.throttlerOpt().isPresent(), checksumOpt));

        return pendingFutures;
    }

    /**
     * v2 form of putInputStream. The CRC is added to the metadata map, the SSE-C key is attached
     * when the BYOK helper says the object must be encrypted, and otherwise the config SSE
     * settings apply. The stream is closed by sendAsyncPutRequest after the put.
     */
    protected CompletableFuture<PutObjectResponse> putInputStreamAsync(String key, E2EChecksumProtectedObjectType objectType, ObjectMetadata objectMetadata,
        InputStream stream, long contentLength, boolean isThrottled, Optional<String> crc) {
        checkAsyncClientPresent("putInputStream");

        Map<String, String> metadata = objectMetadata.objectMetadata(clusterIdOpt, brokerIdOpt);
        // objectMetadata returns the map used for this request, so the checksum entry travels with
        // it as user metadata rather than as a header.
        crc.ifPresent(checksum -> metadata.put(CRC32C_HEADER, checksum));

        software.amazon.awssdk.services.s3.model.PutObjectRequest.Builder putRequestBuilder = software.amazon.awssdk.services.s3.model.PutObjectRequest.builder()
            .bucket(bucket)
            .key(key)
            .metadata(metadata);

        if (isStorageClassDefined()) {
            putRequestBuilder.storageClass(config.s3StorageClass.get());
        }

        // Wrap streams that do not support mark/reset.
        if (!stream.markSupported()) {
            log.warn("[{}] InputStream does not support mark/reset, wrapping in BufferedInputStream", key);
            stream = new BufferedInputStream(stream);
        }

        boolean isEncrypted = TierObjectStoreByokUtils.shouldUploadEncrypted(objectMetadata, key, encryptionKeyManagerOpt);
        if (isEncrypted) {
            // The object's opaque data is parsed as the KeySha that selects the tenant key for
            // this object.
            KeySha keySha = KeySha.fromRawBytes(objectMetadata.opaqueData().intoByteArray());
            SSECustomerKey sseCustomerKey = generateSseCustomerKey(objectMetadata.topicIdPartition(), keySha);
            putRequestBuilder.sseCustomerKey(sseCustomerKey.getKey())
                .sseCustomerAlgorithm(sseCustomerKey.getAlgorithm())
                .sseCustomerKeyMD5(sseCustomerKey.getMd5());
        } else {
            setSseAlgorithmAndKmsParamsV2(putRequestBuilder);
        }

        log.debug("Uploading InputStream to s3://{}/{}", bucket, key);
        return sendAsyncPutRequest(putRequestBuilder, key, metadata, objectType, isEncrypted, isThrottled,
                                   contentLength, Optional.empty(), Optional.of(stream));
    }

    /**
     * Uploads a whole segment in the mode the upload asks for. The full upload runs in one wrapper
     * call, so an expired token during any part fails the whole segment. After success the
     * upload's checksum cleanup runs when a checksum store exists. With v2Enabled it blocks on
     * putSegmentAsync.
     */
    @Override
    public void putSegment(TierSegmentUpload<?> tierSegmentUpload) {
        AtomicReference<ObjectType> currentPutObjectType = new AtomicReference<>();

        if (v2Enabled) {
            try {
                putSegmentAsync(tierSegmentUpload).get();
                return;
            } catch (InterruptedException | CancellationException e) {
                throw new TierObjectStoreFatalException("Unknown exception while putting segment",
                    e.getCause() != null ? e.getCause() : e);
            } catch (ExecutionException e) {
                S3TierObjectStoreUtils.handleAwsSdkV2Exception("Unknown exception while putting segment", e);
            }
        }

        try {
            checkExpiredCredentialsExceptionAndTryRefresh(() -> {
                switch (tierSegmentUpload.putMode()) {
                    case LegacyMultiObject:
                        putSegmentAsMultiObject(tierSegmentUpload, currentPutObjectType);
                        break;
                    case CombinedObject:
                        // A combined object is a single upload, so its type is recorded before it
                        // starts.
                        currentPutObjectType.set(ObjectType.SEGMENT_WITH_METADATA);
                        putSegmentAsCombinedObject(tierSegmentUpload);
                        break;
                    default:
                        // An unknown mode reaches the generic catch below and is reported as
                        // fatal.
                        throw new UnsupportedOperationException("Unsupported segment PUT mode: " + tierSegmentUpload.putMode());
                }

                return null;
            });

            checksumStoreOpt.ifPresent(tierSegmentUpload::postPutSegmentCleanup);
        } catch (AmazonClientException e) {
            // The type is always set by now, because each mode records a type before its first
            // request and unknown modes never get here.
            ObjectType currentObjectType = currentPutObjectType.get();

            if (ObjectType.SEGMENT_WITH_METADATA.equals(currentObjectType)) {
                Optional<String> errorCode = (e instanceof AmazonS3Exception) ? Optional.of(((AmazonS3Exception) e).getErrorCode()) : Optional.empty();
                // Only an S3 error reply carries an error code; other client errors pass an empty
                // code and end as retriable unless they are a ResetException.
                handleS3ExceptionForCombinedObject(errorCode, e, tierSegmentUpload);
            } else {
                Optional<File> file = TierObjectStoreUtils.getCurrentPutObjectFile(tierSegmentUpload, currentObjectType.toE2EChecksumProtectedObjectType());
                // When no local file is found for the failing part, its checksum cannot be checked
                // and the failure is simply retriable.
                if (!file.isPresent()) {
                    throw new TierObjectStoreRetriableException("Failed to upload segment: " + tierSegmentUpload.objectMetadata(), e);
                }

                handleAmazonClientException(e, tierSegmentUpload.objectMetadata(), currentPutObjectType.get(), file.get());
            }
        } catch (Exception e) {
            throw new TierObjectStoreFatalException("Unknown exception when uploading segment: " + tierSegmentUpload.objectMetadata(), e);
        }
    }

    /**
     * v2 form of putSegment. It waits for every part future with allOf, runs the checksum cleanup
     * only after all parts succeed, and then completes the returned future. Failures while
     * starting the parts, including an unknown mode, are reported as fatal.
     */
    @Override
    public CompletableFuture<Void> putSegmentAsync(TierSegmentUpload<?> tierSegmentUpload) {
        checkAsyncClientPresent("putSegment");
        AtomicReference<ObjectType> currentPutObjectType = new AtomicReference<>();
        CompletableFuture<Void> future = new CompletableFuture<>();

        try {
            List<CompletableFuture<PutObjectResponse>> pendingFutures;
            switch(tierSegmentUpload.putMode()) {
                case LegacyMultiObject: {
                    pendingFutures = putSegmentAsMultiObjectAsync(tierSegmentUpload, currentPutObjectType);
                    break;
                }
                case CombinedObject: {
                    currentPutObjectType.set(ObjectType.SEGMENT_WITH_METADATA);
                    pendingFutures = putSegmentAsCombinedObjectAsync(tierSegmentUpload);
                    break;
                }
                default:
                    throw new UnsupportedOperationException("Unsupported segment PUT mode " + tierSegmentUpload.putMode());
            }

            // allOf fails as soon as any part fails; its CompletionException's cause is that
            // part's exception, already unwrapped by sendAsyncPutRequest or putBufAsync, which is
            // why getCause is used below.
            CompletableFuture.allOf(pendingFutures.toArray(new CompletableFuture[0])).thenApply(res -> {
                checksumStoreOpt.ifPresent(tierSegmentUpload::postPutSegmentCleanup);
                future.complete(null);
                return null;
            }).exceptionally(e1 -> {
                ObjectType currentObjectType = currentPutObjectType.get();

                if (ObjectType.SEGMENT_WITH_METADATA.equals(currentObjectType)) {
                    future.completeExceptionally(convertOperationException(e1.getCause(), TierObjectStoreAction.PUT_SEGMENT.action(),
                        Optional.of(tierSegmentUpload.objectMetadata()), Optional.of(tierSegmentUpload), Optional.empty(), Optional.of(currentObjectType),
                        Optional.empty(), Optional.empty()));
                } else {
                    // In multi-object mode currentObjectType is the last part started, so this
                    // looks up that part's local file.
                    Optional<File> file = TierObjectStoreUtils.getCurrentPutObjectFile(tierSegmentUpload, currentObjectType.toE2EChecksumProtectedObjectType());
                    if (!file.isPresent()) {
                        future.completeExceptionally(new TierObjectStoreRetriableException("Failed to upload segment: " + tierSegmentUpload.objectMetadata(), e1));
                        return null;
                    }

                    future.completeExceptionally(convertOperationException(e1.getCause(), TierObjectStoreAction.PUT_SEGMENT.action(),
                        Optional.of(tierSegmentUpload.objectMetadata()), Optional.empty(), file, Optional.of(currentObjectType), Optional.empty(),
                        Optional.empty()));
                }

                return null;
            });
        } catch (Exception e) {
            future.completeExceptionally(new TierObjectStoreFatalException("Unknown exception when uploading segment: " +
                tierSegmentUpload.objectMetadata(), e));
        }

        return future;
    }

    /**
     * Chooses between the SSE-C upload and the plain upload for the segment data file, using the
     * same BYOK test as putSegmentFile.
     */
    private <T> CompletableFuture<PutObjectResponse> putSegmentFileAsync(String key, ObjectMetadata objectMetadata, File file,
        E2EChecksumProtectedObjectType objectType, Optional<Throttler> throttler) throws IOException {
        Map<String, String> metadata = objectMetadata.objectMetadata(clusterIdOpt, brokerIdOpt);
        if (TierObjectStoreByokUtils.shouldUploadEncrypted(objectMetadata, key, encryptionKeyManagerOpt)) {
            return putFileEncryptedAsync(key, objectMetadata, file, objectType, throttler);
        } else {
            return putFileAsync(key, metadata, file, objectType, throttler);
        }
    }

    /**
     * Uploads a File through putFileAsync and treats any other data as a ByteBuffer for
     * putBufAsync.
     */
    private <T> CompletableFuture<PutObjectResponse> putAsync(String key, ObjectMetadata objectMetadata, T data,
        E2EChecksumProtectedObjectType objectType, Optional<Throttler> throttler) throws IOException {
        Map<String, String> metadata = objectMetadata.objectMetadata(clusterIdOpt, brokerIdOpt);
        if (data instanceof File) {
            return putFileAsync(key, metadata, (File) data, objectType, throttler);
        } else {
            return putBufAsync(key, metadata, (ByteBuffer) data);
        }
    }

    /**
     * Runs func once and never retries it. On an ExpiredToken error it may refresh the credentials
     * provider and still rethrows, so the caller's next attempt uses fresh credentials. For
     * example, three ExpiredToken failures in a row leave the counter at 3, and the next success
     * sets it back to 0. Exceptions other than AmazonS3Exception pass through and leave the
     * counter as it is.
     */
    private <T> T checkExpiredCredentialsExceptionAndTryRefresh(Callable<T> func) throws Exception {
        try {
            T result = func.call();

            // A successful call resets the refresh retries.
            credentialsRefreshRetries.set(0);

            return result;
        } catch (AmazonS3Exception ex) {
            if (ERROR_CODE_EXPIRED_TOKEN.equals(ex.getErrorCode())) {
                tryRefreshCredentials(ex);
            } else {
                // Skip any refreshes and reset retries.
                credentialsRefreshRetries.set(0);
            }

            throw ex;
        }
    }

    /**
     * getAndIncrement keeps counting after the cap, so refreshes stay skipped until a success or a
     * non-expiry S3 error resets the counter. A failing refresh is only logged, so the
     * ExpiredToken error still reaches the caller.
     */
    private void tryRefreshCredentials(AmazonS3Exception ex) {
        try {
            int numRetries = credentialsRefreshRetries.getAndIncrement();
            if (numRetries >= DEFAULT_S3_MAX_CREDENTIAL_REFRESH_RETRIES) {
                log.warn("Hit maximum number of consecutive credential refresh attempts without seeing a successful request, " +
                        "skipping refresh attempt.");
                return;
            }

            // Without a provider the ExpiredToken error is rethrown with no refresh, though the
            // counter still goes up.
            credentialsProvider.ifPresent(provider -> {
                log.info("S3 credentials expired; attempting a credentials provider refresh.", ex);
                provider.refresh();
            });
        } catch (Exception refreshException) {
            log.error("Received exception while attempting to refresh S3 credentials.", refreshException);
        }
    }

    /**
     * Deletes every part of a segment in one multi-object delete; a combined object is one key.
     * The keys carry no version id, so on a versioned bucket S3 adds delete markers instead of
     * removing the data. With v2Enabled it blocks on deleteSegmentAsync.
     */
    @Override
    public void deleteSegment(ObjectMetadata objectMetadata) {
        if (v2Enabled) {
            try {
                deleteSegmentAsync(objectMetadata).get();
                return;
            } catch (InterruptedException | CancellationException e) {
                throw new TierObjectStoreFatalException("Unknown exception while deleting segment",
                    e.getCause() != null ? e.getCause() : e);
            } catch (ExecutionException e) {
                S3TierObjectStoreUtils.handleAwsSdkV2Exception("Unknown exception while deleting segment", e);
            }
        }

        List<DeleteObjectsRequest.KeyVersion> keys = keysForSegment(objectMetadata);
        // Per-key failures in a v1 multi-object delete come back as MultiObjectDeleteException, a
        // client exception, so they are reported as retriable below.
        DeleteObjectsRequest request = new DeleteObjectsRequest(bucket).withKeys(keys);

        try {
            checkExpiredCredentialsExceptionAndTryRefresh(() -> {
                client.deleteObjects(request);
                return null;
            });
        } catch (AmazonClientException e) {
            throw new TierObjectStoreRetriableException("Failed to delete segment: " + objectMetadata, e);
        } catch (Exception e) {
            throw new TierObjectStoreFatalException("Unknown exception when deleting segment: " + objectMetadata, e);
        }
    }

    /**
     * v2 form of deleteSegment, using the same key selection through keysForSegmentV2 and
     * classifying failures against the segment's metadata.
     */
    @Override
    public CompletableFuture<Void> deleteSegmentAsync(ObjectMetadata objectMetadata) {
        checkAsyncClientPresent("deleteSegment");

        CompletableFuture<Void> future = new CompletableFuture<>();
        try {
            List<ObjectIdentifier> keys = keysForSegmentV2(objectMetadata);
            software.amazon.awssdk.services.s3.model.DeleteObjectsRequest request = software.amazon.awssdk.services.s3.model.DeleteObjectsRequest.builder()
                .bucket(bucket)
                .delete(Delete.builder().objects(keys).build())
                .build();

            asyncClientOpt.get().deleteObjects(request).handle((response, exception) -> {
                if (exception == null) {
                    future.complete(null);
                } else {
                    Throwable e1 = exception.getCause();
                    future.completeExceptionally(convertOperationException(e1, TierObjectStoreAction.DELETE_SEGMENT.action(),
                        Optional.of(objectMetadata), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty()));
                }

                return null;
            });
        } catch (Exception e) {
            future.completeExceptionally(new TierObjectStoreFatalException("Unknown exception when deleting segment: "
                + objectMetadata, e));
        }

        return future;
    }

    /**
     * Checks whether an object exists and reads its size through a metadata (HEAD) request. The
     * SSE-C key is added for encrypted objects because S3 requires it to read an SSE-C object's
     * metadata. With v2Enabled and an async client it blocks on objectExistsAsync.
     */
    @Override
    public TierObjectAttribute objectExists(ObjectStoreMetadata objectMetadata, ObjectType objectType) throws TierObjectStoreRetriableException {
        if (v2Enabled && asyncClientOpt.isPresent()) {
            try {
                return objectExistsAsync(objectMetadata, objectType).get();
            } catch (InterruptedException | CancellationException e) {
                throw new TierObjectStoreFatalException("Unknown exception when checking objects",
                    e.getCause() != null ? e.getCause() : e);
            } catch (ExecutionException e) {
                S3TierObjectStoreUtils.handleAwsSdkV2Exception("Unknown exception when checking objects", e);
            }
        }

        // The result is filled inside the lambda and stays at exist=false unless the metadata call
        // succeeds.
        TierObjectAttribute result = new TierObjectAttribute(false);
        try {
            checkExpiredCredentialsExceptionAndTryRefresh(() -> {
                String key = keyPath(objectMetadata, objectType);
                GetObjectMetadataRequest request = new GetObjectMetadataRequest(bucket, key);
                SSECustomerKey sseCustomerKey = maybeGetSseCustomerKeyForObject(key, objectType, objectMetadata);
                if (sseCustomerKey != null) {
                    request = request.withSSECustomerKey(sseCustomerKey);
                }

                com.amazonaws.services.s3.model.ObjectMetadata metadata = client.getObjectMetadata(request);
                log.trace("objectExists at s3://{}/{} with metadata {}", bucket, key, metadata);
                result.exist = true;
                result.size = metadata.getContentLength();

                return null;
            });
        } catch (AmazonServiceException e) {
            // A 404 means the object does not exist.
            if (e.getStatusCode() != HttpStatus.SC_NOT_FOUND) {
                // AmazonServiceException is caught before its parent AmazonClientException, so
                // only replies from S3 reach the 404 test; any other status is retriable.
                throw new TierObjectStoreRetriableException("Failed to check object existence: " + objectMetadata + " type: " + objectType, e);
            }
            result.exist = false;
        } catch (AmazonClientException e) {
            throw new TierObjectStoreRetriableException("Failed to check object existence: " + objectMetadata + " type: " + objectType, e);
        } catch (Exception e) {
            throw new TierObjectStoreFatalException("Unknown exception when checking object existence: " + objectMetadata + " type: " + objectType, e);
        }
        return result;
    }

    /**
     * v2 form of objectExists, using GetObjectAttributes for the object size only. NoSuchKey or a
     * 404 completes with exist=false; a retryable status or a retryable client error is retriable;
     * other failures are fatal. Without an async client it runs objectExists on the calling
     * thread.
     */
    @Override
    public CompletableFuture<TierObjectAttribute> objectExistsAsync(ObjectStoreMetadata objectMetadata, ObjectType objectType) {
        CompletableFuture<TierObjectAttribute> future = new CompletableFuture<>();
        try {
            if (asyncClientOpt.isPresent()) {
                String key = keyPath(objectMetadata, objectType);
                GetObjectAttributesRequest.Builder requestBuilder = GetObjectAttributesRequest.builder()
                    .bucket(bucket)
                    .key(key)
                    .objectAttributes(ObjectAttributes.OBJECT_SIZE);

                SSECustomerKey sseCustomerKey = maybeGetSseCustomerKeyForObject(key, objectType, objectMetadata);
                if (sseCustomerKey != null) {
                    // The SSE-C key, algorithm and MD5 are all set on this attributes request.
                    requestBuilder.sseCustomerKey(sseCustomerKey.getKey())
                        .sseCustomerAlgorithm(sseCustomerKey.getAlgorithm())
                        .sseCustomerKeyMD5(sseCustomerKey.getMd5());
                }

                // The attributes call returns a future, and this handler turns every outcome into
                // a completion of the outer future, so that future is never left pending.
                asyncClientOpt.get().getObjectAttributes(requestBuilder.build()).handle((attributes, exception) -> {
                    if (exception != null) {
                        Throwable e1 = exception.getCause() != null ? exception.getCause() : exception;
                        if (e1 instanceof NoSuchKeyException) {
                            future.complete(new TierObjectAttribute(false));
                        } else if (e1 instanceof AwsServiceException) {
                            AwsServiceException ex = (AwsServiceException) e1;
                            if (ex.statusCode() == HttpStatus.SC_NOT_FOUND) {
                                future.complete(new TierObjectAttribute(false));
                            } else if (SdkDefaultRetrySetting.RETRYABLE_STATUS_CODES.contains(ex.statusCode())) {
                                future.completeExceptionally(new TierObjectStoreRetriableException(
                                    "Failed to check object existence: " + objectMetadata + " type: " + objectType, e1));
                            } else {
                                future.completeExceptionally(new TierObjectStoreFatalException(
                                    "Unknown exception when checking object existence: " + objectMetadata + " type: " + objectType, e1));
                            }
                        } else if (isRetryable(e1)) {
                            future.completeExceptionally(new TierObjectStoreRetriableException(
                                "Failed to check object existence: " + objectMetadata + " type: " + objectType, e1));
                        } else {
                            future.completeExceptionally(new TierObjectStoreFatalException(
                                "Unknown exception when checking object existence: " + objectMetadata + " type: " + objectType, e1));
                        }
                    } else {
                        log.trace("objectExists (async) at s3://{}/{} with metadata {}", bucket, key, attributes);
                        future.complete(new TierObjectAttribute(true, attributes.objectSize()));
                    }
                    return null;
                });
            } else {
                log.warn("Fallback to objectExists because async S3 client isn't created, metadata: {}, type: {}",
                    objectMetadata, objectType);
                future.complete(objectExists(objectMetadata, objectType));
            }
        } catch (Exception e) {
            log.error("Failed to send objectExistsAsync request, metadata: {}, type: {}", objectMetadata, objectType, e);
            future.completeExceptionally(e);
        }

        return future;
    }

    /**
     * Deletes specific keys or versions in batches of up to 1000, sent one after another. A key
     * without a version id deletes the current object, which on a versioned bucket adds a delete
     * marker. If a batch fails, the batches before it have already been applied. With v2Enabled it
     * blocks on deleteVersionsAsync.
     */
    @Override
    public void deleteVersions(List<KeyAndVersion> keys) {
        if (v2Enabled) {
            try {
                deleteVersionsAsync(keys).get();
                return;
            } catch (InterruptedException | CancellationException e) {
                throw new TierObjectStoreFatalException("Unknown exception when deleting versions",
                    e.getCause() != null ? e.getCause() : e);
            } catch (ExecutionException e) {
                S3TierObjectStoreUtils.handleAwsSdkV2Exception("Unknown exception when deleting versions", e);
            }
        }

        List<DeleteObjectsRequest.KeyVersion> s3Keys = new ArrayList<>();
        for (KeyAndVersion key : keys) {
            DeleteObjectsRequest.KeyVersion keyVersion;
            if (key.versionId() == null) {
                keyVersion = new DeleteObjectsRequest.KeyVersion(key.key());
            } else {
                keyVersion = new DeleteObjectsRequest.KeyVersion(key.key(), key.versionId());
            }
            log.debug("Deleting object {} {}", keyVersion.getKey(), keyVersion.getVersion());

            s3Keys.add(keyVersion);

            if (s3Keys.size() >= DEFAULT_S3_DELETE_BATCH_SIZE) {
                makeDeleteObjectsCall(s3Keys);
                s3Keys.clear();
            }
        }

        if (!s3Keys.isEmpty()) {
            makeDeleteObjectsCall(s3Keys);
        }
    }

    /**
     * v2 form of deleteVersions. Every batch is sent without waiting, so batches run concurrently,
     * and the returned future completes once all have finished. An empty key list sends no request
     * and completes at once.
     */
    @Override
    public CompletableFuture<Void> deleteVersionsAsync(List<KeyAndVersion> keys) {
        checkAsyncClientPresent("deleteVersions");

        CompletableFuture<Void> future = new CompletableFuture<>();
        try {
            List<ObjectIdentifier> s3Keys = new ArrayList<>();
            List<CompletableFuture<Void>> futures = new ArrayList<>();
            for (KeyAndVersion key : keys) {
                ObjectIdentifier keyVersion;
                if (key.versionId() == null) {
                    keyVersion = ObjectIdentifier.builder().key(key.key()).build();
                } else {
                    keyVersion = ObjectIdentifier.builder().key(key.key()).versionId(key.versionId()).build();
                }
                log.debug("Deleting object {} {}", keyVersion.key(), keyVersion.versionId());

                s3Keys.add(keyVersion);

                // makeDeleteObjectsCallAsync builds its request before returning, and only then is
                // the list cleared and refilled for the next batch.
                if (s3Keys.size() >= DEFAULT_S3_DELETE_BATCH_SIZE) {
                    futures.add(makeDeleteObjectsCallAsync(s3Keys));
                    s3Keys.clear();
                }
            }

            if (!s3Keys.isEmpty()) {
                futures.add(makeDeleteObjectsCallAsync(s3Keys));
            }

            // When a batch fails, e1 is the CompletionException from allOf, passed on as is; get()
            // on the returned future unwraps it, so callers see the converted store exception as
            // the cause.
            CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).whenComplete((response, e1) -> {
               if (e1 != null) {
                   future.completeExceptionally(e1);
               } else {
                   future.complete(null);
               }
            });
        } catch (Exception e) {
            log.error("Failed to send async delete request, keys: {}", keys, e);
            future.completeExceptionally(e);
        }

        return future;
    }

    /**
     * Sends one v1 batch delete. MultiObjectDeleteException carries the per-key errors S3
     * reported; each is logged and the batch counts as retriable. It is caught before
     * SdkClientException, its ancestor, so those errors are listed before the generic handling.
     */
    private void makeDeleteObjectsCall(List<DeleteObjectsRequest.KeyVersion> s3Keys) {
        DeleteObjectsRequest request = new DeleteObjectsRequest(bucket).withKeys(s3Keys);
        try {
            checkExpiredCredentialsExceptionAndTryRefresh(() -> {
                log.debug("Sending a batch delete request");
                return client.deleteObjects(request);
            });
        } catch (MultiObjectDeleteException e) {
            log.error("S3 reported errors while deleting the following versioned objects:");
            e.getErrors().forEach(err -> log.error("Blob Key: " + err.getKey() + " Blob VersionId: " +
                err.getVersionId() + " Error Code: " + err.getCode() + " Error Message: " + err.getMessage()));
            throw new TierObjectStoreRetriableException("Failed to delete " + e.getErrors().size() + " versioned objects", e);
        } catch (SdkClientException e) {
            log.error(Arrays.toString(e.getStackTrace()));
            throw new TierObjectStoreRetriableException("Failed to delete versioned objects", e);
        } catch (Exception e) {
            throw new TierObjectStoreFatalException("Unknown exception when deleting versioned objects", e);
        }
    }

    /**
     * Throwing inside handle fails the returned future with a CompletionException that wraps the
     * converted store exception.
     */
    private CompletableFuture<Void> makeDeleteObjectsCallAsync(List<ObjectIdentifier> s3Keys) {
        software.amazon.awssdk.services.s3.model.DeleteObjectsRequest request = software.amazon.awssdk.services.s3.model.DeleteObjectsRequest.builder()
            .bucket(bucket)
            .delete(Delete.builder().objects(s3Keys).build())
            .build();
        log.debug("Sending a batch delete request");
        return asyncClientOpt.get().deleteObjects(request).handle((response, e) -> {
            if (e != null) {
                throw convertOperationException(e.getCause(), TierObjectStoreAction.DELETE_VERSIONED_OBJECTS.action(),
                    Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());
            }

            return null;
        });
    }

    /**
     * Closes the base store, then the v1 client, the encryption manager, the async client and the
     * stream executor. shutdown lets stream-reading tasks already queued finish without waiting
     * for them.
     */
    @Override
    public void close() {
        super.close();
        client.shutdown();
        encryptionKeyManagerOpt.ifPresent(e -> e.close());
        asyncClientOpt.ifPresent(c -> c.close());
        executorOpt.ifPresent(e -> e.shutdown());
    }

    /**
     * Builds the tenant-aware encryption manager only when the config enables it, over the v2
     * client when v2 is enabled and that client exists, otherwise over the v1 client. It also
     * creates the cache refiller from the replica manager. Until this runs, the encryption fields
     * stay empty.
     */
    @Override
    public void initMultiTenantEncryptionSupport(MultiTenantMetadata multiTenantMetadata, ReplicaManager replicaManager, KafkaScheduler kafkaScheduler) {
        if (config.tenantAwareEncryptionKeyManagerEnable) {
            if (asyncClientOpt.isPresent() && v2Enabled) {
                log.info("Initializing AwsTenantAwareEncryptionManager with V2 S3 client");
                encryptionKeyManagerOpt = Optional.of(
                    new AwsTenantAwareEncryptionManager<>(asyncClientOpt.get(), config, kafkaScheduler, multiTenantMetadata, time, metrics)
                );
            } else {
                log.info("Initializing AwsTenantAwareEncryptionManager with v1 S3 client");
                encryptionKeyManagerOpt = Optional.of(
                    new AwsTenantAwareEncryptionManager<>(client, config, kafkaScheduler, multiTenantMetadata, time, metrics)
                );
            }
            encryptionKeyCacheRefillerOpt = Optional.of(new FtpsEncryptionKeyCacheRefiller(replicaManager));
        } else {
            log.info("Skipping initialization of AwsTenantAwareEncryptionManager");
        }
    }

    /**
     * Package-private; installs a manager directly, bypassing the config check in
     * initMultiTenantEncryptionSupport.
     */
    void setEncryptionKeyManagerOpt(AwsTenantAwareEncryptionManager tenantAwareEncryptionManager) {
        encryptionKeyManagerOpt = Optional.of(tenantAwareEncryptionManager);
    }

    void setEncryptionKeyCacheRefillerOpt(EncryptionKeyCacheRefiller encryptionKeyCacheRefiller) {
        encryptionKeyCacheRefillerOpt = Optional.of(encryptionKeyCacheRefiller);
    }

    /**
     * Keys are relative to the bucket and include this store's prefix; every request in this class
     * builds its key here.
     */
    private String keyPath(ObjectStoreMetadata objectMetadata, ObjectType objectType) {
        return TierObjectStoreUtils.keyPath(prefix, objectMetadata, objectType);
    }

    private String fullKeyPath(String key) {
        return "s3://" + bucket + "/" + key;
    }

    /**
     * Builds v1 object metadata holding the config SSE algorithm and the user metadata; either is
     * skipped when null.
     */
    private com.amazonaws.services.s3.model.ObjectMetadata objectMetadataWithSseAlgorithm(Map<String, String> userMetadata) {
        com.amazonaws.services.s3.model.ObjectMetadata metadata = new com.amazonaws.services.s3.model.ObjectMetadata();
        if (sseAlgorithm != null) {
            metadata.setSSEAlgorithm(sseAlgorithm);
        }
        if (userMetadata != null) {
            metadata.setUserMetadata(userMetadata);
        }
        return metadata;
    }

    /**
     * When KMS is used, the second serverSideEncryption call replaces any algorithm set from
     * sseAlgorithm with aws:kms and adds the KMS key id.
     */
    private void setSseAlgorithmAndKmsParamsV2(software.amazon.awssdk.services.s3.model.PutObjectRequest.Builder requestBuilder) {
        if (sseAlgorithm != null) {
            requestBuilder.serverSideEncryption(sseAlgorithm);
        }

        if (usesKms()) {
            requestBuilder.serverSideEncryption(ServerSideEncryption.AWS_KMS)
                .ssekmsKeyId(sseCustomerEncryptionKey);
        }
    }

    /**
     * Throws directly, so async methods that call it outside their try block throw instead of
     * returning a failed future.
     */
    private void checkAsyncClientPresent(String requestType) {
        if (!asyncClientOpt.isPresent()) {
            throw new TierObjectStoreFatalException(String.format(
                "Failed to send async %s request because async S3 client isn't created", requestType));
        }
    }

    /**
     * v1 put requests get the configured KMS key only when usesKms() is true.
     */
    private void setKmsParams(PutObjectRequest request) {
        if (usesKms()) {
            request.setSSEAwsKeyManagementParams(
                new SSEAwsKeyManagementParams(sseCustomerEncryptionKey)
            );
        }
    }

    /**
     * Uploads a file through the v1 client with config encryption. The CRC is worked out, and its
     * header set, before any upload starts. With a throttler the file is sent through a throttled
     * stream with an explicit content length, and the stream is closed after the put; without one
     * the SDK reads the file itself.
     */
    private void putFile(
        String key,
        Map<String, String> metadata,
        File file,
        E2EChecksumProtectedObjectType objectType,
        Optional<Throttler> throttlerOpt
    ) throws IOException {
        com.amazonaws.services.s3.model.ObjectMetadata s3ObjMetadata = objectMetadataWithSseAlgorithm(metadata);
        Optional<String> crc = getCrcAndSetHeader(objectType, file, metadata, s3ObjMetadata);

        if (throttlerOpt.isPresent()) {
            try (ThrottledFileInputStream fileInputStream = new ThrottledFileInputStream(file, throttlerOpt.get())) {
                // Content length comes from the file, because the SDK cannot learn it from a
                // stream without buffering the whole body.
                s3ObjMetadata.setContentLength(file.length());
                PutObjectRequest request = new PutObjectRequest(bucket, key, fileInputStream, s3ObjMetadata);
                if (isStorageClassDefined()) {
                    request.setStorageClass(config.s3StorageClass.get());
                }

                setKmsParams(request);
                if (crc.isPresent()) {
                    log.debug("Uploading object to s3 with throttling://{}/{} with crc {}", bucket, key, crc.get());
                } else {
                    log.debug("Uploading object to s3 with throttling://{}/{}", bucket, key);
                }

                client.putObject(request);
            }
        } else {
            PutObjectRequest request = new PutObjectRequest(bucket, key, file).withMetadata(s3ObjMetadata);
            if (isStorageClassDefined()) {
                request.setStorageClass(config.s3StorageClass.get());
            }

            setKmsParams(request);
            if (crc.isPresent()) {
                log.debug("Uploading object to s3://{}/{} with crc {}", bucket, key, crc.get());
            } else {
                log.debug("Uploading object to s3://{}/{}", bucket, key);
            }

            client.putObject(request);
        }
    }

    /**
     * Logs the KeySha with each encrypted upload at info level, so every use of a tenant key is
     * visible in the logs.
     */
    private void logEncryptedUploadMessage(String key, KeySha keySha, boolean isThrottled, Optional<String> crc) {
        String logMessagePrefix = isThrottled ? "Uploading encrypted object with throttling for S3 key" : "Uploading encrypted object for S3 key";
        if (crc.isPresent()) {
            log.info("{}: {}/{} with crc {} with KeySha {}", logMessagePrefix, bucket, key, crc.get(), keySha);
        } else {
            log.info("{}: {}/{} with KeySha {}", logMessagePrefix, bucket, key, keySha);
        }
    }

    /**
     * Derives the raw key for a partition and KeySha through the BYOK helper and wraps it with the
     * key manager's algorithm and the Base64 MD5 of the raw bytes. It requires the key manager to
     * be set, since it reads it with get().
     */
    private SSECustomerKey generateSseCustomerKey(TopicIdPartition topicIdPartition, KeySha keySha) {
        byte[] rawEncryptionKey = TierObjectStoreByokUtils.generateRawEncryptionKeyForObject(topicIdPartition, keySha, encryptionKeyManagerOpt);

        return new SSECustomerKey(
            new SecretKeySpec(
                rawEncryptionKey,
                0,
                rawEncryptionKey.length,
                encryptionKeyManagerOpt.get().getKeyManagementClientEncryptionAlgorithm()
            )
        ).withMd5(Md5Utils.md5AsBase64(rawEncryptionKey));
    }

    /**
     * Exactly one body source must be given; both or neither is an argument error raised before
     * any request is built.
     */
    private void throwIfIllegalPutInvocation(Optional<File> fileOpt, Optional<InputStream> inputStreamOpt) {
        if (fileOpt.isPresent() && inputStreamOpt.isPresent()) {
            throw new IllegalArgumentException("Expected either a file or an input stream to be supplied for the put request, but received both.");
        } else if (!fileOpt.isPresent() && !inputStreamOpt.isPresent()) {
            throw new IllegalArgumentException("Expected either a file or an input stream to be supplied for the put request, but received neither.");
        }
    }

    /**
     * Sends a v1 put encrypted with a customer key derived from the object's KeySha and partition.
     * A file body lets the SDK read the file; a stream body gets a read limit of content length
     * plus one when a length is given, so the SDK can rewind it for a retry.
     */
    private void sendEncryptedPutRequest(String key, ObjectMetadata objectMetadata, com.amazonaws.services.s3.model.ObjectMetadata s3ObjMetadata, boolean isThrottled,
        Optional<File> fileOpt, Optional<InputStream> inputStreamOpt, Optional<String> crc, Optional<Integer> contentLengthOpt) {
        throwIfIllegalPutInvocation(fileOpt, inputStreamOpt);
        KeySha keySha = KeySha.fromRawBytes(objectMetadata.opaqueData().intoByteArray());
        SSECustomerKey sseCustomerKey = generateSseCustomerKey(objectMetadata.topicIdPartition(), keySha);
        if (fileOpt.isPresent()) {
            File file = fileOpt.get();
            PutObjectRequest request = new PutObjectRequest(bucket, key, file)
                .withMetadata(s3ObjMetadata)
                .withSSECustomerKey(sseCustomerKey);

            if (isStorageClassDefined()) {
                request.setStorageClass(config.s3StorageClass.get());
            }

            logEncryptedUploadMessage(key, keySha, isThrottled, crc);
            client.putObject(request);
        } else {
            InputStream stream = inputStreamOpt.get();
            PutObjectRequest request = new PutObjectRequest(bucket, key, stream, s3ObjMetadata)
                .withSSECustomerKey(sseCustomerKey);

            if (isStorageClassDefined()) {
                request.setStorageClass(config.s3StorageClass.get());
            }

            if (contentLengthOpt.isPresent()) {
                int contentLength = contentLengthOpt.get();
                request.getRequestClientOptions().setReadLimit(contentLength + 1);
            }

            logEncryptedUploadMessage(key, keySha, isThrottled, crc);
            client.putObject(request);
        }
    }

    /**
     * v1 encrypted file upload. The metadata is built directly, so it carries no config SSE
     * algorithm. A throttler sends the file through a throttled stream, closed after the put;
     * otherwise the file itself is sent.
     */
    private void putFileEncrypted(
        String key,
        File file,
        ObjectMetadata objectMetadata,
        E2EChecksumProtectedObjectType objectType,
        Optional<Throttler> throttler
    ) throws IOException {
        Map<String, String> metadata = objectMetadata.objectMetadata(clusterIdOpt, brokerIdOpt);
        com.amazonaws.services.s3.model.ObjectMetadata s3ObjMetadata = new com.amazonaws.services.s3.model.ObjectMetadata();
        s3ObjMetadata.setUserMetadata(metadata);
        Optional<String> crc = getCrcAndSetHeader(objectType, file, metadata, s3ObjMetadata);
        if (throttler.isPresent()) {
            try (ThrottledFileInputStream fileInputStream = new ThrottledFileInputStream(file, throttler.get())) {
                s3ObjMetadata.setContentLength(file.length());
                sendEncryptedPutRequest(key, objectMetadata, s3ObjMetadata, true, Optional.empty(), Optional.of(fileInputStream),
                                        crc, Optional.empty());
            }
        } else {
            sendEncryptedPutRequest(key, objectMetadata, s3ObjMetadata, false, Optional.of(file), Optional.empty(), crc, Optional.empty());
        }
    }

    /**
     * v2 encrypted file upload. The CRC goes into the metadata map, and the SSE-C key, algorithm
     * and MD5 are set on the builder. A throttled stream is closed by sendAsyncPutRequest once the
     * put finishes.
     */
    private CompletableFuture<PutObjectResponse> putFileEncryptedAsync(
        String key,
        ObjectMetadata objectMetadata,
        File file,
        E2EChecksumProtectedObjectType objectType,
        Optional<Throttler> throttler
    ) throws IOException {
        checkAsyncClientPresent("putFile");

        Map<String, String> metadata = objectMetadata.objectMetadata(clusterIdOpt, brokerIdOpt);
        Optional<String> crc = getCrcAndSetHeaderV2(objectType, file, metadata);

        software.amazon.awssdk.services.s3.model.PutObjectRequest.Builder putRequestBuilder = software.amazon.awssdk.services.s3.model.PutObjectRequest.builder().bucket(bucket).key(key).metadata(metadata);
        KeySha keySha = KeySha.fromRawBytes(objectMetadata.opaqueData().intoByteArray());
        SSECustomerKey sseCustomerKey = generateSseCustomerKey(objectMetadata.topicIdPartition(), keySha);
        putRequestBuilder.sseCustomerKey(sseCustomerKey.getKey())
            .sseCustomerAlgorithm(sseCustomerKey.getAlgorithm())
            .sseCustomerKeyMD5(sseCustomerKey.getMd5());

        if (isStorageClassDefined()) {
            putRequestBuilder.storageClass(config.s3StorageClass.get());
        }

        if (throttler.isPresent()) {
            log.info("Asynchronously uploading encrypted object with throttling for S3 key: {}/{} with crc {} with OpaqueData {}",
                bucket, key, crc.orElse(null), keySha);
            ThrottledFileInputStream fileInputStream = new ThrottledFileInputStream(file, throttler.get());
            return sendAsyncPutRequest(putRequestBuilder, key, metadata, objectType, true,
                                       true, file.length(), Optional.empty(), Optional.of(fileInputStream));
        } else {
            log.info("Asynchronously uploading encrypted object for S3 key: {}/{} with crc {} with OpaqueData {}",
                bucket, key, crc.orElse(null), keySha);
            return sendAsyncPutRequest(putRequestBuilder, key, metadata, objectType, true,
                                       false, file.length(), Optional.of(file), Optional.empty());
        }
    }

    /**
     * Sends a built v2 put and returns a future with the response or the unwrapped SDK error. A
     * file body is read by the SDK. A stream body needs its content length and gets a read limit
     * of contentLength + 1, so a 500-byte stream can be rewound after all 500 bytes are read. All
     * stream bodies are read on the one shared executor thread.
     */
    private CompletableFuture<PutObjectResponse> sendAsyncPutRequest(software.amazon.awssdk.services.s3.model.PutObjectRequest.Builder builder, String key, Map<String, String> metadata, E2EChecksumProtectedObjectType objectType, boolean isEncrypted, boolean isThrottled, long contentLength, Optional<File> fileOpt, Optional<InputStream> inputStreamOpt) {
        throwIfIllegalPutInvocation(fileOpt, inputStreamOpt);
        CompletableFuture<PutObjectResponse> future = new CompletableFuture<>();
        if (fileOpt.isPresent()) {
            try {
                asyncClientOpt.get().putObject(builder.build(), AsyncRequestBody.fromFile(fileOpt.get())).handle((response, e1) -> {
                    if (e1 != null) {
                        // getCause strips the CompletionException so callers classify the SDK
                        // exception itself.
                        future.completeExceptionally(e1.getCause());
                    } else {
                        future.complete(response);
                    }
                    return null;
                });
            } catch (Exception e) {
                log.error("Failed to send putFileAsync request, isThrottled: {}, isEncrypted: {}, key: {}, metadata: {}, type: {}, file: {}",
                    isThrottled, isEncrypted, key, metadata, objectType, fileOpt.get().getPath());
                future.completeExceptionally(e);
            }
        } else {
            InputStream is = inputStreamOpt.get();

            try {
                AsyncRequestBodyFromInputStreamConfiguration config = AsyncRequestBodyFromInputStreamConfiguration.builder()
                    .inputStream(is)
                    .contentLength(contentLength)
                    .maxReadLimit((int) contentLength + 1)
                    .executor(getExecutor().get())
                    .build();

                asyncClientOpt.get().putObject(builder.build(), AsyncRequestBody.fromInputStream(config)).handle((response, e1) -> {
                    if (e1 != null) {
                        future.completeExceptionally(e1.getCause());
                    } else {
                        future.complete(response);
                    }

                    try {
                        // The stream is closed once the put ends, success or failure; file bodies
                        // need no close.
                        is.close();
                    } catch (IOException ex) {
                        log.warn("failed closing InputStream after completion of asynchronous putObject", ex);
                    }

                    return null;
                });
            } catch (Exception e) {
                log.error("Failed to send putInputStreamAsync request, isThrottled: {}, isEncrypted: {}, key: {}, metadata: {}, type: {}",
                    isThrottled, isEncrypted, key, metadata, objectType);
                future.completeExceptionally(e);
            }
        }

        return future;
    }

    /**
     * v2 plain upload of a file. The CRC entry is set or removed in the metadata map, config SSE
     * or KMS settings and the storage class are applied, and the file is sent directly or through
     * a throttled stream.
     */
    private CompletableFuture<PutObjectResponse> putFileAsync(String key, Map<String, String> metadata, File file,
        E2EChecksumProtectedObjectType objectType, Optional<Throttler> throttlerOpt) throws IOException {
        checkAsyncClientPresent("putFile");

        Optional<String> crc = getCrcAndSetHeaderV2(objectType, file, metadata);

        software.amazon.awssdk.services.s3.model.PutObjectRequest.Builder putRequestBuilder = software.amazon.awssdk.services.s3.model.PutObjectRequest.builder().bucket(bucket).key(key).metadata(metadata);
        setSseAlgorithmAndKmsParamsV2(putRequestBuilder);

        if (isStorageClassDefined()) {
            putRequestBuilder.storageClass(config.s3StorageClass.get());
        }

        if (throttlerOpt.isPresent()) {
            ThrottledFileInputStream fileInputStream = new ThrottledFileInputStream(file, throttlerOpt.get());
            log.debug("Uploading object to s3 with throttling://{}/{} with crc {}", bucket, key, crc.orElse(null));
            return sendAsyncPutRequest(putRequestBuilder, key, metadata, objectType, false,
                                       true, file.length(), Optional.empty(), Optional.of(fileInputStream));
        } else {
            log.debug("Uploading object to s3://{}/{} with crc {}", bucket, key, crc.orElse(null));
            return sendAsyncPutRequest(putRequestBuilder, key, metadata, objectType, false,
                                       false, file.length(), Optional.of(file), Optional.empty());
        }
    }

    /**
     * synchronized so that concurrent first calls create only one executor; after that the same
     * executor is returned until close shuts it down.
     */
    private synchronized Optional<ExecutorService> getExecutor() {
        if (!executorOpt.isPresent()) {
            executorOpt = Optional.of(Executors.newSingleThreadExecutor());
        }

        return executorOpt;
    }

    /**
     * Uploads a file asynchronously through a throttled input stream.
     */
    private CompletableFuture<PutObjectResponse> putFileWithThrottlingAsync(String key, Map<String, String> metadata, File file,
        E2EChecksumProtectedObjectType objectType, Throttler throttler) {
        checkAsyncClientPresent("putFileWithThrottling");

        CompletableFuture<PutObjectResponse> future = new CompletableFuture<>();

        Optional<String> crc = getCrcAndSetHeaderV2(objectType, file, metadata);

        software.amazon.awssdk.services.s3.model.PutObjectRequest.Builder putRequestBuilder = software.amazon.awssdk.services.s3.model.PutObjectRequest.builder().bucket(bucket).key(key).metadata(metadata);
        setSseAlgorithmAndKmsParamsV2(putRequestBuilder);

        try {
            ThrottledFileInputStream fileInputStream = new ThrottledFileInputStream(file, throttler);
            log.debug("Uploading object to s3 with throttling://{}/{} with crc {}", bucket, key, crc.orElse(null));

            AsyncRequestBodyFromInputStreamConfiguration config = AsyncRequestBodyFromInputStreamConfiguration.builder()
                .inputStream(fileInputStream)
                .contentLength(file.length())
                .maxReadLimit((int) file.length() + 1)
                .executor(getExecutor().get())
                .build();

            asyncClientOpt.get().putObject(putRequestBuilder.build(), AsyncRequestBody.fromInputStream(config)).handle((response, e1) -> {
                if (e1 != null) {
                    future.completeExceptionally(e1.getCause());
                } else {
                    future.complete(response);
                }

                return null;
            });
        } catch (Exception e) {
            future.completeExceptionally(e);
        }

        return future;
    }

    /**
     * No checksum store, or protection disabled for this object type, gives no CRC. Types marked
     * to be calculated before upload are hashed from the file now; other types take the CRC the
     * store already holds for that file and metadata.
     */
    private Optional<String> getCrc(E2EChecksumProtectedObjectType objectType, File file, Map<String, String> metadata) {
        if (!checksumStoreOpt.isPresent()) {
            return Optional.empty();
        }

        E2EChecksumStore checksumStore = checksumStoreOpt.get();
        Optional<String> crc = Optional.empty();
        if (checksumStore.checksumProtectionEnabled(objectType)) {
            if (objectType.shouldCalculateBeforeUpload()) {
                crc = E2EChecksumUtils.compute32BitBase64Crc32c(file);
            } else {
                crc = E2EChecksumUtils.getBase64CrcFromStore(checksumStore, file, metadata);
            }
        }

        return crc;
    }

    /**
     * v1 form: the CRC, when there is one, is set as a request header on the given metadata.
     */
    private Optional<String> getCrcAndSetHeader(E2EChecksumProtectedObjectType objectType, File file, Map<String, String> metadata,
        com.amazonaws.services.s3.model.ObjectMetadata s3ObjMetadata) {
        Optional<String> crc = getCrc(objectType, file, metadata);
        crc.ifPresent(s -> s3ObjMetadata.setHeader(CRC32C_HEADER, s));
        return crc;
    }

    /**
     * v2 form: the CRC is written into the metadata map, and an entry left over in the map from an
     * earlier call is removed when this object has no CRC.
     */
    private Optional<String> getCrcAndSetHeaderV2(E2EChecksumProtectedObjectType objectType, File file, Map<String, String> metadata) {
        Optional<String> crc = getCrc(objectType, file, metadata);
        if (crc.isPresent()) {
            metadata.put(CRC32C_HEADER, crc.get());
        } else {
            metadata.remove(CRC32C_HEADER);
        }
        return crc;
    }

    /**
     * Public v1 upload of a buffer's remaining bytes, with config encryption and a CRC32C computed
     * from the buffer. The upload reads a duplicate, so it does not move the caller's position;
     * for position 10 and limit 110 the content length is 100.
     */
    public void putBuf(
        String key,
        Map<String, String> userMetadata,
        ByteBuffer buf
    ) {
        com.amazonaws.services.s3.model.ObjectMetadata s3Metadata = objectMetadataWithSseAlgorithm(userMetadata);
        s3Metadata.setContentLength(buf.limit() - buf.position());
        s3Metadata.setHeader(CRC32C_HEADER, E2EChecksumUtils.compute32BitBase64Crc32c(buf));
        // A duplicate shares the bytes but keeps its own position, so reading it for the upload
        // leaves the caller's buffer where it was.
        PutObjectRequest request = new PutObjectRequest(bucket, key, new ByteBufferInputStream(buf.duplicate()), s3Metadata);
        if (isStorageClassDefined()) {
            request.setStorageClass(config.s3StorageClass.get());
        }
        setKmsParams(request);
        log.debug("Uploading buffer to s3://{}/{}", bucket, key);
        client.putObject(request);
    }

    /**
     * Public v2 upload of a buffer's remaining bytes. The user metadata is copied into a new map
     * before the CRC entry is added, so the caller's map is not changed. Failures before the
     * request is sent, including a missing async client, are thrown to the caller rather than
     * failing the future.
     */
    public CompletableFuture<PutObjectResponse> putBufAsync(String key, Map<String, String> userMetadata, ByteBuffer buf) {
        checkAsyncClientPresent("putBuf");

        CompletableFuture<PutObjectResponse> future = new CompletableFuture<>();
        Map<String, String> metadata = new HashMap<>(userMetadata);
        metadata.put(CRC32C_HEADER, E2EChecksumUtils.compute32BitBase64Crc32c(buf));
        software.amazon.awssdk.services.s3.model.PutObjectRequest.Builder putRequestBuilder = software.amazon.awssdk.services.s3.model.PutObjectRequest.builder().bucket(bucket).key(key).metadata(metadata);

        if (isStorageClassDefined()) {
            putRequestBuilder.storageClass(config.s3StorageClass.get());
        }

        setSseAlgorithmAndKmsParamsV2(putRequestBuilder);
        log.debug("Uploading buffer to s3://{}/{}", bucket, key);
        asyncClientOpt.get().putObject(putRequestBuilder.build(), AsyncRequestBody.fromRemainingByteBuffer(buf.duplicate()))
            .handle((response, e) -> {
                if (e != null) {
                    future.completeExceptionally(e.getCause());
                } else {
                    future.complete(response);
                }
                return null;
            });

        return future;
    }

    private boolean usesKms() {
        return config.usesKms();
    }

    /**
     * A blank storage class counts as unset, so requests then get no storage class and S3 uses the
     * bucket default.
     */
    private boolean isStorageClassDefined() {
        return config.s3StorageClass.isPresent() && !config.s3StorageClass.get().isBlank();
    }

    /**
     * Keys to delete for one segment. A combined object is a single key; otherwise there is one
     * key per part type, with the transaction index, epoch state and producer state included only
     * when the metadata says they were uploaded.
     */
    private List<DeleteObjectsRequest.KeyVersion> keysForSegment(ObjectMetadata objectMetadata) {
        if (objectMetadata.isCombinedObject(prefix)) {
            return Collections.singletonList(new DeleteObjectsRequest.KeyVersion(keyPath(objectMetadata,
                ObjectType.SEGMENT_WITH_METADATA)));
        }

        List<DeleteObjectsRequest.KeyVersion> keys = new ArrayList<>();
        for (ObjectType objectType : TierObjectStore.getObjectTypesPerSegment()) {
            switch (objectType) {
                case TRANSACTION_INDEX:
                    if (objectMetadata.hasAbortedTxns()) {
                        keys.add(new DeleteObjectsRequest.KeyVersion(keyPath(objectMetadata, objectType)));
                    }
                    break;
                case EPOCH_STATE:
                    if (objectMetadata.hasEpochState()) {
                        keys.add(new DeleteObjectsRequest.KeyVersion(keyPath(objectMetadata, objectType)));
                    }
                    break;
                case PRODUCER_STATE:
                    if (objectMetadata.hasProducerState()) {
                        keys.add(new DeleteObjectsRequest.KeyVersion(keyPath(objectMetadata, objectType)));
                    }
                    break;
                default:
                    keys.add(new DeleteObjectsRequest.KeyVersion(keyPath(objectMetadata, objectType)));
            }
        }
        return keys;
    }

    /**
     * Same key selection as keysForSegment, built as v2 object identifiers for the async delete.
     */
    private List<ObjectIdentifier> keysForSegmentV2(ObjectMetadata objectMetadata) {
        if (objectMetadata.isCombinedObject(prefix)) {
            return Collections.singletonList(ObjectIdentifier.builder()
                .key(keyPath(objectMetadata, ObjectType.SEGMENT_WITH_METADATA))
                .build());
        }

        List<ObjectIdentifier> keys = new ArrayList<>();
        for (ObjectType objectType : TierObjectStore.getObjectTypesPerSegment()) {
            switch (objectType) {
                case TRANSACTION_INDEX:
                    if (objectMetadata.hasAbortedTxns()) {
                        keys.add(ObjectIdentifier.builder()
                            .key(keyPath(objectMetadata, objectType))
                            .build());
                    }
                    break;
                case EPOCH_STATE:
                    if (objectMetadata.hasEpochState()) {
                        keys.add(ObjectIdentifier.builder()
                            .key(keyPath(objectMetadata, objectType))
                            .build());
                    }
                    break;
                case PRODUCER_STATE:
                    if (objectMetadata.hasProducerState()) {
                        keys.add(ObjectIdentifier.builder()
                            .key(keyPath(objectMetadata, objectType))
                            .build());
                    }
                    break;
                default:
                    keys.add(ObjectIdentifier.builder()
                        .key(keyPath(objectMetadata, objectType))
                        .build());
            }
        }
        return keys;
    }

    /**
     * Check that the bucket exists and we have the ability to write to it. Ensures a best effort check that we
     * have the correct permissions and on error, would help distinguish which specific set of permissions failed.
     */
    @Override
    public BucketHealthResult checkBucketHealth() {
        // With v2 enabled the whole probe runs on the async client and skips the v1 credential
        // refresh wrapper.
        if (v2Enabled) {
            return checkBucketHealthV2();
        }

        try {
            // Probes the bucket by writing a small health object, reading it back and deleting it,
            // all in one wrapper call so an expired token gets a refresh before the error is
            // classified below.
            return checkExpiredCredentialsExceptionAndTryRefresh(() -> {
                ByteBuffer payload = TierObjectStoreUtils.timeHealthPayload();
                HealthMetadata metadata = new HealthMetadata(clusterIdOpt, brokerIdOpt);
                String key = metadata.toFragmentLocation(prefix, FragmentType.HEALTH_CHECK).get().objectPath();

                putBuf(key, metadata.objectMetadata(clusterIdOpt, brokerIdOpt), payload);

                try (InputStream inputStream = getObjectStoreFragment(metadata, FragmentType.HEALTH_CHECK).getInputStream()) {
                    int read;
                    while ((read = inputStream.read()) > 0) {
                        log.trace("Bucket probe read {} bytes", read);
                    }
                }

                // The probe object is deleted only when the write and the read both succeeded.
                client.deleteObject(bucket, key);
                return BucketHealthResult.HEALTHY;
            });
        } catch (AmazonServiceException e) {
            // A 400 with a KMS.-prefixed error code is reported as a BYOK problem whether or not
            // this store uses KMS itself.
            if (e.getStatusCode() == HttpStatus.SC_BAD_REQUEST && e.getErrorCode() != null && e.getErrorCode().startsWith("KMS.")) {
                log.error("Bucket health checker resulted in a BYOK related error with error code: {}, status code: {}",
                        e.getErrorCode(), e.getStatusCode(), e);
                return BucketHealthResult.BYOK;
            } else if (e.getStatusCode() == HttpStatus.SC_FORBIDDEN && Objects.equals(e.getErrorCode(), "AccessDenied")) {
                log.error("Bucket health checker resulted in a permission error for customer key: {}",
                        usesKms() ? sseCustomerEncryptionKey : "not enabled", e);
                // AccessDenied with KMS in use is reported as BYOK, since the key may be what is
                // denied; without KMS it is a plain permission problem.
                if (usesKms()) {
                    return BucketHealthResult.BYOK;
                } else {
                    return BucketHealthResult.PERMISSION;
                }
            } else {
                log.error("Bucket health checker returned an unclassified error for status code: {} error code: {}",
                        e.getStatusCode(), e.getErrorCode(), e);
                return BucketHealthResult.UNCLASSIFIED;
            }
        } catch (Exception e) {
            log.error("Bucket health checker returned unclassified error", e);
            return BucketHealthResult.UNCLASSIFIED;
        }
    }

    /**
     * v2 bucket probe: put, read back and delete, joining each future in turn, with the same
     * classification as checkBucketHealth. Every failure, including a missing async client, is
     * turned into a result instead of an exception.
     */
    public BucketHealthResult checkBucketHealthV2() {
        try {
            checkAsyncClientPresent("checkBucketHealth");
            ByteBuffer payload = TierObjectStoreUtils.timeHealthPayload();
            HealthMetadata metadata = new HealthMetadata(clusterIdOpt, brokerIdOpt);
            String key = metadata.toFragmentLocation(prefix, FragmentType.HEALTH_CHECK).get().objectPath();

            putBufAsync(key, metadata.objectMetadata(clusterIdOpt, brokerIdOpt), payload).get();

            try (InputStream inputStream = getObjectStoreFragmentAsync(metadata, FragmentType.HEALTH_CHECK).get().getInputStream()) {
                int read;
                while ((read = inputStream.read()) > 0) {
                    log.trace("Bucket probe read {} bytes", read);
                }
            }

            ObjectIdentifier objectToDelete = ObjectIdentifier.builder().key(key).build();
            software.amazon.awssdk.services.s3.model.DeleteObjectsRequest request = software.amazon.awssdk.services.s3.model.DeleteObjectsRequest.builder()
                .bucket(bucket)
                .delete(Delete.builder().objects(objectToDelete).build())
                .build();
            asyncClientOpt.get().deleteObjects(request).get();

            return BucketHealthResult.HEALTHY;
        } catch (Exception exception) {
            // Futures joined inside this method can throw a CompletionException or an
            // ExecutionException. Unwrapping it lets the AWS error be classified.
            Throwable e = (exception instanceof CompletionException || exception instanceof ExecutionException)
                ? exception.getCause() : exception;
            if (e instanceof AwsServiceException) {
                AwsServiceException awsEx = (AwsServiceException) e;
                if (awsEx.statusCode() == HttpStatus.SC_BAD_REQUEST && awsEx.awsErrorDetails().errorCode() != null &&
                    awsEx.awsErrorDetails().errorCode().startsWith("KMS.")) {
                    log.error("Bucket health checker resulted in a BYOK related error with error code: {}, status code: {}",
                        awsEx.awsErrorDetails().errorCode(), awsEx.statusCode(), awsEx);
                    return BucketHealthResult.BYOK;
                } else if (awsEx.statusCode() == HttpStatus.SC_FORBIDDEN &&
                    Objects.equals(awsEx.awsErrorDetails().errorCode(), "AccessDenied")) {
                    log.error("Bucket health checker resulted in a permission error for customer key: {}",
                        usesKms() ? sseCustomerEncryptionKey : "not enabled", awsEx);
                    if (usesKms()) {
                        return BucketHealthResult.BYOK;
                    } else {
                        return BucketHealthResult.PERMISSION;
                    }
                } else {
                    log.error("Bucket health checker returned an unclassified error for status code: {} error code: {}",
                        awsEx.statusCode(), awsEx.awsErrorDetails().errorCode(), awsEx);
                    return BucketHealthResult.UNCLASSIFIED;
                }
            }

            log.error("Bucket health checker returned unclassified error", e);
            return BucketHealthResult.UNCLASSIFIED;
        }
    }

    /**
     * Returns the canonical name of a known region, such as us-west-2 for us-west-2, and throws an
     * error naming the region config property when the region is unknown.
     */
    public static String validateAndGetS3RegionName(String s3Region) {
        try {
            return Regions.fromName(s3Region).getName();
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Configured " + KafkaConfig.TierS3RegionProp() + " '" + s3Region + "' is not known");
        }
    }

    /**
     * Bundles the clients built by client(config) with the v1 provider so that the constructor can
     * keep that provider for credential refreshes.
     */
    public static class AmazonS3ClientAndCredentialsProvider {
        private final AmazonS3 client;
        private final Optional<S3AsyncClient> asyncClientOpt;
        private final AWSCredentialsProvider credentialsProvider;

        public AmazonS3ClientAndCredentialsProvider(AmazonS3 client, Optional<S3AsyncClient> asyncClientOpt,
            AWSCredentialsProvider credentialsProvider) {
            this.client = client;
            this.asyncClientOpt = asyncClientOpt;
            this.credentialsProvider = credentialsProvider;
        }

        public AmazonS3 client() {
            return client;
        }

        public Optional<S3AsyncClient> asyncClientOpt() {
            return asyncClientOpt;
        }

        public AWSCredentialsProvider credentialsProvider() {
            return credentialsProvider;
        }
    }

    /**
     * Builds the v1 client: user agent prefix, optional custom SSL, path-style access, signer
     * override, then either an endpoint override with a validated region or a plain region.
     * Credentials come from a properties file when one is configured, otherwise the default chain,
     * and an assume-role ARN wraps them in an STS session provider. The async client is built from
     * the same config but may come back empty.
     */
    public static AmazonS3ClientAndCredentialsProvider client(S3TierObjectStoreConfig config) throws TierObjectStoreFatalException {
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        clientConfiguration.setUserAgentPrefix(config.s3UserAgentPrefix);
        SSLConnectionSocketFactory sslConnectionSocketFactory = getSSLConnectionSocketFactory(config);
        if (sslConnectionSocketFactory != null) {
            clientConfiguration.getApacheHttpClientConfig().setSslSocketFactory(sslConnectionSocketFactory);
        }
        AmazonS3ClientBuilder builder = AmazonS3ClientBuilder.standard();
        builder.setClientConfiguration(clientConfiguration);
        if (config.s3ForcePathStyleAccess) {
            builder.setPathStyleAccessEnabled(true);
        }
        if (config.s3SignerOverride.isPresent() && !config.s3SignerOverride.get().isEmpty()) {
            clientConfiguration.setSignerOverride(config.s3SignerOverride.get());
        }
        if (config.s3EndpointOverride.isPresent() && !config.s3EndpointOverride.get().isEmpty()) {
            String s3RegionName = S3TierObjectStore.validateAndGetS3RegionName(config.s3Region);
            // With an endpoint override the region is only used for request signing, so it must be
            // a name the SDK knows.
            builder.setEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(config.s3EndpointOverride.get(), s3RegionName));
        } else if (config.s3Region != null && !config.s3Region.isEmpty()) {
            builder.setRegion(config.s3Region);
        }
        log.debug("AWS_METADATA_SERVICE_TIMEOUT is {} seconds", System.getenv("AWS_METADATA_SERVICE_TIMEOUT"));
        AWSCredentialsProvider provider = config.s3CredFilePath
            .<AWSCredentialsProvider>map(PropertiesFileCredentialsProvider::new)
            .orElse(new DefaultAWSCredentialsProviderChain());
        if (config.assumeRoleArn.isPresent()) {
            AWSSecurityTokenServiceClientBuilder stsClientBuilder = AWSSecurityTokenServiceClient.builder();
            stsClientBuilder.setCredentials(provider);
            if (config.s3EndpointOverride.isPresent() && !config.s3EndpointOverride.get().isEmpty()) {
                String s3RegionName = S3TierObjectStore.validateAndGetS3RegionName(config.s3Region);
                stsClientBuilder.setRegion(s3RegionName);
            } else if (config.s3Region != null && !config.s3Region.isEmpty()) {
                stsClientBuilder.setRegion(config.s3Region);
            }
            AWSSecurityTokenService stsClient = stsClientBuilder.build();
            // The STS client signs with the base provider, and the session provider it feeds
            // renews the assumed-role credentials itself.
            provider = new STSAssumeRoleSessionCredentialsProvider.Builder(config.assumeRoleArn.get(), "tiered-storage")
                .withStsClient(stsClient)
                .build();
        }
        builder.setCredentials(provider);
        if (config.s3Ipv6Enabled) {
            builder.setDualstackEnabled(true);
        }

        return new AmazonS3ClientAndCredentialsProvider(builder.build(),
            buildAsyncClient(config, sslConnectionSocketFactory), provider);
    }

    /**
     * Returns empty when a custom SSL socket factory, a signer override or a credentials file is
     * configured, because this builder applies none of those settings; the store then runs only on
     * the v1 client. Otherwise it applies the same user agent, path style, endpoint, region and
     * dual-stack settings, using the default credentials chain or an assumed role.
     */
    private static Optional<S3AsyncClient> buildAsyncClient(S3TierObjectStoreConfig config,
        SSLConnectionSocketFactory sslConnectionSocketFactory) {
        if (sslConnectionSocketFactory != null) {
            log.error("Skip building S3 async client: sslConnectionSocketFactory is specified");
            return Optional.empty();
        }

        if (config.s3SignerOverride.isPresent() && !config.s3SignerOverride.get().isEmpty()) {
            log.error("Skip building S3 async client: s3SignerOverride is specified");
            return Optional.empty();
        }

        if (config.s3CredFilePath.isPresent() && !config.s3CredFilePath.get().isEmpty()) {
            log.error("Skip building S3 async client: s3CredFilePath is specified");
            return Optional.empty();
        }

        ClientOverrideConfiguration.Builder clientOverrideConfiguration = ClientOverrideConfiguration.builder();

        clientOverrideConfiguration.putAdvancedOption(SdkAdvancedClientOption.USER_AGENT_PREFIX, config.s3UserAgentPrefix);

        S3AsyncClientBuilder asyncClientBuilder = S3AsyncClient.builder();
        asyncClientBuilder.overrideConfiguration(clientOverrideConfiguration.build());
        asyncClientBuilder.forcePathStyle(config.s3ForcePathStyleAccess);
        if (config.s3EndpointOverride.isPresent() && !config.s3EndpointOverride.get().isEmpty()) {
            String s3RegionName = S3TierObjectStore.validateAndGetS3RegionName(config.s3Region);
            asyncClientBuilder.endpointOverride(URI.create(config.s3EndpointOverride.get()));
            asyncClientBuilder.region(Region.of(s3RegionName));
        } else if (config.s3Region != null && !config.s3Region.isEmpty()) {
            asyncClientBuilder.region(Region.of(config.s3Region));
        }

        log.debug("AWS_METADATA_SERVICE_TIMEOUT is {} seconds", System.getenv("AWS_METADATA_SERVICE_TIMEOUT"));
        AwsCredentialsProvider provider = DefaultCredentialsProvider.builder().build();
        if (config.assumeRoleArn.isPresent() && !config.assumeRoleArn.get().isEmpty()) {
            StsClient stsClient = StsClient.builder().credentialsProvider(provider).build();
            provider = StsAssumeRoleCredentialsProvider.builder()
                .stsClient(stsClient).refreshRequest(AssumeRoleRequest.builder()
                    .roleArn(config.assumeRoleArn.get()).roleSessionName("tiered-storage").build())
                .build();
        }
        asyncClientBuilder.credentialsProvider(provider);

        if (config.s3Ipv6Enabled) {
            asyncClientBuilder.dualstackEnabled(true);
        }

        return Optional.of(asyncClientBuilder.build());
    }

    /**
     * Compares the bucket's region with the configured one; a mismatch is only logged. When the
     * lookup call fails it is fatal for AWS itself, but only a warning when an endpoint override
     * points at a store that may not support the call.
     */
    private void expectBucket(final String bucket, final String expectedRegion, Optional<String> endpointOverride)
            throws TierObjectStoreFatalException {
        try {
            String actualRegion = client.getBucketLocation(bucket);
            // The v1 SDK reports us-east-1 buckets as US, so that pairing counts as a match.
            if (actualRegion.equals("US") && expectedRegion.equals("us-east-1")) {
                return;
            } else if (!expectedRegion.equals(actualRegion)) {
                log.warn("Bucket region {} does not match expected region {}", actualRegion, expectedRegion);
            }
        } catch (AmazonClientException ex) {
            if (!endpointOverride.isPresent() || endpointOverride.get().isEmpty()) {
                throw new TierObjectStoreFatalException("Failed to validate that bucket location for " + bucket + " matches location " +
                        expectedRegion + "; unable to call GetBucketLocation", ex);
            }
            log.warn("On-prem store does not implement S3 API's GetBucketLocation. "
                    + "Skipping check which ensures that actual bucket region matches expected region.");
        }
    }

    /**
     * Wraps an S3 body stream in an auto-aborting stream sized by the response's content length;
     * closing the response closes that stream.
     */
    private static class S3TierObjectStoreResponse implements TierObjectStoreResponse {
        private final AutoAbortingGenericInputStream inputStream;

        /**
         * @param inputStream object stream
         * @param autoAbortSize the threshold (in bytes) over which the remaining
         *                      stream will be aborted when closed prematurely.
         */
        S3TierObjectStoreResponse(InputStream inputStream, long autoAbortSize, long streamSize) {
            this.inputStream = new S3AutoAbortingInputStream(inputStream, autoAbortSize, streamSize);
        }

        @Override
        public void close() {
            inputStream.close();
        }

        @Override
        public InputStream getInputStream() {
            return inputStream;
        }
    }

    /**
     * Builds an SSLConnectionSocketFactory from the configured key store and trust store, or returns null if neither is set.
     */
    private static SSLConnectionSocketFactory getSSLConnectionSocketFactory(S3TierObjectStoreConfig config) throws TierObjectStoreFatalException {
        // add provider if passed configuration
        if (config.s3SecurityProviders.isPresent() && !config.s3SecurityProviders.get().trim().isEmpty()) {
            // Configured security providers are registered even when no key store or trust store
            // is set.
            Map<String, String> securityProviders = new HashMap<>();
            securityProviders.put("security.providers", config.s3SecurityProviders.get());
            SecurityUtils.addConfiguredSecurityProviders(securityProviders);
        }

        SSLConnectionSocketFactory sslConnectionSocketFactory = null;
        // keystore and trust store config is specified
        boolean hasCustomTrustStore = config.s3SslTrustStoreLocation.isPresent() &&
                !config.s3SslTrustStoreLocation.get().isEmpty() ;
        boolean hasCustomKeyStore = config.s3SslKeyStoreLocation.isPresent() &&
                !config.s3SslKeyStoreLocation.get().isEmpty() ;
        if (hasCustomTrustStore || hasCustomKeyStore) {
            try {
                SSLContextBuilder sslContextBuilder = SSLContexts.custom();

                // build trust store if passed configuration
                if (hasCustomTrustStore) {
                    // Type and password are read with get(), so they must be configured whenever a
                    // trust store location is.
                    KeyStore trustStore = KeyStore.getInstance(config.s3SslTrustStoreType.get());
                    try (FileInputStream trustKeyStoreFile = new FileInputStream(config.s3SslTrustStoreLocation.get())) {
                        trustStore.load(trustKeyStoreFile, config.s3SslTrustStorePassword.get().value().toCharArray());
                    }

                    // A null trust strategy means server certificates are checked against this
                    // store in the usual way.
                    sslContextBuilder.loadTrustMaterial(trustStore, null);
                }

                // build keystore if passed configuration
                if (hasCustomKeyStore) {
                    KeyStore keyStore = KeyStore.getInstance(config.s3SslKeyStoreType.get());
                    try (FileInputStream identityKeyStoreFile = new FileInputStream(config.s3SslKeyStoreLocation.get())) {
                        keyStore.load(identityKeyStoreFile, config.s3SslKeyStorePassword.get().value().toCharArray());
                    }
                    // The alias strategy ignores the aliases on offer and always picks one fixed
                    // alias, so the key store must hold the client key under that alias.
                    sslContextBuilder.loadKeyMaterial(keyStore, config.s3SslKeyPassword.get().value().toCharArray(),
                            (aliases, socket) -> "confluent.kafka");
                }

                sslContextBuilder.setProtocol(config.s3SslProtocol);

                if (config.s3SslProvider.isPresent() && !config.s3SslProvider.get().trim().isEmpty()) {
                    config.s3SslProvider.ifPresent(sslContextBuilder::setProvider);
                }

                SSLContext sslContext = sslContextBuilder.build();

                // Only the configured protocols are enabled; null cipher suites keep the defaults,
                // and the default verifier checks the server host name.
                sslConnectionSocketFactory = new SSLConnectionSocketFactory(
                        sslContext, config.s3SslEnabledProtocols.toArray(new String[0]), null, new DefaultHostnameVerifier());
            } catch (Exception e) {
                // Any problem loading the stores or building the context stops client creation
                // with a fatal error.
                throw new TierObjectStoreFatalException("Failed to load keystore or trust store for tiered object store", e);
            }
        }
        return sslConnectionSocketFactory;
    }

    /**
     * Always throws. For BadDigest with combined-object checksum protection, each local file is
     * checked: none corrupt means the data was damaged in transit and the upload is retriable,
     * while corrupt files give a checksum-invalid error that lists them. A ResetException is
     * fatal; everything else is retriable.
     */
    private void handleS3ExceptionForCombinedObject(Optional<String> errorCode, Throwable e, TierSegmentUpload<?> tierSegmentUpload) {
        ObjectStoreMetadata objectMetadata = tierSegmentUpload.objectMetadata();
        Map<String, String> metadata = objectMetadata.objectMetadata(clusterIdOpt, brokerIdOpt);
        String remotePath = keyPath(objectMetadata, ObjectType.SEGMENT_WITH_METADATA);

        if (errorCode.isPresent() && ERROR_CODE_BAD_DIGEST.equals(errorCode.get()) && checksumStoreOpt.isPresent() &&
            checksumStoreOpt.get().checksumProtectionEnabled(E2EChecksumProtectedObjectType.SEGMENT_WITH_METADATA)) {
            List<File> invalidFiles = tierSegmentUpload.validateFileChecksums(checksumStoreOpt.get(), metadata);

            // Valid local checksums mean the data was corrupted on the network, so the upload is retriable.
            if (invalidFiles.isEmpty()) {
                log.info("Network Error: On-network corruption of a file during upload: {} with metadata: {}",
                    remotePath, metadata);
                throw new TierObjectStoreRetriableException(
                    String.format("Failed to upload object, due to on-network corruption, to %s with metadata %s, type %s",
                        remotePath, metadata, ObjectType.SEGMENT_WITH_METADATA), e);
            } else {
                // Otherwise a local file is corrupt.
                throw new E2EChecksumInvalidException("Failed to upload CombinedObject segment due to an on-disk corruption of files: " + invalidFiles, e);
            }
        }

        if (e instanceof ResetException) {
            throw new TierObjectStoreFatalException("Failed to upload segment when S3 SDK attempted reset of InputStream: " + objectMetadata, e);
        }

        throw new TierObjectStoreRetriableException("Failed to upload segment due to unexpected error: " + objectMetadata, e);
    }

    /**
     * Always throws. A BadDigest on a multi-object part first runs the local checksum check, which
     * may throw a more specific error; failing that, the upload is retriable.
     */
    private void handleAmazonClientException(AmazonClientException e, ObjectStoreMetadata objectMetadata, ObjectType objectType, File file) {
        if (objectType != ObjectType.SEGMENT_WITH_METADATA && e instanceof AmazonS3Exception &&
            ERROR_CODE_BAD_DIGEST.equals(((AmazonS3Exception) e).getErrorCode())) {
            validateChecksumOnPutSegmentFailure(objectMetadata, objectType, file, e);
        }

        throw new TierObjectStoreRetriableException("Failed to upload segment: " + objectMetadata + " due to file: " + file, e);
    }

    /**
     * Reached from convertOperationException only on BadDigest; always throws, and is retriable
     * when the checksum check below returns without throwing.
     */
    private void handleS3ExceptionDuringSegmentUpload(S3Exception e, ObjectStoreMetadata objectMetadata, ObjectType objectType, File file) {
        if (objectType != ObjectType.SEGMENT_WITH_METADATA) {
            validateChecksumOnPutSegmentFailure(objectMetadata, objectType, file, e);
        }

        throw new TierObjectStoreRetriableException("Failed to upload segment: " + objectMetadata + " due to file: " + file, e);
    }

    /**
     * Compares the CRC recorded in the checksum store for the file with one recomputed from the
     * file now. Equal values mean the file is intact and the upload is retriable; different values
     * mean the file changed on disk and raise a checksum-invalid error. With no recorded CRC it
     * returns, leaving the caller to throw.
     */
    private void validateChecksumOnPutSegmentFailure(ObjectStoreMetadata objectMetadata, ObjectType objectType, File file, Throwable e) {
        Map<String, String> metadata = objectMetadata.objectMetadata(clusterIdOpt, brokerIdOpt);
        String filePath = file.getAbsolutePath();
        Optional<String> crc = Optional.empty();
        String remotePath = keyPath(objectMetadata, objectType);

        if (checksumStoreOpt.isPresent() &&
            checksumStoreOpt.get().checksumProtectionEnabled(objectType.toE2EChecksumProtectedObjectType())) {
            crc = E2EChecksumUtils.getBase64CrcFromStore(checksumStoreOpt.get(), file, metadata);
        }

        if (crc.isPresent()) {
            // A matching recalculated checksum means the data was corrupted on the network, so the upload is retriable.
            Optional<String> recalculatedCrc = E2EChecksumUtils.compute32BitBase64Crc32c(file);
            if (crc.equals(recalculatedCrc)) {
                log.info("Network Error: On-network corruption of a file during upload: {} with expected CRC value: {} and recalculated CRC value: {}",
                    filePath, crc.get(), recalculatedCrc.get());
                throw new TierObjectStoreRetriableException(
                        String.format("Failed to upload object, due to on-network corruption, to %s with metadata %s, file %s, type %s",
                                remotePath, metadata, file, objectType), e);
            } else {
                throw new E2EChecksumInvalidException("Failed to upload object due to an on-disk corruption of file: " + filePath, e);
            }
        }
    }
}
