package io.confluent.kafka.secured.serializers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.confluent.kafka.secured.common.EncryptionTokenizationTest;
import io.confluent.kafka.secured.common.exceptions.VerifyException;
import io.confluent.kafka.secured.serializers.avro.SecuredGenericAvroDeserializer;
import io.confluent.kafka.secured.serializers.avro.SecuredGenericAvroSerializer;
import io.confluent.kafka.secured.serializers.avro.SecuredReflectionAvroDeserializer;
import io.confluent.kafka.secured.serializers.avro.SecuredReflectionAvroSerializer;
import io.confluent.kafka.secured.serializers.common.SecuredStringDeserializer;
import io.confluent.kafka.secured.serializers.common.SecuredStringSerializer;
import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.client.MockSchemaRegistryClient;
import io.confluent.kafka.secured.serializers.avro.SecuredKafkaAvroDeserializer;
import io.confluent.kafka.secured.serializers.avro.SecuredKafkaAvroSerializer;
import io.confluent.kafka.secured.serializers.avro.transformer.GenericAvroTransformer;
import io.confluent.kafka.secured.serializers.avro.transformer.ReflectAvroTransformer;
import io.confluent.kafka.secured.serializers.avro.transformer.SpecificAvroTransformer;
import io.confluent.kafka.secured.serializers.common.SecuredByteBufferDeserializer;
import io.confluent.kafka.secured.serializers.common.SecuredByteBufferSerializer;
import io.confluent.kafka.secured.serializers.transformer.impl.TransformerDeserializer;
import io.confluent.kafka.serializers.KafkaAvroSerializer;
import io.confluent.kafka.streams.serdes.avro.ReflectionAvroDeserializer;
import io.confluent.kafka.secured.serializers.transformer.impl.TransformerSerializer;
import io.confluent.kafka.secured.serializers.transformer.impl.compression.LZ4CompressionTransformer;
import io.confluent.kafka.secured.serializers.transformer.impl.compression.ZSTDDecompressionTransformer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import net.jpountz.lz4.LZ4Factory;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.specific.SpecificRecordBase;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.header.internals.RecordHeaders;
import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.Serializer;
import org.junit.jupiter.api.Test;

public class SecuredSerializersTest {

    /** Keys, and signing, compression and encryption of keys and values under the serializer prefixes. */
    public static Map<String, Object> secured(String codec) throws Exception {
        // The map returned by keys() is extended in place, so the result carries the keys together
        // with the settings added below.
        Map<String, Object> props = EncryptionTokenizationTest.keys();
        // The same settings are written under both prefixes, so one map configures a serializer
        // either for keys (isKey true) or for values; the headers each side writes carry the
        // matching key. or value. prefix.
        for (String side : new String[] {"key.", "value."}) {
            props.put(side + "serializer.signing.key", "sign");
            props.put(side + "serializer.compression", "true");
            // The decompression type below is set to the same codec, because the deserializer
            // decompresses with the type it is configured with.
            props.put(side + "serializer.compression.type", codec);
            props.put(side + "serializer.encryption.key", "k1");
            props.put(side + "deserializer.verify.key", "verify");
            props.put(side + "deserializer.decompression", "true");
            props.put(side + "deserializer.decompression.type", codec);
            props.put(side + "deserializer.decryption.key", "k1");
        }
        return props;
    }

