/*
 * Copies this node's KRaft metadata snapshots to tiered object storage and deletes the remote
 * copies once their retention has passed. Construction starts a listing of this node's existing
 * remote snapshot objects, and no upload runs until that listing succeeds; its success schedules
 * deletions (when enabled) and the first upload. The startup and new-snapshot Raft callbacks
 * record local snapshots in Context and then request an upload. Each upload event reads the newest
 * local snapshot not yet stored remotely in full to reject corruption, sends it, and then chains
 * the next upload. All work runs as events on the executor that read and write the shared Context,
 * and retriable failures are rescheduled with a delay that grows with the retry count.
 */
package kafka.tier.raft;

import io.confluent.kafka.concurrent.EventExecutor;
import io.confluent.kafka.raft.SimpleRaftTracer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import kafka.server.KafkaRaftServer;
import kafka.tier.exceptions.E2EChecksumInvalidException;
import kafka.tier.exceptions.TierObjectStoreRetriableException;
import kafka.tier.store.TierObjectStore;
import kafka.tier.store.VersionInformation;
import kafka.tier.store.objects.metadata.KRaftSnapshotMetadata;

import org.apache.kafka.common.TopicIdPartition;
import org.apache.kafka.common.errors.CorruptRecordException;
import org.apache.kafka.common.metrics.Sensor;
import org.apache.kafka.common.utils.BufferSupplier;
import org.apache.kafka.common.utils.LogContext;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.metadata.MetadataRecordSerde;
import org.apache.kafka.raft.OffsetAndEpoch;
import org.apache.kafka.raft.internals.RecordsIterator;
import org.apache.kafka.server.common.ApiMessageAndVersion;
import org.apache.kafka.server.fault.FaultHandler;
import org.apache.kafka.server.fault.LoggingFaultHandler;
import org.apache.kafka.snapshot.FileRawSnapshotReader;
import org.apache.kafka.snapshot.Snapshots;
import org.slf4j.Logger;

/**
 * Manages interactions with the tiered storage tier for KRaft snapshots.
 *
 * This includes listing pre-existing remote objects using ListRemoteObjects on
 * startup, and scheduling their deletion once their retention has passed.
 *
 * Every time a snapshot is generated, we compare pending local snapshot uploads
 * to the list of remote objects, and schedule upload of the remaining local object set.
 */
public final class KRaftSnapshotManager implements SimpleRaftTracer {
    /**
     * Runs every listing, upload, delete and callback event; the Context fields are read and
     * written from inside those events.
     */
    private final EventExecutor executor;
    private final TierObjectStore objectStore;
    private final KRaftSnapshotMetrics metrics;
    private final Logger logger;
    /**
     * Resolves a partition to its local log directory; an empty result stops both timestamp
     * reading and upload for that partition's snapshots.
     */
    private final Function<TopicIdPartition, Optional<Path>> topicIdPath;
    private final FaultHandler faultHandler;
    private final String clusterId;
    private final int nodeId;
    /**
     * Both suppliers are read each time they are used, so a changed setting applies to the next
     * listing, upload or delete scheduled.
     */
    private final Supplier<Boolean> deleteEnable;
    private final Supplier<Long> retentionMs;
    private final Time time;
    /**
     * Taken once from the object store at construction and passed to listing and deletion.
     */
    private final String keyPrefix;

    /**
     * Caps only the extra delay of delete retries; listing and upload retries use their own
     * ten-second cap.
     */
    private static final long MAX_REMOTE_RETRY_SECONDS = TimeUnit.MINUTES.toSeconds(1);

    /**
     * Mutable state shared by the executor events; none of it is guarded by locks in this class.
     */
    static final class Context {
        int remoteListRetries = 0;
        /**
         * Stays empty until the first listing succeeds; while empty, nextPendingLocal returns
         * empty, so no upload starts. After that, uploads add to it and deletes remove from it.
         */
        Optional<SortedSet<KRaftSnapshotObject>> remoteObjects = Optional.empty();
        /**
         * True from the moment an upload event is scheduled until that event starts running, so at
         * most one upload event waits at a time.
         */
        boolean uploadScheduled = false;
        int remotePutRetries = 0;

