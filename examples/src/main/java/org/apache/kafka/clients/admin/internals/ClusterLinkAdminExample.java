/*
 * Runs four ClusterLink admin handlers one after another, each inside an AdminApiDriver whose
 * poll() hands out the pending request and whose onResponse() is fed a hand-built answer from
 * broker 1. Every stage keeps the same order: create the handler's future, wrap handler and future
 * in a driver, derive the result future, answer the lookup (metadata or FindCoordinator), answer
 * the real request, then print. The links file feeds both describe-cluster-links stages. The
 * mirrors file feeds the describe-mirrors stage and also supplies the per-link partition states
 * that the report stage sends.
 */
package org.apache.kafka.clients.admin.internals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.kafka.clients.admin.ClusterLinkDescription;
import org.apache.kafka.clients.admin.MirrorTopicDescription;
import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.Node;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.message.DescribeClusterLinksResponseData;
import org.apache.kafka.common.message.DescribeClusterLinksResponseDataJsonConverter;
import org.apache.kafka.common.message.DescribeMirrorsResponseData;
import org.apache.kafka.common.message.FindCoordinatorResponseData;
import org.apache.kafka.common.message.MetadataResponseData;
import org.apache.kafka.common.message.ReportClusterLinkStatusResponseData;
import org.apache.kafka.common.requests.DescribeClusterLinksResponse;
import org.apache.kafka.common.requests.DescribeMirrorsResponse;
import org.apache.kafka.common.requests.FindCoordinatorResponse;
import org.apache.kafka.common.requests.MetadataResponse;
import org.apache.kafka.common.requests.ReportClusterLinkStatusRequest;
import org.apache.kafka.common.requests.ReportClusterLinkStatusResponse;
import org.apache.kafka.common.utils.LogContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Does the extended admin client's part for the ClusterLink handlers: drives each handler through Apache's
 * AdminApiDriver, answering its lookups as a one-broker cluster and its requests with the given answers, and prints
 * what the result futures complete with. The describe-cluster-links handlers get the DescribeClusterLinks response
 * (JSON, version 6); the describe-mirrors handler asks for each topic of the DescribeMirrors answer; the
 * report-link-status handler reports the partition states of those mirrors per link and gets the
 * ReportClusterLinkStatus answer. The last two answers are JSON objects named as the stand-in data's setters.
 * Usage: ClusterLinkAdminExample links.json mirrors.json report.json
 */
