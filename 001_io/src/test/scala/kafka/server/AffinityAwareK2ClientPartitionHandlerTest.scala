/*
 * Checks the affinity-aware handler against an inner RecordingHandler and a stubbed metadata
 * lookup, then checks that QueueSizePercentiles reads back recorded values. The fetch helper
 * builds a request whose client metadata carries rack-b and a 500 ms wait. The stub lookups return
 * already completed futures that name each partition's broker, and the assertions read both the
 * responses and what reached the inner handler. The helper reads the responses as soon as
 * fetchMessages returns, so each fetch assertion depends on the callback running within that call.
 */
package kafka.server

import io.confluent.k2.kafka.affinity.ClientContext
import io.confluent.k2.kafka.{K2Node, K2Stack}
import kafka.server.metadata.K2MetadataCache.ReplicaSetMetadata
import org.apache.kafka.common.{IsolationLevel, TopicIdPartition, TopicPartition, Uuid}
import org.apache.kafka.common.errors.UnknownTopicOrPartitionException
import org.apache.kafka.common.message.DeleteRecordsResponseData.DeleteRecordsPartitionResult
import org.apache.kafka.common.message.OffsetForLeaderEpochRequestData.OffsetForLeaderTopic
import org.apache.kafka.common.message.OffsetForLeaderEpochResponseData.OffsetForLeaderTopicResult
import org.apache.kafka.common.metrics.Metrics
import org.apache.kafka.common.network.{ClientInformation, ListenerName}
import org.apache.kafka.common.protocol.{ApiKeys, Errors}
import org.apache.kafka.common.record.{MemoryRecords, RecordValidationStats}
import org.apache.kafka.common.replica.ClientMetadata.DefaultClientMetadata
import org.apache.kafka.common.requests.ProduceResponse.PartitionResponse
import org.apache.kafka.common.requests.{FetchRequest, RequestContext, RequestHeader}
import org.apache.kafka.common.security.auth.{KafkaPrincipal, SecurityProtocol}
import org.apache.kafka.server.common.RequestLocal
import org.apache.kafka.server.storage.log.{FetchIsolation, FetchParams, FetchPartitionData}
import org.apache.kafka.storage.internals.log.FetchedTimestampAndOffset
import org.junit.jupiter.api.Assertions.{assertEquals, assertTrue}
import org.junit.jupiter.api.Test

import java.net.InetAddress
import java.util.{Optional, OptionalInt, OptionalLong}
import java.util.concurrent.CompletableFuture
import scala.collection.Seq

class AffinityAwareK2ClientPartitionHandlerTest {

  /** Records the fetches handed to it and answers each partition with an empty local result. */
  class RecordingHandler extends ClientPartitionHandler {
    /**
     * Grows by one entry per inner fetch, in call order; the tests read head, last and size, so
     * the number of inner fetches is part of what they check.
     */
    var fetched: Seq[(FetchParams, Seq[TopicIdPartition])] = Seq.empty

    override def fetchMessages(params: FetchParams, fetchInfos: Seq[(TopicIdPartition, PartitionFetchMetadata)], quota: ReplicaQuota, responseCallback: Seq[(TopicIdPartition, FetchPartitionData)] => Unit, fetchPartitionPruningEnabled: Boolean): Unit = {
      fetched :+= ((params, fetchInfos.map(_._1)))
      // Every answer has Errors.NONE, a high watermark of 10 and no preferred read replica, which
      // is how the test tells a locally served partition from a redirected one.
      responseCallback(fetchInfos.map { case (tp, _) =>
        (tp, new FetchPartitionData(Errors.NONE, 10L, 0L, MemoryRecords.EMPTY, Optional.empty(), OptionalLong.of(10L), Optional.empty(), OptionalInt.empty(), false))
      })
    }
    /**
     * These tests do not use the remaining operations, which do nothing, except the legacy lookup,
     * which echoes the timestamp back.
     */
    override def produceRecords(timeout: Long, requiredAcks: Short, internalTopicsAllowed: Boolean, transactionalId: String, entriesPerPartition: collection.Map[TopicIdPartition, MemoryRecords], responseCallback: collection.Map[TopicPartition, PartitionResponse] => Unit, delayedProduceCallback: () => Unit, recordValidationStatsCallback: collection.Map[TopicPartition, RecordValidationStats] => Unit, requestLocal: RequestLocal, transactionSupportedOperation: TransactionSupportedOperation): Unit = ()
    override def deleteRecords(timeout: Long, offsetPerPartition: collection.Map[TopicPartition, Long], responseCallback: collection.Map[TopicPartition, DeleteRecordsPartitionResult] => Unit, allowInternalTopicDeletion: Boolean): Unit = ()
    override def fetchOffsetsForTimestamps(lookupMetadata: collection.Map[TopicIdPartition, (Option[Int], Long)], isolationLevel: Option[IsolationLevel], fetchOnlyFromLeader: Boolean, responseCallback: collection.Map[TopicPartition, Option[FetchedTimestampAndOffset]] => Unit, delayMs: Long): Unit = ()
    override def legacyFetchOffsetsForTimestamp(topicPartition: TopicPartition, timestamp: Long, maxNumOffsets: Int, isFromConsumer: Boolean, fetchOnlyFromLeader: Boolean): Seq[Long] = Seq(timestamp)
    override def lastOffsetForLeaderEpoch(requestedEpochInfo: Seq[(Uuid, OffsetForLeaderTopic)], responseCallback: Seq[OffsetForLeaderTopicResult] => Unit): Unit = ()
  }

  /**
   * Two partitions of the same topic with different random ids; the leader map below puts
   * partition 0 on broker 1, the node the handler runs as, and partition 1 on broker 2.
   */
  private val local = new TopicIdPartition(Uuid.randomUuid(), 0, "orders")
  private val remote = new TopicIdPartition(Uuid.randomUuid(), 1, "orders")