        /**
         * The order of the Set is least recent (lowest offset) to most recent
         * snapshots (most recent offset).
         */
        final SortedSet<LocalSnapshotObject> localObjects = new TreeSet<>();

        /**
         * One counter is shared by the deletes of all objects, so a failure on one object also
         * delays later deletes of other objects.
         */
        int remoteDeleteRetries = 0;
    }

    final Context context = new Context();

    /**
     * The listing is scheduled last, after every field is set, because its event reads them.
     */
    private KRaftSnapshotManager(EventExecutor executor,
                                 TierObjectStore objectStore,
                                 KRaftSnapshotMetrics metrics,
                                 LogContext logContext,
                                 Function<TopicIdPartition, Optional<Path>> topicIdPath,
                                 String clusterId,
                                 int nodeId,
                                 Supplier<Boolean> deleteEnable,
                                 Supplier<Long> retentionMs,
                                 Time time) {
        this.executor = executor;
        this.objectStore = objectStore;
        this.metrics = metrics;
        this.logger = logContext.logger(getClass());
        this.topicIdPath = topicIdPath;
        // The fault handler's follow-up action is empty, so faults are only logged and turned into
        // the exception it returns.
        this.faultHandler = new LoggingFaultHandler("raftSnapshotManager", () -> {
        });
        this.clusterId = clusterId;
        this.nodeId = nodeId;
        this.deleteEnable = deleteEnable;
        this.retentionMs = retentionMs;
        this.time = time;
        this.keyPrefix = objectStore.keyPrefix();

        scheduleListRemoteObjects();
    }

    /**
     * Issues a ListRemoteObjects call, and populates available snapshot metadata
     * in context.remoteObjects.
     */
    private void scheduleListRemoteObjects() {
        final Callable<Void> callable = () -> {
            try {
                // Lists the metadata partition's objects for this cluster and node; only the keys
                // are kept and the version information is dropped.
                Map<KRaftSnapshotObject, List<VersionInformation>> objects = KRaftSnapshotObjectUtils.listObjectsByNode(objectStore,
                        false, keyPrefix, KafkaRaftServer.MetadataTopicId(), KafkaRaftServer.MetadataPartition().partition(), clusterId, nodeId);
                context.remoteListRetries = 0;
                context.remoteObjects = Optional.of(new TreeSet<>(objects.keySet()));
                // The flag is read once per listing; when it is false, the objects found here are
                // never scheduled for deletion by this path.
                if (deleteEnable.get()) {
                    scheduleDeleteRemoteObjects();
                }
                scheduleUploadLocalObjects();
            } catch (TierObjectStoreRetriableException e) {
                // Because the counter is already above zero, the recursive call takes the delayed
                // branch. For example, after three failures the retry waits three seconds, and
                // from the tenth failure on it waits ten. Exceptions that are not retriable escape
                // to the handler in createEvent.
                context.remoteListRetries++;
                logger.warn("ListRemoteObject for snapshots failed " + context.remoteListRetries + " times", e);
                scheduleListRemoteObjects();
            }

            return null;
        };
        if (context.remoteListRetries == 0) {
            executor.submit(createEvent("ListRemoteObject", callable));
        } else {
            executor.schedule(createEvent("ListRemoteObject", callable), Math.min(10, context.remoteListRetries), TimeUnit.SECONDS);
        }
    }

    /**
     * Has a side effect: it prunes local entries that are already remote, then returns the newest
     * one left. It returns empty before the listing completes or when nothing is pending.
     */
    private Optional<LocalSnapshotObject> nextPendingLocal() {
        return context.remoteObjects.flatMap(remoteObjects -> {
            context.localObjects.removeIf(o -> remoteObjects.contains(o.snapshotObject()));
            if (context.localObjects.isEmpty()) {
                return Optional.empty();
            }
            return Optional.of(context.localObjects.last());
        });
    }

