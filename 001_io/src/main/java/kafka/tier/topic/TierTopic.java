package kafka.tier.topic;

/**
 * The internal topic the brokers' tier metadata events go to.
 */
public final class TierTopic {
    private static final String TIER_TOPIC_NAME = "_confluent-tier-state";

    private TierTopic() {
    }

    /** The tier topic of a metadata namespace; the default topic for an empty one. */
    public static String topicName(String namespace) {
        return namespace == null || namespace.isEmpty() ? TIER_TOPIC_NAME : TIER_TOPIC_NAME + "-" + namespace;
    }
}
