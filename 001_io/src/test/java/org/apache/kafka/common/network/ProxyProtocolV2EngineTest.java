package org.apache.kafka.common.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.haproxy.HAProxyCommand;
import io.netty.handler.codec.haproxy.HAProxyMessage;
import io.netty.handler.codec.haproxy.HAProxyMessageDecoder;
import io.netty.handler.codec.haproxy.HAProxyMessageEncoder;
import io.netty.handler.codec.haproxy.HAProxyProtocolVersion;
import io.netty.handler.codec.haproxy.HAProxyProxiedProtocol;
import io.netty.handler.codec.haproxy.HAProxyTLV;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.kafka.common.utils.LogContext;
import org.junit.jupiter.api.Test;

public class ProxyProtocolV2EngineTest {

    private static ProxyProtocolV2Engine client(String lkcId) {
        ProxyProtocolV2Engine engine = new ProxyProtocolV2Engine(ConnectionMode.CLIENT, new LogContext());
        Map<String, Object> configs = new HashMap<>();
        configs.put("confluent.proxy.protocol.client.mode", "PROXY");
        configs.put("confluent.proxy.protocol.client.address", "10.1.2.3");
        configs.put("confluent.proxy.protocol.client.port", "4567");
        configs.put("confluent.lkc.id", lkcId);
        configs.put("confluent.ccloud.traffic.type", CCloudTrafficType.PL_PUBLIC_IP_NLB);
        engine.configure(configs);
        return engine;
    }

    private static ProxyProtocolV2Engine server(boolean fallback) {
        ProxyProtocolV2Engine engine = new ProxyProtocolV2Engine(ConnectionMode.SERVER, new LogContext());
        engine.configure(Map.of("confluent.proxy.protocol.fallback.enabled", String.valueOf(fallback)));
        return engine;
    }

    private static String value(ProxyTlv tlv) {
        byte[] raw = tlv.rawValue();
        return new String(raw, 1, raw.length - 1, StandardCharsets.UTF_8);
    }

    @Test
    public void headerRoundTripsBetweenEnginesEvenInTwoPieces() throws Exception {
        byte[] header = client("lkc-abc").emitHeaders(InetAddress.getByName("10.9.8.7"), 9092);

        ProxyProtocolV2Engine server = server(false);
        server.processHeaders(ByteBuffer.wrap(Arrays.copyOfRange(header, 0, 15)));
        assertTrue(!server.proxyHeaderProcessed);
        server.processHeaders(ByteBuffer.wrap(Arrays.copyOfRange(header, 15, header.length)));

        assertTrue(server.proxyHeaderProcessed);
        assertEquals(InetAddress.getByName("10.1.2.3"), server.sourceAddress);
        assertEquals(4567, server.sourcePort);
        assertEquals(ProxyProtocolCommand.PROXY, server.command());
        assertEquals("lkc-abc", value(server.tlv(ProxyTlvType.LKC_ID)));
        assertEquals("PL_PUBLIC_IP_NLB", value(server.tlv(ProxyTlvType.TRAFFIC_TYPE)));
    }

    @Test
    public void nettyReadsOurHeaderAndWeReadNettysWithAZeroLengthTlvLast() throws Exception {
        byte[] header = client("lkc-xyz").emitHeaders(InetAddress.getByName("10.9.8.7"), 9092);
        EmbeddedChannel decoder = new EmbeddedChannel(new HAProxyMessageDecoder());
        decoder.writeInbound(Unpooled.wrappedBuffer(header));
        HAProxyMessage decoded = decoder.readInbound();
        assertEquals("10.1.2.3", decoded.sourceAddress());
        assertEquals(4567, decoded.sourcePort());
        assertEquals(9092, decoded.destinationPort());
        assertEquals(2, decoded.tlvs().size());
        decoded.release();

        byte[] lkc = ("\u0001lkc-netty").getBytes(StandardCharsets.US_ASCII);
        HAProxyMessage message = new HAProxyMessage(HAProxyProtocolVersion.V2, HAProxyCommand.PROXY,
            HAProxyProxiedProtocol.TCP4, "192.168.0.5", "192.168.0.1", 40000, 9093, List.of(
                new HAProxyTLV((byte) 0xEF, Unpooled.wrappedBuffer(lkc)),
                new HAProxyTLV((byte) 0x04, Unpooled.EMPTY_BUFFER)));
        EmbeddedChannel encoder = new EmbeddedChannel(HAProxyMessageEncoder.INSTANCE);
        encoder.writeOutbound(message);
        ByteBuf encoded = encoder.readOutbound();
        byte[] bytes = new byte[encoded.readableBytes()];
        encoded.readBytes(bytes);
        encoded.release();

        ProxyProtocolV2Engine server = server(false);
        server.processHeaders(ByteBuffer.wrap(bytes));
        assertEquals(InetAddress.getByName("192.168.0.5"), server.sourceAddress);
        assertEquals(40000, server.sourcePort);
        assertEquals("lkc-netty", value(server.tlv(ProxyTlvType.LKC_ID)));
        assertArrayEquals(new byte[0], server.tlv(new ProxyTlvType(0x04)).rawValue());
    }

    @Test
    public void badSignatureFailsOrFallsBackAndInvalidTlvIsSkipped() throws Exception {
        byte[] payload = "not a proxy header at all".getBytes(StandardCharsets.US_ASCII);
        IOException e = assertThrows(IOException.class, () -> server(false).processHeaders(ByteBuffer.wrap(payload)));
        assertEquals("Invalid Proxy Protocol V2 Header.", e.getMessage());

        ProxyProtocolV2Engine fallback = server(true);
        ByteBuffer buf = ByteBuffer.wrap(payload);
        fallback.processHeaders(buf);
        assertTrue(fallback.proxyHeaderProcessed);
        assertEquals(0, buf.position());

        // a reserved TLV that fails its type's validation is dropped
        ProxyProtocolV2Engine sender = client("lkc-ok");
        sender.getTlvs().put(ProxyTlvType.LKC_ID, new ProxyTlv(ProxyTlvType.LKC_ID, "\u0001bogus".getBytes(StandardCharsets.US_ASCII)));
        ProxyProtocolV2Engine receiver = server(false);
        receiver.processHeaders(ByteBuffer.wrap(sender.emitHeaders(InetAddress.getByName("10.9.8.7"), 9092)));
        assertNull(receiver.tlv(ProxyTlvType.LKC_ID));
        assertEquals("PL_PUBLIC_IP_NLB", value(receiver.tlv(ProxyTlvType.TRAFFIC_TYPE)));
    }
}
