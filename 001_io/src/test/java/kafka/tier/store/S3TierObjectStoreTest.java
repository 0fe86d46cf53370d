package kafka.tier.store;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;

import kafka.tier.server.KafkaConfig;
import kafka.tier.store.objects.FragmentType;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.metadata.ObjectMetadata;

import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.utils.Time;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The S3 store against s3proxy on 127.0.0.1, with SDK v1 and with SDK v2.
 */
public class S3TierObjectStoreTest {
    private static S3Proxy s3proxy;

    @TempDir
    Path dir;

    @BeforeAll
    public static void startS3Proxy() throws Exception {
        BlobStoreContext blobs = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class);
        blobs.getBlobStore().createContainerInLocation(null, "tier");
        // the store sends checksum headers s3proxy does not know; it ignores them
        s3proxy = S3Proxy.builder().blobStore(blobs.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
            .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "access", "secret").ignoreUnknownHeaders(true).build();
        s3proxy.start();
        while (!s3proxy.getState().equals("STARTED")) {
            Thread.sleep(10);
        }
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

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    public void segmentRoundTripListDeleteAndHealth(boolean v2) throws IOException {
        String prefix = v2 ? "v2/" : "v1/";
        S3TierObjectStore store = new S3TierObjectStore(new S3TierObjectStoreConfig(Optional.of("cluster"), Optional.of(1),
            config("http://127.0.0.1:" + s3proxy.getPort(), prefix, v2)), Optional.empty(), Time.SYSTEM, new Metrics());
        ObjectMetadata metadata = MockInMemoryTierObjectStoreTest.metadata(OpaqueData.ZEROED, true);
        store.putSegment(MockInMemoryTierObjectStoreTest.upload(dir, metadata, ByteBuffer.wrap("txn-index".getBytes())));

        assertArrayEquals("segment-bytes".getBytes(), MockInMemoryTierObjectStoreTest.read(store, metadata, FragmentType.SEGMENT));
        assertArrayEquals("offset-index".getBytes(), MockInMemoryTierObjectStoreTest.read(store, metadata, FragmentType.OFFSET_INDEX));
        assertArrayEquals("time-index".getBytes(), MockInMemoryTierObjectStoreTest.read(store, metadata, FragmentType.TIMESTAMP_INDEX));
        assertArrayEquals("txn-index".getBytes(), MockInMemoryTierObjectStoreTest.read(store, metadata, FragmentType.TRANSACTION_INDEX));
        try (TierObjectStoreResponse part = store.getObjectStoreFragment(metadata, FragmentType.SEGMENT, 8L, 12L, null)) {
            assertArrayEquals("byte".getBytes(), part.getInputStream().readAllBytes());
        }
        assertEquals(4, store.listObject(prefix, false).size());
        if (!v2) {
            // the v2 existence check asks for object attributes, which s3proxy lacks
            assertEquals(13, store.objectExists(metadata, ObjectType.SEGMENT).size);
        }

        store.deleteSegment(metadata);
        assertTrue(store.listObject(prefix, false).isEmpty());
        assertEquals(TierObjectStore.BucketHealthResult.HEALTHY, store.checkBucketHealth());
        store.close();
    }
}
