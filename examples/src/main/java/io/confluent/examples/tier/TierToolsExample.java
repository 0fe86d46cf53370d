/*
 * Runs an in-memory S3 server through s3proxy and a one-node Apache Kafka cluster, then fills a
 * folder with the objects and files the tier tools read. The constructor brings up both servers
 * and creates the tier topic; start then calls fill and closes both servers if filling fails. fill
 * writes the credentials and tier.properties, uploads a segment and a state snapshot through
 * S3TierObjectStore, and writes the partition's tier state file and restore.json. consume needs
 * only tier.properties, so it can run in another process against a running instance, and it
 * decodes every record on the tier topic up to the end offsets it sees when it starts.
 */
package io.confluent.examples.tier;

import java.io.File;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;

import kafka.tier.TopicIdPartition;
import kafka.tier.domain.TierObjectMetadata;
import kafka.tier.server.KafkaConfig;
import kafka.tier.state.FileTierPartitionState;
import kafka.tier.state.Header;
import kafka.tier.state.TierPartitionStatus;
import kafka.tier.store.OpaqueData;
import kafka.tier.store.S3TierObjectStore;
import kafka.tier.store.S3TierObjectStoreConfig;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.TierSegmentUpload;
import kafka.tier.store.objects.metadata.ObjectMetadata;
import kafka.tier.store.objects.metadata.TierPartitionStateSnapshotMetadata;
import kafka.tier.topic.TierTopic;
import kafka.tier.utils.CoreUtils;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.test.KafkaClusterTestKit;
import org.apache.kafka.common.test.TestKitNodes;
import org.apache.kafka.common.utils.Time;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;

/**
 * The hosts of the tier tools: S3 (s3proxy, in memory) and a Kafka broker, both on 127.0.0.1.
 * Under the given folder it tiers one segment of partition orders-0 with the S3 store's own put
 * calls, writes the partition's tier state (log start offset frozen, as after a restore), a tier
 * state snapshot, the tools' config (tier.properties) and the restore tool's output (restore.json),
 * then serves until stopped. {@code consume <folder>} prints the events on the tier topic.
 */
public class TierToolsExample implements AutoCloseable {
    /**
     * The tier topic name is derived from this namespace through TierTopic.topicName. The
     * namespace is also written to tier.properties, which is how consume finds the same topic.
     */
    public static final String NAMESPACE = "demo";
    /**
     * The whole content of the local .log file that putSegment uploads.
     */
    public static final String SEGMENT = "a tiered segment of orders-0";

    public final Path dir;
    /**
     * objectId and the topic id inside partition are random on each run. The upload, the snapshot
     * and the state file all carry them, which is why main prints both in base64.
     */
    public final UUID objectId = UUID.randomUUID();
    public final TopicIdPartition partition = new TopicIdPartition("orders", UUID.randomUUID(), 0);
    private final S3Proxy s3proxy;
    private final KafkaClusterTestKit cluster;

