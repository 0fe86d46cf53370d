/*
 * Runs one broker-side recovery data upload job at a time. The requested partitions are spread
 * round-robin across a fixed thread pool of upload tasks, and the job advances only when a caller
 * polls for its result. A poll that finds every task done uploads each log directory's tier
 * offsets, gathers per-partition results, merges them into the metadata object stored for the
 * job's identifier and broker, and marks the job completed. A completed poll then cleans up: it
 * cancels leftover futures, shuts down the pool, deletes local recovery upload files and clears
 * the current job id so a new job can start.
 */
package kafka.tier.tools;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kafka.cluster.Partition;
import kafka.server.KafkaConfig;
import kafka.server.ReplicaManager;
import kafka.tier.TopicIdPartition;
import kafka.tier.exceptions.TierObjectStoreFatalException;
import kafka.tier.state.FileTierPartitionStateUploadObject;
import kafka.tier.store.TierObjectStore;
import kafka.tier.store.TierObjectStoreFunctionUtils;
import kafka.tier.store.TierObjectStoreResponse;
import kafka.tier.store.VersionInformation;
import kafka.tier.store.objects.FragmentType;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.metadata.TierOffsetsRecoveryUploadMetadata;
import kafka.tier.store.objects.metadata.TierRecoveryUploadMetadata;

import org.apache.kafka.common.TopicPartition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.collection.JavaConverters;

public class TierRecoveryDataUploadCoordinator {
    /**
     * Version written into every metadata object this class uploads.
     */
    static final Integer CURRENT_METADATA_VERSION = 0;
    /**
     * Stored metadata with a version below this is discarded and replaced instead of merged.
     */
    private static final Integer MIN_SUPPORTED_VERSION = 0;
    private static final Logger log = LoggerFactory.getLogger(TierRecoveryDataUploadCoordinator.class);

    private final ObjectMapper objectMapper;

    private final KafkaConfig config;
    private final ReplicaManager replicaManager;
    private final TierObjectStore objectStore;
    /**
     * Job results by id in insertion order. Once an insert makes the size 11, the eldest entry is
     * dropped, so only the ten newest jobs, the current one included, can be looked up.
     */
    private LinkedHashMap<UUID, TierRecoveryDataUploadResult> results =
            new LinkedHashMap<UUID, TierRecoveryDataUploadResult>() {
                @Override
                protected boolean removeEldestEntry(Map.Entry<UUID, TierRecoveryDataUploadResult> eldest) {
                    return this.size() > 10;
                }
            };
    /**
     * One entry per task submitted for the current job; emptied by cleanup.
     */
    private List<TierPartitionStateUploadTaskFuture> futures;
    private ExecutorService executorService;
    /**
     * Null whenever no job is active. A non-null value is what makes
     * initiateTierRecoveryDataUpload refuse to start another job.
     */
    private UUID currentJobId;

    public TierRecoveryDataUploadCoordinator(KafkaConfig config,
                                             ReplicaManager replicaManager,
                                             TierObjectStore objectStore) {

        this.objectMapper = new ObjectMapper();
        this.futures = new ArrayList<>();
        this.executorService = null;
        this.currentJobId = null;

        this.config = config;
        this.replicaManager = replicaManager;
        this.objectStore = objectStore;
    }