    @Test
    public void keyAndValueOfOneRecordKeepTheirOwnHeaders() throws Exception {
        // One Headers object serves both key and value, as it would within a single record; the
        // prefixed header names keep each side's metadata apart.
        Map<String, Object> props = secured("LZ4");
        SecuredStringSerializer keySerializer = new SecuredStringSerializer();
        SecuredStringSerializer valueSerializer = new SecuredStringSerializer();
        keySerializer.configure(props, true);
        valueSerializer.configure(props, false);
        Headers headers = new RecordHeaders();
        byte[] key = keySerializer.serialize("t", headers, "the key, the key, the key");
        byte[] value = valueSerializer.serialize("t", headers, "hello hello hello hello");
        // The secured.serializer header names the inner serializer, here KAFKA_STRING, next to the
        // compressed length and the signature.
        assertEquals("KAFKA_STRING", new String(headers.lastHeader("encryption/key.secured.serializer").value()));
        assertNotNull(headers.lastHeader("encryption/key.compress.length"));
        assertNotNull(headers.lastHeader("encryption/key.signature"));
        // The value is compressed and then encrypted, so the repeated plaintext must not show in
        // the bytes.
        assertTrue(!new String(value).contains("hello"));

        SecuredStringDeserializer keyDeserializer = new SecuredStringDeserializer();
        SecuredStringDeserializer valueDeserializer = new SecuredStringDeserializer();
        keyDeserializer.configure(props, true);
        valueDeserializer.configure(props, false);
        assertEquals("the key, the key, the key", keyDeserializer.deserialize("t", headers, key));
        assertEquals("hello hello hello hello", valueDeserializer.deserialize("t", headers, value));

        // Appending a forged 256-byte value signature must make verification fail, while the key
        // headers are left untouched.
        headers.add("encryption/value.signature", new byte[256]);
        assertThrows(VerifyException.class, () -> valueDeserializer.deserialize("t", headers, value));
    }

    @Test
    public void tombstoneStaysNullWithoutHeaders() throws Exception {
        SecuredStringSerializer valueSerializer = new SecuredStringSerializer();
        valueSerializer.configure(secured("LZ4"), false);
        Headers headers = new RecordHeaders();
        // A null value, the tombstone that marks a deleted key in Kafka, must come out as null
        // bytes and add no header, so it stays a tombstone.
        assertNull(valueSerializer.serialize("t", headers, null));
        assertNull(headers.lastHeader("encryption/value.secured.serializer"));
    }

    @Test
    public void transformerSerializersRunTheConfiguredStagesWithEachCodec() throws Exception {
        // 8000 characters repeating one 8-byte pattern compress well enough that every codec must
        // shrink them below 2000 bytes, even after encryption.
        String text = "abcdefgh".repeat(1000);
        for (String codec : new String[] {"LZ4", "GZIP", "ZSTD", "SNAPPY"}) {
            Map<String, Object> props = new HashMap<>();
            // Each stage reads its settings under stage.<name>., so the keys are copied under the
            // encrypt and decrypt stage prefixes.
            EncryptionTokenizationTest.keys().forEach((k, v) -> {
                props.put("stage.e." + k, v);
                props.put("stage.d." + k, v);
            });
            props.put("transformer.class", "io.confluent.kafka.secured.serializers.transformer.CompositeTransformer");
            // Stages run in the listed order: s turns the string into bytes, c compresses them and
            // e encrypts. Compression comes first because encrypted bytes would not shrink.
            props.put("stages", "s,c,e");
            props.put("stage.s", "io.confluent.kafka.secured.serializers.transformer.impl.SerializerTransformer");
            props.put("stage.s.serializer.class", "org.apache.kafka.common.serialization.StringSerializer");
            props.put("stage.c", "io.confluent.kafka.secured.serializers.transformer.impl.CompressTransformer");
            props.put("stage.c.compression.type", codec);
            props.put("stage.e", "io.confluent.kafka.secured.serializers.transformer.impl.EncryptTransformer");
            props.put("stage.e.encryption.key", "k1");
            TransformerSerializer<String> serializer = new TransformerSerializer<>();
            serializer.configure(props, false);
            Headers headers = new RecordHeaders();
            byte[] bytes = serializer.serialize("t", headers, text);
            // The codec is passed as the assertion message, so a failure names the codec that
            // caused it.
            assertTrue(bytes.length < text.length() / 4, codec);

            // The same map is reused with the inverse stage list: decrypt, decompress, then
            // deserialize. The headers written by serialize are passed back in.
            props.put("stages", "d,x,ds");
            props.put("stage.d", "io.confluent.kafka.secured.serializers.transformer.impl.DecryptTransformer");
            props.put("stage.d.decryption.key", "k1");
            props.put("stage.x", "io.confluent.kafka.secured.serializers.transformer.impl.DecompressTransformer");
            props.put("stage.x.decompression.type", codec);
            props.put("stage.ds", "io.confluent.kafka.secured.serializers.transformer.impl.DeserializerTransformer");
            props.put("stage.ds.deserializer.class", "org.apache.kafka.common.serialization.StringDeserializer");
            TransformerDeserializer<String> deserializer = new TransformerDeserializer<>();
            deserializer.configure(props, false);
            assertEquals(text, deserializer.deserialize("t", headers, bytes), codec);
        }
    }

