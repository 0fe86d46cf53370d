package org.apache.kafka.common.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.kafka.common.utils.LogContext;
import org.apache.kafka.common.utils.Utils;

/**
 * A ProxyProtocolEngine for PROXY protocol v2.
 */
public class ProxyProtocolV2Engine extends AbstractProxyProtocolEngine {

    private static final String INVALID_PROTOCOL_V2_HEADER = "Invalid Proxy Protocol V2 Header.";
    private static final byte[] PROTOCOL_SIGNATURE = {
            (byte) 0x0d, (byte) 0x0a, (byte) 0x0d, (byte) 0x0a,
            (byte) 0x00, (byte) 0x0d, (byte) 0x0a, (byte) 0x51,
            (byte) 0x55, (byte) 0x49, (byte) 0x54, (byte) 0x0a
    };
    private boolean protocolSignatureDetected = false;
    private byte protocolByte;
    private int bytesRead;
    private int addressLength;
    private byte[] addressBytes;
    private ProxyProtocolCommand command;
    private final Map<ProxyTlvType, ProxyTlv> tlvs = new HashMap<>();

    public ProxyProtocolV2Engine(ConnectionMode connectionMode, LogContext logContext) {
        super(connectionMode, logContext);
    }

    @Override
    protected void configureClient(Map<String, Object> configs) {
        this.command = getConfiguredCommand(configs);

        if (this.command == ProxyProtocolCommand.PROXY) {
            this.sourceAddress = getConfiguredSourceAddress(configs);
            this.sourcePort = getConfiguredSourcePort(configs);
        } else {
            this.sourceAddress = InetAddress.getLoopbackAddress();
            this.sourcePort = 0;
        }

        String lkcId = null;
        Optional<String> lkcIdOpt = getConfiguredLkcId(configs);
        if (lkcIdOpt.isPresent()) {
            lkcId = lkcIdOpt.get();
            ProxyTlv tlv = ProxyTlv.createForSubtype(ProxyTlvType.LKC_ID, lkcId);
            tlvs.put(tlv.type, tlv);
        }

        CCloudTrafficType trafficType = (CCloudTrafficType) configs.get("confluent.ccloud.traffic.type");
        if (trafficType != null) {
            ProxyTlv tlv = trafficType.tlv();
            tlvs.put(tlv.type, tlv);
        }

        String ingressGatewayId = (String) configs.get("confluent.ccloud.ingress.gateway.id");
        if (ingressGatewayId != null) {
            ProxyTlv tlv = ProxyTlv.createForSubtypeWithCharSet(ProxyTlvType.INGRESS_GATEWAY_ID, ingressGatewayId, StandardCharsets.US_ASCII);
            tlvs.put(tlv.type, tlv);
        }

        String accessPointId = (String) configs.get("confluent.ccloud.access.point.id");
        if (accessPointId != null) {
            ProxyTlv tlv = ProxyTlv.createForSubtypeWithCharSet(ProxyTlvType.ACCESS_POINT_ID, accessPointId, StandardCharsets.US_ASCII);
            tlvs.put(tlv.type, tlv);
        }

        String availabilityZoneId = (String) configs.get("confluent.ccloud.availability.zone.id");
        if (availabilityZoneId != null) {
            ProxyTlv tlv = ProxyTlv.createForSubtypeWithCharSet(ProxyTlvType.AVAILABILITY_ZONE_ID, availabilityZoneId, StandardCharsets.US_ASCII);
            tlvs.put(tlv.type, tlv);
        }

        String fqdnTemplate = (String) configs.get("confluent.ccloud.fqdn.template");
        if (fqdnTemplate != null) {
            ProxyTlv tlv = ProxyTlv.createForSubtypeWithCharSet(ProxyTlvType.FQDN_TEMPLATE, fqdnTemplate, StandardCharsets.US_ASCII);
            tlvs.put(tlv.type, tlv);
        }

        String ingressType = (String) configs.get("confluent.ccloud.ingress.type");
        if (ingressType != null) {
            ProxyTlv tlv = ProxyTlv.createForSubtypeWithCharSet(ProxyTlvType.INGRESS_TYPE, ingressType, StandardCharsets.US_ASCII);
            tlvs.put(tlv.type, tlv);
        }

        String privateEndpointId = (String) configs.get("confluent.ccloud.private.endpoint.id");
        if (privateEndpointId != null) {
            ProxyTlv tlv = ProxyTlv.createForSubtypeWithCharSet(ProxyTlvType.PRIVATE_ENDPOINT_ID, privateEndpointId, StandardCharsets.US_ASCII);
            tlvs.put(tlv.type, tlv);
        }

        String gatewayZones = (String) configs.get("confluent.ccloud.gateway.zones");
        if (gatewayZones != null) {
            ProxyTlv tlv = ProxyTlv.createForSubtypeWithCharSet(ProxyTlvType.GATEWAY_ZONES, gatewayZones, StandardCharsets.US_ASCII);
            tlvs.put(tlv.type, tlv);
        }

        log.debug("The proxy protocol engine was configured with {}: {}, {}: {}, {}: {}, {}: {}",
                "confluent.proxy.protocol.client.address", sourceAddress,
                "confluent.proxy.protocol.client.port", sourcePort,
                "confluent.proxy.protocol.client.mode", command,
                "confluent.lkc.id", lkcId
        );
    }

