package io.confluent.kafka.secured.common.encryption.cipher.handlers.impl;

import java.util.Arrays;

/**
 * A four byte checksum: the data's bytes folded by XOR into an int, XORed with the mask.
 */
public class XorCipherUtils {

    public static byte[] sign(byte[] data, int mask) {
        int sum = 0;
        for (int i = 0; i < data.length; i++) {
            sum ^= (data[i] & 0xFF) << (8 * (i % 4));
        }
        sum ^= mask;
        return new byte[] {(byte) (sum >> 24), (byte) (sum >> 16), (byte) (sum >> 8), (byte) sum};
    }

    public static boolean verify(byte[] signature, byte[] data, int mask) {
        return Arrays.equals(signature, sign(data, mask));
    }
}
