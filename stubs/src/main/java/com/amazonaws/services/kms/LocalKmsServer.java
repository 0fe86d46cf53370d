// Stands in for AWS KMS: an HTTP server on 127.0.0.1 that serves the Encrypt and Decrypt calls of
// the KMS JSON protocol to the real KMS client. Each key id gets its own AES-256 key, made on first
// use; a ciphertext blob carries the key id it was made with, its IV and the AES-GCM output.
package com.amazonaws.services.kms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LocalKmsServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, byte[]> keys = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public LocalKmsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The Authorization header and request signature are never read, unlike KMS, which rejects
        // requests that are unsigned or wrongly signed.
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String response;
        try {
            if ("TrentService.Encrypt".equals(target)) {
                String keyId = field(body, "KeyId");
                byte[] blob = encrypt(keyId, Base64.getDecoder().decode(field(body, "Plaintext")));
                response = "{\"KeyId\":\"" + keyId + "\",\"CiphertextBlob\":\"" + Base64.getEncoder().encodeToString(blob) + "\"}";
            } else if ("TrentService.Decrypt".equals(target)) {
                ByteBuffer blob = ByteBuffer.wrap(Base64.getDecoder().decode(field(body, "CiphertextBlob")));
                byte[] keyIdBytes = new byte[blob.getShort()];
                blob.get(keyIdBytes);
                String keyId = new String(keyIdBytes, StandardCharsets.UTF_8);
                String requested = body.contains("\"KeyId\"") ? field(body, "KeyId") : keyId;
                // A KeyId that does not match the blob gives InvalidCiphertextException here,
                // where KMS answers IncorrectKeyException.
                if (!requested.equals(keyId) || !keys.containsKey(keyId)) {
                    throw new GeneralSecurityException("The ciphertext was not made with key " + requested);
                }
                response = "{\"KeyId\":\"" + keyId + "\",\"Plaintext\":\"" + Base64.getEncoder().encodeToString(decrypt(keyId, blob)) + "\"}";
            } else {
                status = 400;
                response = "{\"__type\":\"UnsupportedOperationException\",\"message\":\"" + target + "\"}";
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            status = 400;
            response = "{\"__type\":\"InvalidCiphertextException\",\"message\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private byte[] encrypt(String keyId, byte[] plaintext) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, keyId, iv);
        byte[] encrypted = cipher.doFinal(plaintext);
        byte[] id = keyId.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(2 + id.length + 12 + encrypted.length).putShort((short) id.length).put(id).put(iv).put(encrypted).array();
    }

    private byte[] decrypt(String keyId, ByteBuffer blob) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        blob.get(iv);
        byte[] encrypted = new byte[blob.remaining()];
        blob.get(encrypted);
        return cipher(Cipher.DECRYPT_MODE, keyId, iv).doFinal(encrypted);
    }

    private Cipher cipher(int mode, String keyId, byte[] iv) throws GeneralSecurityException {
        // Any key id is accepted on Encrypt, while KMS rejects an id that names no existing key
        // with NotFoundException.
        byte[] key = keys.computeIfAbsent(keyId, id -> {
            byte[] generated = new byte[32];
            random.nextBytes(generated);
            return generated;
        });
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        if (!matcher.find()) {
            throw new IllegalArgumentException("No " + name + " in the request");
        }
        return matcher.group(1);
    }
}