    protected static ProxyProtocolCommand getConfiguredCommand(Map<String, Object> configs) {
        String command = (String) getConfiguredString(configs, "confluent.proxy.protocol.client.mode");

        try {
            return ProxyProtocolCommand.forName(command);
        } catch (IllegalArgumentException e) {
            throw newConfigException("confluent.proxy.protocol.client.mode", command);
        }
    }

    protected static Optional<String> getConfiguredLkcId(Map<String, Object> configs) {
        String lkcId = (String) configs.get("confluent.lkc.id");
        if (Utils.isBlank(lkcId)) {
            return Optional.empty();
        }

        lkcId = lkcId.trim();
        validateLkcId(lkcId);
        return Optional.of(lkcId);
    }

    /**
     * This method processes the proxy protocol headers for v2. It will read data from the provided
     * ByteBuffer. If a complete set of header has not been encountered, the method will
     * return without processing the headers. If the header is invalid an IOException
     * is thrown to indicate a fatal state.
     *
     * @param buf The data to be processed
     */
    @Override
    public void processHeaders(ByteBuffer buf) throws IOException {
        // Check for proxy protocol signature (first 12 bytes)
        if (!protocolSignatureDetected) {
            CheckProtocolResult result = checkForProtocolSignature(buf);

            switch (result) {
                case NOT_ENOUGH_BYTES:
                    return;

                case FAILURE:
                    if (this.proxyProtocolFallbackEnabled) {
                        // If we expected header information but got payload we can bail now and just reset the position
                        buf.position(0);
                        this.proxyHeaderProcessed = true;
                        this.bytesRead = 0;
                        return;
                    } else {
                        throw new IOException(INVALID_PROTOCOL_V2_HEADER);
                    }

                case SUCCESS:
                    bytesRead += PROTOCOL_SIGNATURE.length;
                    protocolSignatureDetected = true;
            }
        }

        parseConnectionInformation(buf);

        // Read the full proxy header from the socket stream
        while (buf.hasRemaining() && bytesRead - 16 < this.addressLength) {
            final int currentAddressIndex = bytesRead - 16;
            this.addressBytes[currentAddressIndex] = buf.get();
            bytesRead++;
        }

        // All the header information is processed
        if (bytesRead == 16 + this.addressLength && !this.proxyHeaderProcessed) {
            decodeProxyProtocol();
        }
    }

    public static CheckProtocolResult checkForProtocolSignature(ByteBuffer buf) {
        buf.position(0);

        if (buf.remaining() < PROTOCOL_SIGNATURE.length) {
            return CheckProtocolResult.NOT_ENOUGH_BYTES;
        }

        for (byte signatureByte : PROTOCOL_SIGNATURE) {
            byte bufferByte = buf.get();
            if (bufferByte != signatureByte) {
                return CheckProtocolResult.FAILURE;
            }
        }

        return CheckProtocolResult.SUCCESS;
    }

