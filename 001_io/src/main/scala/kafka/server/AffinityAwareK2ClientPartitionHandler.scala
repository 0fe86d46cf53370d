/*
 * Wraps another ClientPartitionHandler and forwards every operation to it unchanged, except
 * fetches, which are first routed by replica affinity. For a fetch it asks metadataCallback for
 * replica-set metadata of the requested partitions. Partitions that should be read here are
 * fetched through the wrapped handler. Partitions owned by another broker get a placeholder
 * response naming that broker. Both groups are returned to the client in a single callback, and if
 * the metadata stage fails, each requested partition is answered with an error instead.
 */
package kafka.server

import io.confluent.k2.kafka.affinity.ClientContext
import io.confluent.k2.kafka.{K2Node, K2Stack}
import kafka.server.metadata.K2MetadataCache
import kafka.server.metadata.K2MetadataCache.ReplicaSetMetadata
import org.apache.kafka.common.{IsolationLevel, TopicIdPartition, TopicPartition, Uuid}
import org.apache.kafka.common.message.DeleteRecordsResponseData.DeleteRecordsPartitionResult
import org.apache.kafka.common.message.OffsetForLeaderEpochRequestData.OffsetForLeaderTopic
import org.apache.kafka.common.message.OffsetForLeaderEpochResponseData.OffsetForLeaderTopicResult
import org.apache.kafka.common.protocol.Errors
import org.apache.kafka.common.record.{MemoryRecords, RecordValidationStats}
import org.apache.kafka.common.requests.ProduceResponse.PartitionResponse
import org.apache.kafka.common.requests.RequestContext
import org.apache.kafka.server.common.RequestLocal
import org.apache.kafka.server.storage.log.{FetchParams, FetchPartitionData}
import org.apache.kafka.storage.internals.log.FetchedTimestampAndOffset

import java.util.concurrent.CompletableFuture
import java.util.{Optional, OptionalInt, OptionalLong}
import scala.collection.Seq
import scala.jdk.OptionConverters.RichOptional

