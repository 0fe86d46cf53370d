/*
 * Keeps one broker-side durability audit manager and sends audit requests to it. `initialize`
 * builds the manager once under the trait's lock and moves every buffered partition registration
 * into its queue. `submitAuditRequest` routes each request by subtype. It either offers the
 * request to the manager's queue, keeps only the latest high-watermark update per partition,
 * buffers registrations until an enabled manager exists, or drops the request. `stopAuditManager`
 * clears the buffer and, when shutting down, tears down and forgets the manager so a later
 * `initialize` builds a new one.
 */
package kafka.durability.audit.manager

import kafka.durability.Utils
import kafka.durability.audit.{DurabilityAuditConfig, DurabilityAuditConstants}
import kafka.durability.audit.request._
import kafka.durability.events.DurabilityEventType
import kafka.server.ReplicaManager
import kafka.tier.store.TierObjectStore
import org.apache.kafka.common.TopicIdPartition
import org.apache.kafka.common.utils.Time

import java.util.concurrent.ConcurrentHashMap
import scala.jdk.CollectionConverters.ConcurrentMapHasAsScala

trait BrokerAuditManagerTrait extends AbstractAuditManagerTrait {
  /**
   * Holds registrations that arrive when there is no manager or audits are disabled. It is keyed
   * by partition, so a repeated registration replaces the earlier one and a delete request removes
   * it.
   */
  val pendingRegistration = new ConcurrentHashMap[TopicIdPartition, RegisterPartitionRequest]

  override def loggerName = classOf[BrokerAuditManager].getName

  /**
   * Later calls return the existing manager and ignore their arguments. Any exception is logged
   * and turns into None, not a thrown error.
   */
  def initialize(config: DurabilityAuditConfig, replicaManager: ReplicaManager,
                 tierObjectStoreOpt: Option[TierObjectStore], time: Time): Option[BrokerAuditManager] = {
    synchronized {
      try {
        if (instance == null) {
          instance = getAuditManager(config, replicaManager, tierObjectStoreOpt, time)
          // Draining and clearing happen under the same lock as the registration branch of
          // `submitAuditRequest`. This stops a registration from being added between the drain and
          // the clear and then lost. The drain does not check whether audits are enabled.
          pendingRegistration.asScala.foreach(
            entry => instance.asInstanceOf[BrokerAuditManager].auditRequestsQueue.offer(entry._2))
          pendingRegistration.clear()
          info(s"Initialized BrokerAuditManager with config: $config")
        }
        Some(instance.asInstanceOf[BrokerAuditManager])
      } catch {
        case ex: Exception => error("Fatal exception initializing Broker Audit Manager", ex)
          None
      }
    }
  }

  /**
   * Factory used by `initialize`. It is a separate method so it can be overridden.
   */
  private[audit] def getAuditManager(config: DurabilityAuditConfig, replicaManager: ReplicaManager,
                                     tierObjectStoreOpt: Option[TierObjectStore],
                                     time: Time): BrokerAuditManager = {
    new BrokerAuditManager(config, replicaManager, tierObjectStoreOpt, time)
  }

  /**
   * With `shutdown = false`, only the pending buffer is cleared and the manager stays in place.
   * With true, the manager is shut down and cleaned up, and the field is set to null so
   * `initialize` will create a new one.
   */
  override def stopAuditManager(shutdown: Boolean = true): Unit = {
    pendingRegistration.clear()
    Option(instance) match {
      case Some(auditManager) =>
        if (shutdown) {
          auditManager.shutdown()
          auditManager.asInstanceOf[BrokerAuditManager].cleanup()
          instance = null
        }
      case None => // do nothing
    }
  }