    private void parseConnectionInformation(ByteBuffer buf) throws IOException {
        while (buf.hasRemaining() && bytesRead < 16) {
            // Next byte after signature
            byte currentByte = buf.get();
            bytesRead++;

            switch (bytesRead) {
                case 13:
                    // This byte should define the version and command
                    final int commandNibble = currentByte & 0x0f;
                    final int version = currentByte >> 4;
                    if (version != 2) {
                        log.warn("The version (the highest four bits from byte 13 of the header) was {} which is not valid for v2 of the PROXY protocol", version);
                        throw new IOException(INVALID_PROTOCOL_V2_HEADER);
                    }
                    try {
                        this.command = ProxyProtocolCommand.forValue(commandNibble);
                    } catch (IllegalArgumentException e) {
                        log.warn("The command (the lowest four bits from byte 13 of the header) was {} which is not valid per the PROXY protocol spec", commandNibble, e);
                        throw new IOException(INVALID_PROTOCOL_V2_HEADER);
                    }
                    break;
                case 14:
                    // This byte should define the protocol and address family
                    this.protocolByte = currentByte;
                    break;
                case 15:
                    // This is the high byte for length; the low byte may arrive in a later buffer
                    this.addressLength = (currentByte & 0xff) << 8;
                    break;
                case 16:
                    // This is the low byte of address length
                    this.addressLength |= currentByte & 0xff;
                    this.addressBytes = new byte[this.addressLength];
                    break;
            }
        }
    }

    private void decodeProxyProtocol() throws IOException {
        // Byte positions for port
        int tlvIndex = 0;
        switch (protocolByte) {
            // TCP over IPv4 is readable as client IP/port
            case 0x11:
                if (addressBytes.length < 12) {
                    throw new IOException(INVALID_PROTOCOL_V2_HEADER);
                }
                // Assemble client address
                this.sourceAddress = Inet4Address.getByAddress(Arrays.copyOfRange(addressBytes, 0, 4));
                int sourcePortHigh = addressBytes[8] & 0xff;
                int sourcePortLow = addressBytes[9] & 0xff;
                this.sourcePort = (sourcePortHigh << 8) | sourcePortLow;
                log.debug("decodeProxyProtocol - PROXY protocol source address/port: {}:{}", this.sourceAddress, this.sourcePort);
                tlvIndex = 12;
                break;

            // TCP over IPv6 is readable as client IP/port
            case 0x21:
                if (addressBytes.length < 36) {
                    throw new IOException(INVALID_PROTOCOL_V2_HEADER);
                }
                // Assemble client address
                this.sourceAddress = Inet6Address.getByAddress(Arrays.copyOfRange(addressBytes, 0, 16));
                sourcePortHigh = addressBytes[32] & 0xff;
                sourcePortLow = addressBytes[33] & 0xff;
                this.sourcePort = (sourcePortHigh << 8) | sourcePortLow;
                log.debug("decodeProxyProtocol - PROXY protocol source address/port: {}:{}", this.sourceAddress, this.sourcePort);
                tlvIndex = 36;
                break;

            // Unsupported TCP types are unreadable
            default:
                if (this.command != ProxyProtocolCommand.LOCAL) {
                    throw new IOException(INVALID_PROTOCOL_V2_HEADER);
                }
        }

        // Parse TLV fields
        while (tlvIndex + 3 <= addressBytes.length) {
            // TLV type, byte 1
            final int tlvType = addressBytes[tlvIndex] & 0xff;
            tlvIndex++;

            // TLV length
            int tlvHigh = addressBytes[tlvIndex] & 0xff;
            int tlvLow = addressBytes[tlvIndex + 1] & 0xff;
            int tlvLength = (tlvHigh << 8) | tlvLow;
            tlvIndex += 2;

            // A TLV whose value would read past the end of addressBytes[] is skipped, ending TLV parsing
            if (tlvIndex + tlvLength <= addressBytes.length) {
                // Deserialize the current TLV
                byte[] currTlvBytes = Arrays.copyOfRange(addressBytes, tlvIndex, tlvIndex + tlvLength);
                tlvIndex += tlvLength;

                final ProxyTlv tlv;
                // 0xEF (239) is the Confluent reserved TLV type
                if (tlvType == 239) {
                    // Reserved types are routed to confluent validator, and because the
                    // subtype can be requested, the type must be created on-the-fly
                    tlv = createReservedTlv(currTlvBytes);
                } else {
                    // For any other types we will blindly construct a type
                    ProxyTlvType ptt = new ProxyTlvType(tlvType);
                    tlv = new ProxyTlv(ptt, currTlvBytes);
                }

                // Finally save the constructed TLV; a reserved TLV that failed validation is skipped
                if (tlv != null) {
                    this.tlvs.put(tlv.type(), tlv);
                    log.debug("Parsed new TLV {}", tlv);
                }
            } else {
                break;
            }
        }

        this.proxyHeaderProcessed = true;
    }