    @Test
    public void jsonStagesAreConfiguredByTheComposite() throws Exception {
        Map<String, Object> props = new HashMap<>();
        props.put("transformer.class", "io.confluent.kafka.secured.serializers.transformer.CompositeTransformer");
        props.put("stages", "j");
        props.put("stage.j", "io.confluent.kafka.secured.serializers.json.tranformer.JsonSerializerTransformer");
        TransformerSerializer<Map<String, Object>> serializer = new TransformerSerializer<>();
        serializer.configure(props, false);
        byte[] bytes = serializer.serialize("t", new RecordHeaders(), Map.of("a", 1));
        // The stage name j is rebound to the deserializing class, so the same composite settings
        // build the reverse path.
        props.put("stage.j", "io.confluent.kafka.secured.serializers.json.tranformer.JsonDeserializerTransformer");
        TransformerDeserializer<Object> deserializer = new TransformerDeserializer<>();
        deserializer.configure(props, false);
        // Equality with Map.of("a", 1) requires the JSON number to come back as an Integer.
        assertEquals(Map.of("a", 1), deserializer.deserialize("t", new RecordHeaders(), bytes));
    }

    @Test
    public void zstdRefusesAFrameDeclaringMoreThanItCanHold() {
        // A 14-byte frame whose header declares almost 2 GiB, holding one RLE block of one byte.
        byte[] frame = {0x28, (byte) 0xB5, 0x2F, (byte) 0xFD, (byte) 0x80, 0, (byte) 0xF0, (byte) 0xFF, (byte) 0xFF, 0x7F, 0x0B, 0, 0, 'a'};
        // The transformer must reject the declared size with IllegalArgumentException instead of
        // producing output for it.
        assertThrows(IllegalArgumentException.class,
                () -> new ZSTDDecompressionTransformer().transform("t", new RecordHeaders(), frame));
    }

    @Test
    public void lz4KeepsExactlyTheCompressedBlock() {
        byte[] data = "abcdefgh".repeat(100).getBytes();
        // setCompressionLevel returns the transformer itself, so the level can be set before
        // configure.
        LZ4CompressionTransformer lz4 = new LZ4CompressionTransformer().setCompressionLevel(9);
        lz4.configure(Map.of());
        byte[] compressed = lz4.transform("t", new RecordHeaders(), data);
        // The safe decompressor is given the exact original length and the whole output. It
        // succeeds only if the output is one raw LZ4 block with no bytes before or after it.
        assertArrayEquals(data, LZ4Factory.fastestInstance().safeDecompressor().decompress(compressed, data.length));
    }