  private def fetch(handler: ClientPartitionHandler, partitions: Seq[TopicIdPartition]): Seq[(TopicIdPartition, FetchPartitionData)] = {
    // The arguments are the request version, replica id -1, replica epoch -1, maxWaitMs 500,
    // minBytes 1, maxBytes 1024 and high-watermark isolation; rack-b in the client metadata is the
    // only rack anywhere in the request.
    val params = new FetchParams(ApiKeys.FETCH.latestVersion, -1, -1L, 500L, 1, 1024, FetchIsolation.HIGH_WATERMARK,
      Optional.of(new DefaultClientMetadata("rack-b", "client-1", InetAddress.getLoopbackAddress, KafkaPrincipal.ANONYMOUS, "PLAINTEXT")))
    val metadata = PartitionFetchMetadata(new FetchRequest.PartitionData(Uuid.ZERO_UUID, 0L, 0L, 1024, Optional.empty()))
    var responses: Seq[(TopicIdPartition, FetchPartitionData)] = null
    // No quota is passed, and every partition uses the same fetch metadata.
    handler.fetchMessages(params, partitions.map(tp => (tp, metadata)), null, r => responses = r, fetchPartitionPruningEnabled = false)
    // This is still null if the handler has not called back before returning.
    responses
  }

  @Test
  def fetchesLocalPartitionsWithoutWaitAndRedirectsTheRest(): Unit = {
    val underlying = new RecordingHandler
    val context = new RequestContext(new RequestHeader(ApiKeys.FETCH, ApiKeys.FETCH.latestVersion, "client-1", 7), "conn",
      InetAddress.getLoopbackAddress, KafkaPrincipal.ANONYMOUS, ListenerName.normalised("PLAINTEXT"), SecurityProtocol.PLAINTEXT,
      ClientInformation.EMPTY, false)
    var seenRack: Optional[String] = Optional.empty()
    // Worked case: local maps to broker 1, which equals K2Node(1), so it should stay with the
    // inner handler; remote maps to broker 2, so it should come back redirected.
    val leaders = Map(local.topicPartition -> 1, remote.topicPartition -> 2)
    val handler = new AffinityAwareK2ClientPartitionHandler(context, new K2Stack, new K2Node(1),
      (tps: Seq[TopicPartition], _: K2Stack, clientContext: ClientContext) => {
        seenRack = clientContext.rackId
        CompletableFuture.completedFuture(tps.map(tp => leaders.get(tp).map(new ReplicaSetMetadata(_))))
      }, underlying)

    val responses = fetch(handler, Seq(local, remote)).toMap
    // The RequestContext carries no rack, so rack-b can only have come from the client metadata in
    // FetchParams.
    assertEquals(Optional.of("rack-b"), seenRack)
    assertEquals(Seq(local), underlying.fetched.head._2)
    // When a redirected partition is in the same request, the inner fetch runs with maxWaitMs 0
    // instead of the client's 500.
    assertEquals(0L, underlying.fetched.head._1.maxWaitMs)
    assertEquals(OptionalInt.empty(), responses(local).preferredReadReplica)
    // The remote partition is answered without the inner handler: its preferred replica is 2, and
    // its high watermark is -1 rather than the inner handler's 10.
    assertEquals(OptionalInt.of(2), responses(remote).preferredReadReplica)
    assertEquals(-1L, responses(remote).highWatermark)

    // all local: the fetch waits as the client asked; all remote: the underlying handler is skipped
    assertEquals(Seq(local), fetch(handler, Seq(local)).map(_._1))
    // The local-only call is the second inner fetch and keeps maxWaitMs 500; the remote-only call
    // adds no inner fetch, so the count stays at 2.
    assertEquals(500L, underlying.fetched.last._1.maxWaitMs)
    assertEquals(Seq(remote), fetch(handler, Seq(remote)).map(_._1))
    assertEquals(2, underlying.fetched.size)

    // a failed metadata lookup still answers every partition, with the lookup's error
    val failing = new AffinityAwareK2ClientPartitionHandler(context, new K2Stack, new K2Node(1),
      (_: Seq[TopicPartition], _: K2Stack, _: ClientContext) =>
        CompletableFuture.failedFuture[Seq[Option[ReplicaSetMetadata]]](new UnknownTopicOrPartitionException("gone")), underlying)
    assertEquals(Seq(Errors.UNKNOWN_TOPIC_OR_PARTITION, Errors.UNKNOWN_TOPIC_OR_PARTITION),
      fetch(failing, Seq(local, remote)).map(_._2.error))
  }

  @Test
  def queueSizePercentilesReadBackWhatWasRecorded(): Unit = {
    object Queue extends QueueSizePercentiles {
      override protected val MetricGroup = "socket-server-metrics"
      override protected val PercentileNamePrefix = "RequestQueueSize"
    }
    val metrics = new Metrics()
    try {
      val sensor = metrics.sensor("queue-size")
      sensor.add(Queue.createPercentiles(metrics, 500, ""))
      (1 to 100).foreach(i => sensor.record(i.toDouble))
      assertEquals(99.0, Queue.dataPlaneQueueSize(metrics, "p99"), 1.0)
      assertEquals(90.0, Queue.dataPlaneQueueSize(metrics, "p90"), 1.0)
      // A query with an extra listener tag that no metric carries reads 0.0 rather than failing.
      assertEquals(0.0, Queue.dataPlaneQueueSize(metrics, "p99", "listener", "other"))
      // p95 is accepted as a percentile name and p50 is not.
      assertTrue(Queue.valid("p95") && !Queue.valid("p50"))
    } finally metrics.close()
  }
}