    private void scheduleUploadLocalObjects() {
        if (!context.uploadScheduled && nextPendingLocal().isPresent()) {
            final Callable<Void> callable = () -> {
                // Cleared first so that the scheduleUploadLocalObjects call at the end of a
                // successful upload can queue the next one.
                context.uploadScheduled = false;
                LocalSnapshotObject localObject = null;
                try {
                    // Recomputed because snapshots may have been added or uploaded between
                    // scheduling and running.
                    Optional<LocalSnapshotObject> snapshotObject = nextPendingLocal();
                    if (!snapshotObject.isPresent())
                        return null;

                    localObject = snapshotObject.get();

                    Optional<Path> logDir = topicIdPath.apply(localObject.topicIdPartition());
                    if (!logDir.isPresent()) {
                        // Not caught below, so it goes to createEvent's fault handler; the object
                        // stays in localObjects and no retry is scheduled.
                        throw new FileNotFoundException("logDir could not be found for object: "
                            + snapshotObject);
                    }

                    final Path snapshotPath = Snapshots.snapshotPath(logDir.get(),
                                localObject.snapshotObject().snapshotId());

                    final KRaftSnapshotMetadata snapshotMetadata = new KRaftSnapshotMetadata(localObject.snapshotObject());

                    // reads the whole snapshot so that on-disk corruption is detected before uploading
                    ensureSnapshotNotCorrupted(logDir.get(), localObject.snapshotObject().snapshotId());

                    // Latency is recorded only when the put returns normally, because
                    // recordDuration skips recording when the supplier throws.
                    recordDuration(metrics.putLatencySensor(), () -> {
                        try {
                            KRaftSnapshotObjectUtils.putObject(objectStore, snapshotMetadata, snapshotPath.toFile());
                        } catch (IOException e) {
                            // Turns the checked IOException into the fault handler's exception,
                            // which passes through the retriable catch below and reaches
                            // createEvent.
                            throw faultHandler.handleFault("PutRemoteObject", e);
                        }

                        return null;
                    }, time);
                    metrics.updateLastUploadMs(time.milliseconds());

                    context.remotePutRetries = 0;
                    // Marking the object remote keeps nextPendingLocal from picking it again, even
                    // if it is still present locally.
                    context.remoteObjects.get().add(localObject.snapshotObject());
                    context.localObjects.remove(localObject);
                    logger.info("PutRemoteObject success for snapshot: " + snapshotMetadata);
                    metrics.incrementKraftSnapshotSuccessfulUploadCount();
                    if (deleteEnable.get()) {
                        // Schedules the just-uploaded object's deletion once its retention has
                        // passed, measured from its snapshot timestamp.
                        scheduleDeleteRemoteObject(snapshotMetadata);
                    }
                    // Chains uploads newest-first until nextPendingLocal finds nothing left.
                    scheduleUploadLocalObjects();
                } catch (CorruptRecordException e) {
                    // The corrupt snapshot is dropped from localObjects so it is never retried,
                    // and this event schedules no further upload; the next callback does that.
                    logger.error("Detected on disk corruption of local KRaft snapshot file, skipping upload.", e);
                    metrics.incrementOnDiskCorruption();
                    // This is null only if the exception was thrown before a pending object was
                    // chosen.
                    if (Objects.nonNull(localObject)) {
                        context.localObjects.remove(localObject);
                    }
                } catch (TierObjectStoreRetriableException | E2EChecksumInvalidException e) {
                    // The local object stays pending, so the delayed event uploads whichever
                    // snapshot is newest at that time, which may be a newer one.
                    context.remotePutRetries++;
                    logger.warn("PutRemoteObject for snapshots failed " + context.remotePutRetries + " times", e);
                    if (e instanceof E2EChecksumInvalidException) {
                        metrics.incrementOnNetworkCorruption();
                    }
                    scheduleUploadLocalObjects();
                }
                return null;
            };
            if (context.remotePutRetries == 0) {
                executor.submit(createEvent("PutRemoteObject", callable));
            } else {
                // This uses the same backoff as listing: one second per failure, capped at ten
                // seconds.
                executor.schedule(createEvent("PutRemoteObject", callable), Math.min(10, context.remotePutRetries), TimeUnit.SECONDS);
            }
            // This is set after scheduling, so an event that runs at once still sees the flag set
            // and clears it itself.
            context.uploadScheduled = true;
        }
    }

