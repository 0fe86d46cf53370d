/*
 * Runs S3TierObjectStore end to end: one s3proxy server over an in-memory jclouds blob store is
 * started before all tests and stopped after them, and config builds the store properties that
 * point at an endpoint. The parameterized test uploads a segment with its indexes through SDK v1
 * and then SDK v2, reads every fragment back, lists, deletes and checks bucket health. The other
 * two tests hand the store an InMemoryAmazonS3 instead, for calls s3proxy cannot serve: the SDK v1
 * fallback, restore by copy, per-tenant encryption with a local KMS, and versioned listing.
 * Metadata, uploads and reads all come from helpers in MockInMemoryTierObjectStoreTest.
 */
package kafka.tier.store;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;

import com.amazonaws.services.kms.LocalKmsServer;
import com.amazonaws.services.s3.InMemoryAmazonS3;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import software.amazon.awssdk.services.s3.InMemoryS3AsyncClient;

import io.confluent.kafka.multitenant.ByokMetadata;
import io.confluent.kafka.multitenant.KafkaLogicalClusterMetadata;

import kafka.tier.TopicIdPartition;
import kafka.tier.server.KafkaConfig;
import kafka.tier.store.objects.FragmentType;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.metadata.ObjectMetadata;

import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.server.multitenant.MultiTenantMetadata;
import org.apache.kafka.server.util.KafkaScheduler;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The S3 store against s3proxy on 127.0.0.1, with SDK v1 and with SDK v2.
 */
public class S3TierObjectStoreTest {
    /**
     * Shared by every test: it is started once in startS3Proxy and stopped in stopS3Proxy, and
     * tests build their endpoint from its port.
     */
    private static S3Proxy s3proxy;

    /**
     * JUnit injects a new temporary directory for each test, and the test passes it to the upload
     * helper.
     */
    @TempDir
    Path dir;

