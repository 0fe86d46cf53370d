package io.confluent.kafka.storage.checksum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.Map;
import java.util.Optional;
import java.util.zip.CRC32C;

/**
 * CRC32C sums in the form S3 takes them: the 4 bytes, big endian, in Base64.
 */
public final class E2EChecksumUtils {
    private E2EChecksumUtils() {
    }

    public static Optional<String> compute32BitBase64Crc32c(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return Optional.of(compute32BitBase64Crc32c(in));
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    /** Sums the buffer's remaining bytes without moving its position. */
    public static String compute32BitBase64Crc32c(ByteBuffer buf) {
        CRC32C crc = new CRC32C();
        crc.update(buf.duplicate());
        return toBase64(crc.getValue());
    }

    public static String compute32BitBase64Crc32c(InputStream in) throws IOException {
        CRC32C crc = new CRC32C();
        byte[] chunk = new byte[8192];
        for (int n = in.read(chunk); n >= 0; n = in.read(chunk)) {
            crc.update(chunk, 0, n);
        }
        return toBase64(crc.getValue());
    }

    /** The checksum recorded for the file; the object metadata does not change it. */
    public static Optional<String> getBase64CrcFromStore(E2EChecksumStore checksumStore, File file, Map<String, String> metadata) {
        return checksumStore.store().get(file.getAbsolutePath()).map(info -> toBase64(info.crc32c()));
    }

    private static String toBase64(long crc) {
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(4).putInt((int) crc).array());
    }
}