    private ProxyTlv createReservedTlv(final byte[] tlvBytes) {
        if (tlvBytes.length == 0) {
            return null;
        }
        Optional<Integer> tlvSubtype = Optional.of(tlvBytes[0] & 0xff);

        Set<ProxyTlvType> registeredTypes = ProxyTlvType.registeredTypes();
        ProxyTlvType ptt = null;
        for (ProxyTlvType registered : registeredTypes) {
            if (registered.type == 239 &&
                registered.subtype.equals(tlvSubtype)) {
                ptt = registered;
                break;
            }
        }

        // If the requested type isn't registered then we do the best that we can with what we have
        if (ptt == null) {
            String options = registeredTypes.stream()
                    .map(x -> String.format("%s/%s", x.type, x.subtype))
                    .collect(Collectors.joining(", "));

            final String message = String.format("No Confluent TLV types found with type %s, subtype %s; known TLV types are: %s",
                    239, tlvSubtype.get(), options);
            log.error(message);

            ptt = new ProxyTlvType(239, tlvSubtype);
        }

        // If any validators are registered then we should apply them
        ProxyTlvValidator validator = ptt.validator().orElse(null);
        if (validator != null) {
            try {
                validator.validate(tlvBytes);
            } catch (Throwable t) {
                log.debug("Error validating TLV: {}", t.getMessage());
                return null;
            }
        }

        return new ProxyTlv(ptt, tlvBytes);
    }

    @Override
    protected IOException invalidProtocolHeaderException(String s) {
        return new IOException(INVALID_PROTOCOL_V2_HEADER + " " + s);
    }

