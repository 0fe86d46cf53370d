/*
 * Undoes field-level protection on an already deserialized Avro object and returns an object of
 * the same type. For each record it derives the subject from the topic, the key flag and the
 * record's schema. It then obtains field metadata from the metadata policy through the headers for
 * this side. Next it fetches or builds a command macro from a per-instance cache and runs that
 * macro over a wrapper of the record, with an execution context carrying encryption and
 * tokenization. configure fills in a subject name strategy and a metadata policy only where no
 * setter supplied them, so it must run before transform.
 */
package io.confluent.kafka.secured.serializers.avro.transformer;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.serializers.SerializationExecutionContext;
import io.confluent.kafka.secured.serializers.avro.metadata.MetadataPolicy;
import io.confluent.kafka.secured.serializers.avro.metadata.MetadataProvider;
import io.confluent.kafka.secured.serializers.avro.metadata.impl.EmbeddedPolicy;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.AvroCommandCache;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.AvroCommandMacro;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.AvroUnsecureCmdFactory;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.GenericRecordWrapper;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.ObjectWrapper;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.ReflectionWrapper;
import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;
import io.confluent.kafka.secured.serializers.utils.ConfigUtils;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;
import io.confluent.kafka.serializers.AvroSchemaUtils;
import io.confluent.kafka.serializers.subject.TopicNameStrategy;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.common.header.Headers;

public class FieldDecryptionTransformer<T> implements EncryptionTransformer<T, T> {
    /**
     * Per-instance cache, so records that share subject, key flag and metadata reuse one built
     * macro instead of building a new one for every message.
     */
    private final AvroCommandCache<T> commandCache = new AvroCommandCache<>();
    private MetadataPolicy metaDataPolicy;
    private boolean isKey;
    private SubjectNameStrategy<Schema> subjectNameStrategy;
    private Encryption encryption;
    private Tokenization tokenization;

    public FieldDecryptionTransformer<T> setSubjectNameStrategy(SubjectNameStrategy<Schema> subjectNameStrategy) {
        this.subjectNameStrategy = subjectNameStrategy;
        return this;
    }

    public FieldDecryptionTransformer<T> setMetaDataPolicy(MetadataPolicy metaDataPolicy) {
        this.metaDataPolicy = metaDataPolicy;
        return this;
    }

    @Override
    public FieldDecryptionTransformer<T> setEncryption(Encryption encryption) {
        this.encryption = encryption;
        return this;
    }

    @Override
    public FieldDecryptionTransformer<T> setTokenization(Tokenization tokenization) {
        this.tokenization = tokenization;
        return this;
    }

    @Override
    public FieldDecryptionTransformer<T> setIsKeyTransformer(boolean key) {
        this.isKey = key;
        return this;
    }

    @Override
    public void configure(Map<String, ?> map) {
        // A class named under "subject.name.strategy.class" is instantiated through ConfigUtils.
        // Otherwise TopicNameStrategy is used, which derives the subject from topic and side, for
        // example "orders" on the value side gives "orders-value".
        if (subjectNameStrategy == null) {
            if (map.get("subject.name.strategy.class") != null) {
                subjectNameStrategy = ConfigUtils.instantiate(SubjectNameStrategy.class, "subject.name.strategy", map);
            } else {
                subjectNameStrategy = new TopicNameStrategy();
            }
        }

        // Same pattern for the metadata policy: a class from "metadata.policy.class", or
        // EmbeddedPolicy when that key is absent.
        if (metaDataPolicy == null) {
            if (map.get("metadata.policy.class") != null) {
                metaDataPolicy = ConfigUtils.instantiate(MetadataPolicy.class, "metadata.policy", map);
            } else {
                metaDataPolicy = new EmbeddedPolicy();
            }
        }
    }

    @Override
    public T transform(String topic, Headers headers, T record) {
        if (record == null) {
            return null;
        }

        // When the policy turns field processing off, the record is returned untouched, before any
        // schema lookup, header read or cache access.
        if (metaDataPolicy.disableFieldsProcessing()) {
            return record;
        }

        final ObjectWrapper<T> objectWrapper = getWrapper(record);
        // Avro containers report their own schema; any other object has its schema derived by
        // AvroSchemaUtils.
        final Schema schema = (record instanceof GenericContainer) ?
                ((GenericContainer) record).getSchema() :
                AvroSchemaUtils.getSchema(record, true);

        final String subject = subjectNameStrategy.subjectName(topic, isKey, schema);
        // readForSide gets the key flag and a lambda that builds the metadata from topic, subject,
        // schema and the value passed in, so the metadata comes from the headers of the message
        // being read.
        final MetadataProvider metadataProvider = HeadersUtils.readForSide(headers, isKey,
                own -> metaDataPolicy.getMetadata(topic, own, subject, schema));
        // The cache key holds subject, key flag and the metadata's schemas, which are all the
        // supplier's command is built from.
        AvroCommandMacro<T> cmd = commandCache.getOrCreate(subject, isKey, metadataProvider,
                () -> AvroUnsecureCmdFactory.getCmdForFields(metadataProvider.getObjectSchema(), metadataProvider));

        // The context carries the original record; the value returned is whatever record the
        // executed macro's result wrapper holds.
        return cmd.execute(objectWrapper, new SerializationExecutionContext(topic, headers, record, encryption, tokenization)).getRecord();
    }

    /**
     * GenericRecords are accessed through GenericRecordWrapper, and every other object, specific
     * classes included, goes through ReflectionWrapper; subclasses can override this to supply
     * another wrapper.
     */
    protected ObjectWrapper<T> getWrapper(T record) {
        return record instanceof GenericRecord ? new GenericRecordWrapper<T>((GenericRecord) record) : new ReflectionWrapper<T>(record);
    }
}
