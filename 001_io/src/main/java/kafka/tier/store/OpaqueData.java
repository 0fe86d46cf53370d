package kafka.tier.store;

import java.util.Arrays;

/**
 * The 32 bytes a segment's metadata carries for its object store: the sha of the data key the
 * segment is encrypted with, or all zeros when it is not encrypted.
 */
public final class OpaqueData {
    public static final int SIZE = 32;
    public static final OpaqueData ZEROED = new OpaqueData(new byte[SIZE]);

    private final byte[] data;

    private OpaqueData(byte[] data) {
        this.data = data;
    }

    public static OpaqueData fromByteArray(byte[] data) {
        if (data.length != SIZE) {
            throw new IllegalArgumentException("OpaqueData must be " + SIZE + " bytes, got " + data.length);
        }
        return new OpaqueData(data.clone());
    }

    public byte[] intoByteArray() {
        return data.clone();
    }

    public boolean isEmpty() {
        for (byte b : data) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OpaqueData && Arrays.equals(data, ((OpaqueData) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