    private TierToolsExample(Path dir) throws Exception {
        this.dir = dir;
        // The jclouds transient provider keeps blobs only in memory, so each run starts with an
        // empty store. The container named tier is the bucket that tier.properties points to.
        BlobStoreContext blobs = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class);
        blobs.getBlobStore().createContainerInLocation(null, "tier");
        // Port 0 lets the operating system pick a free port, and fill reads the real one from
        // getPort for the endpoint override. The access and secret keys here must match the ones
        // fill writes to s3-credentials.properties.
        s3proxy = S3Proxy.builder().blobStore(blobs.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
            .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "access", "secret").ignoreUnknownHeaders(true).build();
        s3proxy.start();
        // The server may still be starting when start returns, so this polls every 10 ms until the
        // state reads STARTED, with no time limit.
        while (!s3proxy.getState().equals("STARTED")) {
            Thread.sleep(10);
        }
        cluster = new KafkaClusterTestKit.Builder(new TestKitNodes.Builder()
            .setCombined(true).setNumBrokerNodes(1).setNumControllerNodes(1).build()).build();
        cluster.format();
        cluster.startup();
        cluster.waitForReadyBrokers();
        try (Admin admin = Admin.create(Map.of(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, cluster.bootstrapServers()))) {
            // Creates the tier topic with two partitions and replication factor 1, to suit the
            // single broker. Waiting on the future ensures the topic exists before fill or consume
            // touches it.
            admin.createTopics(List.of(new NewTopic(TierTopic.topicName(NAMESPACE), 2, (short) 1))).all().get();
        }
    }

    /**
     * If fill fails, both servers are closed before the exception is rethrown. The constructor has
     * already started them, and the caller never gets a reference it could close.
     */
    public static TierToolsExample start(Path dir) throws Exception {
        TierToolsExample example = new TierToolsExample(dir);
        try {
            example.fill();
            return example;
        } catch (Exception e) {
            example.close();
            throw e;
        }
    }

    private void fill() throws Exception {
        // Written first because tier.properties stores this file's path as the credentials file.
        Files.writeString(dir.resolve("s3-credentials.properties"), "accessKey=access\nsecretKey=secret\n");
        Properties props = new Properties();
        // The keys come from KafkaConfig so that tools reading this file find the names they
        // expect. Path-style access is forced because the endpoint is a bare IP address and port,
        // where a bucket name cannot become a subdomain.
        props.setProperty("bootstrap.servers", cluster.bootstrapServers());
        props.setProperty(KafkaConfig.TierMetadataNamespaceProp(), NAMESPACE);
        props.setProperty(KafkaConfig.TierBackendProp(), "S3");
        props.setProperty(KafkaConfig.TierS3BucketProp(), "tier");
        props.setProperty(KafkaConfig.TierS3RegionProp(), "us-west-2");
        props.setProperty(KafkaConfig.TierS3EndpointOverrideProp(), "http://127.0.0.1:" + s3proxy.getPort());
        props.setProperty(KafkaConfig.TierS3ForcePathStyleAccessProp(), "true");
        props.setProperty(KafkaConfig.TierS3CredFilePathProp(), dir.resolve("s3-credentials.properties").toString());
        // consume reads this file back with Properties.load, which undoes the escaping that store
        // applies.
        try (var out = Files.newBufferedWriter(dir.resolve("tier.properties"))) {
            props.store(out, "tier tools config");
        }

        Path partitionDir = Files.createDirectories(dir.resolve("orders-0"));
        // The 20-digit file name is the segment's base offset 0, matching the base offset 0L given
        // in the object metadata below.
        Path segment = Files.writeString(partitionDir.resolve("00000000000000000000.log"), SEGMENT);
        // The offset and time index files hold only zero bytes; putSegment uploads them alongside
        // the log.
        Path offsetIndex = Files.write(partitionDir.resolve("00000000000000000000.index"), new byte[8]);
        Path timeIndex = Files.write(partitionDir.resolve("00000000000000000000.timeindex"), new byte[12]);
        // The same partition and objectId are used again in the tier state entry below, so the
        // state file refers to the object uploaded here.
        ObjectMetadata metadata = new ObjectMetadata(partition, objectId, 0, 0L, false, false, false, OpaqueData.ZEROED, Optional.empty());
        // The store is built from the same props that go into tier.properties, so it writes to the
        // bucket, endpoint and credentials the tools will use. It is closed as soon as the two
        // uploads finish.
        S3TierObjectStore store = new S3TierObjectStore(new S3TierObjectStoreConfig(Optional.empty(), Optional.empty(), props),
            Optional.empty(), Time.SYSTEM, new Metrics());
        store.putSegment(new TierSegmentUpload<File>(TierSegmentUpload.PutMode.LegacyMultiObject, metadata, segment.toFile(),
            offsetIndex.toFile(), timeIndex.toFile(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty()));
        // Uploads a 16-byte zero buffer as the partition's tier state snapshot object. The value
        // 99L given here also appears in the state entry written below.
        store.putBuffer(new TierPartitionStateSnapshotMetadata(partition, 0, 99L), ByteBuffer.wrap(new byte[16]),
            ObjectType.TIER_STATE_SNAPSHOT);
        store.close();
        Path stateFile = partitionDir.resolve(FileTierPartitionState.FILE_NAME);
        // The header carries the topic id and the status FROZEN_LOG_START_OFFSET. The file lists
        // one object, the segment uploaded above under objectId.
        FileTierPartitionState.write(stateFile, new Header(partition.topicId(), 0, TierPartitionStatus.FROZEN_LOG_START_OFFSET),
            List.of(new TierObjectMetadata(partition, 0, objectId, 0L, 99L, false, false, false, OpaqueData.ZEROED, Optional.empty())));
        // Backslashes are escaped before quotes so that the path forms a valid JSON string; for
        // example a\b becomes a\\b. Escaping quotes first would then double the backslashes just
        // added in front of them.
        Files.writeString(dir.resolve("restore.json"),
            "[{\"topicPartition\": \"orders-0\", \"tierPartitionStateFile\": \""
                + stateFile.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}]\n");
    }

    /** The message ids of the unfreeze events on the tier topic. */
    public static List<UUID> consume(Path dir) throws Exception {
        // Only tier.properties is read, so this works from a separate process as long as the
        // broker started by start is still running.
        Properties props = new Properties();
        try (var in = Files.newBufferedReader(dir.resolve("tier.properties"))) {
            props.load(in);
        }
        Map<String, Object> config = Map.of(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, props.getProperty("bootstrap.servers"));
        String topic = TierTopic.topicName(props.getProperty(KafkaConfig.TierMetadataNamespaceProp()));
        List<UUID> ids = new ArrayList<>();
        try (KafkaConsumer<byte[], byte[]> consumer = new KafkaConsumer<>(config, new ByteArrayDeserializer(), new ByteArrayDeserializer())) {
            // Assigns every partition of the tier topic directly, without a consumer group, and
            // takes the end offsets once. The loop stops when each partition's position reaches
            // that snapshot, so events written afterwards are not read. An empty topic returns an
            // empty list without polling.
            List<TopicPartition> partitions = consumer.partitionsFor(topic).stream()
                .map(info -> new TopicPartition(topic, info.partition())).collect(Collectors.toList());
            consumer.assign(partitions);
            consumer.seekToBeginning(partitions);
            Map<TopicPartition, Long> ends = consumer.endOffsets(partitions);
            while (partitions.stream().anyMatch(partition -> consumer.position(partition) < ends.get(partition))) {
                for (ConsumerRecord<byte[], byte[]> record : consumer.poll(Duration.ofSeconds(1))) {
                    // Each value is read in order as one type byte, a topic id as two longs, a
                    // partition int and a message id as two longs. Any bytes after that are
                    // ignored, and a shorter value throws BufferUnderflowException out of consume.
                    ByteBuffer value = ByteBuffer.wrap(record.value());
                    byte type = value.get();
                    UUID topicId = new UUID(value.getLong(), value.getLong());
                    int partition = value.getInt();
                    // The id is added before printing, so ids.get(ids.size() - 1) in the printf is
                    // this record's message id.
                    ids.add(new UUID(value.getLong(), value.getLong()));
                    System.out.printf("%s-%d@%d: event type %d for topic id %s partition %d, message id %s%n", record.topic(),
                        record.partition(), record.offset(), type, CoreUtils.uuidToBase64(topicId), partition, ids.get(ids.size() - 1));
                }
            }
        }
        return ids;
    }

    @Override
    public void close() throws Exception {
        // Called by start when fill fails and by the shutdown hook in main.
        cluster.close();
        s3proxy.stop();
    }

    public static void main(String[] args) throws Exception {
        // args[0] picks the mode. consume reads an existing folder; any other value starts the
        // servers and fills args[1], creating the folder if it is missing.
        Path dir = Paths.get(args[1]);
        if (args[0].equals("consume")) {
            consume(dir);
            return;
        }
        TierToolsExample example = start(Files.createDirectories(dir));
        System.out.println("S3 on 127.0.0.1:" + example.s3proxy.getPort() + ", broker on " + example.cluster.bootstrapServers());
        System.out.println("tiered object id: " + CoreUtils.uuidToBase64(example.objectId) + ", topic id: "
            + CoreUtils.uuidToBase64(example.partition.topicId()));
        // The hook closes both servers when the JVM shuts down, for example on Ctrl-C. Joining the
        // current thread never returns, which keeps main alive until then.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                example.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        Thread.currentThread().join();
    }
}