    /**
     * Throws CorruptRecordException if the records cannot be decoded or do not account for every
     * byte of the file.
     */
    private void ensureSnapshotNotCorrupted(Path logDir, OffsetAndEpoch snapshotId) {
        try (FileRawSnapshotReader reader = FileRawSnapshotReader.open(logDir, snapshotId)) {
            // The iterator reads with an 8 MiB batch buffer, and the true flag turns on CRC checks
            // for each batch.
            RecordsIterator<ApiMessageAndVersion> recordsIterator =
                    new RecordsIterator<>(reader.records(), MetadataRecordSerde.INSTANCE, BufferSupplier.create(),
                            8 * 1024 * 1024, true);

            // This sums the size of each decoded batch so the total can be compared with the file
            // length below.
            long bytesRead = 0;
            while (recordsIterator.hasNext()) {
                // reading through the snapshot ensures that the on-disk snapshot has not been truncated or otherwise
                // corrupted. Otherwise, a CorruptRecordException is thrown by the Iterator
                // and handled by scheduleUploadLocalObjects().
                bytesRead += recordsIterator.next().sizeInBytes();
            }
            // Apache Kafka's iterator stops quietly at a partial last batch, so a truncated file
            // shows as fewer bytes read than the file holds.
            if (bytesRead != reader.sizeInBytes()) {
                throw new CorruptRecordException("Snapshot " + snapshotId + " is truncated: read " + bytesRead
                    + " of " + reader.sizeInBytes() + " bytes");
            }
        }
    }

    private void scheduleDeleteRemoteObject(KRaftSnapshotMetadata snapshotMetadata) {
        final Callable<Void> callable = () -> {
            try {
                recordDuration(metrics.deleteLatencySensor(), () -> {
                    KRaftSnapshotObjectUtils.deleteObject(objectStore, snapshotMetadata, keyPrefix);
                    return null;
                }, time);
                // This removes the object from the remote set only after the delete succeeds.
                context.remoteObjects.get().remove(snapshotMetadata.snapshotObject());
                context.remoteDeleteRetries = 0;
                logger.info("DeleteRemoteObject success for snapshot: " + snapshotMetadata);
            } catch (TierObjectStoreRetriableException e) {
                context.remoteDeleteRetries++;
                logger.warn("DeleteRemoteObject for snapshots failed " + context.remoteDeleteRetries + " times", e);
                // The rescheduled delay is recomputed: once retention has passed, the first part
                // is zero and only the retry count, up to sixty seconds, remains.
                scheduleDeleteRemoteObject(snapshotMetadata);
            }
            return null;
        };
        // delete snapshot based on retention ms from snapshot generation timestamp.
        long timeRemainingToDeleteSeconds = Math.max(0, TimeUnit.MILLISECONDS
                .toSeconds(snapshotMetadata.snapshotObject().appendTimeStampMs() + retentionMs.get()
                        - time.milliseconds()));
        // A failed delete is rescheduled; the retry count lengthens the delay of deletions
        // scheduled afterwards, by up to sixty seconds.
        long retryDelaySeconds = Math.min(MAX_REMOTE_RETRY_SECONDS, context.remoteDeleteRetries);
        executor.schedule(createEvent("DeleteRemoteObject",
                callable), timeRemainingToDeleteSeconds + retryDelaySeconds, TimeUnit.SECONDS);
    }

    private void scheduleDeleteRemoteObjects() {
        // This gives every listed object its own delete event, each delayed according to that
        // object's own timestamp.
        context.remoteObjects.get().forEach(snapshotObject -> scheduleDeleteRemoteObject(new KRaftSnapshotMetadata(snapshotObject)));
    }

    @Override
    public void nodeStartedUp(TopicIdPartition tpId,
                              int epoch,
                              OptionalInt nodeId,
                              OptionalLong hwm,
                              long logStartOffset,
                              long logEndOffset,
                              SortedSet<OffsetAndEpoch> snapshotIds,
                              OptionalInt leaderId,
                              Set<Integer> currentVoters) {
        // The work is queued on the executor rather than done in the callback, so Context is only
        // touched from events.
        executor.submit(createEvent("ReplicaStarted", () -> {
            logger.info("replica for topic partition {} started with {}", tpId, snapshotIds);
            for (OffsetAndEpoch snapshot : snapshotIds) {
                // Snapshots whose timestamp cannot be read are skipped and never queued for
                // upload.
                maybeReadMaxSnapshotTimestamp(topicIdPath, tpId, snapshot)
                    .ifPresent(ts -> context.localObjects.add(new LocalSnapshotObject(
                            new KRaftSnapshotObject(tpId.topicId(), tpId.partition(), clusterId, this.nodeId, ts, snapshot), tpId)));
            }
            scheduleUploadLocalObjects();
            return null;
        }));
    }