    /**
     * Constructs a PROXY protocol v2 header.
     */
    @Override
    public byte[] emitHeaders(InetAddress destinationAddress, int destinationPort) throws IOException {
        validateAddresses(destinationAddress);
        validatePorts(destinationPort);
        validateProxyMode();

        // byte 13 in the specification (0x2x; high nibble is version, low nibble is command)
        final byte protocolVersionAndCommand = (byte) ((this.command == ProxyProtocolCommand.PROXY ? 0x21 : 0x20));

        // byte 14 in the specification
        final byte transportProtocolAndFamily;
        if (this.command == ProxyProtocolCommand.LOCAL) {
            // LOCAL is 0x0 (unspecified protocol and family)
            transportProtocolAndFamily = (byte) 0x0;
        } else if (destinationAddress instanceof Inet4Address) {
            // 0x11 is TCP over IPv4 family
            transportProtocolAndFamily = (byte) 0x11;
        } else {
            // 0x21 is TCP over IPv6 family
            transportProtocolAndFamily = (byte) 0x21;
        }

        // Serialized TLV bytes
        byte[] tlvBytes = tlvBytes(this.tlvs.values());

        // Bytes 15-16 in the specification (encoded as network byte order)
        // ADDRESS_LENGTH(bytes 15-16) |=
        //      TLV_LENGTH(sum of all lengths of TLVs) +
        //      SOURCE_ADDRESS(4/16 bytes) +
        //      DESTINATION_ADDRESS(4/16 bytes) +
        //      SOURCE_PORT(2 bytes) +
        //      DESTINATION_PORT(2 bytes)
        final int addressByteLength;
        // LOCAL is a special "LOCAL" mode that is semantically equivalent to the "UNIX" mode in version 1
        // of the protocol. It has the following behaviors:
        // * The command byte is 0x20 (instead of 0x21)
        // * The "Protocol and Address family" byte is 0x00 (not 0x11 or 0x21)
        // * The address length MUST be greater-than-or-equal-to 0 (it may include more TLVs)
        // * The remaining payload MUST be ignored
        //
        // This engine has compliance with that mode.
        if (this.command == ProxyProtocolCommand.LOCAL) {
            // In LOCAL mode we don't prefix the address information, so the only thing that should
            // go in the length fields are the remaining TLV bytes
            addressByteLength = tlvBytes.length;
        } else {
            // In the remaining modes the address information length gets set accordingly, and the
            // TLV length follows the header straight-away
            if (destinationAddress instanceof Inet4Address) {
                addressByteLength = 12 + tlvBytes.length;
            } else {
                addressByteLength = 36 + tlvBytes.length;
            }
        }

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write(PROTOCOL_SIGNATURE);
        header.write(protocolVersionAndCommand);
        header.write(transportProtocolAndFamily);
        header.write(shortBytes(addressByteLength));
        if (this.command != ProxyProtocolCommand.LOCAL) {
            header.write(sourceAddress.getAddress());
            header.write(destinationAddress.getAddress());
            header.write(shortBytes(this.sourcePort));
            header.write(shortBytes(destinationPort));
        }

        // Now the TLV bytes are all written
        if (tlvBytes.length > 0) {
            header.write(tlvBytes);
        }

        // Once the headers are successfully emitted, set the state of the engine to processed
        this.proxyHeaderProcessed = true;
        return header.toByteArray();
    }

    @Override
    public ProxyTlv tlv(ProxyTlvType type) {
        return this.tlvs.get(type);
    }

    public Map<ProxyTlvType, ProxyTlv> getTlvs() {
        return this.tlvs;
    }

    @Override
    public ProxyProtocolCommand command() {
        return this.command;
    }

    private void validateProxyMode() throws IOException {
        if (this.command == null) {
            throw invalidProtocolHeaderException("The PROXY header could not be emitted because the command was not configured");
        }
    }

    static void validateLkcId(String lkcId) {
        if (!lkcId.startsWith("lkc-")) {
            throw newConfigException("confluent.lkc.id", lkcId);
        }
    }

    /**
     * Convenience method for encoding a value as a short, network-ordered byte array.
     */
    private byte[] shortBytes(int value) {
        byte[] buf = new byte[2];
        // Write bytes such that most-significant byte is written first
        buf[0] = (byte) ((value >> 8) & 0xFF);
        buf[1] = (byte) (value & 0xFF);

        return buf;
    }

    /**
     * Encode a TLV to network-ordered byte array for serialization.
     */
    static byte[] tlvBytes(ProxyTlv tlv) {
        byte[] value = tlv.rawValue();
        int length = value.length;
        byte[] buf = new byte[3 + length];

        // Byte 0 - TLV type
        buf[0] = (byte) (tlv.type().type() & 0xFF);

        // Bytes 1-2 - TLV length
        buf[1] = (byte) ((length >> 8) & 0xFF);
        buf[2] = (byte) (length & 0xFF);

        // And copy any raw value to the TLV
        System.arraycopy(value, 0, buf, 3, length);

        return buf;
    }

    /**
     * Converts from a collection of generic TLV objects to byte[] values for serialization.
     */
    static byte[] tlvBytes(Collection<ProxyTlv> tlv) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (ProxyTlv t : tlv) {
            baos.write(tlvBytes(t));
        }
        return baos.toByteArray();
    }

}
