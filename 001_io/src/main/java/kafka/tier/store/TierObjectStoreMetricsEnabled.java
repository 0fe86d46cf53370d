/*
 * Wraps another TierObjectStore, forwards each overridden call to it, and adds latency and count
 * metrics around some of those calls. A Time clock is read before and after a delegated call, and
 * the difference is recorded into sensors held by a TierObjectStoreMetrics built from the Metrics
 * registry passed to the constructor. Fragment fetches also bump a counter for each fragment type
 * before the fetch is issued. Segment uploads record both latency and how many objects the upload
 * wrote. Many methods, including most async variants, pass straight through with no metrics.
 */
package kafka.tier.store;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import kafka.server.ReplicaManager;
import kafka.tier.TopicIdPartition;
import kafka.tier.exceptions.TierObjectStoreRetriableException;
import kafka.tier.store.objects.FragmentType;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.TierSegmentUpload;
import kafka.tier.store.objects.metadata.ObjectMetadata;
import kafka.tier.store.objects.metadata.ObjectStoreMetadata;

import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.server.multitenant.MultiTenantMetadata;
import org.apache.kafka.server.util.KafkaScheduler;

public class TierObjectStoreMetricsEnabled extends TierObjectStore {

    /**
     * The wrapped store that does all the actual I/O; every method here ends by delegating to it.
     */
    private TierObjectStore inner;
    /**
     * Owns the sensors written by this wrapper; it is created once per wrapper from the supplied
     * Metrics registry.
     */
    private TierObjectStoreMetrics tierObjectStoreMetrics;
    /**
     * Latencies are the difference of two millisecond readings, so a call finishing within the
     * same millisecond records 0.
     */
    private Time time;

    public TierObjectStoreMetricsEnabled(TierObjectStore inner,
                                         Metrics metrics,
                                         Time time) {
        this.inner = inner;
        this.tierObjectStoreMetrics = new TierObjectStoreMetrics(metrics);
        this.time = time;
    }

    @Override
    public String keyPrefix() {
        return inner.keyPrefix();
    }

    @Override
    public Backend getBackend() {
        return inner.getBackend();
    }

    @Override
    public Map<String, List<VersionInformation>> listObject(String keyPrefix, boolean getVersionInfo) {
        // Latency is recorded only when the inner call returns normally; an exception from
        // listObject skips the record, unlike the finally block used for fragment fetches.
        long startTime = time.milliseconds();

        Map<String, List<VersionInformation>> objList = inner.listObject(keyPrefix, getVersionInfo);

        long endTime = time.milliseconds();
        tierObjectStoreMetrics.listLatency().record(endTime - startTime);

        return objList;
    }

    @Override
    public CompletableFuture<Map<String, List<VersionInformation>>> listObjectAsync(String keyPrefix,
            boolean getVersionInfo) {
        // The async listing is not timed.
        return inner.listObjectAsync(keyPrefix, getVersionInfo);
    }

    @Override
    public TierObjectStoreResponse getObjectStoreFragment(
            ObjectStoreMetadata objectMetadata,
            FragmentType fragmentType,
            Long relativeByteOffsetStart,
            Long relativeByteOffsetEndExclusive,
            VersionInformation versionInformation) throws IOException {
        // The fetch counter is bumped before the inner call, so it counts attempts, including
        // fetches that later fail.
        recordFetchMetrics(fragmentType);
        long startTime = time.milliseconds();
        // The try/finally records get latency even when the inner fetch throws, so failed fetches
        // show up in the latency sensor.
        try {
            return inner.getObjectStoreFragment(
                    objectMetadata,
                    fragmentType,
                    relativeByteOffsetStart,
                    relativeByteOffsetEndExclusive,
                    versionInformation);
        } finally {
            long endTime = time.milliseconds();
            tierObjectStoreMetrics.getLatency().record(endTime - startTime);
        }
    }

    @Override
    public CompletableFuture<TierObjectStoreResponse> getObjectStoreFragmentAsync(ObjectStoreMetadata objectMetadata,
            FragmentType fragmentType,
            Long byteOffset,
            Long byteOffsetEndExclusive,
            VersionInformation versionInformation) {
        // The async fetch is counted the same way, but no latency is recorded for it.
        recordFetchMetrics(fragmentType);
        return inner.getObjectStoreFragmentAsync(objectMetadata, fragmentType, byteOffset, byteOffsetEndExclusive,
                versionInformation);
    }

