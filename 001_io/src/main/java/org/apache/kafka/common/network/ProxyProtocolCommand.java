/*
 * The two commands of a PROXY v2 header with their numeric codes. forName maps a name, trimmed and
 * matched case-insensitively, and forValue maps a code back to its command.
 */
package org.apache.kafka.common.network;

import java.util.Locale;

/**
 * The command of a PROXY protocol v2 header (the low nibble of byte 13).
 */
public enum ProxyProtocolCommand {
    LOCAL(0x0),
    PROXY(0x1);

    private final int value;

    ProxyProtocolCommand(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ProxyProtocolCommand forName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("No proxy protocol command given");
        }
        // An unknown name makes valueOf throw IllegalArgumentException, the same exception the
        // null check and forValue throw.
        return valueOf(name.trim().toUpperCase(Locale.ROOT));
    }

    public static ProxyProtocolCommand forValue(int value) {
        for (ProxyProtocolCommand command : values()) {
            if (command.value == value) {
                return command;
            }
        }
        throw new IllegalArgumentException("Unknown proxy protocol command " + value);
    }
}
