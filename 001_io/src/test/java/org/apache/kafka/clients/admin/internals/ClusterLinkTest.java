/*
 * Drives the ClusterLink admin handlers through AdminApiDriver with no network. poll yields the
 * pending request specs, and onResponse feeds hand-built replies that appear to come from a single
 * broker. The tests then check the per-key or collected result futures. They cover describing
 * links on all brokers with a JSON round trip, describing mirrors through link coordinators with
 * retries and a re-lookup, queuing controller inputs when coordinator lookup is refused or
 * unsupported, and reporting link status under a clean and a failed top-level error.
 */
package org.apache.kafka.clients.admin.internals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import org.apache.kafka.clients.admin.ClusterLinkDescription;
import org.apache.kafka.clients.admin.ClusterLinkTaskDescription;
import org.apache.kafka.clients.admin.ClusterLinkTaskError;
import org.apache.kafka.clients.admin.MirrorTopicDescription;
import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.MirrorTopicError;
import org.apache.kafka.common.Node;
import org.apache.kafka.common.errors.UnknownTopicOrPartitionException;
import org.apache.kafka.common.errors.UnsupportedVersionException;
import org.apache.kafka.common.message.DescribeClusterLinksResponseData;
import org.apache.kafka.common.message.DescribeClusterLinksResponseDataJsonConverter;
import org.apache.kafka.common.message.DescribeMirrorsResponseData;
import org.apache.kafka.common.message.FindCoordinatorResponseData;
import org.apache.kafka.common.message.MetadataResponseData;
import org.apache.kafka.common.message.ReportClusterLinkStatusResponseData;
import org.apache.kafka.common.protocol.Errors;
import org.apache.kafka.common.requests.AbstractResponse;
import org.apache.kafka.common.requests.DescribeClusterLinksRequest;
import org.apache.kafka.common.requests.DescribeClusterLinksResponse;
import org.apache.kafka.common.requests.DescribeMirrorsRequest;
import org.apache.kafka.common.requests.DescribeMirrorsResponse;
import org.apache.kafka.common.requests.FindCoordinatorResponse;
import org.apache.kafka.common.requests.MetadataResponse;
import org.apache.kafka.common.requests.ReportClusterLinkStatusRequest;
import org.apache.kafka.common.requests.ReportClusterLinkStatusResponse;
import org.apache.kafka.common.requests.ReportClusterLinkStatusResponse.PublishResult;
import org.apache.kafka.common.utils.LogContext;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterLinkTest {
    /**
     * Handed to the ClusterLink result-conversion helpers.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ClusterLinkTest.class);
    /**
     * The only node: every coordinator and metadata reply names node 1 on localhost:9092, and
     * every response is attributed to it.
     */
    private static final Node BROKER = new Node(1, "localhost", 9092);
    /**
     * Set as the linkId string on every mirror that the mirror helper builds.
     */
    private static final UUID LINK_ID = UUID.fromString("6f1c2a4e-1b2c-4d5e-8f90-a1b2c3d4e5f6");
    /**
     * One link entry with a task in error and one category count. The first test compares the
     * converter's write of the parsed JSON to this exact string, so field order, nulls and spacing
     * must match the converter's output exactly.
     */
    static final String LINKS_JSON = "{\"throttleTimeMs\":0,\"errorCode\":0,\"errorMessage\":null,\"entries\":[{\"linkName\":\"l1\","
        + "\"linkId\":\"AAAAAAAAAAEAAAAAAAAAAg\",\"remoteClusterId\":\"src\",\"localClusterId\":\"dst\",\"topics\":[\"t1\"],"
        + "\"linkMode\":0,\"connectionMode\":0,\"linkState\":0,\"linkCoordinatorId\":1,\"linkCoordinatorHost\":\"localhost\","
        + "\"linkCoordinatorPort\":9092,\"linkErrorCode\":0,\"linkErrorMessage\":null,\"remoteLinkState\":1,"
        + "\"remoteLinkErrorCode\":0,\"remoteLinkErrorMessage\":null,\"remoteLinkStateTimeMs\":5,\"partitionId\":-1,"
        + "\"tasks\":[{\"name\":\"ConsumerOffsetSync\",\"state\":1,\"errors\":[{\"errorCode\":1,\"errorMessage\":\"denied\"}]}],"
        + "\"partitionMirrorStateCategoryCounts\":[{\"partitionMirrorStateCategory\":\"ACTIVE\",\"count\":3}]}]}";

    /**
     * Uses an unbounded deadline and zero retry backoffs, so a key that needs a retry is ready
     * again on the very next poll.
     */
    private static <K, V> AdminApiDriver<K, V> driver(AdminApiHandler<K, V> handler, AdminApiFuture<K, V> future) {
        return new AdminApiDriver<>(handler, future, Long.MAX_VALUE, 0L, 0L, new LogContext());
    }

    /**
     * Fails with the list in the message unless exactly one request is pending.
     */
    private static <K> AdminApiDriver.RequestSpec<K> single(List<AdminApiDriver.RequestSpec<K>> specs) {
        assertEquals(1, specs.size(), specs.toString());
        return specs.get(0);
    }

    /**
     * Builds one coordinator entry for each key, all on node 1 and all with the same error code.
     */
    private static FindCoordinatorResponse coordinators(Errors error, String... keys) {
        List<FindCoordinatorResponseData.Coordinator> list = new ArrayList<>();
        for (String key : keys) {
            list.add(new FindCoordinatorResponseData.Coordinator().setKey(key).setNodeId(1).setHost("localhost").setPort(9092)
                .setErrorCode(error.code()));
        }
        return new FindCoordinatorResponse(new FindCoordinatorResponseData().setCoordinators(list));
    }

    /**
     * Parses the JSON with Jackson, then reads it with the generated converter at version 6.
     */
    static DescribeClusterLinksResponseData linksData(String json) throws Exception {
        return DescribeClusterLinksResponseDataJsonConverter.read(new ObjectMapper().readTree(json), (short) 6);
    }

    @Test
    public void testDescribeClusterLinksOnAllBrokersAndJsonConverter() throws Exception {
        assertEquals(LINKS_JSON, DescribeClusterLinksResponseDataJsonConverter.write(linksData(LINKS_JSON), (short) 6).toString());

        AllBrokersStrategy.AllBrokersFuture<Collection<ClusterLinkDescription>> future =
            ClusterLink.DescribeClusterLinksAllBrokersHandler.newFuture();
        // The result helper is given a fallback that throws, so any path that queued a fallback
        // would fail the test.
        AdminApiDriver<AllBrokersStrategy.BrokerKey, Collection<ClusterLinkDescription>> driver =
            driver(new ClusterLink.DescribeClusterLinksAllBrokersHandler(new LogContext(), true, true, 1000), future);
        KafkaFuture<Collection<ClusterLinkDescription>> result = ClusterLink.allBrokersFutureToResultFuture(future.all(),
            input -> { throw new AssertionError("no fallback expected"); }, LOG);

        // The first poll is the broker lookup. Answering with node 1 alone makes the next poll
        // produce exactly one DescribeClusterLinks request.
        MetadataResponseData metadata = new MetadataResponseData();
        metadata.brokers().add(new MetadataResponseData.MetadataResponseBroker().setNodeId(1).setHost("localhost").setPort(9092));
        driver.onResponse(0, single(driver.poll()), new MetadataResponse(metadata, (short) 12), BROKER);

        AdminApiDriver.RequestSpec<AllBrokersStrategy.BrokerKey> spec = single(driver.poll());
        // The handler was given no link names, and the built request carries a null name list.
        assertNull(((DescribeClusterLinksRequest.Builder) spec.request).build((short) 6).data().linkNames());
        // This reply changes only the top-level errorCode from 0 to 14. The future stays undone
        // and the next poll issues another request, which the clean reply then completes.
        driver.onResponse(0, spec, new DescribeClusterLinksResponse(linksData(LINKS_JSON.replace("\"errorCode\":0,\"errorMessage\"",
            "\"errorCode\":14,\"errorMessage\""))), BROKER);
        assertFalse(result.isDone());
        driver.onResponse(0, single(driver.poll()), new DescribeClusterLinksResponse(linksData(LINKS_JSON)), BROKER);

        // The assertions fix the mappings: linkMode 0 becomes DESTINATION, task state 1 becomes
        // IN_ERROR, task error code 1 becomes AUTHORIZATION_FAILED, and the category list becomes
        // a map.
        ClusterLinkDescription link = result.get().iterator().next();
        assertEquals(1, result.get().size());
        assertEquals("l1", link.linkName());
        assertEquals(ClusterLinkDescription.LinkMode.DESTINATION, link.linkMode());
        assertEquals(List.of(new ClusterLinkTaskDescription("ConsumerOffsetSync", ClusterLinkTaskDescription.State.IN_ERROR,
            List.of(new ClusterLinkTaskError(ClusterLinkTaskError.ClusterLinkTaskErrorCode.AUTHORIZATION_FAILED, "denied")))),
            link.taskDescriptions());
        assertEquals(Map.of("ACTIVE", 3), link.partitionStateCategoryCounts());

        // An already completed empty broker map converts to an empty collection without calling
        // the no-op fallback.
        assertTrue(ClusterLink.allBrokersFutureToResultFuture(new org.apache.kafka.common.internals.KafkaFutureImpl<>() {
            { complete(Map.of()); }
        }, input -> { }, LOG).get().isEmpty());
    }

    /**
     * Mirror data for link l1 with 2 partitions, state FAILED and mirror topic error 2, which the
     * test expects to read back as SOURCE_TOPIC_DELETED. The error code is chosen by the caller.
     */
    private static DescribeMirrorsResponseData.TopicData mirror(String topic, Errors error) {
        return new DescribeMirrorsResponseData.TopicData().setTopic(topic).setMirrorTopic(topic).setLinkName("l1")
            .setLinkId(LINK_ID.toString()).setNumPartitions(2).setState("FAILED").setMirrorTopicError((short) 2)
            .setErrorCode(error.code());
    }

    @Test
    public void testDescribeMirrorsOnLinkCoordinators() throws Exception {
        AdminApiFuture.SimpleAdminApiFuture<CoordinatorKey, MirrorTopicDescription> future =
            ClusterLink.DescribeMirrorsLinkCoordinatorsHandler.newFuture(List.of("t1", "t2"));
        AdminApiDriver<CoordinatorKey, MirrorTopicDescription> driver = driver(new ClusterLink.DescribeMirrorsLinkCoordinatorsHandler(
            new LogContext(), List.of("l1"), List.of(), 1000, true, false), future);
        Map<String, KafkaFuture<MirrorTopicDescription>> results = ClusterLink.toDescribeMirrorsResultFuture(future,
            input -> { throw new AssertionError("no fallback expected"); }, LOG);

        // Both topics get node 1 as coordinator, so they are batched into a single DescribeMirrors
        // request, which the set check confirms.
        driver.onResponse(0, single(driver.poll()), coordinators(Errors.NONE, "t1", "t2"), BROKER);
        AdminApiDriver.RequestSpec<CoordinatorKey> spec = single(driver.poll());
        assertEquals(Set.of("t1", "t2"), Set.copyOf(((DescribeMirrorsRequest.Builder) spec.request).build((short) 6).data().topics()));
        // t1 succeeds while t2 gets COORDINATOR_LOAD_IN_PROGRESS. Only t1 completes, and t2 is
        // retried alone on the next poll.
        driver.onResponse(0, spec, new DescribeMirrorsResponse(new DescribeMirrorsResponseData()
            .setTopics(List.of(mirror("t1", Errors.NONE), mirror("t2", Errors.COORDINATOR_LOAD_IN_PROGRESS)))), BROKER);

        MirrorTopicDescription t1 = results.get("t1").get();
        assertEquals(MirrorTopicDescription.State.FAILED, t1.state());
        assertEquals(MirrorTopicError.SOURCE_TOPIC_DELETED, t1.mirrorTopicError());
        assertFalse(results.get("t2").isDone());

        spec = single(driver.poll());
        assertEquals(Set.of(CoordinatorKey.byMirrorTopic("t2")), spec.keys);
        // A top-level NOT_COORDINATOR makes the driver look up t2's coordinator again, so the next
        // spec is a FindCoordinator request.
        driver.onResponse(0, spec, new DescribeMirrorsResponse(new DescribeMirrorsResponseData()
            .setErrorCode(Errors.NOT_COORDINATOR.code())), BROKER);
        spec = single(driver.poll());
        assertInstanceOf(org.apache.kafka.common.requests.FindCoordinatorRequest.Builder.class, spec.request);
        driver.onResponse(0, spec, coordinators(Errors.NONE, "t2"), BROKER);
        // After the fresh lookup, UNKNOWN_TOPIC_OR_PARTITION completes t2's future exceptionally,
        // and get wraps the cause in an ExecutionException.
        driver.onResponse(0, single(driver.poll()), new DescribeMirrorsResponse(new DescribeMirrorsResponseData()
            .setTopics(List.of(mirror("t2", Errors.UNKNOWN_TOPIC_OR_PARTITION)))), BROKER);
        ExecutionException e = assertThrows(ExecutionException.class, () -> results.get("t2").get());
        assertInstanceOf(UnknownTopicOrPartitionException.class, e.getCause());
    }

    @Test
    public void testUnsupportedCoordinatorLookupFallsBackToController() throws Exception {
        AdminApiFuture.SimpleAdminApiFuture<CoordinatorKey, ClusterLinkDescription> linkFuture =
            ClusterLink.DescribeClusterLinksLinkCoordinatorsHandler.newFuture(List.of("l1"));
        AdminApiDriver<CoordinatorKey, ClusterLinkDescription> driver = driver(
            new ClusterLink.DescribeClusterLinksLinkCoordinatorsHandler(new LogContext(), true, false, 1000), linkFuture);
        List<ClusterLink.DescribeClusterLinksToControllerInput> linkInputs = new ArrayList<>();
        // Instead of throwing, fallback inputs are collected into linkInputs so the test can
        // complete them by hand.
        KafkaFuture<Collection<ClusterLinkDescription>> links = ClusterLink.linkCoordinatorsFutureToResultFuture(linkFuture, linkInputs::add, LOG);
        // A broker without cluster links refuses the coordinator key type.
        driver.onResponse(0, single(driver.poll()), coordinators(Errors.INVALID_REQUEST, "l1"), BROKER);
        // The refused lookup queues exactly one controller input. links completes only once that
        // input's result does, and here it completes with an empty list.
        assertEquals(1, linkInputs.size());
        assertFalse(links.isDone());
        linkInputs.get(0).result.complete(List.of());
        assertEquals(List.of(), links.get());

        AdminApiFuture.SimpleAdminApiFuture<CoordinatorKey, MirrorTopicDescription> mirrorFuture =
            ClusterLink.DescribeMirrorsLinkCoordinatorsHandler.newFuture(List.of("t1", "t2"));
        List<ClusterLink.DescribeMirrorsToControllerInput> mirrorInputs = new ArrayList<>();
        Map<String, KafkaFuture<MirrorTopicDescription>> mirrors = ClusterLink.toDescribeMirrorsResultFuture(mirrorFuture, mirrorInputs::add, LOG);
        // The future is completed by hand, with no driver. A failure on t1 alone queues nothing
        // yet, because the fallback input is only created once every key is done.
        mirrorFuture.completeExceptionally(Map.of(CoordinatorKey.byMirrorTopic("t1"), new UnsupportedVersionException("old broker")));
        assertTrue(mirrorInputs.isEmpty());
        // Once t2 completes with null, one input holding only t1 is queued. t2 resolves to null,
        // and t1 stays pending until that input's result is completed.
        mirrorFuture.complete(java.util.Collections.singletonMap(CoordinatorKey.byMirrorTopic("t2"), null));
        assertEquals(Set.of("t1"), mirrorInputs.get(0).result.keySet());
        assertNull(mirrors.get("t2").get());
        assertFalse(mirrors.get("t1").isDone());
    }

    @Test
    public void testReportClusterLinkStatus() throws Exception {
        List<ReportClusterLinkStatusRequest.ClusterLinkMirrorState> states = List.of(
            new ReportClusterLinkStatusRequest.ClusterLinkMirrorState("l1", Map.of()),
            new ReportClusterLinkStatusRequest.ClusterLinkMirrorState("l2", Map.of()));
        // Runs the same flow once with a clean top-level error and once with
        // CLUSTER_AUTHORIZATION_FAILED.
        for (Errors error : List.of(Errors.NONE, Errors.CLUSTER_AUTHORIZATION_FAILED)) {
            AdminApiFuture.SimpleAdminApiFuture<CoordinatorKey, PublishResult> future =
                ClusterLink.ReportClusterLinkStatusHandler.newFuture(List.of("l1", "l2"));
            AdminApiDriver<CoordinatorKey, PublishResult> driver =
                driver(new ClusterLink.ReportClusterLinkStatusHandler(new LogContext(), 1000, 7, states), future);
            // Converts the keyed future into one future for each link name.
            Map<String, KafkaFuture<PublishResult>> results = ClusterLink.toFutureHandlingReportClusterLinkStatusResult(future, LOG);
            // Both links share node 1 as coordinator, so one request carries both links' mirror
            // states.
            driver.onResponse(0, single(driver.poll()), coordinators(Errors.NONE, "l1", "l2"), BROKER);
            AdminApiDriver.RequestSpec<CoordinatorKey> spec = single(driver.poll());
            assertEquals(2, ((ReportClusterLinkStatusRequest.Builder) spec.request).build((short) 0).data().linkMirrorStates().size());
            // The reply has an entry for l1 only. With no top-level error, l1 gets PUBLISHED and
            // l2, which has no entry, gets null. With the authorization error, both links get
            // FAILED whatever the entries say.
            AbstractResponse response = new ReportClusterLinkStatusResponse(new ReportClusterLinkStatusResponseData()
                .setErrorCode(error.code()).setEntries(List.of(new ReportClusterLinkStatusResponseData.EntryData()
                    .setLinkName("l1").setPublishResult("PUBLISHED"))));
            driver.onResponse(0, spec, response, BROKER);
            if (error == Errors.NONE) {
                assertEquals(PublishResult.PUBLISHED, results.get("l1").get());
                assertNull(results.get("l2").get());
            } else {
                assertEquals(PublishResult.FAILED, results.get("l1").get());
                assertEquals(PublishResult.FAILED, results.get("l2").get());
            }
        }
    }
}
