// Stands in for the Base64 UUID members of the broker's kafka.utils.CoreUtils, which Apache's
// CoreUtils (kafka_2.13, on the same classpath) does not have; the tier files import this one.
package kafka.tier.utils;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.UUID;

public final class CoreUtils {
    private CoreUtils() {
    }

    /** The 16 bytes of the id in URL-safe Base64 without padding (22 characters). */
    public static String uuidToBase64(UUID uuid) {
        ByteBuffer buf = ByteBuffer.allocate(16);
        buf.putLong(uuid.getMostSignificantBits());
        buf.putLong(uuid.getLeastSignificantBits());
        return Base64.getUrlEncoder().withoutPadding().encodeToString(buf.array());
    }

    public static UUID uuidFromBase64(String str) {
        ByteBuffer buf = ByteBuffer.wrap(Base64.getUrlDecoder().decode(str));
        if (buf.remaining() != 16) {
            throw new IllegalArgumentException("Not a Base64 encoded UUID: " + str);
        }
        return new UUID(buf.getLong(), buf.getLong());
    }
}