    /**
     * Starts a job and returns its id, or throws IllegalStateException while a job id is still
     * set, which lasts until a poll sees that job completed or shutdown runs. Because this method
     * and getJobResult are both synchronized, a poller cannot see the job before its futures and
     * RUNNING status are in place.
     */
    public synchronized UUID initiateTierRecoveryDataUpload(Set<TopicIdPartition> topicIdPartitions,
                                                            String identifier,
                                                            int numThreads) {
        // Guards splitTopicPartitionByTask, which takes its index modulo the thread count.
        if (numThreads < 1) {
            String errorMessage = "numThreads must be greater than 0";
            log.error(errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }

        if (currentJobId == null) {
            currentJobId = UUID.randomUUID();
            results.put(currentJobId, new TierRecoveryDataUploadResult(identifier));
            executorService = Executors.newFixedThreadPool(numThreads);
            // May yield fewer lists than threads: 2 partitions with 4 threads give 2 tasks. An
            // empty set gives no tasks at all, so the job completes on the first poll.
            List<List<TopicIdPartition>> topicIdPartitionsByTask = splitTopicPartitionByTask(topicIdPartitions, numThreads);

            for (List<TopicIdPartition> topicIdPartitionsForTask : topicIdPartitionsByTask) {
                // Each task gets its own set copy of its slice.
                TierPartitionStateUploadTask task =
                        new TierPartitionStateUploadTask(new HashSet<>(topicIdPartitionsForTask),
                                objectStore,
                                replicaManager.logManager(),
                                identifier,
                                config);
                Future<Map<TopicIdPartition, TierPartitionStateUploadResult>> future = executorService.submit(task);
                futures.add(new TierPartitionStateUploadTaskFuture(task, future));
            }

            results.get(currentJobId).setStatus(TierRecoveryDataUploadJobStatus.RUNNING);

            log.info("Initiated tier recovery data upload job with id: " + currentJobId + " for identifier: " + identifier);
            return currentJobId;
        }

        String errorMessage = "Upload tier recovery data upload job with id: " + currentJobId + " is already running";
        log.error(errorMessage);
        throw new IllegalStateException(errorMessage);
    }

    /**
     * Polling drives the job: only a call with the current id checks the tasks and, once the job
     * is completed, cleans up. An id that was never issued, or that has been evicted from results,
     * gets a placeholder result rather than null.
     */
    public synchronized TierRecoveryDataUploadResult getJobResult(UUID jobId) throws IOException {

        if (jobId.equals(currentJobId)) {
            maybeUpdateJobStatus();
            // Cleanup clears currentJobId, so later polls with this id take the old-job branch and
            // read the stored result.
            if (results.get(jobId).status() == TierRecoveryDataUploadJobStatus.COMPLETED) {
                cleanup();
            } else {
                log.info("Current job id: " + jobId + " is still running.");
            }
        } else if (!results.containsKey(jobId)) {
            log.error("Received unknown job id: " + jobId);
            return TierRecoveryDataUploadResult.makeDummyJobResult();
        } else {
            log.info("Retrieving result for old job id: " + jobId);
        }
        return results.get(jobId);
    }

    /**
     * Also deletes the recovery upload files in each log directory when no job is active.
     */
    public void shutdown() throws IOException {
        cleanup();
    }

    /**
     * Both terminal states return early, so offsets and metadata are uploaded at most once per
     * job.
     */
    private synchronized void maybeUpdateJobStatus() {
        if (results.get(currentJobId).status() == TierRecoveryDataUploadJobStatus.COMPLETED
                || results.get(currentJobId).status() == TierRecoveryDataUploadJobStatus.DATA_UPLOAD_COMPLETED) {
            return;
        }

        // Every task future must report done before the upload phase begins; until then the status
        // stays RUNNING.
        boolean completed = true;
        for (TierPartitionStateUploadTaskFuture future : futures) {
            if (!future.isDone()) {
                completed = false;
            }
        }

        if (completed) {
            uploadTierOffsets();
            results.get(currentJobId).setStatus(TierRecoveryDataUploadJobStatus.DATA_UPLOAD_COMPLETED);
            log.info("FTPS file uploads and tier offsets uploads for job with id: " + currentJobId + " completed");
            // The finally marks the job COMPLETED even if the metadata step throws. That exception
            // still leaves getJobResult, so cleanup happens on the next poll, which returns early
            // here and then sees COMPLETED.
            try {
                updateCurrentJobResult();
            } finally {
                results.get(currentJobId).setStatus(TierRecoveryDataUploadJobStatus.COMPLETED);
            }
        }
    }

    /**
     * Records each partition whose task reported an exception, mapped to its exception type. It
     * then uploads metadata covering all collected results, the failed ones included.
     */
    private void updateCurrentJobResult() {
        Map<TopicIdPartition, TierPartitionStateUploadResult> ftpsUploadRes = getFtpsUploadResult();
        Map<TopicIdPartition, String> failedPartitions = new HashMap<>();

        ftpsUploadRes.forEach((topicIdPartition, uploadResult) -> {
            if (uploadResult.hasException()) {
                failedPartitions.put(topicIdPartition, uploadResult.exceptionType());
            }
        });

        results.get(currentJobId).setFailedPartitions(failedPartitions);
        uploadTierRecoveryUploadMetadata(ftpsUploadRes);
    }

    /**
     * Merges the per-partition maps of all tasks. A task whose get throws is logged and
     * contributes no entries, so its partitions appear neither as failed nor in the uploaded
     * metadata.
     */
    private Map<TopicIdPartition, TierPartitionStateUploadResult> getFtpsUploadResult() {
        Map<TopicIdPartition, TierPartitionStateUploadResult> result = new HashMap<>();

        for (TierPartitionStateUploadTaskFuture future : futures) {
            try {
                result.putAll(future.get());
            } catch (Exception e) {
                log.error("Received unexpected exception while retrieving upload task result", e);
            }
        }
        return result;
    }

    /**
     * Read-modify-write of one JSON object per identifier and broker. Entries from an earlier
     * upload under the same identifier are kept, unless this job uploaded the same partition, in
     * which case the new entry replaces the old one.
     */
    private void uploadTierRecoveryUploadMetadata(Map<TopicIdPartition, TierPartitionStateUploadResult> ftpsUploadRes) {
        String currentJobIdentifier = results.get(currentJobId).identifier();
        TierRecoveryUploadMetadata objectMetadata = new TierRecoveryUploadMetadata(
                currentJobIdentifier,
                config.brokerId());

        TierRecoveryUploadMetadataJson oldUploadMetadata = null;

        try {
            // The listing only decides between merging into an existing object and creating a new
            // one.
            String metadataPrefix = TierRecoveryUploadMetadata.pathPrefix("",
                    currentJobIdentifier,
                    config.brokerId());
            Map<String, List<VersionInformation>> objects =
                    TierObjectStoreFunctionUtils.listObject(() -> false,
                            objectStore,
                            metadataPrefix,
                            false);
            // More than one match throws IllegalStateException. None of the catches below handle
            // it, so it leaves this method without recording a metadata outcome.
            if (objects.size() > 1) {
                throw new IllegalStateException(String.format("Found multiple tier recovery data upload metadata files for "
                        + "identifier: %s. Expected at most 1.", currentJobIdentifier));
            } else if (!objects.isEmpty()) {
                TierObjectStoreResponse resp = TierObjectStoreFunctionUtils.getObjectStoreFragment(() -> false,
                        objectStore,
                        objectMetadata,
                        FragmentType.TIER_RECOVERY_METADATA_UPLOAD);
                // Reads the whole object in 1024-byte chunks before parsing. Both this decoding
                // and the getBytes call below use the platform default charset.
                try (InputStream stream = resp.getInputStream()) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    int length;
                    byte[] buf = new byte[1024];
                    while ((length = stream.read(buf)) != -1) {
                        outputStream.write(buf, 0, length);
                    }

                    oldUploadMetadata =
                            objectMapper.readValue(outputStream.toString(), TierRecoveryUploadMetadataJson.class);
                    // MIN_SUPPORTED_VERSION is 0, so this rejects only negative versions.
                    if (oldUploadMetadata.version < MIN_SUPPORTED_VERSION) {
                        log.error("Found tier recovery upload metadata with unsupported version: " + oldUploadMetadata.version
                                + ". Creating new metadata file.");
                        oldUploadMetadata = null;
                    }
                }
            }
        } catch (TierObjectStoreFatalException e) {
            // A fatal store error on lookup fails the metadata upload, so stored metadata is kept.
            log.error("Could not retrieve existing tier recovery data upload metadata", e);
            results.get(currentJobId).setMetadataUploadFailed(e);
            return;
        } catch (IOException | InterruptedException e) {
            log.error("Received exception while retrieving tier recovery data upload metadata", e);
            results.get(currentJobId).setMetadataUploadFailed(e);
            return;
        }

        // Leadership is sampled now, when metadata is written, not when each partition was
        // uploaded. Partitions this broker does not lead are recorded as false.
        Map<TopicPartition, Boolean> partitionLeaderMap = new HashMap<>();
        replicaManager.leaderPartitionsIterator().foreach((Partition partition) -> {
            partitionLeaderMap.put(partition.topicPartition(), true);
            return null;
        });

        Map<String, PartitionUploadInfo> partitionUploadInfoMap =
                oldUploadMetadata != null ? oldUploadMetadata.partitions : new HashMap<>();

        // Keys are the partition's string form, so a matching key carried over from old metadata
        // is overwritten.
        ftpsUploadRes.forEach((topicIdPartition, uploadResult) ->
                partitionUploadInfoMap.put(
                        topicIdPartition.toString(),
                        new PartitionUploadInfo(
                                String.valueOf(uploadResult.uploadPath()),
                                partitionLeaderMap.getOrDefault(topicIdPartition.topicPartition(), false))));

        try {
            TierRecoveryUploadMetadataJson uploadMetadata =
                    new TierRecoveryUploadMetadataJson(CURRENT_METADATA_VERSION, partitionUploadInfoMap);
            String uploadMetadataStr = objectMapper.writeValueAsString(uploadMetadata);
            ByteBuffer buffer = ByteBuffer.wrap(uploadMetadataStr.getBytes());

            // Uses the same metadata object as the read above, so the stored copy is replaced with
            // the merged map.
            TierObjectStoreFunctionUtils.putBuffer(() -> false,
                    objectStore,
                    objectMetadata,
                    buffer,
                    ObjectType.TIER_RECOVERY_METADATA_UPLOAD);
            results.get(currentJobId).setMetadataUploadSucceeded();
        } catch (IOException | InterruptedException | TierObjectStoreFatalException e) {
            log.error("Received exception while creating tier recovery data upload metadata", e);
            results.get(currentJobId).setMetadataUploadFailed(e);
        }
    }

