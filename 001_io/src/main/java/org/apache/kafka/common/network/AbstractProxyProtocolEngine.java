package org.apache.kafka.common.network;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.kafka.common.config.ConfigException;
import org.apache.kafka.common.utils.LogContext;
import org.apache.kafka.common.utils.Utils;
import org.slf4j.Logger;

/**
 * Base of the PROXY protocol engines. A client engine is configured with the address, port and
 * TLVs it announces and emits a header; a server engine reads the header that precedes the
 * payload and keeps the client's address, port and TLVs.
 */
public abstract class AbstractProxyProtocolEngine {

    protected final Logger log;
    protected final ConnectionMode connectionMode;
    protected InetAddress sourceAddress;
    protected int sourcePort;
    protected boolean proxyProtocolFallbackEnabled;
    protected boolean proxyHeaderProcessed;

    protected AbstractProxyProtocolEngine(ConnectionMode connectionMode, LogContext logContext) {
        this.connectionMode = connectionMode;
        this.log = logContext.logger(getClass());
    }

    /**
     * A client engine takes what it announces from the configs; a server engine takes whether a
     * connection without a header falls back to plain payload.
     */
    public void configure(Map<String, Object> configs) {
        if (connectionMode == ConnectionMode.CLIENT) {
            configureClient(configs);
        } else {
            Object fallback = configs.get("confluent.proxy.protocol.fallback.enabled");
            this.proxyProtocolFallbackEnabled = fallback != null && Boolean.parseBoolean(fallback.toString());
        }
    }

    protected abstract void configureClient(Map<String, Object> configs);

    public abstract void processHeaders(ByteBuffer buf) throws IOException;

    public abstract byte[] emitHeaders(InetAddress destinationAddress, int destinationPort) throws IOException;

    protected abstract IOException invalidProtocolHeaderException(String s);

    public abstract ProxyTlv tlv(ProxyTlvType type);

    public abstract ProxyProtocolCommand command();

    protected static Object getConfiguredString(Map<String, Object> configs, String key) {
        Object value = configs.get(key);
        if (value == null || Utils.isBlank(value.toString())) {
            throw newConfigException(key, value == null ? null : value.toString());
        }
        return value.toString().trim();
    }

    protected static InetAddress getConfiguredSourceAddress(Map<String, Object> configs) {
        String address = (String) getConfiguredString(configs, "confluent.proxy.protocol.client.address");
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            throw newConfigException("confluent.proxy.protocol.client.address", address);
        }
    }

    protected static int getConfiguredSourcePort(Map<String, Object> configs) {
        String port = (String) getConfiguredString(configs, "confluent.proxy.protocol.client.port");
        try {
            int value = Integer.parseInt(port);
            if (value >= 0 && value <= 0xFFFF) {
                return value;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw newConfigException("confluent.proxy.protocol.client.port", port);
    }

    protected static ConfigException newConfigException(String key, String value) {
        return new ConfigException(key, value);
    }

    /**
     * The header carries both addresses in one family, so the destination must be of the
     * configured source's family.
     */
    protected void validateAddresses(InetAddress destinationAddress) throws IOException {
        if (destinationAddress == null || sourceAddress == null) {
            throw invalidProtocolHeaderException("The source and destination addresses must be set");
        }
        if ((destinationAddress instanceof Inet4Address) != (sourceAddress instanceof Inet4Address)) {
            throw invalidProtocolHeaderException("The source and destination addresses must be of the same family");
        }
    }

    protected void validatePorts(int destinationPort) throws IOException {
        if (destinationPort < 0 || destinationPort > 0xFFFF || sourcePort < 0 || sourcePort > 0xFFFF) {
            throw invalidProtocolHeaderException("The source and destination ports must be between 0 and 65535");
        }
    }
}
