package kafka.server

import org.apache.kafka.common.requests.FetchRequest

/**
 * What a fetch asks of one partition.
 */
case class PartitionFetchMetadata(partitionData: FetchRequest.PartitionData)