class AffinityAwareK2ClientPartitionHandler(requestContext: RequestContext,
                                            k2Stack: K2Stack,
                                            node: K2Node,
                                            metadataCallback: (Seq[TopicPartition], K2Stack, ClientContext) => CompletableFuture[Seq[Option[ReplicaSetMetadata]]],
                                            underlyingHandler: ClientPartitionHandler)
  extends ClientPartitionHandler {

  override def produceRecords(timeout: Long, requiredAcks: Short, internalTopicsAllowed: Boolean, transactionalId: String, entriesPerPartition: collection.Map[TopicIdPartition, MemoryRecords], responseCallback: collection.Map[TopicPartition, PartitionResponse] => Unit, delayedProduceCallback: () => Unit, recordValidationStatsCallback: collection.Map[TopicPartition, RecordValidationStats] => Unit, requestLocal: RequestLocal, transactionSupportedOperation: TransactionSupportedOperation): Unit =
    underlyingHandler.produceRecords(timeout, requiredAcks, internalTopicsAllowed, transactionalId, entriesPerPartition, responseCallback, delayedProduceCallback, recordValidationStatsCallback, requestLocal, transactionSupportedOperation)

  override def deleteRecords(timeout: Long, offsetPerPartition: collection.Map[TopicPartition, Long], responseCallback: collection.Map[TopicPartition, DeleteRecordsPartitionResult] => Unit, allowInternalTopicDeletion: Boolean): Unit =
    underlyingHandler.deleteRecords(timeout, offsetPerPartition, responseCallback, allowInternalTopicDeletion)

  override def fetchOffsetsForTimestamps(lookupMetadata: collection.Map[TopicIdPartition, (Option[Int], Long)], isolationLevel: Option[IsolationLevel], fetchOnlyFromLeader: Boolean, responseCallback: collection.Map[TopicPartition, Option[FetchedTimestampAndOffset]] => Unit, delayMs: Long): Unit = {
    underlyingHandler.fetchOffsetsForTimestamps(lookupMetadata, isolationLevel, fetchOnlyFromLeader, responseCallback, delayMs)
  }

  override def legacyFetchOffsetsForTimestamp(topicPartition: TopicPartition, timestamp: Long, maxNumOffsets: Int, isFromConsumer: Boolean, fetchOnlyFromLeader: Boolean): Seq[Long] =
    underlyingHandler.legacyFetchOffsetsForTimestamp(topicPartition, timestamp, maxNumOffsets, isFromConsumer, fetchOnlyFromLeader)

  override def lastOffsetForLeaderEpoch(requestedEpochInfo: Seq[(Uuid, OffsetForLeaderTopic)], responseCallback: Seq[OffsetForLeaderTopicResult] => Unit): Unit =
    underlyingHandler.lastOffsetForLeaderEpoch(requestedEpochInfo, responseCallback)

  override def fetchMessages(params: FetchParams, fetchInfos: Seq[(TopicIdPartition, PartitionFetchMetadata)], quota: ReplicaQuota, responseCallback: Seq[(TopicIdPartition, FetchPartitionData)] => Unit, fetchPartitionPruningEnabled: Boolean): Unit = {
    // Converted to a Scala Option because extractClientContext takes an Option.
    val clientMetadata = params.clientMetadata.toScala
    // Built in the same order as fetchInfos: the metadata results are matched back to fetch
    // entries purely by position in the zip below.
    val topicPartitions = fetchInfos
      .map { case (topicIdPartition, _) => new TopicPartition(topicIdPartition.topic(), topicIdPartition.partition()) }
      .toSeq
    val clientContext = K2MetadataCache.extractClientContext(requestContext, clientMetadata)
    metadataCallback(topicPartitions, k2Stack, clientContext)
      .thenApply { replicaSetMetadata: Seq[Option[ReplicaSetMetadata]] =>

        // Categorize the given fetch requests by the preferred broker to serve them. TopicPartitions are preferred to
        // be served by the leader but if affinity is enabled, an alternate broker can be chosen.
        val preferredReplicas: Seq[Option[Int]] = replicaSetMetadata.map(_.map(_.leaderId))

        // A partition stays local when it has no metadata or its leader is this node's broker id.
        // For example, on broker 3, Some(3) and None stay local while Some(5) is redirected.
        val (localFetchInfos, redirectFetchInfos) = fetchInfos.zip(preferredReplicas)
          .partition { case (_, preferredReplicaOpt) =>
            // The isEmpty test short-circuits, so get is only reached when a leader id is present.
            preferredReplicaOpt.isEmpty || preferredReplicaOpt.get == K2MetadataCache.toBrokerId(node)
          }

        val redirectResponses: Seq[(TopicIdPartition, FetchPartitionData)] = redirectFetchInfos
          .map {
            case ((topicIdPartition, _), preferredReplicaOpt) =>
              // Redirect placeholder with no records and -1 offsets. Its preferred read replica
              // field carries the chosen broker id, which tells the client where to fetch this
              // partition from.
              val topicPartitionResponse = new FetchPartitionData(Errors.NONE, -1L, -1L, MemoryRecords.EMPTY,
                Optional.empty(), OptionalLong.of(-1L), Optional.empty(), OptionalInt.of(preferredReplicaOpt.get),
                false)
              (topicIdPartition, topicPartitionResponse)
          }

        if (localFetchInfos.nonEmpty) {
          // Appends the redirect placeholders to whatever the wrapped handler returns, so the
          // client still receives one callback covering all partitions.
          val responseCallbackWrapper = { responses: Seq[(TopicIdPartition, FetchPartitionData)] =>
            responseCallback(responses ++ redirectResponses)
          }
          val convertedFetchInfos = localFetchInfos.map { case ((topicIdPartition, fetchMetadata), _) => (topicIdPartition, fetchMetadata) }
          // If any TopicPartition is to be redirected, then override maxWaitMs to 0  on this replica to allow the
          // client to retry on the replica with affinity asap
          val overrideParams = if (redirectFetchInfos.nonEmpty) new FetchParams(params.requestVersion, params.replicaId, params.replicaEpoch,
            0, params.minBytes, params.maxBytes, params.isolation, params.clientMetadata, params.shareFetchRequest) else params
          // Only the local partitions reach the wrapped handler, stripped of their
          // preferred-replica tag.
          underlyingHandler.fetchMessages(
            overrideParams, convertedFetchInfos, quota, responseCallbackWrapper, fetchPartitionPruningEnabled)
        } else {
          // Every partition is redirected, so the client is answered at once without calling the
          // wrapped handler.
          responseCallback(redirectResponses)
        }
      }
      .exceptionally { e: Throwable =>
        // Reached when the metadata future or the thenApply stage fails. Each requested partition
        // then gets the error mapped by Errors.forException, empty records and unset offsets.
        responseCallback(fetchInfos.map { case (topicIdPartition, _) =>
          (topicIdPartition, new FetchPartitionData(Errors.forException(e), -1L, -1L, MemoryRecords.EMPTY,
            Optional.empty(), OptionalLong.empty(), Optional.empty(), OptionalInt.empty(), false))
        })
      }
  }
}
