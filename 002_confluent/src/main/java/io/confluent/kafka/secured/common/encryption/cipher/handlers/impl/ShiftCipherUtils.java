/*
 * Turns bytes into other bytes by adding a fixed shift to each one, and undoes it by adding the
 * negated shift.
 */
package io.confluent.kafka.secured.common.encryption.cipher.handlers.impl;

/**
 * Shifts every byte by a fixed amount (modulo 256).
 */
public class ShiftCipherUtils {

    public static byte[] encrypt(byte[] data, int shift) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps, e.g. byte -1 (0xFF) shifted by 1 becomes 0.
            result[i] = (byte) (data[i] + shift);
        }
        return result;
    }

    public static byte[] decrypt(byte[] data, int shift) {
        // Shifting back by the negated amount restores the bytes, e.g. 5 shifted by 3 gives 8,
        // then -3 gives 5.
        return encrypt(data, -shift);
    }
}