    @Override
    public void snapshotGenerated(TopicIdPartition tpId,
                                  int epoch,
                                  OptionalInt nodeId,
                                  OptionalLong hwm,
                                  long logStartOffset,
                                  long logEndOffset,
                                  OffsetAndEpoch newSnapshotId,
                                  OptionalInt leaderId,
                                  Set<Integer> currentVoters) {
        executor.submit(createEvent("SnapshotGenerated", () -> {
            logger.info("topic partition {} generated a snapshot at {}", tpId, newSnapshotId);
            // This records the new snapshot only when its timestamp is readable, then asks for an
            // upload. The upload still waits until the initial listing has completed.
            maybeReadMaxSnapshotTimestamp(topicIdPath, tpId, newSnapshotId)
                .ifPresent(ts -> context.localObjects.add(new LocalSnapshotObject(
                        new KRaftSnapshotObject(tpId.topicId(), tpId.partition(), clusterId,
                                this.nodeId, ts, newSnapshotId), tpId)));
            scheduleUploadLocalObjects();
            return null;
        }));
    }

    /**
     * This returns empty either when the partition has no log directory, which leaves the error
     * metric unchanged, or when reading fails, which sets the error metric.
     */
    Optional<Long> maybeReadMaxSnapshotTimestamp(Function<TopicIdPartition, Optional<Path>> topicIdPath,
                                                        TopicIdPartition tpId,
                                                        OffsetAndEpoch snapshotId) {
        try {
            // The timestamp comes from Snapshots.lastContainedLogTimestamp, read from the snapshot
            // with this id.
            final Optional<Long> timestamp = topicIdPath.apply(tpId).map(p -> Snapshots.lastContainedLogTimestamp(p, snapshotId));
            if (timestamp.isPresent()) {
                metrics.updateError(false);
            }
            return timestamp;
        } catch (Exception e) {
            logger.error("Could not read snapshot: " + snapshotId, e);
            metrics.updateError(true);
            return Optional.empty();
        }
    }

    private Callable<Void> createEvent(String message,
                                       Callable<Void> callable) {
        // This wraps each event so that any throwable is logged with the event name by the fault
        // handler, and the exception it returns is rethrown to the executor.
        return () -> {
            logger.debug("handling: {}", message);
            try {
                return callable.call();
            } catch (Throwable e) {
                throw faultHandler.handleFault(message, e);
            }
        };
    }

    /**
     * This measures elapsed wall time in milliseconds with the given clock, for example 1,250 −
     * 1,000 = 250 recorded. Nothing is recorded if the supplier throws.
     */
    static <T> T recordDuration(Sensor sensor, Supplier<T> supplier, Time time) {
        final long startTimeMs = time.milliseconds();
        T value = supplier.get();
        final long endTimeMs = time.milliseconds();
        sensor.record(endTimeMs - startTimeMs);
        return value;
    }

    /**
     * The only way to build an instance; the returned manager has already queued its initial
     * remote listing.
     */
    public static KRaftSnapshotManager create(EventExecutor executor,
                                              TierObjectStore objectStore,
                                              KRaftSnapshotMetrics metrics,
                                              LogContext logContext,
                                              Function<TopicIdPartition, Optional<Path>> topicIdPath,
                                              String clusterId,
                                              int nodeId,
                                              Supplier<Boolean> deleteEnable,
                                              Supplier<Long> retentionMs,
                                              Time time) {
        return new KRaftSnapshotManager(executor,
                objectStore,
                metrics,
                logContext,
                topicIdPath,
                clusterId,
                nodeId,
                deleteEnable,
                retentionMs,
                time);
    }
}
