/*
 * Declares the partition operations a client request can need: produce, record deletion, offset
 * lookups by timestamp or by leader epoch, and fetch. One handler can answer them from local logs
 * while another wraps it and delegates part of the work, as the affinity-aware handler does over
 * an inner handler in the tests. Only legacyFetchOffsetsForTimestamp returns its answer directly;
 * every other method reports its result through a callback.
 */
package kafka.server

import org.apache.kafka.common.{IsolationLevel, TopicIdPartition, TopicPartition, Uuid}
import org.apache.kafka.common.message.DeleteRecordsResponseData.DeleteRecordsPartitionResult
import org.apache.kafka.common.message.OffsetForLeaderEpochRequestData.OffsetForLeaderTopic
import org.apache.kafka.common.message.OffsetForLeaderEpochResponseData.OffsetForLeaderTopicResult
import org.apache.kafka.common.record.{MemoryRecords, RecordValidationStats}
import org.apache.kafka.common.requests.ProduceResponse.PartitionResponse
import org.apache.kafka.server.common.RequestLocal
import org.apache.kafka.server.storage.log.{FetchParams, FetchPartitionData}
import org.apache.kafka.storage.internals.log.FetchedTimestampAndOffset

import scala.collection.Seq

/**
 * The partition operations the request handlers run on behalf of clients. An implementation
 * serves them from the broker's logs or hands them on to another handler.
 */
trait ClientPartitionHandler {

  /**
   * Records arrive keyed by TopicIdPartition, but results go back keyed by plain TopicPartition,
   * so an implementation drops the topic id when it answers.
   */
  def produceRecords(timeout: Long, requiredAcks: Short, internalTopicsAllowed: Boolean, transactionalId: String, entriesPerPartition: collection.Map[TopicIdPartition, MemoryRecords], responseCallback: collection.Map[TopicPartition, PartitionResponse] => Unit, delayedProduceCallback: () => Unit, recordValidationStatsCallback: collection.Map[TopicPartition, RecordValidationStats] => Unit, requestLocal: RequestLocal, transactionSupportedOperation: TransactionSupportedOperation): Unit

  def deleteRecords(timeout: Long, offsetPerPartition: collection.Map[TopicPartition, Long], responseCallback: collection.Map[TopicPartition, DeleteRecordsPartitionResult] => Unit, allowInternalTopicDeletion: Boolean): Unit

  def fetchOffsetsForTimestamps(lookupMetadata: collection.Map[TopicIdPartition, (Option[Int], Long)], isolationLevel: Option[IsolationLevel], fetchOnlyFromLeader: Boolean, responseCallback: collection.Map[TopicPartition, Option[FetchedTimestampAndOffset]] => Unit, delayMs: Long): Unit

  /**
   * Unlike the other operations, it is synchronous and yields a bare list of offsets for one
   * partition.
   */
  def legacyFetchOffsetsForTimestamp(topicPartition: TopicPartition, timestamp: Long, maxNumOffsets: Int, isFromConsumer: Boolean, fetchOnlyFromLeader: Boolean): Seq[Long]

  def lastOffsetForLeaderEpoch(requestedEpochInfo: Seq[(Uuid, OffsetForLeaderTopic)], responseCallback: Seq[OffsetForLeaderTopicResult] => Unit): Unit

  /**
   * Results come back as ordered pairs rather than as a map; the affinity-aware wrapper in the
   * tests answers both locally served and redirected partitions through one such callback.
   */
  def fetchMessages(params: FetchParams, fetchInfos: Seq[(TopicIdPartition, PartitionFetchMetadata)], quota: ReplicaQuota, responseCallback: Seq[(TopicIdPartition, FetchPartitionData)] => Unit, fetchPartitionPruningEnabled: Boolean): Unit
}