    /**
     * The encrypt and tokenize entries are extra field attributes that Avro keeps as properties;
     * the secured serializers read them as embedded metadata. Here name is encrypted and card is
     * tokenized with a VISA pattern.
     */
    static final Schema USER = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"User\",\"fields\":["
            + "{\"name\":\"name\",\"type\":\"string\",\"encrypt\":true},"
            + "{\"name\":\"card\",\"type\":\"string\",\"tokenize\":{\"pattern\":\"[CreditCard:type=VISA]\"}}]}");

    @Test
    public void avroFieldsAreEncryptedAndTokenizedByEmbeddedMetadata() throws Exception {
        Map<String, Object> props = EncryptionTokenizationTest.keys();
        props.putAll(EncryptionTokenizationTest.tokenization());
        props.put("schema.registry.url", "mock://unit");
        // With encryption.value.immutable set, serializing must leave the caller's record
        // unchanged, which is checked right after serialize.
        props.put("encryption.value.immutable", "true");
        GenericRecord user = new GenericData.Record(USER);
        user.put("name", "john");
        user.put("card", "1234");
        SecuredGenericAvroSerializer<GenericRecord> serializer = new SecuredGenericAvroSerializer<>();
        serializer.configure(props, false);
        SecuredGenericAvroDeserializer<GenericRecord> deserializer = new SecuredGenericAvroDeserializer<>();
        // The deserializer is given the serializer's tokenization, so both sides use the same
        // tokenization when the card token is turned back into 1234.
        deserializer.setTokenization(serializer.getTokenization()).configure(props, false);
        Headers headers = new RecordHeaders();
        byte[] bytes = serializer.serialize("users", headers, user);
        assertEquals("john", user.get("name").toString());
        assertEquals("0:null", new String(headers.lastHeader("encryption/value.encryption.metadata").value()));

        // A plain KafkaAvroDeserializer, configured in an instance initializer, reads the bytes
        // with no decryption, showing what a consumer without the secured deserializer sees.
        GenericRecord plain = (GenericRecord) new io.confluent.kafka.serializers.KafkaAvroDeserializer() {
            { configure(props, false); }
        }.deserialize("users", bytes);
        assertNotEquals("john", plain.get("name").toString());
        // The VISA token pattern yields a card number starting with 4 in place of 1234.
        assertTrue(plain.get("card").toString().startsWith("4"));
        GenericRecord back = deserializer.deserialize("users", headers, bytes);
        assertEquals("john", back.get("name").toString());
        assertEquals("1234", back.get("card").toString());
    }

    @Test
    public void eachSchemaVersionOfASubjectGetsItsOwnFieldCommands() throws Exception {
        Map<String, Object> props = EncryptionTokenizationTest.keys();
        props.put("schema.registry.url", "mock://unit");
        SecuredGenericAvroSerializer<GenericRecord> serializer = new SecuredGenericAvroSerializer<>();
        serializer.configure(props, false);
        SecuredGenericAvroDeserializer<GenericRecord> deserializer = new SecuredGenericAvroDeserializer<>();
        deserializer.configure(props, false);
        // v1 leaves the field list open, so the second version can append a field before closing
        // it.
        String v1 = "{\"type\":\"record\",\"name\":\"Account\",\"fields\":[{\"name\":\"name\",\"type\":\"string\",\"encrypt\":true}";
        GenericRecord first = new GenericData.Record(new Schema.Parser().parse(v1 + "]}"));
        first.put("name", "john");
        Headers headers = new RecordHeaders();
        // The first round trip works with the one-field schema before a second version of the same
        // subject is used.
        assertEquals("john", deserializer.deserialize("accounts", headers, serializer.serialize("accounts", headers, first)).get("name").toString());

        // The next version adds an encrypted bytes field, here a slice of a larger array.
        GenericRecord second = new GenericData.Record(new Schema.Parser().parse(
                v1 + ",{\"name\":\"pin\",\"type\":\"bytes\",\"encrypt\":true}]}"));
        second.put("name", "jane");
        // The buffer wraps position 2 to limit 6 of the array, so only the remaining bytes 1234
        // form the field value, not the xx and yy around them.
        second.put("pin", ByteBuffer.wrap("xx1234yy".getBytes(), 2, 4));
        // Fresh headers are used so the second record's metadata is not read together with the
        // first record's.
        headers = new RecordHeaders();
        byte[] bytes = serializer.serialize("accounts", headers, second);
        assertTrue(!new String(bytes).contains("1234"));
        GenericRecord back = deserializer.deserialize("accounts", headers, bytes);
        assertEquals("jane", back.get("name").toString());
        // ByteBuffer equality compares remaining bytes, so the decrypted field must be exactly the
        // four bytes 1234.
        assertEquals(ByteBuffer.wrap("1234".getBytes()), back.get("pin"));
    }

    /**
     * Avro reflection derives the record schema from the fields x and label.
     */
    public static class Point {
        int x;
        String label;
    }

    @Test
    public void reflectedObjectsRoundTrip() throws Exception {
        Map<String, Object> props = EncryptionTokenizationTest.keys();
        props.put("schema.registry.url", "mock://unit");
        // Whole-value encryption and decryption keys under the value prefixes, since Point carries
        // no field attributes.
        props.put("value.serializer.encryption.key", "k1");
        props.put("value.deserializer.decryption.key", "k1");
        Point point = new Point();
        point.x = 3;
        point.label = "p";
        SecuredReflectionAvroSerializer<Point> serializer = new SecuredReflectionAvroSerializer<>();
        serializer.configure(props, false);
        // The reflection deserializer is given the target class so it can build Point instances.
        SecuredReflectionAvroDeserializer<Point> deserializer = new SecuredReflectionAvroDeserializer<>(Point.class);
        deserializer.configure(props, false);
        Headers headers = new RecordHeaders();
        Point back = deserializer.deserialize("points", headers, serializer.serialize("points", headers, point));
        assertEquals(3, back.x);
        assertEquals("p", back.label);

        // The shape stages: an object to a generic record and back; the streams reflection deserializer.
        GenericRecord generic = new GenericAvroTransformer<Point>().transform("points", headers, point);
        assertEquals("p", generic.get("label").toString());
        // ReflectAvroTransformer builds a Point from the generic record made by
        // GenericAvroTransformer.
        Point copy = new ReflectAvroTransformer<GenericRecord, Point>().transform("points", headers, generic);
        assertEquals(3, copy.x);
        KafkaAvroSerializer plain = new KafkaAvroSerializer();
        // schema.reflection makes the plain serializer derive Point's schema by reflection, so the
        // streams ReflectionAvroDeserializer can read it without any secured layer.
        plain.configure(Map.of("schema.registry.url", "mock://unit", "schema.reflection", "true"), false);
        ReflectionAvroDeserializer<Point> reader = new ReflectionAvroDeserializer<>(Point.class);
        reader.configure(props, false);
        assertEquals("p", reader.deserialize("points", plain.serialize("points", point)).label);
    }

    /** A specific record as avro-maven-plugin would generate it, its name encrypted by embedded metadata. */
    public static class Card extends SpecificRecordBase {
        /**
         * Avro's specific API looks for a static SCHEMA$ field. The namespace is the enclosing
         * test class, so the full record name maps to this nested class.
         */
        public static final Schema SCHEMA$ = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"Card\","
                + "\"namespace\":\"io.confluent.kafka.secured.serializers.SecuredSerializersTest\",\"fields\":["
                + "{\"name\":\"name\",\"type\":\"string\",\"encrypt\":true},{\"name\":\"pin\",\"type\":\"int\"}]}");
        CharSequence name;
        int pin;
        public Schema getSchema() { return SCHEMA$; }
        /**
         * Index 0 is the name field; any other index returns the pin, following the schema's field
         * order.
         */
        public Object get(int field) { return field == 0 ? name : (Object) pin; }
        /**
         * A value of the wrong type fails the cast with ClassCastException.
         */
        public void put(int field, Object value) { if (field == 0) name = (CharSequence) value; else pin = (Integer) value; }
    }

    @Test
    public void specificRecordsRoundTrip() throws Exception {
        Map<String, Object> props = EncryptionTokenizationTest.keys();
        props.put("schema.registry.url", "mock://unit");
        // ProducerConfig and ConsumerConfig require the key entries, so StringSerializer and
        // StringDeserializer fill them.
        props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        props.put("value.serializer", "io.confluent.kafka.secured.serializers.avro.SecuredSpecificAvroSerializer");
        props.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        props.put("value.deserializer", "io.confluent.kafka.secured.serializers.avro.SecuredSpecificAvroDeserializer");
        ProducerConfig producer = new ProducerConfig(props);
        Serializer<Card> serializer = producer.getConfiguredInstance("value.serializer", Serializer.class);
        // getConfiguredInstance calls configure only on Configurable objects, so configure is
        // called here with originals(), which keeps the encryption keys and registry URL.
        serializer.configure(producer.originals(), false);
        ConsumerConfig consumer = new ConsumerConfig(props);
        Deserializer<Card> deserializer = consumer.getConfiguredInstance("value.deserializer", Deserializer.class);
        deserializer.configure(consumer.originals(), false);
        Card card = new Card();
        card.name = "secret name";
        card.pin = 7;
        Headers headers = new RecordHeaders();
        byte[] bytes = serializer.serialize("cards", headers, card);
        // name carries the encrypt attribute in SCHEMA$, so its text must not appear in the bytes.
        assertTrue(!new String(bytes).contains("secret name"));
        Card back = deserializer.deserialize("cards", headers, bytes);
        assertEquals("secret name", back.name.toString());
        assertEquals(7, back.pin);

        // The shape stage: a generic record into the specific class.
        GenericData.Record generic = new GenericData.Record(Card.SCHEMA$);
        generic.put("name", "n");
        generic.put("pin", 7);
        assertEquals(7, new SpecificAvroTransformer<GenericRecord, Card>().transform("cards", headers, generic).pin);
    }

    @Test
    public void metadataPoliciesChosenBySettings() throws Exception {
        // users-metadata holds the full USER schema, marking name encrypted and card tokenized.
        // catalog holds a User schema that marks only the name.
        MockSchemaRegistryClient registry = MockSchemaRegistryClient.forScope("unit");
        registry.register("users-metadata", new AvroSchema(USER));
        registry.register("catalog", new AvroSchema("{\"type\":\"record\",\"name\":\"User\",\"fields\":["
                + "{\"name\":\"name\",\"type\":\"string\",\"encrypt\":true}]}"));
        Map<String, Object> props = EncryptionTokenizationTest.keys();
        props.putAll(EncryptionTokenizationTest.tokenization());
        props.put("schema.registry.url", "mock://unit");
        // encryption.metadata.name names the catalog subject.
        props.put("encryption.metadata.name", "catalog");
        GenericData.Record user = new GenericData.Record(USER);
        user.put("name", "john");
        user.put("card", "1234");
        // policy, whether the name is encrypted, whether the card is tokenized
        for (String[] policy : new String[][] {{"TopicNamePolicy", "y", "y"}, {"StaticNamePolicy", "y", "n"},
                {"CatalogPolicy", "y", "n"}, {"NoopMetadataPolicy", "n", "n"}}) {
            // The policy is named by class for each pass, and a new serializer and deserializer
            // are configured with it.
            props.put("encryption.metadata.policy", "io.confluent.kafka.secured.serializers.avro.metadata.impl." + policy[0]);
            SecuredKafkaAvroSerializer serializer = new SecuredKafkaAvroSerializer();
            serializer.configure(props, false);
            SecuredKafkaAvroDeserializer deserializer = new SecuredKafkaAvroDeserializer();
            deserializer.setTokenization(serializer.getTokenization()).configure(props, false);
            Headers headers = new RecordHeaders();
            // The record is deep-copied on each pass, so every policy starts from the plain john
            // and 1234.
            byte[] bytes = serializer.serialize("users", headers, new GenericData.Record(user, true));
            GenericRecord plain = (GenericRecord) new io.confluent.kafka.serializers.KafkaAvroDeserializer() {
                { configure(props, false); }
            }.deserialize("users", bytes);
            // For a y column the plain decode must differ from the original, and for n it must
            // match; NoopMetadataPolicy, with n and n, leaves both fields plain.
            assertEquals(policy[1].equals("n"), plain.get("name").toString().equals("john"), policy[0]);
            assertEquals(policy[2].equals("n"), plain.get("card").toString().equals("1234"), policy[0]);
            // Whatever the policy, the secured deserializer must restore both fields.
            GenericRecord back = (GenericRecord) deserializer.deserialize("users", headers, bytes);
            assertEquals("john", back.get("name").toString(), policy[0]);
            assertEquals("1234", back.get("card").toString(), policy[0]);
        }
    }

    @Test
    public void byteBufferSerdeRoundTrip() throws Exception {
        Map<String, Object> props = EncryptionTokenizationTest.keys();
        // The serde reads its value-side keys under the default.value.serde. prefix.
        props.put("default.value.serde.encryption.key", "k1");
        props.put("default.value.serde.decryption.key", "k1");
        SecuredGenericSerde<ByteBuffer, SecuredByteBufferSerializer, SecuredByteBufferDeserializer> serde =
                new SecuredGenericSerde<>(new SecuredByteBufferSerializer(), new SecuredByteBufferDeserializer()) {
                };
        serde.configure(props, false);
        Headers headers = new RecordHeaders();
        byte[] bytes = serde.serializer().serialize("t", headers, ByteBuffer.wrap("hello".getBytes()));
        assertTrue(!new String(bytes).contains("hello"));
        // ByteBuffer equality compares remaining bytes, so the round trip must give back exactly
        // hello.
        assertEquals(ByteBuffer.wrap("hello".getBytes()), serde.deserializer().deserialize("t", headers, bytes));
    }
}