    /**
     * Uploads one object per log directory, keyed by directory, identifier and broker id. A
     * failure for one directory is recorded and the loop moves on. Success is recorded only if no
     * directory failed, which includes the case of having no directories.
     */
    private void uploadTierOffsets() {
        Map<String, ByteBuffer> tierOffsets = replicaManager.logManager().readTierOffsets();
        boolean success = true;

        for (Map.Entry<String, ByteBuffer> tierOffsetsFile : tierOffsets.entrySet()) {
            String currentJobIdentifier = results.get(currentJobId).identifier();
            String logDir = tierOffsetsFile.getKey();
            ByteBuffer buffer = tierOffsetsFile.getValue();

            TierOffsetsRecoveryUploadMetadata tierOffsetsUploadMetadata = new TierOffsetsRecoveryUploadMetadata(
                    logDir,
                    currentJobIdentifier,
                    config.brokerId());

            try {
                TierObjectStoreFunctionUtils.putBuffer(() -> false,
                        objectStore,
                        tierOffsetsUploadMetadata,
                        buffer,
                        ObjectType.TIER_OFFSETS_UPLOAD);
            } catch (IOException | InterruptedException | TierObjectStoreFatalException e) {
                log.error("Failed to upload tier recovery data offsets", e);
                results.get(currentJobId).setTierOffsetsUploadFailed(e);
                success = false;
            }
        }

        if (success) {
            results.get(currentJobId).setTierOffsetsUploadSucceeded();
        }
    }