  override def submitAuditRequest(auditRequest: AuditManagerRequest): Unit = {
    try {
      // This is a substring match, so any topic whose name contains the constant is skipped, not
      // only an exact match.
      if (auditRequest.topicIdPartition.topicPartition().topic().contains(DurabilityAuditConstants.TOPIC_NAME)) {
        // Don't audit the internal audits topic itself
        return
      }
      auditRequest match {
        case regPartitionRequest: RegisterPartitionRequest =>
          // Runs under the lock that `initialize` holds while draining the buffer. A registration
          // is queued only if audits are enabled or some events are allowed; otherwise it waits in
          // the buffer.
          synchronized {
            Option(instance) match {
              case Some(instance) if instance.config.enableDurabilityAudits || instance.config.allowedEvents.nonEmpty =>
                this.instance.auditRequestsQueue.offer(regPartitionRequest)
              case _ => pendingRegistration.put(regPartitionRequest.topicIdPartition, regPartitionRequest)
            }
          }
        case deletePartitionRequest: DeletePartitionRequest =>
          Option(instance) match {
            case Some(instance) if instance.config.enableDurabilityAudits || instance.config.allowedEvents.nonEmpty =>
              this.instance.auditRequestsQueue.offer(deletePartitionRequest)
            // With no active manager, a deleted partition's buffered registration is dropped so a
            // later `initialize` won't register it.
            case _ => pendingRegistration.remove(deletePartitionRequest.topicIdPartition)
          }
        case hwmRequest: HighWatermarkUpdateRequest =>
          Option(instance) match {
            // Updates are kept in a map keyed by topic partition, so only the latest one per
            // partition survives. For example, prev 100 and hwm 100 is dropped, while prev 100 and
            // hwm 120 replaces any earlier pending update.
            case Some(instance) if instance.auditEvents.contains(DurabilityEventType.OffsetChangeType)
              && hwmRequest.prev != hwmRequest.hwm =>
              this.instance.asInstanceOf[BrokerAuditManager].highWatermarkUpdateRequests.put(hwmRequest.topicIdPartition.topicPartition(), hwmRequest)
            case _ =>
          }
        case request: StartOffsetChangeRequest => {
          withInstanceCheck(DurabilityEventType.StartOffsetChangeType, () => {
            // For a mirror partition, the request is rebuilt to carry the destination leader
            // epoch; otherwise the original is used.
            val requestOpt = Utils.getLeaderEpochIfMirrorPartition(instance.asInstanceOf[BrokerAuditManager].replicaManager,
              request.topicIdPartition.topicPartition()) match {
              case Some(destLeaderEpoch) =>
                StartOffsetChangeRequest(request.topicIdPartition, destLeaderEpoch, request.highWatermark,
                  request.startOffset, request.retentionType, request.retentionValue, request.prev)
              case None => request
            }
            // A start offset that didn't move is not queued. For example, prev 50 and startOffset
            // 50 is dropped.
            if (requestOpt.prev != requestOpt.startOffset) {
              this.instance.auditRequestsQueue.offer(requestOpt)
            }
          })
        }
        case request: RetentionConfigChangeRequest => withInstanceCheck(DurabilityEventType.RetentionChangeType, () => {
          val requestOpt = Utils.getLeaderEpochIfMirrorPartition(instance.asInstanceOf[BrokerAuditManager].replicaManager,
            request.topicIdPartition.topicPartition()) match {
            case Some(destLeaderEpoch) =>
              RetentionConfigChangeRequest(request.topicIdPartition, destLeaderEpoch, request.retentionSz,
                request.retentionMs, request.isCompacted, request.isIndependentRetentionMirror)
            case None => request
          }
          this.instance.auditRequestsQueue.offer(requestOpt)
        })
        case request: DestLogEpochChangeRequest => withInstanceCheck(DurabilityEventType.DestLogEpochChangeType, () => {
          val currReplicaManager = this.instance.asInstanceOf[BrokerAuditManager].replicaManager
          val requestTopicPartition = request.topicIdPartition.topicPartition()
          // The request is rebuilt only when both a mirror leader epoch and an ISR are found; if
          // either is missing, the original is queued.
          val requestOpt = (Utils.getLeaderEpochIfMirrorPartition(currReplicaManager, requestTopicPartition),
            Utils.getIsrPartition(currReplicaManager, requestTopicPartition)) match {
            case (Some(destLeaderEpoch), Some(requestIsr)) =>
              DestLogEpochChangeRequest(request.topicIdPartition, destLeaderEpoch, request.highWaterMark,
                request.startOffset, requestIsr, request.destLogEpoch, request.firstOffset)
            case (_, _) => request
          }
          this.instance.auditRequestsQueue.offer(requestOpt)
        })
        // These types are queued unchanged, each gated on its own event type.
        case epochChangeRequest: EpochChangeRequest => withInstanceCheck(DurabilityEventType.EpochChangeType, () => this.instance.auditRequestsQueue.offer(epochChangeRequest))
        case isrExpandRequest: ISRExpandRequest => withInstanceCheck(DurabilityEventType.IsrExpandType, () => this.instance.auditRequestsQueue.offer(isrExpandRequest))
        case deleteRequest: DeleteMessagesRequest => withInstanceCheck(DurabilityEventType.DeleteRecordsType, () => this.instance.auditRequestsQueue.offer(deleteRequest))
        case healthCheckRequest: HealthCheckRequest => withInstanceCheck(DurabilityEventType.HealthCheckType, () => this.instance.auditRequestsQueue.offer(healthCheckRequest))
        case clusterLinkTruncationRequest: ClusterLinkTruncationRequest => withInstanceCheck(DurabilityEventType.ClusterLinkTruncationType, () => this.instance.auditRequestsQueue.offer(clusterLinkTruncationRequest))
        case mirrorStateChangeRequest: MirrorStateChangeRequest => withInstanceCheck(DurabilityEventType.MirrorStateChangeType, () => this.instance.auditRequestsQueue.offer(mirrorStateChangeRequest))
        // Request subtypes not matched above are logged and dropped.
        case _ => error(s"DurabilityRequest: Unknown request $auditRequest, ignoring.")
      }
    } catch {
      // Failures are logged and never reach the caller.
      case ex: Exception =>
        error("Fatal exception in processing AuditManager request" + auditRequest, ex)
    }

  }

}
