/*
 * One PROXY v2 TLV, held as its type and raw value bytes. The factory methods build a subtyped
 * type's raw value by putting the subtype byte before the encoded string. Equality compares the
 * type and the contents of the bytes.
 */
package org.apache.kafka.common.network;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

/**
 * One TLV of a PROXY protocol v2 header. For a type with a subtype the raw value starts with the
 * subtype byte, followed by the value.
 */
public class ProxyTlv {

    final ProxyTlvType type;
    private final byte[] rawValue;

    public ProxyTlv(ProxyTlvType type, byte[] rawValue) {
        this.type = type;
        this.rawValue = rawValue;
    }

    public static ProxyTlv createForSubtype(ProxyTlvType type, String value) {
        return createForSubtypeWithCharSet(type, value, StandardCharsets.UTF_8);
    }

    public static ProxyTlv createForSubtypeWithCharSet(ProxyTlvType type, String value, Charset charset) {
        byte[] valueBytes = value.getBytes(charset);
        // One byte longer than the encoded value, to hold the subtype; e.g. subtype 0x02 with the
        // ASCII value "AB" gives {0x02, 0x41, 0x42}.
        byte[] raw = new byte[valueBytes.length + 1];
        // A type without a subtype cannot be built this way and throws IllegalArgumentException.
        raw[0] = (byte) (int) type.subtype.orElseThrow(
            () -> new IllegalArgumentException("TLV type " + type.type + " has no subtype"));
        System.arraycopy(valueBytes, 0, raw, 1, valueBytes.length);
        return new ProxyTlv(type, raw);
    }

    public ProxyTlvType type() {
        return type;
    }

    public byte[] rawValue() {
        return rawValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProxyTlv)) {
            return false;
        }
        ProxyTlv that = (ProxyTlv) o;
        // Arrays.equals and Arrays.hashCode work on contents, so two TLVs with equal bytes in
        // different arrays are equal and hash alike.
        return type.equals(that.type) && Arrays.equals(rawValue, that.rawValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, Arrays.hashCode(rawValue));
    }

    @Override
    public String toString() {
        return "ProxyTlv(type=" + type + ", rawValue=" + Arrays.toString(rawValue) + ")";
    }
}
