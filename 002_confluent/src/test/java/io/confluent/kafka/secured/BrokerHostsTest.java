/*
 * Runs the secured serializers, deserializers, interceptors and a Connect converter against a real
 * single-node Kafka cluster, started once for the class and closed after all tests. Helpers add
 * the bootstrap address and earliest offset reset to a client's settings, send one record with a
 * short-lived producer and poll partition 0 until a count or a deadline is reached. Each test
 * first writes through a secured component. It then reads the raw topic with plain deserializers
 * to show the clear text is gone, and reads again through the secured counterpart to show the
 * original comes back.
 */
package io.confluent.kafka.secured;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.client.MockSchemaRegistryClient;
import io.confluent.kafka.secured.common.EncryptionTokenizationTest;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.common.tokenization.TokenizationBuilder;
import io.confluent.kafka.secured.serializers.SecuredSerializersTest;
import io.confluent.kafka.secured.serializers.avro.SecuredKafkaAvroDeserializer;
import io.confluent.kafka.secured.serializers.avro.SecuredKafkaAvroSerializer;
import io.confluent.kafka.serializers.KafkaAvroDeserializer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.Serializer;
import org.apache.kafka.common.test.KafkaClusterTestKit;
import org.apache.kafka.common.test.TestKitNodes;
import org.apache.kafka.connect.cli.ConnectStandalone;
import org.apache.kafka.connect.runtime.Connect;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The secured plug-ins in their hosts, on an in-process Apache Kafka broker: producers and
 * consumers, and a Connect standalone worker.
 */
public class BrokerHostsTest {
    /**
     * A package prefix that each test completes with a sub-package and class, such as
     * "common.SecuredStringSerializer".
     */
    private static final String SERIALIZERS = "io.confluent.kafka.secured.serializers.";
    private static KafkaClusterTestKit cluster;

    @BeforeAll
    public static void startBroker() throws Exception {
        // A combined node acts as both broker and controller. With only one broker, the internal
        // offsets topic needs a replication factor of 1, or it cannot be created.
        cluster = new KafkaClusterTestKit.Builder(new TestKitNodes.Builder()
                .setCombined(true).setNumBrokerNodes(1).setNumControllerNodes(1).build())
                .setConfigProp("offsets.topic.replication.factor", "1").build();
        // The order is required: storage is formatted before startup, and the tests begin only
        // once the broker reports ready.
        cluster.format();
        cluster.startup();
        cluster.waitForReadyBrokers();
    }

    @AfterAll
    public static void stopBroker() throws Exception {
        cluster.close();
    }

    /**
     * This changes and returns the map it is given, so callers pass a fresh map per client.
     * Earliest reset lets a consumer that starts after the send still read the record from offset
     * 0.
     */
    private static Map<String, Object> client(Map<String, Object> props) {
        props.put("bootstrap.servers", cluster.bootstrapServers());
        props.put("auto.offset.reset", "earliest");
        return props;
    }

    private static <K, V> void send(Map<String, Object> props, String topic, K key, V value) throws Exception {
        try (KafkaProducer<K, V> producer = new KafkaProducer<>(client(props))) {
            // get() blocks until the broker acknowledges the record, so a later consume is sure to
            // find it.
            producer.send(new ProducerRecord<>(topic, key, value)).get();
        }
    }

    private static <K, V> List<ConsumerRecord<K, V>> consume(Map<String, Object> props, String topic, int count,
                                                             Deserializer<K> keys, Deserializer<V> values) {
        List<ConsumerRecord<K, V>> records = new ArrayList<>();
        // With null deserializers, the classes must come from the settings. Instances that are
        // passed in are used as given, which is why the Avro test configures them before this
        // call.
        try (KafkaConsumer<K, V> consumer = keys == null ? new KafkaConsumer<>(client(props)) : new KafkaConsumer<>(client(props), keys, values)) {
            // Direct assignment of partition 0 needs no group id and commits no offsets, so every
            // call reads the topic from the start again.
            consumer.assign(List.of(new TopicPartition(topic, 0)));
            // After 30 seconds the loop stops with whatever it has read. The list can be shorter
            // than count, and then get(0) in first throws IndexOutOfBoundsException.
            long deadline = System.currentTimeMillis() + 30_000;
            while (records.size() < count && System.currentTimeMillis() < deadline) {
                // Each poll can return several records, so the list can end up longer than count.
                consumer.poll(Duration.ofMillis(200)).forEach(records::add);
            }
        }
        return records;
    }

