/*
 * Gathers a segment's parts and turns them, in one fixed order, into a combined object's layout,
 * its byte stream and its CRC32C; it also handles the per-file checksums kept in an
 * E2EChecksumStore. orderedFragmentsForCombinedObject is the single source of that order:
 * combinedObjectLayout sizes the parts from it and makeCombinedObjectStream joins them from it, so
 * the layout's byte ranges match the stream's bytes. A throttler, when present, slows only the
 * file parts. A producer state that is neither a File nor a ByteBuffer fails with
 * ClassCastException in sizeOf or when the stream is made.
 */
package kafka.tier.store.objects;

import io.confluent.kafka.storage.checksum.E2EChecksumStore;
import io.confluent.kafka.storage.checksum.E2EChecksumUtils;
import io.confluent.kafka.storage.checksum.E2EChecksumProtectedObjectType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kafka.tier.store.CombinedObjectStream;
import kafka.tier.store.ThrottledFileInputStream;
import kafka.tier.store.objects.metadata.ObjectMetadata;

import org.apache.kafka.common.utils.ByteBufferInputStream;
import org.apache.kafka.storage.internals.utils.Throttler;

/**
 * The files and buffers of one segment to tier. The producer state is a File or a ByteBuffer
 * (T); the transaction index and the epoch state are buffers. In CombinedObject mode they are put
 * as one object, in the order of {@link #orderedFragmentsForCombinedObject()}.
 */
public class TierSegmentUpload<T> {
    public enum PutMode {
        LegacyMultiObject,
        CombinedObject
    }

    private final PutMode putMode;
    private final ObjectMetadata objectMetadata;
    private final File segment;
    private final File offsetIdx;
    private final File timestampIdx;
    private final Optional<T> producerStateSnapshotOpt;
    private final Optional<ByteBuffer> txnIdxOpt;
    private final Optional<ByteBuffer> epochStateOpt;
    /**
     * When empty, file parts are read by plain FileInputStream.
     */
    private final Optional<Throttler> throttlerOpt;

    public TierSegmentUpload(PutMode putMode, ObjectMetadata objectMetadata, File segment, File offsetIdx,
                             File timestampIdx, Optional<T> producerStateSnapshotOpt, Optional<ByteBuffer> txnIdxOpt,
                             Optional<ByteBuffer> epochStateOpt, Optional<Throttler> throttlerOpt) {
        this.putMode = putMode;
        this.objectMetadata = objectMetadata;
        this.segment = segment;
        this.offsetIdx = offsetIdx;
        this.timestampIdx = timestampIdx;
        this.producerStateSnapshotOpt = producerStateSnapshotOpt;
        this.txnIdxOpt = txnIdxOpt;
        this.epochStateOpt = epochStateOpt;
        this.throttlerOpt = throttlerOpt;
    }

    public PutMode putMode() {
        return putMode;
    }

    public ObjectMetadata objectMetadata() {
        return objectMetadata;
    }

    public File segment() {
        return segment;
    }

    public File offsetIdx() {
        return offsetIdx;
    }

    public File timestampIdx() {
        return timestampIdx;
    }

    public Optional<T> producerStateSnapshotOpt() {
        return producerStateSnapshotOpt;
    }

    public Optional<ByteBuffer> txnIdxOpt() {
        return txnIdxOpt;
    }

    public Optional<ByteBuffer> epochStateOpt() {
        return epochStateOpt;
    }

    public Optional<Throttler> throttlerOpt() {
        return throttlerOpt;
    }

    /**
     * The fragments a combined object holds, in order, each with its part: a File or a ByteBuffer.
     */
    public LinkedHashMap<FragmentType, Object> orderedFragmentsForCombinedObject() {
        LinkedHashMap<FragmentType, Object> parts = new LinkedHashMap<>();
        // The three files always come first, and each absent optional part is left out, so the
        // parts after it move up. Example: with no transaction index, the producer state directly
        // follows the timestamp index.
        parts.put(FragmentType.SEGMENT, segment);
        parts.put(FragmentType.OFFSET_INDEX, offsetIdx);
        parts.put(FragmentType.TIMESTAMP_INDEX, timestampIdx);
        txnIdxOpt.ifPresent(buf -> parts.put(FragmentType.TRANSACTION_INDEX, buf));
        producerStateSnapshotOpt.ifPresent(state -> parts.put(FragmentType.PRODUCER_STATE, state));
        epochStateOpt.ifPresent(buf -> parts.put(FragmentType.EPOCH_STATE, buf));
        return parts;
    }

