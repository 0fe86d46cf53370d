/*
 * Identifies a PROXY v2 TLV by its type number and an optional subtype, and may carry a validator
 * for received raw values. The platform's types all share the reserved number 239 and differ only
 * by subtype. Equality and hashing therefore use both fields and ignore the validator.
 * registeredTypes returns the fixed set of these nine types. Other types can be made through the
 * public constructors, which never attach a validator.
 */
package org.apache.kafka.common.network;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * The type of a PROXY protocol v2 TLV. Type 0xEF (239) is reserved for the platform; its TLVs
 * carry a subtype in the first value byte.
 */
public class ProxyTlvType {

    private static final int RESERVED = 239;

    public static final ProxyTlvType LKC_ID = new ProxyTlvType(RESERVED, Optional.of(0x01),
        raw -> {
            // The raw value starts with the subtype byte, so the string is decoded from index 1;
            // e.g. the subtype byte followed by "lkc-abc" passes, while one followed by "abc"
            // throws IllegalArgumentException.
            if (!new String(raw, 1, raw.length - 1, StandardCharsets.UTF_8).startsWith("lkc-")) {
                throw new IllegalArgumentException("Invalid logical cluster id TLV");
            }
        });
    public static final ProxyTlvType TRAFFIC_TYPE = new ProxyTlvType(RESERVED, Optional.of(0x02));
    public static final ProxyTlvType INGRESS_GATEWAY_ID = new ProxyTlvType(RESERVED, Optional.of(0x03));
    public static final ProxyTlvType ACCESS_POINT_ID = new ProxyTlvType(RESERVED, Optional.of(0x04));
    public static final ProxyTlvType AVAILABILITY_ZONE_ID = new ProxyTlvType(RESERVED, Optional.of(0x05));
    public static final ProxyTlvType FQDN_TEMPLATE = new ProxyTlvType(RESERVED, Optional.of(0x06));
    public static final ProxyTlvType INGRESS_TYPE = new ProxyTlvType(RESERVED, Optional.of(0x07));
    public static final ProxyTlvType PRIVATE_ENDPOINT_ID = new ProxyTlvType(RESERVED, Optional.of(0x08));
    public static final ProxyTlvType GATEWAY_ZONES = new ProxyTlvType(RESERVED, Optional.of(0x09));

    /**
     * Set.of gives an immutable set, so callers of registeredTypes cannot change it, and it would
     * throw at class initialization if two entries were equal.
     */
    private static final Set<ProxyTlvType> REGISTERED = Set.of(LKC_ID, TRAFFIC_TYPE, INGRESS_GATEWAY_ID,
        ACCESS_POINT_ID, AVAILABILITY_ZONE_ID, FQDN_TEMPLATE, INGRESS_TYPE, PRIVATE_ENDPOINT_ID, GATEWAY_ZONES);

    final int type;
    final Optional<Integer> subtype;
    private final ProxyTlvValidator validator;

    public ProxyTlvType(int type) {
        this(type, Optional.empty());
    }

    public ProxyTlvType(int type, Optional<Integer> subtype) {
        this(type, subtype, null);
    }

    private ProxyTlvType(int type, Optional<Integer> subtype, ProxyTlvValidator validator) {
        this.type = type;
        this.subtype = subtype;
        this.validator = validator;
    }

    public int type() {
        return type;
    }

    public Optional<ProxyTlvValidator> validator() {
        return Optional.ofNullable(validator);
    }

    public static Set<ProxyTlvType> registeredTypes() {
        return REGISTERED;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProxyTlvType)) {
            return false;
        }
        ProxyTlvType that = (ProxyTlvType) o;
        // Types with the same number and subtype are equal even if only one has a validator, so a
        // type built from received numbers matches the registered constant.
        return type == that.type && subtype.equals(that.subtype);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, subtype);
    }

    @Override
    public String toString() {
        // E.g. LKC_ID prints as "239/1"; a type without a subtype prints just its number.
        return type + subtype.map(s -> "/" + s).orElse("");
    }
}