    /**
     * Deals partitions round-robin in set iteration order: 5 partitions over 2 tasks go to lists
     * 0,1,0,1,0, giving sizes 3 and 2. A list is created only when the index first reaches it, so
     * no list is ever empty.
     */
    private List<List<TopicIdPartition>> splitTopicPartitionByTask(Set<TopicIdPartition> topicIdPartitions,
                                                                   int numTasks) {

        List<List<TopicIdPartition>> splitPartitions = new ArrayList<>();

        int index = 0;
        for (TopicIdPartition topicIdPartition : topicIdPartitions) {
            if (splitPartitions.size() <= index) {
                splitPartitions.add(new ArrayList<>());
            }
            splitPartitions.get(index).add(topicIdPartition);
            index = (index + 1) % numTasks;
        }

        return splitPartitions;
    }

    private synchronized void cleanup() throws IOException {
        // Clearing the id first lets a new job be initiated once this returns.
        currentJobId = null;
        if (executorService != null) {
            for (TierPartitionStateUploadTaskFuture future : futures) {
                // Cancellation is retried until the future reports done.
                while (!future.isDone()) {
                    future.cancel();
                }
            }
            executorService.shutdown();
        }

        // Reset even when no pool existed, so the idle state always has a null executor and no
        // futures.
        executorService = null;
        futures.clear();

        // Deletes recovery upload files in every configured log directory, passing the checksum
        // setting through.
        boolean checksumEnabled = config.confluentConfig().tierChecksumFeatureEnabled();
        for (String logDir : JavaConverters.asJavaCollection(config.logDirs())) {
            FileTierPartitionStateUploadObject.cleanupRecoveryUploads(logDir, checksumEnabled);
        }

    }
}
