package org.apache.kafka.clients.admin.internals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.kafka.clients.admin.ClusterLinkDescription;
import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.Node;
import org.apache.kafka.common.message.DescribeClusterLinksResponseData;
import org.apache.kafka.common.message.DescribeClusterLinksResponseDataJsonConverter;
import org.apache.kafka.common.message.FindCoordinatorResponseData;
import org.apache.kafka.common.message.MetadataResponseData;
import org.apache.kafka.common.requests.DescribeClusterLinksResponse;
import org.apache.kafka.common.requests.FindCoordinatorResponse;
import org.apache.kafka.common.requests.MetadataResponse;
import org.apache.kafka.common.utils.LogContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Does the extended admin client's part for the ClusterLink handlers: drives each describe-cluster-links handler
 * through Apache's AdminApiDriver, answering its lookups as a one-broker cluster and its describe requests with the
 * given DescribeClusterLinks response (JSON, version 6), and prints what the result futures complete with.
 * Usage: ClusterLinkAdminExample response.json
 */
public class ClusterLinkAdminExample {
    private static final Logger LOG = LoggerFactory.getLogger(ClusterLinkAdminExample.class);
    private static final Node BROKER = new Node(1, "localhost", 9092);

    public static void main(String[] args) throws Exception {
        DescribeClusterLinksResponseData data = DescribeClusterLinksResponseDataJsonConverter.read(
            new ObjectMapper().readTree(Files.readString(Paths.get(args[0]))), (short) 6);

        AllBrokersStrategy.AllBrokersFuture<Collection<ClusterLinkDescription>> brokersFuture =
            ClusterLink.DescribeClusterLinksAllBrokersHandler.newFuture();
        AdminApiDriver<AllBrokersStrategy.BrokerKey, Collection<ClusterLinkDescription>> brokers = new AdminApiDriver<>(
            new ClusterLink.DescribeClusterLinksAllBrokersHandler(new LogContext(), true, true, 5000), brokersFuture,
            Long.MAX_VALUE, 100L, 1000L, new LogContext());
        KafkaFuture<Collection<ClusterLinkDescription>> all = ClusterLink.allBrokersFutureToResultFuture(brokersFuture.all(),
            input -> input.result.completeExceptionally(new IllegalStateException("no controller")), LOG);
        MetadataResponseData metadata = new MetadataResponseData();
        metadata.brokers().add(new MetadataResponseData.MetadataResponseBroker().setNodeId(1).setHost("localhost").setPort(9092));
        brokers.onResponse(0, brokers.poll().get(0), new MetadataResponse(metadata, (short) 12), BROKER);
        brokers.onResponse(0, brokers.poll().get(0), new DescribeClusterLinksResponse(data), BROKER);
        System.out.println("all brokers: " + all.get());

        List<String> names = data.entries().stream().map(DescribeClusterLinksResponseData.EntryData::linkName).collect(Collectors.toList());
        AdminApiFuture.SimpleAdminApiFuture<CoordinatorKey, ClusterLinkDescription> linksFuture =
            ClusterLink.DescribeClusterLinksLinkCoordinatorsHandler.newFuture(names);
        AdminApiDriver<CoordinatorKey, ClusterLinkDescription> links = new AdminApiDriver<>(
            new ClusterLink.DescribeClusterLinksLinkCoordinatorsHandler(new LogContext(), true, true, 5000), linksFuture,
            Long.MAX_VALUE, 100L, 1000L, new LogContext());
        KafkaFuture<Collection<ClusterLinkDescription>> byCoordinator = ClusterLink.linkCoordinatorsFutureToResultFuture(linksFuture,
            input -> input.result.completeExceptionally(new IllegalStateException("no controller")), LOG);
        links.onResponse(0, links.poll().get(0), new FindCoordinatorResponse(new FindCoordinatorResponseData().setCoordinators(
            names.stream().map(n -> new FindCoordinatorResponseData.Coordinator().setKey(n).setNodeId(1).setHost("localhost")
                .setPort(9092)).collect(Collectors.toList()))), BROKER);
        links.onResponse(0, links.poll().get(0), new DescribeClusterLinksResponse(data), BROKER);
        System.out.println("link coordinators: " + byCoordinator.get());
    }
}
