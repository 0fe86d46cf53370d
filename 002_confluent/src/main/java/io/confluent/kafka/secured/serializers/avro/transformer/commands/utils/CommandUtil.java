/*
 * Interprets the "tokenize" and "encrypt" entries of a property map as option maps, returning null
 * when a feature is off, and says which Avro schema types are accepted.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;

public class CommandUtil {
    /**
     * The input map must be non-null. True gives an empty map and false gives null. A Map is
     * returned as the same object. A String is parsed as JSON into a new HashMap, so "{\"a\":1}"
     * gives a mapped to 1. A missing entry or any other type gives null.
     */
    static public Map<String,Object> getTokenizeProperties(Map<String, Object> properties) {
        Object props = properties.get("tokenize");
        Map<String,Object> tokenizeProperties = null;
        if (props instanceof Boolean) {
            Boolean shouldTokenize = (Boolean) props;
            if (!shouldTokenize) {
                return null;
            }
            tokenizeProperties = new HashMap<>();
        } else if (props instanceof Map) {
            tokenizeProperties = (Map<String, Object>) props;
        } else if (props instanceof String) {
            try {
                TypeReference<HashMap<String, Object>> typeRef
                        = new TypeReference<HashMap<String, Object>>() {};
                return new ObjectMapper().readValue(props.toString(), typeRef);
            } catch (IOException e) {
                // Malformed JSON comes out as an unchecked RuntimeException that wraps the parse
                // error.
                throw new RuntimeException(e);
            }
        }
        return tokenizeProperties;
    }

    /**
     * Only true, which gives an empty map, or a Map, returned as the same object, enables
     * encryption; a String or any other value gives null.
     */
    static public Map<String,Object> getEncryptionProperties(Map<String, Object> properties) {
        Object props = properties.get("encrypt");
        Map<String,Object> encryptionProperties = null;
        if (props instanceof Boolean) {
            Boolean shouldEncrypt = (Boolean) props;
            if (!shouldEncrypt) {
                return null;
            }
            encryptionProperties = new HashMap<>();
        } else if (props instanceof Map) {
            encryptionProperties = (Map<String, Object>) props;
        }
        return encryptionProperties;
    }
    /**
     * Only RECORD, STRING, BYTES, ARRAY and MAP return true; INT or UNION, for example, return
     * false.
     */
    static public boolean isSupportedType(Schema.Type type) {
        return type == Schema.Type.RECORD || type == Schema.Type.STRING ||
                type == Schema.Type.BYTES || type == Schema.Type.ARRAY ||
                type == Schema.Type.MAP;
    }
}
