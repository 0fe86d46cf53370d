package org.apache.kafka.common.network;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.common.utils.LogContext;

/**
 * Does the network layer's part for the PROXY protocol v2 engines: a proxy-side client engine
 * writes its header and a payload to a socket on 127.0.0.1, and a server engine reads the header
 * byte by byte as it arrives and reports the client it announces.
 * Arguments: client address, client port, logical cluster id, payload.
 */
public class ProxyProtocolExample {

    public static void main(String[] args) throws Exception {
        Map<String, Object> clientConfigs = new HashMap<>();
        clientConfigs.put("confluent.proxy.protocol.client.mode", "PROXY");
        clientConfigs.put("confluent.proxy.protocol.client.address", args[0]);
        clientConfigs.put("confluent.proxy.protocol.client.port", args[1]);
        clientConfigs.put("confluent.lkc.id", args[2]);
        clientConfigs.put("confluent.ccloud.traffic.type", CCloudTrafficType.PL_PUBLIC_IP_NLB);
        ProxyProtocolV2Engine clientEngine = new ProxyProtocolV2Engine(ConnectionMode.CLIENT, new LogContext("[proxy] "));
        clientEngine.configure(clientConfigs);

        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
             Socket accepted = listener.accept()) {
            byte[] header = clientEngine.emitHeaders(InetAddress.getLoopbackAddress(), listener.getLocalPort());
            OutputStream out = client.getOutputStream();
            out.write(header);
            out.write(args[3].getBytes(StandardCharsets.UTF_8));
            client.shutdownOutput();

            ProxyProtocolV2Engine serverEngine = new ProxyProtocolV2Engine(ConnectionMode.SERVER, new LogContext("[broker] "));
            serverEngine.configure(Map.of());
            InputStream in = accepted.getInputStream();
            // the header is handed over in the pieces the socket delivers, here one byte at a time
            // once the signature is there
            byte[] signature = in.readNBytes(12);
            serverEngine.processHeaders(ByteBuffer.wrap(signature));
            while (!serverEngine.proxyHeaderProcessed) {
                serverEngine.processHeaders(ByteBuffer.wrap(in.readNBytes(1)));
            }
            System.out.println("header bytes: " + header.length);
            System.out.println("command: " + serverEngine.command());
            System.out.println("client: " + serverEngine.sourceAddress.getHostAddress() + ":" + serverEngine.sourcePort);
            serverEngine.getTlvs().forEach((type, tlv) -> System.out.println("tlv " + type + ": "
                + new String(Arrays.copyOfRange(tlv.rawValue(), 1, tlv.rawValue().length), StandardCharsets.UTF_8)));
            System.out.println("payload: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