    @SuppressWarnings("unchecked")
    private static <K, V> ConsumerRecord<K, V> first(Map<String, Object> props, String topic) {
        // The cast is unchecked; the key and value types really come from the deserializer classes
        // in the settings.
        return (ConsumerRecord<K, V>) consume(props, topic, 1, null, null).get(0);
    }

    /**
     * A new mutable map is needed on every call because client() adds to it.
     */
    private static Map<String, Object> bytesConsumer() {
        return new HashMap<>(Map.of("key.deserializer", ByteArrayDeserializer.class.getName(),
                "value.deserializer", ByteArrayDeserializer.class.getName()));
    }

    @Test
    public void securedSerializersAndInterceptorsOnABroker() throws Exception {
        Map<String, Object> props = SecuredSerializersTest.secured("LZ4");
        // One props map is reused, with only the serializer classes swapped between sends, so the
        // "strings" and "json" topics get the same secured settings.
        props.put("key.serializer", SERIALIZERS + "common.SecuredStringSerializer");
        props.put("value.serializer", SERIALIZERS + "common.SecuredStringSerializer");
        send(props, "strings", "k", "hello");
        props.put("key.serializer", SERIALIZERS + "common.SecuredByteArraySerializer");
        props.put("value.serializer", SERIALIZERS + "json.SecuredKafkaJsonSerializer");
        send(props, "json", "k".getBytes(), Map.of("name", "hello"));
        // The interceptors work on raw bytes, with unprefixed settings.
        Map<String, Object> intercepting = new HashMap<>(props);
        // The encrypt-side and decrypt-side keys share one map, so the same map later configures
        // both the producer interceptor and the consumer interceptor.
        intercepting.putAll(Map.of("schema.registry.url", "mock://broker", "encryption.key", "k1", "signing.key", "sign", "compression", "true",
                "decryption.key", "k1", "verify.key", "verify", "decompression", "true"));
        Map<String, Object> producer = new HashMap<>(intercepting);
        // Producer interceptors see records before serialization, so this one works on the byte
        // arrays that the plain ByteArraySerializers then pass through unchanged.
        producer.put("interceptor.classes", "io.confluent.ksql.secured.EncryptInterceptor");
        producer.put("key.serializer", "org.apache.kafka.common.serialization.ByteArraySerializer");
        producer.put("value.serializer", "org.apache.kafka.common.serialization.ByteArraySerializer");
        send(producer, "intercepted", "k".getBytes(), "hello".getBytes());

        // On every topic the key is checked too: the interceptor and the secured key serializers
        // both leave the stored key different from "k".
        for (String topic : new String[] {"strings", "json", "intercepted"}) {
            ConsumerRecord<byte[], byte[]> raw = first(bytesConsumer(), topic);
            assertTrue(!new String(raw.value()).contains("hello"), topic);
            assertNotEquals("k", new String(raw.key()), topic);
        }
        // props still holds the secured settings from the start of the test, so the matching
        // deserializers decrypt with the same keys.
        props.put("key.deserializer", SERIALIZERS + "common.SecuredStringDeserializer");
        props.put("value.deserializer", SERIALIZERS + "common.SecuredStringDeserializer");
        ConsumerRecord<String, String> string = first(props, "strings");
        assertEquals("k", string.key());
        assertEquals("hello", string.value());
        props.put("key.deserializer", SERIALIZERS + "common.SecuredByteArrayDeserializer");
        props.put("value.deserializer", SERIALIZERS + "json.SecuredKafkaJsonDeserializer");
        ConsumerRecord<byte[], Object> json = first(props, "json");
        assertArrayEquals("k".getBytes(), json.key());
        assertEquals(Map.of("name", "hello"), json.value());

        Map<String, Object> decrypting = bytesConsumer();
        decrypting.putAll(intercepting);
        // The "strings" topic was written by the secured serializers, not by the interceptor, so
        // decrypting it here shows that both paths store data the DecryptInterceptor can read.
        decrypting.put("interceptor.classes", "io.confluent.ksql.secured.DecryptInterceptor");
        for (String topic : new String[] {"intercepted", "strings"}) {
            ConsumerRecord<byte[], byte[]> record = first(decrypting, topic);
            assertEquals("k", new String(record.key()), topic);
            assertEquals("hello", new String(record.value()), topic);
            // A size of 5, the length of "hello", shows that the interceptor reports the size of
            // the decrypted value, not the size of the stored one.
            assertEquals(5, record.serializedValueSize(), topic);
        }
    }