public class ClusterLinkAdminExample {
    private static final Logger LOG = LoggerFactory.getLogger(ClusterLinkAdminExample.class);
    /**
     * The single node that every lookup resolves to; its id, host and port fill the metadata
     * answer, every FindCoordinator answer and the report handler's broker id.
     */
    private static final Node BROKER = new Node(1, "localhost", 9092);
    /**
     * Shared mapper: readTree for the links file, which then goes through the generated converter,
     * and readValue to bind the mirrors and report files straight onto the message classes.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static void main(String[] args) throws Exception {
        // Parsed through the generated JSON converter at version 6 rather than bound by Jackson,
        // so the file must follow that version's schema; this one data object answers both
        // describe-cluster-links stages.
        DescribeClusterLinksResponseData data = DescribeClusterLinksResponseDataJsonConverter.read(
            MAPPER.readTree(Files.readString(Paths.get(args[0]))), (short) 6);

        AllBrokersStrategy.AllBrokersFuture<Collection<ClusterLinkDescription>> brokersFuture =
            ClusterLink.DescribeClusterLinksAllBrokersHandler.newFuture();
        AdminApiDriver<AllBrokersStrategy.BrokerKey, Collection<ClusterLinkDescription>> brokers = driver(
            new ClusterLink.DescribeClusterLinksAllBrokersHandler(new LogContext(), true, true, 5000), brokersFuture);
        // Turns the per-broker results of brokersFuture.all() into one collection; the lambda is
        // how the helper fails the result, and if it runs, all.get() throws an ExecutionException
        // wrapping that IllegalStateException.
        KafkaFuture<Collection<ClusterLinkDescription>> all = ClusterLink.allBrokersFutureToResultFuture(brokersFuture.all(),
            input -> input.result.completeExceptionally(new IllegalStateException("no controller")), LOG);
        // The lookup is answered with a metadata response that lists only BROKER, so broker 1 is
        // the only broker the driver then addresses.
        MetadataResponseData metadata = new MetadataResponseData();
        metadata.brokers().add(new MetadataResponseData.MetadataResponseBroker().setNodeId(BROKER.id()).setHost(BROKER.host()).setPort(BROKER.port()));
        // The first poll returns the lookup request; once it is answered, the next poll returns
        // the DescribeClusterLinks request for broker 1. The leading 0 is the current time in ms
        // given to the driver.
        brokers.onResponse(0, brokers.poll().get(0), new MetadataResponse(metadata, (short) 12), BROKER);
        brokers.onResponse(0, brokers.poll().get(0), new DescribeClusterLinksResponse(data), BROKER);
        // get() blocks, but both answers were already handled inside onResponse, so the future is
        // complete by now.
        System.out.println("all brokers: " + all.get());

        // Every link name in the file becomes its own coordinator key for the lookup and the
        // describe.
        List<String> names = data.entries().stream().map(DescribeClusterLinksResponseData.EntryData::linkName).collect(Collectors.toList());
        AdminApiFuture.SimpleAdminApiFuture<CoordinatorKey, ClusterLinkDescription> linksFuture =
            ClusterLink.DescribeClusterLinksLinkCoordinatorsHandler.newFuture(names);
        AdminApiDriver<CoordinatorKey, ClusterLinkDescription> links = driver(
            new ClusterLink.DescribeClusterLinksLinkCoordinatorsHandler(new LogContext(), true, true, 5000), linksFuture);
        KafkaFuture<Collection<ClusterLinkDescription>> byCoordinator = ClusterLink.linkCoordinatorsFutureToResultFuture(linksFuture,
            input -> input.result.completeExceptionally(new IllegalStateException("no controller")), LOG);
        // findCoordinator makes broker 1 the coordinator for every name, so the describe request
        // that follows goes to broker 1.
        links.onResponse(0, links.poll().get(0), findCoordinator(names), BROKER);
        links.onResponse(0, links.poll().get(0), new DescribeClusterLinksResponse(data), BROKER);
        System.out.println("link coordinators: " + byCoordinator.get());

        // Bound by Jackson onto the message class rather than through a versioned converter; the
        // topic names taken from it become the keys of this stage.
        DescribeMirrorsResponseData mirrorsData = MAPPER.readValue(Paths.get(args[1]).toFile(), DescribeMirrorsResponseData.class);
        List<String> topics = mirrorsData.topics().stream().map(DescribeMirrorsResponseData.TopicData::topic).collect(Collectors.toList());
        AdminApiFuture.SimpleAdminApiFuture<CoordinatorKey, MirrorTopicDescription> mirrorsFuture =
            ClusterLink.DescribeMirrorsLinkCoordinatorsHandler.newFuture(topics);
        AdminApiDriver<CoordinatorKey, MirrorTopicDescription> mirrors = driver(
            new ClusterLink.DescribeMirrorsLinkCoordinatorsHandler(new LogContext(), null, null, 5000, true, false), mirrorsFuture);
        // Returns one future per topic; the lambda fails every one of them at once, so each topic
        // would then print as failed with the IllegalStateException as cause.
        Map<String, KafkaFuture<MirrorTopicDescription>> byTopic = ClusterLink.toDescribeMirrorsResultFuture(mirrorsFuture,
            input -> input.result.values().forEach(f -> f.completeExceptionally(new IllegalStateException("no controller"))), LOG);
        mirrors.onResponse(0, mirrors.poll().get(0), findCoordinator(topics), BROKER);
        mirrors.onResponse(0, mirrors.poll().get(0), new DescribeMirrorsResponse(mirrorsData), BROKER);
        // Iterating the requested topics rather than byTopic keeps the printed order that of the
        // file.
        for (String topic : topics) {
            System.out.println("mirror " + topic + ": " + outcome(byTopic.get(topic)));
        }

        // The TreeMap sorts links by name, so the future's keys, the mirror states handed to the
        // handler and the printed lines all follow one order; each LinkedHashMap keeps partitions
        // in insertion order.
        Map<String, Map<TopicPartition, String>> statesByLink = new TreeMap<>();
        for (DescribeMirrorsResponseData.TopicData topic : mirrorsData.topics()) {
            // Each mirror adds partitions 0 to numPartitions-1 under its mirror topic name, all
            // with the topic's one state: numPartitions 3 on link l1 adds l1 -> {m-0, m-1, m-2}. A
            // topic with 0 partitions adds nothing, and its link only shows up if another topic
            // gives it partitions.
            for (int partition = 0; partition < topic.numPartitions(); partition++) {
                statesByLink.computeIfAbsent(topic.linkName(), link -> new LinkedHashMap<>())
                    .put(new TopicPartition(topic.mirrorTopic(), partition), topic.state());
            }
        }
        AdminApiFuture.SimpleAdminApiFuture<CoordinatorKey, ReportClusterLinkStatusResponse.PublishResult> reportFuture =
            ClusterLink.ReportClusterLinkStatusHandler.newFuture(statesByLink.keySet());
        // Each link becomes one ClusterLinkMirrorState that carries its partition-to-state map.
        AdminApiDriver<CoordinatorKey, ReportClusterLinkStatusResponse.PublishResult> report = driver(
            new ClusterLink.ReportClusterLinkStatusHandler(new LogContext(), 5000, BROKER.id(), statesByLink.entrySet().stream()
                .map(e -> new ReportClusterLinkStatusRequest.ClusterLinkMirrorState(e.getKey(), e.getValue()))
                .collect(Collectors.toList())), reportFuture);
        // No failure callback is passed here; the helper returns one future per link name, which
        // the loop below reads.
        Map<String, KafkaFuture<ReportClusterLinkStatusResponse.PublishResult>> published =
            ClusterLink.toFutureHandlingReportClusterLinkStatusResult(reportFuture, LOG);
        // The lookup keys are the link names, the same set that created reportFuture.
        report.onResponse(0, report.poll().get(0), findCoordinator(statesByLink.keySet()), BROKER);
        report.onResponse(0, report.poll().get(0), new ReportClusterLinkStatusResponse(
            MAPPER.readValue(Paths.get(args[2]).toFile(), ReportClusterLinkStatusResponseData.class)), BROKER);
        for (Map.Entry<String, Map<TopicPartition, String>> link : statesByLink.entrySet()) {
            System.out.println("reported " + link.getKey() + " " + link.getValue() + ": "
                + outcome(published.get(link.getKey())));
        }
    }

    /**
     * Every driver gets a deadline of Long.MAX_VALUE, so nothing expires between the manual
     * onResponse calls; 100 and 1000 are the retry backoff and its maximum in ms.
     */
    private static <K, V> AdminApiDriver<K, V> driver(AdminApiHandler<K, V> handler, AdminApiFuture<K, V> future) {
        return new AdminApiDriver<>(handler, future, Long.MAX_VALUE, 100L, 1000L, new LogContext());
    }

    /** Answers a coordinator lookup: broker 1 coordinates every key. */
    private static FindCoordinatorResponse findCoordinator(Collection<String> keys) {
        // Each key gets its own Coordinator entry: keys [l1, l2] give two entries, both pointing
        // at node 1, localhost:9092, with the error code left at its default.
        return new FindCoordinatorResponse(new FindCoordinatorResponseData().setCoordinators(
            keys.stream().map(n -> new FindCoordinatorResponseData.Coordinator().setKey(n).setNodeId(BROKER.id())
                .setHost(BROKER.host()).setPort(BROKER.port())).collect(Collectors.toList())));
    }

    /**
     * Unwraps an ExecutionException so that a failed future prints its cause instead of ending
     * main; InterruptedException still propagates, and a null result prints as "null".
     */
    private static String outcome(KafkaFuture<?> future) throws InterruptedException {
        try {
            return String.valueOf(future.get());
        } catch (ExecutionException e) {
            return "failed: " + e.getCause();
        }
    }
}
