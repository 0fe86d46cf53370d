/*
 * Runs one fetch through the affinity-aware handler, with LocalLogHandler as the broker's own
 * handler, then feeds request queue sizes into QueueSizePercentiles and prints what it reads back.
 * The command-line arguments become a client rack and a rack for each partition number.
 * brokerRacks turns each rack into a broker id, and the metadata callback reports that broker for
 * each partition. As in the handler's test, partitions mapped to broker 1 are expected to reach
 * LocalLogHandler and the rest to come back with a preferred read replica; the response callback
 * prints one line per partition.
 */
package kafka.server

import io.confluent.k2.kafka.affinity.ClientContext
import io.confluent.k2.kafka.{K2Node, K2Stack}
import kafka.server.metadata.K2MetadataCache.ReplicaSetMetadata
import org.apache.kafka.common.{IsolationLevel, TopicIdPartition, TopicPartition, Uuid}
import org.apache.kafka.common.message.DeleteRecordsResponseData.DeleteRecordsPartitionResult
import org.apache.kafka.common.message.OffsetForLeaderEpochRequestData.OffsetForLeaderTopic
import org.apache.kafka.common.message.OffsetForLeaderEpochResponseData.OffsetForLeaderTopicResult
import org.apache.kafka.common.metrics.Metrics
import org.apache.kafka.common.network.{ClientInformation, ListenerName}
import org.apache.kafka.common.protocol.{ApiKeys, Errors}
import org.apache.kafka.common.record.{MemoryRecords, RecordValidationStats, SimpleRecord}
import org.apache.kafka.common.replica.ClientMetadata.DefaultClientMetadata
import org.apache.kafka.common.requests.ProduceResponse.PartitionResponse
import org.apache.kafka.common.requests.{FetchRequest, RequestContext, RequestHeader}
import org.apache.kafka.common.security.auth.{KafkaPrincipal, SecurityProtocol}
import org.apache.kafka.server.common.RequestLocal
import org.apache.kafka.server.storage.log.{FetchIsolation, FetchParams, FetchPartitionData}
import org.apache.kafka.storage.internals.log.FetchedTimestampAndOffset

import java.net.InetAddress
import java.util.{Optional, OptionalInt, OptionalLong}
import java.util.concurrent.CompletableFuture
import scala.collection.Seq
import scala.jdk.CollectionConverters._

/**
 * Does the broker's part for AffinityAwareK2ClientPartitionHandler and QueueSizePercentiles:
 * broker 1 serves fetches from in-memory logs, the metadata lookup prefers the replica in the
 * client's rack, and the request queue sizes seen are recorded into percentiles.
 * Arguments: the client's rack, then "partition:rack" for each partition's preferred rack
 * (broker 1 is in rack-a, broker 2 in rack-b), then queue sizes after "--queue".
 */
object K2FetchExample {

  /**
   * Maps rack names to broker ids; a rack named on the command line but missing here makes the
   * lookup that builds preferred throw NoSuchElementException.
   */
  private val brokerRacks = Map("rack-a" -> 1, "rack-b" -> 2)

  /** The broker's own handler: serves every partition from its in-memory log. */
  class LocalLogHandler(logs: Map[TopicIdPartition, MemoryRecords]) extends ClientPartitionHandler {
    /**
     * logs(tp) throws if a partition has no log; the high watermark is the number of records in
     * the log, which is 1 for the logs that main builds.
     */
    override def fetchMessages(params: FetchParams, fetchInfos: Seq[(TopicIdPartition, PartitionFetchMetadata)], quota: ReplicaQuota, responseCallback: Seq[(TopicIdPartition, FetchPartitionData)] => Unit, fetchPartitionPruningEnabled: Boolean): Unit = {
      // Printing maxWaitMs shows whether the wrapper kept the client's 500 or lowered it; the test
      // expects 0 when some partitions in the request are redirected.
      println(s"local fetch of ${fetchInfos.map(_._1).mkString(", ")} with maxWaitMs=${params.maxWaitMs}")
      responseCallback(fetchInfos.map { case (tp, _) =>
        val records = logs(tp)
        (tp, new FetchPartitionData(Errors.NONE, records.records.asScala.size.toLong, 0L, records, Optional.empty(),
          OptionalLong.empty(), Optional.empty(), OptionalInt.empty(), false))
      })
    }
    override def produceRecords(timeout: Long, requiredAcks: Short, internalTopicsAllowed: Boolean, transactionalId: String, entriesPerPartition: collection.Map[TopicIdPartition, MemoryRecords], responseCallback: collection.Map[TopicPartition, PartitionResponse] => Unit, delayedProduceCallback: () => Unit, recordValidationStatsCallback: collection.Map[TopicPartition, RecordValidationStats] => Unit, requestLocal: RequestLocal, transactionSupportedOperation: TransactionSupportedOperation): Unit =
      // A produce is refused for every partition with NOT_LEADER_OR_FOLLOWER; the other non-fetch
      // operations below answer with empty results or None.
      responseCallback(entriesPerPartition.map { case (tp, _) => tp.topicPartition -> new PartitionResponse(Errors.NOT_LEADER_OR_FOLLOWER) })
    override def deleteRecords(timeout: Long, offsetPerPartition: collection.Map[TopicPartition, Long], responseCallback: collection.Map[TopicPartition, DeleteRecordsPartitionResult] => Unit, allowInternalTopicDeletion: Boolean): Unit =
      responseCallback(Map.empty)
    override def fetchOffsetsForTimestamps(lookupMetadata: collection.Map[TopicIdPartition, (Option[Int], Long)], isolationLevel: Option[IsolationLevel], fetchOnlyFromLeader: Boolean, responseCallback: collection.Map[TopicPartition, Option[FetchedTimestampAndOffset]] => Unit, delayMs: Long): Unit =
      responseCallback(lookupMetadata.map { case (tp, _) => tp.topicPartition -> None })
    override def legacyFetchOffsetsForTimestamp(topicPartition: TopicPartition, timestamp: Long, maxNumOffsets: Int, isFromConsumer: Boolean, fetchOnlyFromLeader: Boolean): Seq[Long] = Seq.empty
    override def lastOffsetForLeaderEpoch(requestedEpochInfo: Seq[(Uuid, OffsetForLeaderTopic)], responseCallback: Seq[OffsetForLeaderTopicResult] => Unit): Unit =
      responseCallback(Seq.empty)
  }

