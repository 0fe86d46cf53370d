package org.apache.kafka.common.network;

import java.nio.charset.StandardCharsets;

/**
 * The kind of network path a connection came through, announced in the traffic-type TLV. Only
 * public traffic through a private-link load balancer requires its network id to be validated.
 */
public enum CCloudTrafficType {
    UNKNOWN(false),
    PL_PUBLIC_IP_NLB(true),
    PL_PRIVATE_LINK_NLB(false);

    private final boolean validateTraffic;

    CCloudTrafficType(boolean validateTraffic) {
        this.validateTraffic = validateTraffic;
    }

    public boolean shouldValidateTraffic() {
        return validateTraffic;
    }

    public ProxyTlv tlv() {
        return ProxyTlv.createForSubtypeWithCharSet(ProxyTlvType.TRAFFIC_TYPE, name(), StandardCharsets.US_ASCII);
    }
}
