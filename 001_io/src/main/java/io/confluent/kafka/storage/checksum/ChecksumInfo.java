/*
 * Wraps one CRC32C value as an immutable value object. Equals and hashCode depend only on that
 * value, so equal sums compare equal in maps and sets.
 */
package io.confluent.kafka.storage.checksum;

/**
 * The CRC32C recorded for a file's content.
 */
public final class ChecksumInfo {
    private final long crc32c;

    public ChecksumInfo(long crc32c) {
        this.crc32c = crc32c;
    }

    public long crc32c() {
        return crc32c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChecksumInfo && crc32c == ((ChecksumInfo) o).crc32c;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(crc32c);
    }
}