    /**
     * Maps each fragment type to its own counter. The switch has no default, so a FragmentType
     * value not named here records nothing and raises no error.
     */
    private void recordFetchMetrics(FragmentType fragmentType) {
        switch (fragmentType) {
            case SEGMENT:
                tierObjectStoreMetrics.segmentFetched().record();
                break;
            case OFFSET_INDEX:
                tierObjectStoreMetrics.offsetIndexFetched().record();
                break;
            case TIMESTAMP_INDEX:
                tierObjectStoreMetrics.timestampIndexFetched().record();
                break;
            case TRANSACTION_INDEX:
                tierObjectStoreMetrics.transactionIndexFetched().record();
                break;
            case PRODUCER_STATE:
                tierObjectStoreMetrics.producerStateFetched().record();
                break;
            case EPOCH_STATE:
                tierObjectStoreMetrics.epochStateFetched().record();
                break;
            case TIER_STATE_SNAPSHOT:
                tierObjectStoreMetrics.tierStateFetched().record();
                break;
        }
    }

    @Override
    public TierObjectStoreResponse getObject(
            ObjectStoreMetadata objectMetadata,
            ObjectType objectType,
            Long byteOffsetStart,
            Long byteOffsetEndExclusive,
            VersionInformation versionInformation) throws IOException {
        // Whole-object gets are neither timed nor counted; the fetch counters are only keyed by
        // FragmentType.
        return inner.getObject(objectMetadata,
                objectType,
                byteOffsetStart,
                byteOffsetEndExclusive,
                versionInformation);
    }

    @Override
    public ByteBuffer getSnapshot(ObjectStoreMetadata metadata, FragmentType fragmentType, int estimatedBufferSize) {
        return inner.getSnapshot(metadata, fragmentType, estimatedBufferSize);
    }

    @Override
    public CompletableFuture<ByteBuffer> getSnapshotAsync(ObjectStoreMetadata metadata,
            FragmentType fragmentType,
            int estimatedBufferSize) {
        return inner.getSnapshotAsync(metadata, fragmentType, estimatedBufferSize);
    }

    @Override
    public ByokKeyHolder prepPutSegment(TopicIdPartition topicIdPartition) throws TierObjectStoreRetriableException, IOException {
        return inner.prepPutSegment(topicIdPartition);
    }

    @Override
    public String putObject(ObjectStoreMetadata objectMetadata, File file, ObjectType objectType) throws TierObjectStoreRetriableException, IOException {
        return inner.putObject(objectMetadata, file, objectType);
    }

    @Override
    public CompletableFuture<String> putObjectAsync(ObjectStoreMetadata objectMetadata,
            File file,
            ObjectType objectType) {
        return inner.putObjectAsync(objectMetadata, file, objectType);
    }

    @Override
    public String putBuffer(ObjectStoreMetadata objectMetadata, ByteBuffer buffer, ObjectType objectType)
            throws TierObjectStoreRetriableException, IOException {
        return inner.putBuffer(objectMetadata, buffer, objectType);
    }

    @Override
    public CompletableFuture<String> putBufferAsync(ObjectStoreMetadata objectMetadata, ByteBuffer buffer, ObjectType objectType) {
        return inner.putBufferAsync(objectMetadata, buffer, objectType);
    }

    @Override
    public void restoreObjectByCopy(ObjectMetadata objectMetadata, String key, VersionInformation lastLiveVersion) {
        inner.restoreObjectByCopy(objectMetadata, key, lastLiveVersion);
    }

    @Override
    public CompletableFuture<Void> restoreObjectByCopyAsync(ObjectMetadata objectMetadata,
            String key,
            VersionInformation lastLiveVersion) {
        return inner.restoreObjectByCopyAsync(objectMetadata, key, lastLiveVersion);
    }

    @Override
    public void putSegment(TierSegmentUpload tierSegmentUpload) throws TierObjectStoreRetriableException, IOException {
        // If putSegment throws, recordUploadMetrics is skipped, so neither latency nor object
        // count is recorded for failed uploads.
        long startTime = time.milliseconds();

        inner.putSegment(tierSegmentUpload);

        long endTime = time.milliseconds();
        recordUploadMetrics(endTime - startTime, tierSegmentUpload);
    }

    @Override
    public CompletableFuture<Void> putSegmentAsync(TierSegmentUpload<?> tierSegmentUpload) {
        long startTime = time.milliseconds();
        CompletableFuture<Void> result = inner.putSegmentAsync(tierSegmentUpload);
        // thenApply runs only on normal completion, so failed async uploads record nothing. The
        // method returns the inner future rather than the derived one, so callers do not wait for
        // the metric update, and an exception thrown while recording (such as an unknown put mode)
        // does not reach them. If the inner future is already complete, the callback runs at once
        // on the calling thread.
        result.thenApply(res -> {
            long endTime = time.milliseconds();
            recordUploadMetrics(endTime - startTime, tierSegmentUpload);
            return null;
        });
        return result;
    }