    /**
     * The sizes of the combined object's fragments, to build its metadata's layout from.
     */
    public SegmentAndMetadataLayout combinedObjectLayout() {
        Map<FragmentType, Long> sizes = new LinkedHashMap<>();
        // The sizes come from the same ordered map as the stream, so the layout's offsets line up
        // with the stream's bytes.
        orderedFragmentsForCombinedObject().forEach((type, part) -> sizes.put(type, sizeOf(part)));
        return new SegmentAndMetadataLayout(sizes);
    }

    public CombinedObjectStream makeCombinedObjectStream() throws IOException {
        List<InputStream> streams = new ArrayList<>();
        long length = 0;
        for (Object part : orderedFragmentsForCombinedObject().values()) {
            if (part instanceof File) {
                File file = (File) part;
                // Only file parts go through the throttler.
                streams.add(throttlerOpt.isPresent() ? new ThrottledFileInputStream(file, throttlerOpt.get()) : new FileInputStream(file));
            } else {
                // duplicate shares the bytes but has its own position, so reading the stream does
                // not move the buffer held here, and later calls see the same remaining size.
                streams.add(new ByteBufferInputStream(((ByteBuffer) part).duplicate()));
            }
            // The total length is the sum of the same sizes the layout records.
            length += sizeOf(part);
        }
        return new CombinedObjectStream(streams, length);
    }

    /**
     * The CRC32C of the whole combined object, when the store protects that type.
     */
    public Optional<String> getChecksumForCombinedObject(E2EChecksumStore checksumStore) {
        if (!checksumStore.checksumProtectionEnabled(E2EChecksumProtectedObjectType.SEGMENT_WITH_METADATA)) {
            return Optional.empty();
        }
        // The stream is closed after reading. A read failure gives empty, the same result as a
        // disabled check.
        try (InputStream in = makeCombinedObjectStream()) {
            return Optional.of(E2EChecksumUtils.compute32BitBase64Crc32c(in));
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    /**
     * The uploaded files no longer need their recorded checksums.
     */
    public void postPutSegmentCleanup(E2EChecksumStore checksumStore) {
        for (File file : checksummedFiles()) {
            // Entries are keyed by the file's absolute path.
            checksumStore.store().remove(file.getAbsolutePath());
        }
    }

    /**
     * The files whose content no longer matches the checksum recorded for them.
     */
    public List<File> validateFileChecksums(E2EChecksumStore checksumStore, Map<String, String> metadata) {
        List<File> invalid = new ArrayList<>();
        for (File file : checksummedFiles()) {
            // A file with no recorded checksum is never reported as invalid.
            Optional<String> recorded = E2EChecksumUtils.getBase64CrcFromStore(checksumStore, file, metadata);
            if (recorded.isPresent() && !recorded.equals(E2EChecksumUtils.compute32BitBase64Crc32c(file))) {
                invalid.add(file);
            }
        }
        return invalid;
    }

    private List<File> checksummedFiles() {
        List<File> files = new ArrayList<>(List.of(segment, offsetIdx, timestampIdx));
        // Buffer parts have no file to checksum, so a producer state is added only when it is a
        // File; the transaction index and epoch state never are.
        producerStateSnapshotOpt.filter(state -> state instanceof File).ifPresent(state -> files.add((File) state));
        return files;
    }

    private static long sizeOf(Object part) {
        // A file counts its length on disk and a buffer its bytes from position to limit. Example:
        // a 1000-byte segment, 80-byte offset index, 120-byte timestamp index and 16-byte epoch
        // state give the epoch state the range [1200, 1216).
        return part instanceof File ? ((File) part).length() : ((ByteBuffer) part).remaining();
    }
}