  def main(args: Array[String]): Unit = {
    // span cuts at the first "--queue", which stays at the head of queueArgs and is dropped before
    // recording; without that marker, queueArgs is empty.
    val (fetchArgs, queueArgs) = args.span(_ != "--queue")
    // head throws if no arguments are given at all.
    val clientRack = fetchArgs.head
    // Each argument must hold exactly one colon with an integer before it, or the pattern or toInt
    // throws; "0:rack-b" becomes (0, "rack-b").
    val partitionRacks = fetchArgs.tail.map { a => val Array(p, r) = a.split(":"); (p.toInt, r) }
    val partitions = partitionRacks.map { case (p, _) => new TopicIdPartition(Uuid.randomUuid(), p, "orders") }.toSeq
    // Each partition's log holds one uncompressed record whose value names the partition, such as
    // record of orders-0.
    val logs = partitions.map(tp => tp -> MemoryRecords.withRecords(org.apache.kafka.common.compress.Compression.NONE,
      new SimpleRecord(s"record of ${tp.topicPartition}".getBytes))).toMap
    // The map is keyed by partition number, so if a number repeats, the last rack wins; "0:rack-b"
    // maps partition 0 to broker 2.
    val preferred = partitionRacks.map { case (p, rack) => p -> brokerRacks(rack) }.toMap

    val context = new RequestContext(new RequestHeader(ApiKeys.FETCH, ApiKeys.FETCH.latestVersion, "consumer-1", 1), "conn-1",
      InetAddress.getLoopbackAddress, KafkaPrincipal.ANONYMOUS, ListenerName.normalised("PLAINTEXT"), SecurityProtocol.PLAINTEXT,
      ClientInformation.EMPTY, false)
    // The client context only feeds the printed line; the answer depends on the partition number
    // alone.
    val metadataCallback = (tps: Seq[TopicPartition], _: K2Stack, client: ClientContext) => {
      println(s"metadata lookup for client ${client.clientId} in ${client.rackId}")
      // a partition is preferred on the broker in its rack; without a rack the leader (broker 1) serves it
      CompletableFuture.completedFuture(tps.map(tp => preferred.get(tp.partition).map(new ReplicaSetMetadata(_))))
    }
    // Worked case for the arguments rack-b 0:rack-a 1:rack-b: partition 0 maps to broker 1, this
    // node, and is read from its log; partition 1 maps to broker 2 and is printed as redirected.
    val handler = new AffinityAwareK2ClientPartitionHandler(context, new K2Stack, new K2Node(1), metadataCallback, new LocalLogHandler(logs))

    // Sets maxWaitMs to 500 and maxBytes to 1 << 20, that is 1048576, and puts the client rack
    // from the first argument into the client metadata.
    val params = new FetchParams(ApiKeys.FETCH.latestVersion, -1, -1L, 500L, 1, 1 << 20, FetchIsolation.HIGH_WATERMARK,
      Optional.of(new DefaultClientMetadata(clientRack, "consumer-1", InetAddress.getLoopbackAddress, KafkaPrincipal.ANONYMOUS, "PLAINTEXT")))
    val fetchMetadata = PartitionFetchMetadata(new FetchRequest.PartitionData(Uuid.ZERO_UUID, 0L, 0L, 1 << 20, Optional.empty()))
    handler.fetchMessages(params, partitions.map(tp => (tp, fetchMetadata)), null, responses =>
      responses.foreach { case (tp, data) =>
        // A present preferred read replica marks a redirected partition; otherwise the record
        // values are decoded and printed.
        if (data.preferredReadReplica.isPresent) println(s"$tp redirected to broker ${data.preferredReadReplica.getAsInt}")
        else println(s"$tp served by broker 1: ${data.records.records.asScala.map(r => new String(org.apache.kafka.common.utils.Utils.toArray(r.value))).mkString}")
      }, fetchPartitionPruningEnabled = false)

    object RequestQueue extends QueueSizePercentiles {
      override protected val MetricGroup = "socket-server-metrics"
      override protected val PercentileNamePrefix = "RequestQueueSize"
    }
    val metrics = new Metrics()
    val sensor = metrics.sensor("request-queue-size")
    sensor.add(RequestQueue.createPercentiles(metrics, 500, ""))
    queueArgs.drop(1).foreach(size => sensor.record(size.toDouble))
    // Reads the four percentiles this example prints, from the same metrics registry the sensor
    // was added to.
    Seq("p90", "p95", "p98", "p99").foreach(p => println(s"request queue size $p: ${RequestQueue.dataPlaneQueueSize(metrics, p)}"))
    metrics.close()
  }
}