    @BeforeAll
    public static void startS3Proxy() throws Exception {
        // The container must exist before any store writes, and its name "tier" is the bucket that
        // config sets.
        BlobStoreContext blobs = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class);
        blobs.getBlobStore().createContainerInLocation(null, "tier");
        // the store sends checksum headers s3proxy does not know; it ignores them
        s3proxy = S3Proxy.builder().blobStore(blobs.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
            .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "access", "secret").ignoreUnknownHeaders(true).build();
        // The endpoint asks for port 0, so the OS picks a free port, which the test later reads
        // back through getPort.
        s3proxy.start();
        // The wait polls every 10 ms until the proxy reports STARTED, so the first request does
        // not reach a port that is not yet bound. The loop has no timeout, so a proxy that never
        // starts hangs the suite.
        while (!s3proxy.getState().equals("STARTED")) {
            Thread.sleep(10);
        }
        // These are the proxy's credentials, set JVM-wide and never cleared. SDK v1 reads
        // aws.secretKey and SDK v2 reads aws.secretAccessKey, so both are set.
        System.setProperty("aws.accessKeyId", "access");
        System.setProperty("aws.secretKey", "secret");
        System.setProperty("aws.secretAccessKey", "secret");
    }

    @AfterAll
    public static void stopS3Proxy() throws Exception {
        s3proxy.stop();
    }

    static Properties config(String endpoint, String prefix, boolean v2) {
        Properties props = new Properties();
        props.setProperty(KafkaConfig.TierBackendProp(), "S3");
        props.setProperty(KafkaConfig.TierS3BucketProp(), "tier");
        props.setProperty(KafkaConfig.TierS3RegionProp(), "us-west-2");
        props.setProperty(KafkaConfig.TierS3PrefixProp(), prefix);
        props.setProperty(KafkaConfig.TierS3EndpointOverrideProp(), endpoint);
        props.setProperty(KafkaConfig.TierS3ForcePathStyleAccessProp(), "true");
        props.setProperty(KafkaConfig.TierS3V2EnabledProp(), Boolean.toString(v2));
        return props;
    }

    /**
     * Runs once for each SDK against the same shared proxy. A separate prefix for each run keeps
     * the object count of 4 and the empty listing after the delete from seeing the other run's
     * objects.
     */
    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    public void segmentRoundTripListDeleteAndHealth(boolean v2) throws IOException {
        String prefix = v2 ? "v2/" : "v1/";
        S3TierObjectStore store = new S3TierObjectStore(new S3TierObjectStoreConfig(Optional.of("cluster"), Optional.of(1),
            config("http://127.0.0.1:" + s3proxy.getPort(), prefix, v2)), Optional.empty(), Time.SYSTEM, new Metrics());
        ObjectMetadata metadata = MockInMemoryTierObjectStoreTest.metadata(OpaqueData.ZEROED, true);
        // the transaction index is the buffer's bytes from its position on
        store.putSegment(MockInMemoryTierObjectStoreTest.upload(dir, metadata, ByteBuffer.wrap("---txn-index".getBytes()).position(3)));

        // Each fragment type is read back whole and must equal the bytes the upload helper wrote
        // for it.
        assertArrayEquals("segment-bytes".getBytes(), MockInMemoryTierObjectStoreTest.read(store, metadata, FragmentType.SEGMENT));
        assertArrayEquals("offset-index".getBytes(), MockInMemoryTierObjectStoreTest.read(store, metadata, FragmentType.OFFSET_INDEX));
        assertArrayEquals("time-index".getBytes(), MockInMemoryTierObjectStoreTest.read(store, metadata, FragmentType.TIMESTAMP_INDEX));
        assertArrayEquals("txn-index".getBytes(), MockInMemoryTierObjectStoreTest.read(store, metadata, FragmentType.TRANSACTION_INDEX));
        // This is a ranged read with an exclusive end. In "segment-bytes", indices 8 to 11 hold b,
        // y, t, e, so the range 8 to 12 returns "byte". Try-with-resources closes the response
        // stream.
        try (TierObjectStoreResponse part = store.getObjectStoreFragment(metadata, FragmentType.SEGMENT, 8L, 12L, null)) {
            assertArrayEquals("byte".getBytes(), part.getInputStream().readAllBytes());
        }
        // Lists without versions the four objects that the single putSegment left under this run's
        // prefix.
        assertEquals(4, store.listObject(prefix, false).size());
        // Only SDK v1 runs the existence check. The reported size 13 is the length of
        // "segment-bytes".
        if (!v2) {
            // the v2 existence check asks for object attributes, which s3proxy lacks
            assertEquals(13, store.objectExists(metadata, ObjectType.SEGMENT).size);
        }

        // One deleteSegment call leaves nothing under the prefix, as the empty listing shows.
        store.deleteSegment(metadata);
        assertTrue(store.listObject(prefix, false).isEmpty());
        assertEquals(TierObjectStore.BucketHealthResult.HEALTHY, store.checkBucketHealth());
        store.close();
    }

    /**
     * SDK v2 asked for but no async client built: reads and existence checks fall back to SDK v1. A
     * version restored by copy keeps its user metadata.
     */
    @Test
    public void v2WithoutAsyncClientFallsBackToV1AndRestoreKeepsMetadata() throws Exception {
        // Both stores share this one in-memory S3 client, so whatever the writer puts the reader
        // can see.
        InMemoryAmazonS3 s3 = new InMemoryAmazonS3("us-west-2");
        // The null second argument means no async client is built.
        S3TierObjectStore writer = new S3TierObjectStore(s3, null, new S3TierObjectStoreConfig(Optional.of("cluster"), Optional.of(1),
            config("http://127.0.0.1:1", "fallback/", false)), Optional.empty(), Time.SYSTEM, new Metrics());
        // This store asks for SDK v2 with a null async client, so the read and existence check
        // below pass only if the store falls back to SDK v1.
        S3TierObjectStore reader = new S3TierObjectStore(s3, null, new S3TierObjectStoreConfig(Optional.of("cluster"), Optional.of(1),
            config("http://127.0.0.1:1", "fallback/", true)), Optional.empty(), Time.SYSTEM, new Metrics());
        ObjectMetadata metadata = MockInMemoryTierObjectStoreTest.metadata(OpaqueData.ZEROED, false);
        writer.putSegment(MockInMemoryTierObjectStoreTest.upload(dir, metadata, ByteBuffer.allocate(0)));
        assertArrayEquals("segment-bytes".getBytes(), MockInMemoryTierObjectStoreTest.read(reader, metadata, FragmentType.SEGMENT));
        assertEquals(13, reader.objectExists(metadata, ObjectType.SEGMENT).size);

        // Listing with versions maps the key to its versions. The first entry is captured while
        // the object still exists, so it can be restored after the delete.
        String key = metadata.objectPath("fallback/", ObjectType.SEGMENT);
        VersionInformation live = writer.listObject(key, true).get(key).get(0);
        writer.deleteSegment(metadata);
        // Copies the captured version back. The assertion then expects the restored object's user
        // metadata to equal metadata.objectMetadata built from the same cluster id and 1 that were
        // given to the store config.
        writer.restoreObjectByCopy(metadata, key, live);
        assertEquals(metadata.objectMetadata(Optional.of("cluster"), Optional.of(1)),
            s3.getObjectMetadata(new GetObjectMetadataRequest("tier", key)).getUserMetadata());
        writer.close();
        reader.close();
    }

    /**
     * The calls s3proxy lacks, against an in-memory S3: per-tenant keys wrapped by a local KMS and
     * objects stored with them (SSE-C), and versioned listing.
     */
    @Test
    public void perTenantEncryptionAndVersionsOnInMemoryS3() throws Exception {
        InMemoryAmazonS3 s3 = new InMemoryAmazonS3("us-west-2");
        // A single-thread scheduler is started before it is handed to both stores and is shut down
        // in the finally block.
        KafkaScheduler scheduler = new KafkaScheduler(1);
        scheduler.startup();
        // Every logical cluster reports as up and gets a BYOK key ARN that ends in its own id.
        MultiTenantMetadata tenants = new MultiTenantMetadata() {
            public boolean isUp() {
                return true;
            }

            public KafkaLogicalClusterMetadata metadata(String logicalClusterId) {
                return new KafkaLogicalClusterMetadata(logicalClusterId, new ByokMetadata("arn:aws:kms:us-west-2:1:key/" + logicalClusterId));
            }
        };
        // The local KMS server is closed by try-with-resources, and its endpoint overrides the
        // store's KMS endpoint.
        try (LocalKmsServer kms = new LocalKmsServer()) {
            Properties props = config("http://127.0.0.1:1", "enc/", false);
            props.setProperty(KafkaConfig.TierS3TenantAwareEncryptionEnableProp(), "true");
            props.setProperty(KafkaConfig.TierS3KmsEndpointOverrideProp(), kms.endpoint());
            S3TierObjectStoreConfig config = new S3TierObjectStoreConfig(Optional.empty(), Optional.empty(), props);
            // This store also gets an async client over the same in-memory S3, so the async calls
            // below see the same objects.
            S3TierObjectStore store = new S3TierObjectStore(s3, Optional.of(new InMemoryS3AsyncClient(s3)), null, config,
                Optional.empty(), Time.SYSTEM, new Metrics());
            // Encryption support is set up here, before prepPutSegment asks for the partition's
            // key.
            store.initMultiTenantEncryptionSupport(tenants, null, scheduler);
            TopicIdPartition partition = new TopicIdPartition("lkc-abc_orders", UUID.randomUUID(), 0);
            // The key holder's opaque data must be non-empty, and it is put into the
            // ObjectMetadata so that later reads carry it.
            TierObjectStore.ByokKeyHolder key = store.prepPutSegment(partition);
            assertFalse(key.opaqueData.isEmpty());
            ObjectMetadata metadata = new ObjectMetadata(partition, UUID.randomUUID(), 0, 0L, false, false, false, key.opaqueData, Optional.empty());
            store.putSegment(MockInMemoryTierObjectStoreTest.upload(dir, metadata, ByteBuffer.allocate(0)));

            String segmentKey = metadata.objectPath("enc/", ObjectType.SEGMENT);
            // The stored bytes from offset 16 to 29, which is 13 bytes, the length of
            // "segment-bytes", must not equal the plaintext. The read through the store on the
            // next line must still return the plaintext.
            assertFalse(Arrays.equals("segment-bytes".getBytes(), Arrays.copyOfRange(s3.storedBytes(segmentKey), 16, 29)));
            assertArrayEquals("segment-bytes".getBytes(), MockInMemoryTierObjectStoreTest.read(store, metadata, FragmentType.SEGMENT));
            // another broker's store finds the key through the tenant's last active key
            S3TierObjectStore other = new S3TierObjectStore(s3, null, config, Optional.empty(), Time.SYSTEM, new Metrics());
            other.initMultiTenantEncryptionSupport(tenants, null, scheduler);
            assertArrayEquals("segment-bytes".getBytes(), MockInMemoryTierObjectStoreTest.read(other, metadata, FragmentType.SEGMENT));

            // The async existence check reports the 13-byte length, as the sync check did in the
            // other tests.
            assertEquals(13, store.objectExistsAsync(metadata, ObjectType.SEGMENT).get().size);
            store.deleteSegment(metadata);
            // The versioned listing is checked both sync and async. Sorting by isLatest puts the
            // older version first, so [false, true] means the old version holds data and the
            // latest one is a delete marker.
            for (List<VersionInformation> versions : List.of(store.listObject(segmentKey, true).get(segmentKey),
                    store.listObjectAsync(segmentKey, true).get().get(segmentKey))) {
                // the data version and, latest, the delete marker
                assertEquals(List.of(false, true), versions.stream().map(v -> (S3VersionInformation) v)
                    .sorted((a, b) -> Boolean.compare(a.isLatest(), b.isLatest())).map(S3VersionInformation::isDeleteMarker)
                    .collect(Collectors.toList()));
            }
            // With a delete marker as the latest version, both existence checks report false.
            assertFalse(store.objectExists(metadata, ObjectType.SEGMENT).exist);
            assertFalse(store.objectExistsAsync(metadata, ObjectType.SEGMENT).get().exist);
            store.close();
            other.close();
        } finally {
            // Shuts the scheduler down even when an assertion or the KMS fails.
            scheduler.shutdown();
        }
    }
}