    @Test
    public void avroFieldsEncryptedAndTokenizedByRegisteredMetadata() throws Exception {
        Schema key = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"Key\",\"fields\":[{\"name\":\"id\",\"type\":\"string\"}]}");
        Schema user = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"User\",\"fields\":["
                + "{\"name\":\"name\",\"type\":\"string\"},{\"name\":\"card\",\"type\":\"string\"}]}");
        MockSchemaRegistryClient registry = MockSchemaRegistryClient.forScope("broker");
        // The replace adds a flag to the key field: {"name":"id","type":"string"} becomes
        // {"name":"id","type":"string","encrypt":true}, registered under the record name plus
        // "-metadata".
        registry.register("Key-metadata", new AvroSchema(key.toString().replace("\"string\"}", "\"string\",\"encrypt\":true}")));
        // The user metadata marks "name" for encryption and "card" for tokenizing into a
        // VISA-style card number, which the raw check below matches with "4[0-9-]+".
        registry.register("User-metadata", new AvroSchema(new Schema.Parser().parse(
                "{\"type\":\"record\",\"name\":\"User\",\"fields\":[{\"name\":\"name\",\"type\":\"string\",\"encrypt\":true},"
                + "{\"name\":\"card\",\"type\":\"string\",\"tokenize\":{\"pattern\":\"[CreditCard:type=VISA]\"}}]}")));
        Map<String, Object> props = EncryptionTokenizationTest.keys();
        props.putAll(EncryptionTokenizationTest.tokenization());
        props.put("schema.registry.url", "mock://broker");
        props.put("encryption.metadata.policy", SERIALIZERS + "avro.metadata.impl.RecordNamePolicy");
        // Producer and consumer share the token provider (and so its in-memory repository).
        Tokenization tokenization = TokenizationBuilder.newBuilder().withProperties(props).build();
        // The key and value sides need separate instances, configured with isKey true and false.
        SecuredKafkaAvroSerializer keys = new SecuredKafkaAvroSerializer();
        SecuredKafkaAvroSerializer values = new SecuredKafkaAvroSerializer();
        keys.setTokenization(tokenization).configure(props, true);
        values.setTokenization(tokenization).configure(props, false);
        GenericRecord id = new GenericData.Record(key);
        id.put("id", "42");
        GenericRecord john = new GenericData.Record(user);
        john.put("name", "john");
        john.put("card", "1234");
        // The producer only needs the bootstrap address because the configured serializer
        // instances are passed in.
        try (KafkaProducer<Object, Object> producer = new KafkaProducer<>(client(new HashMap<>()), keys, values)) {
            producer.send(new ProducerRecord<>("avro", id, john)).get();
        }

        // A plain Avro deserializer resolves the written schemas from the same registry. This
        // shows the fields are still strings, but hold ciphertext or tokens. One instance
        // configured for values reads both sides because both are records.
        KafkaAvroDeserializer plain = new KafkaAvroDeserializer();
        plain.configure(props, false);
        ConsumerRecord<Object, Object> raw = consume(new HashMap<>(), "avro", 1, plain, plain).get(0);
        assertNotEquals("42", ((GenericRecord) raw.key()).get("id").toString());
        assertNotEquals("john", ((GenericRecord) raw.value()).get("name").toString());
        assertTrue(((GenericRecord) raw.value()).get("card").toString().matches("4[0-9-]+"));

        SecuredKafkaAvroDeserializer keyReader = new SecuredKafkaAvroDeserializer();
        SecuredKafkaAvroDeserializer valueReader = new SecuredKafkaAvroDeserializer();
        keyReader.setTokenization(tokenization).configure(props, true);
        valueReader.setTokenization(tokenization).configure(props, false);
        // The secured deserializers share the tokenization with the serializers, so the card token
        // resolves through the same in-memory repository back to "1234".
        ConsumerRecord<Object, Object> read = consume(new HashMap<>(), "avro", 1, keyReader, valueReader).get(0);
        assertEquals("42", ((GenericRecord) read.key()).get("id").toString());
        assertEquals("john", ((GenericRecord) read.value()).get("name").toString());
        assertEquals("1234", ((GenericRecord) read.value()).get("card").toString());
    }

    @Test
    public void connectWorkerCopiesAFileThroughAnEncryptedTopic(@TempDir Path dir) throws Exception {
        Path input = Files.write(dir.resolve("in.txt"), List.of("first line", "second line", "third line"));
        Path output = dir.resolve("out.txt");
        // Port 0 lets the worker's REST listener take any free port, and the 500 ms flush interval
        // keeps source offsets moving. Connect strips the "value.converter." prefix before it
        // configures the secured converter.
        Map<String, String> worker = new HashMap<>(Map.of("bootstrap.servers", cluster.bootstrapServers(),
                "offset.storage.file.filename", dir.resolve("offsets").toString(),
                "offset.flush.interval.ms", "500", "listeners", "http://127.0.0.1:0",
                "key.converter", "org.apache.kafka.connect.storage.StringConverter",
                "value.converter", "io.confluent.connect.secured.SecuredStringConverter",
                "value.converter.value.serializer.encryption.key", "k1",
                "value.converter.value.deserializer.decryption.key", "k1"));
        // toString is needed because worker settings are strings. The provider override that
        // follows matches the one in the converter test, so the properties provider "local" is
        // used directly.
        EncryptionTokenizationTest.keys().forEach((k, v) -> worker.put("value.converter." + k, v.toString()));
        worker.put("value.converter.encryption.provider.name", "local");
        worker.put("value.converter.encryption.provider.class",
                "io.confluent.kafka.secured.common.encryption.cipher.impl.PropertiesCipherProviderBuilder");
        // The source connector writes each line of the input file to the "lines" topic, and the
        // sink connector writes that topic back to the output file through the same value
        // converter.
        Path source = Files.write(dir.resolve("source.properties"), List.of("name=source",
                "connector.class=org.apache.kafka.connect.file.FileStreamSourceConnector",
                "file=" + input, "topic=lines"));
        Path sink = Files.write(dir.resolve("sink.properties"), List.of("name=sink",
                "connector.class=org.apache.kafka.connect.file.FileStreamSinkConnector",
                "file=" + output, "topics=lines"));
        ConnectStandalone cli = new ConnectStandalone();
        Connect<?> connect = cli.startConnect(worker);
        try {
            cli.processExtraArgs((Connect) connect, new String[] {source.toString(), sink.toString()});
            long deadline = System.currentTimeMillis() + 60_000;
            // The output file may not exist until the sink's first write, so the loop checks for
            // it before counting its three lines, and gives up after 60 seconds.
            while ((!Files.exists(output) || Files.readAllLines(output).size() < 3) && System.currentTimeMillis() < deadline) {
                Thread.sleep(200);
            }
        } finally {
            // The worker is stopped in finally so that it shuts down even if waiting fails.
            connect.stop();
        }
        assertEquals(Files.readAllLines(input), Files.readAllLines(output));
        // Reading the raw topic shows that no stored value contains the word "line", while the
        // output above matched the input exactly.
        consume(bytesConsumer(), "lines", 3, null, null)
                .forEach(record -> assertTrue(!new String((byte[]) record.value()).contains("line")));
    }
}
