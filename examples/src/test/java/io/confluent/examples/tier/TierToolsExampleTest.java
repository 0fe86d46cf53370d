/*
 * Sets up TierToolsExample once in a temporary directory. It supplies the object id, the topic
 * partition, the orders-0 log directory, tier.properties and restore.json that the tests pass to
 * three tier command-line tools. Each test calls a tool's main method and checks what it leaves
 * behind: a downloaded file, text on standard error, or an output JSON file plus the events read
 * back from the tier topic. stderrOf captures a tool's error output; run adapts a main method that
 * throws checked exceptions into a Runnable for it. The shared example is closed after all tests.
 */
package io.confluent.examples.tier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import kafka.tier.TopicIdPartition;
import kafka.tier.store.MockInMemoryTierObjectStore;
import kafka.tier.store.MockInMemoryTierObjectStoreConfig;
import kafka.tier.store.OpaqueData;
import kafka.tier.store.objects.TierSegmentUpload;
import kafka.tier.store.objects.metadata.ObjectMetadata;
import kafka.tier.tools.DownloadTieredObject;
import kafka.tier.tools.InspectTieredObjects;
import kafka.tier.tools.TierPartitionUnfreezeLogStartOffsetTrigger;
import kafka.tier.utils.CoreUtils;

import net.sourceforge.argparse4j.inf.ArgumentParserException;

import org.apache.kafka.common.utils.Time;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TierToolsExampleTest {
    @TempDir
    static Path dir;
    static TierToolsExample example;

    @BeforeAll
    public static void start() throws Exception {
        example = TierToolsExample.start(dir);
    }

    @AfterAll
    public static void stop() throws Exception {
        example.close();
    }

    /**
     * System.err is process-wide, so anything written to it during the call is captured too. The
     * original stream is restored in finally, even when the tool throws.
     */
    private static String stderrOf(Runnable run) {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            run.run();
        } finally {
            System.setErr(err);
        }
        return captured.toString();
    }

    /**
     * Tool main methods declare checked exceptions that a Runnable cannot throw. This interface
     * lets a method reference such as DownloadTieredObject::main be wrapped by run.
     */
    private interface Main {
        void main(String[] args) throws Exception;
    }

    private static Runnable run(Main main, String... args) {
        return () -> {
            try {
                main.main(args);
            } catch (Exception e) {
                // The wrapped exception escapes stderrOf after System.err has been restored, so a
                // tool that throws fails the test instead of being swallowed.
                throw new RuntimeException(e);
            }
        };
    }

    @Test
    public void downloadTieredObjectFetchesTheSegmentById() throws Exception {
        // The tools take object and topic ids as the base64 form of the UUID made by CoreUtils.
        String id = CoreUtils.uuidToBase64(example.objectId);
        Path out = dir.resolve("download");
        DownloadTieredObject.main(new String[]{"--log.dir", dir.resolve("orders-0").toString(), "--objects=" + id,
            "--version", "false", "--type", "SEGMENT", "--dest", out.toString(), "--tier.config", dir.resolve("tier.properties").toString()});
        // The tool names the downloaded file after the object id with a .segment suffix, inside
        // the --dest directory.
        assertEquals(TierToolsExample.SEGMENT, Files.readString(out.resolve(id + ".segment")));

        String unknown = CoreUtils.uuidToBase64(UUID.randomUUID());
        // For an unknown id the tool must report on standard error and return normally; if it
        // threw, run would rethrow and the test would fail.
        assertTrue(stderrOf(run(DownloadTieredObject::main, "--log.dir", dir.resolve("orders-0").toString(), "--objects=" + unknown,
            "--version", "false", "--type", "SEGMENT", "--dest", out.toString(), "--tier.config",
            dir.resolve("tier.properties").toString())).contains("Couldn't find the object"));
    }

    @Test
    public void inspectTieredObjectsListsAndFetchesThePartitionsObjects() throws Exception {
        String topicId = CoreUtils.uuidToBase64(example.partition.topicId());
        // The ftps command lists tier state snapshots. The expected entry sits under the topic id
        // and partition, with a zero-padded file name.
        String snapshots = stderrOf(run(InspectTieredObjects::main, "ftps", "--tier.config", dir.resolve("tier.properties").toString(),
            "--topic.id=" + topicId, "--partition", "0"));
        assertTrue(snapshots.contains("tier-state-snapshots/" + topicId + "/0/00000000000000000099_0.tier-state-snapshot"), snapshots);

        // s3proxy lists no versions, so the versions of the partition's objects are read from the in-memory store
        Path mockConfig = Files.writeString(dir.resolve("mock.properties"), "confluent.tier.backend=Mock\n");
        TopicIdPartition partition = example.partition;
        // Metadata for the example's own partition and object id. The segment is stored under this
        // path, and the listing check further down looks for the same path.
        ObjectMetadata metadata = new ObjectMetadata(partition, example.objectId, 0, 0L, false, false, false, OpaqueData.ZEROED, Optional.empty());
        Path partitionDir = dir.resolve("orders-0");
        // The tool opens its own store from mock.properties. This check can pass only if what is
        // put through this separate instance is visible to the tool's store.
        new MockInMemoryTierObjectStore(Time.SYSTEM, new MockInMemoryTierObjectStoreConfig(Optional.empty(), Optional.empty(), ""))
            .putSegment(new TierSegmentUpload<>(TierSegmentUpload.PutMode.LegacyMultiObject, metadata,
                partitionDir.resolve("00000000000000000000.log").toFile(), partitionDir.resolve("00000000000000000000.index").toFile(),
                partitionDir.resolve("00000000000000000000.timeindex").toFile(), Optional.empty(), Optional.empty(), Optional.empty(),
                Optional.empty()));
        // With --get true the tool writes fetched files under /tmp/<topic id>. The finally block
        // walks that tree in reverse order so files are deleted before the directories that hold
        // them.
        Path fetched = Paths.get("/tmp", topicId);
        try {
            String listing = stderrOf(run(InspectTieredObjects::main, "topic", "--tier.config", mockConfig.toString(),
                "--log.dir", partitionDir.toString(), "--start.offset", "0", "--get", "true"));
            assertTrue(listing.contains(metadata.objectPath("", kafka.tier.store.objects.ObjectType.SEGMENT)), listing);
            assertEquals(TierToolsExample.SEGMENT, Files.readString(fetched.resolve("00000000000000000000.log")));
        } finally {
            try (Stream<Path> files = Files.walk(fetched)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }

        // Called directly, not through run, so the parser's exception reaches assertThrows
        // unwrapped when --tier.config and --log.dir are left out.
        assertThrows(ArgumentParserException.class, () -> InspectTieredObjects.main(new String[]{"topic", "--start.offset", "0"}));
    }

    @Test
    public void unfreezeTriggerWritesTheEventToTheNamespacedTierTopic() throws Exception {
        Path output = dir.resolve("output.json");
        TierPartitionUnfreezeLogStartOffsetTrigger.main(new String[]{"--tier.config", dir.resolve("tier.properties").toString(),
            "--restore.json", dir.resolve("restore.json").toString(), "--output.json", output.toString(), "--remote.uri.supported", "false"});
        // Exactly one event must reach the tier topic. The output file must name its id and the
        // namespaced topic _confluent-tier-state-demo.
        List<UUID> consumed = TierToolsExample.consume(dir);
        assertEquals(1, consumed.size());
        String listed = Files.readString(output);
        assertTrue(listed.contains(consumed.get(0).toString()) && listed.contains("_confluent-tier-state-demo"), listed);
    }
}
