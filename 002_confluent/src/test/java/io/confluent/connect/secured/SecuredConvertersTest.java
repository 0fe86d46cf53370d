/*
 * Checks that the secured Connect converters sign, ZSTD-compress and encrypt on the way out and
 * undo all three on the way in. It also checks that a composite converter, which wraps the JSON
 * converter with encrypt and decrypt transformers, round-trips a map. roundTrip configures each
 * converter as a value converter, serializes, checks that the clear name is absent from the bytes
 * and deserializes.
 */
package io.confluent.connect.secured;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.confluent.kafka.secured.common.EncryptionTokenizationTest;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.header.internals.RecordHeaders;
import org.apache.kafka.connect.data.Schema;
import org.apache.kafka.connect.data.SchemaBuilder;
import org.apache.kafka.connect.data.Struct;
import org.apache.kafka.connect.storage.Converter;
import org.junit.jupiter.api.Test;

public class SecuredConvertersTest {

    /**
     * The same Headers object serves both directions, so any header the serializing side adds is
     * seen by the deserializing side.
     */
    private static Object roundTrip(Converter converter, Map<String, Object> config, Schema schema, Object value) {
        converter.configure(config, false);
        Headers headers = new RecordHeaders();
        byte[] bytes = converter.fromConnectData("t", headers, schema, value);
        // The converter's class name is the failure message, which shows which converter leaked
        // the clear text.
        assertTrue(!new String(bytes).contains("john"), converter.getClass().getName());
        return converter.toConnectData("t", headers, bytes).value();
    }

    @Test
    public void convertersSignCompressAndEncrypt() throws Exception {
        Map<String, Object> config = EncryptionTokenizationTest.keys();
        // Each step sets the default key of the provider it names, which the leaf provider honours.
        config.put("encryption.provider.name", "local");
        // This replaces the cached top-level provider set by keys() with the properties provider
        // "local" itself; the local.provider.* entries from keys() still supply its keys.
        config.put("encryption.provider.class", "io.confluent.kafka.secured.common.encryption.cipher.impl.PropertiesCipherProviderBuilder");
        // The serializer and deserializer settings pair up: private key "sign" with public key
        // "verify" from the same RSA pair, ZSTD on both sides, and k1 for both encryption and
        // decryption.
        config.putAll(Map.of("value.serializer.signing.key", "sign", "value.deserializer.verify.key", "verify",
                "value.serializer.compression.type", "ZSTD", "value.deserializer.decompression.type", "ZSTD",
                "value.serializer.encryption.key", "k1", "value.deserializer.decryption.key", "k1"));
        Schema schema = SchemaBuilder.struct().field("name", Schema.STRING_SCHEMA).build();
        Struct struct = new Struct(schema).put("name", "john");
        assertEquals(struct, roundTrip(new SecuredJsonConverter(), config, schema, struct));
        assertArrayEquals("john".getBytes(), (byte[]) roundTrip(new SecuredByteArrayConverter(), config, Schema.BYTES_SCHEMA, "john".getBytes()));

        // schemas.enable false lets the JSON converter accept a plain map with a null schema and
        // return a map, which the final assertEquals compares.
        Map<String, Object> composite = new HashMap<>(Map.of("converter", "org.apache.kafka.connect.json.JsonConverter",
                "converter.schemas.enable", "false",
                "encoder", "io.confluent.kafka.secured.serializers.transformer.impl.EncryptTransformer",
                "encoder.encryption.key", "k1",
                "decoder", "io.confluent.kafka.secured.serializers.transformer.impl.DecryptTransformer",
                "decoder.decryption.key", "k1"));
        // Every keys() entry is copied under both the "encoder." and "decoder." prefixes so that
        // each transformer finds a full provider chain of its own.
        EncryptionTokenizationTest.keys().forEach((k, v) -> {
            composite.put("encoder." + k, v);
            composite.put("decoder." + k, v);
        });
        assertEquals(Map.of("name", "john"), roundTrip(new CompositeConverter(), composite, null, Map.of("name", "john")));
    }
}
