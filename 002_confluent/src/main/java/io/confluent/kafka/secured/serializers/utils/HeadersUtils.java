/*
 * Reads and writes Kafka record headers that carry the "encryption/" prefix, so callers name a
 * header by its short key. writeForSide and readForSide let one step serve both the key side and
 * the value side. The step sees short names such as "compress.length" on a scratch RecordHeaders.
 * On the record itself, those names carry a "key." or "value." segment after the prefix.
 */
package io.confluent.kafka.secured.serializers.utils;

import java.util.Arrays;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.header.internals.RecordHeaders;

public class HeadersUtils {

    /**
     * Each name built by this class starts with this prefix, and removePrefix cuts off exactly its
     * length.
     */
    public static final String HEADER_PREFIX = "encryption/";

    public static void clearEncryptionHeaders(final Headers headers) {
        if (headers == null) {
            return;
        }
        // Streams over the array from toArray rather than the live headers, so removing during the
        // pass is allowed; remove(key) drops every header with that key, so a repeated key is
        // simply removed again.
        Arrays.stream(headers.toArray())
                .filter(header -> header.key().startsWith(HEADER_PREFIX))
                .forEach(header -> headers.remove(header.key()));
    }

    public static void set(final Headers headers, final String key, final byte[] value) {
        // add appends, so an older header with the same key stays, and get then returns the newer
        // one through lastHeader.
        headers.add(HEADER_PREFIX + key, value);
    }

    public static void setIfMissing(final Headers headers, final String key, Supplier<byte[]> supplier) {
        final String encryptionKey = HEADER_PREFIX + key;
        // The supplier is called only when no header with this key exists, so an existing value is
        // never overwritten.
        if (headers.lastHeader(encryptionKey) == null) {
            headers.add(encryptionKey, supplier.get());
        }
    }

    public static byte[] get(final Headers headers, final String key) {
        final Header header = headers.lastHeader(HEADER_PREFIX + key);
        return header != null ? header.value() : null;
    }

    public static Header findHeaderBySuffix(final Headers headers, final String lookupSuffix) {
        // Matches any key, prefixed or not, and returns the first match in header order, or null.
        return Arrays.stream(headers.toArray())
                .filter(header -> header.key().endsWith(lookupSuffix))
                .findFirst()
                .orElse(null);
    }

    /**
     * Runs a step on headers of its own, then adds the encryption headers it wrote to the record's
     * under the key's or the value's name, e.g. "key.compress.length" for "compress.length".
     */
    public static <T> T writeForSide(final Headers headers, final boolean isKey, final Function<Headers, T> step) {
        if (headers == null) {
            // With no record headers the step runs against null and nothing is copied.
            return step.apply(null);
        }
        final Headers own = new RecordHeaders();
        final T result = step.apply(own);
        // A header "encryption/compress.length" written by the step lands on the record as
        // "encryption/key.compress.length" for the key side; if that name is already present, the
        // record keeps its old value.
        own.forEach(header -> setIfMissing(headers, (isKey ? "key." : "value.") + removePrefix(header.key()), header::value));
        return result;
    }

    /**
     * Runs a step on headers holding the key's or the value's encryption headers under their own
     * names, the reverse of writeForSide.
     */
    public static <T> T readForSide(final Headers headers, final boolean isKey, final Function<Headers, T> step) {
        if (headers == null) {
            return step.apply(null);
        }
        final Headers own = new RecordHeaders();
        final String sidePrefix = HEADER_PREFIX + (isKey ? "key." : "value.");
        // For the value side, "encryption/value.compress.length" on the record becomes
        // "encryption/compress.length" in own; headers of the other side are ignored.
        headers.forEach(header -> {
            if (header.key().startsWith(sidePrefix)) {
                set(own, header.key().substring(sidePrefix.length()), header.value());
            }
        });
        return step.apply(own);
    }

    public static String removePrefix(final String key) {
        // Assumes the key starts with the prefix; a key shorter than the prefix throws
        // StringIndexOutOfBoundsException.
        return key.substring(HEADER_PREFIX.length());
    }

}