    /**
     * Records put latency first, then the number of objects this upload wrote. For example, a
     * LegacyMultiObject upload with a producer-state snapshot and an epoch state but no
     * transaction index counts 3 + 1 + 1 = 5, while a CombinedObject upload always counts 1.
     */
    private void recordUploadMetrics(long latency, TierSegmentUpload<?> tierSegmentUpload) {
        tierObjectStoreMetrics.putLatency().record(latency);
        int totalObjects = 0;
        switch (tierSegmentUpload.putMode()) {
            case CombinedObject:
                totalObjects = 1;
                break;
            case LegacyMultiObject:
                // segment, offsetIndex, timeIndex
                totalObjects = 3;
                // optional objects
                if (tierSegmentUpload.producerStateSnapshotOpt().isPresent())
                    totalObjects++;
                if (tierSegmentUpload.txnIdxOpt().isPresent())
                    totalObjects++;
                if (tierSegmentUpload.epochStateOpt().isPresent())
                    totalObjects++;
                break;
            // Put latency has already been recorded by this point. In the synchronous path this
            // exception propagates to the caller after the inner upload has completed.
            default:
                throw new IllegalArgumentException("Unknown segment PUT mode: " + tierSegmentUpload.putMode());
        }
        tierObjectStoreMetrics.segmentObjectsUploaded().record(totalObjects);
    }

    @Override
    public void deleteSegment(ObjectMetadata objectMetadata) throws IOException {
        long startTime = time.milliseconds();
        inner.deleteSegment(objectMetadata);
        long endTime = time.milliseconds();
        // As with the other synchronous calls, delete latency is recorded only if deleteSegment
        // returns without throwing.
        tierObjectStoreMetrics.deleteLatency().record(endTime - startTime);
    }

    @Override
    public CompletableFuture<Void> deleteSegmentAsync(ObjectMetadata objectMetadata) {
        long startTime = time.milliseconds();
        CompletableFuture<Void> future = inner.deleteSegmentAsync(objectMetadata);
        // This mirrors putSegmentAsync: delete latency is recorded only on normal completion, and
        // the caller gets the original inner future.
        future.thenApply(res -> {
            long endTime = time.milliseconds();
            tierObjectStoreMetrics.deleteLatency().record(endTime - startTime);
            return null;
        });
        return future;
    }

    @Override
    public BucketHealthResult checkBucketHealth() {
        long startTime = time.milliseconds();
        BucketHealthResult result = inner.checkBucketHealth();
        // Health-check latency is recorded only when checkBucketHealth returns normally.
        tierObjectStoreMetrics.checkBucketHealthLatency().record(time.milliseconds() - startTime);
        return result;
    }

    @Override
    public void deleteVersions(List<KeyAndVersion> keys) {
        inner.deleteVersions(keys);
        // Records the number of keys requested, after the inner call returns. An empty list
        // records 0, and an exception from the inner call records nothing.
        tierObjectStoreMetrics.objectVersionsDeleted().record(keys.size());
    }

    @Override
    public CompletableFuture<Void> deleteVersionsAsync(List<KeyAndVersion> keys) {
        // Async version deletes are not counted.
        return inner.deleteVersionsAsync(keys);
    }

    @Override
    public TierObjectAttribute objectExists(ObjectStoreMetadata objectMetadata, ObjectType type) throws TierObjectStoreRetriableException, IOException {
        long startTime = time.milliseconds();
        // Timed only on normal return; a TierObjectStoreRetriableException or IOException skips
        // the latency record.
        TierObjectAttribute attr = inner.objectExists(objectMetadata, type);
        long endTime = time.milliseconds();
        tierObjectStoreMetrics.objectExistsLatency().record(endTime - startTime);
        return attr;
    }

    @Override
    public CompletableFuture<TierObjectAttribute> objectExistsAsync(ObjectStoreMetadata objectMetadata, ObjectType type) {
        // The async existence check carries no latency metric.
        return inner.objectExistsAsync(objectMetadata, type);
    }

    @Override
    public void close() {
        // Only the inner store is closed; the sensors in tierObjectStoreMetrics are left as they
        // are.
        inner.close();
    }

    @Override
    public void initMultiTenantEncryptionSupport(
            MultiTenantMetadata multiTenantMetadata,
            ReplicaManager replicaManager,
            KafkaScheduler kafkaScheduler) {
        // Encryption setup is forwarded unchanged; this wrapper keeps no state of its own for it.
        inner.initMultiTenantEncryptionSupport(multiTenantMetadata, replicaManager, kafkaScheduler);
    }
}
