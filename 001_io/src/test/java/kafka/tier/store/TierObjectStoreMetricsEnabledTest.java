/*
 * Checks that TierObjectStoreMetricsEnabled, wrapped around MockInMemoryTierObjectStore, records
 * call counts and latency maxima in the Metrics registry it is given. The test drives one put, two
 * fragment reads, an existence check and a delete through the wrapper. It then reads each metric
 * by name from the TierObjectStoreMetrics group.
 */
package kafka.tier.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import kafka.tier.store.objects.FragmentType;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.metadata.ObjectMetadata;

import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.utils.Time;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TierObjectStoreMetricsEnabledTest {
    @TempDir
    Path dir;

    @Test
    public void recordsLatencyAndCountsOfTheCallsMadeThroughIt() throws IOException {
        Metrics metrics = new Metrics();
        // every reading of the clock is a millisecond later than the one before
        AtomicLong clock = new AtomicLong();
        Time time = mock(Time.class);
        // Readings go 1, 2, 3 and so on, so any timed call's end reading minus its start reading
        // is at least 1 ms, and every latency max checked below must be at least 1.0.
        when(time.milliseconds()).thenAnswer(invocation -> clock.incrementAndGet());
        TierObjectStore store = new TierObjectStoreMetricsEnabled(new MockInMemoryTierObjectStore(time,
            new MockInMemoryTierObjectStoreConfig(Optional.empty(), Optional.empty(), "metrics/")), metrics, time);
        ObjectMetadata metadata = MockInMemoryTierObjectStoreTest.metadata(OpaqueData.ZEROED, true);

        store.putSegment(MockInMemoryTierObjectStoreTest.upload(dir, metadata, ByteBuffer.wrap("txn".getBytes())));
        MockInMemoryTierObjectStoreTest.read(store, metadata, FragmentType.SEGMENT);
        MockInMemoryTierObjectStoreTest.read(store, metadata, FragmentType.OFFSET_INDEX);
        store.objectExists(metadata, ObjectType.SEGMENT);
        store.deleteSegment(metadata);

        // One putSegment counts 4 uploaded objects, so this counter tracks objects and not calls.
        // Each fetched counter is 1 because each fragment type was read once.
        assertEquals(4.0, value(metrics, "segment-objects-uploaded-total"));
        assertEquals(1.0, value(metrics, "segment-fetched-total"));
        assertEquals(1.0, value(metrics, "offset-index-fetched-total"));
        for (String latency : new String[]{"put-latency-max", "get-latency-max", "object-exists-latency-max", "delete-latency-max"}) {
            assertTrue(value(metrics, latency) >= 1.0, latency);
        }
    }

    /**
     * Looks the metric up by name within the TierObjectStoreMetrics group and casts its value to
     * double.
     */
    private static double value(Metrics metrics, String name) {
        return (double) metrics.metric(metrics.metricName(name, "TierObjectStoreMetrics")).metricValue();
    }
}
