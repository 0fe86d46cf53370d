/*
 * Applies field-level protection to an Avro object before it is serialized, as the counterpart of
 * the decryption transformer. For each record it derives the subject and metadata from topic and
 * schema. It then fetches a cached command macro built by AvroSecureCmdFactory and runs it over
 * either the record or a copy of it. Finally it writes the metadata into the headers for the key
 * or value side. configure supplies a default subject name strategy and metadata policy where none
 * was set and must run before transform. copyRequired decides whether commands work on the
 * caller's own object.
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
import io.confluent.kafka.secured.serializers.avro.transformer.commands.AvroSecureCmdFactory;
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

public class FieldEncryptionTransformer<T> implements EncryptionTransformer<T, T> {
    private final AvroCommandCache<T> commandCache = new AvroCommandCache<>();
    private MetadataPolicy metaDataPolicy;
    /**
     * When true, commands run on objectWrapper.copy(schema) instead of the wrapper around the
     * caller's record, and that copy is what transform returns.
     */
    private boolean copyRequired;
    private boolean isKey;
    private SubjectNameStrategy<Schema> subjectNameStrategy;
    private Encryption encryption;
    private Tokenization tokenization;

    public FieldEncryptionTransformer<T> setSubjectNameStrategy(SubjectNameStrategy<Schema> subjectNameStrategy) {
        this.subjectNameStrategy = subjectNameStrategy;
        return this;
    }

    public FieldEncryptionTransformer<T> setMetaDataPolicy(MetadataPolicy metaDataPolicy) {
        this.metaDataPolicy = metaDataPolicy;
        return this;
    }

    @Override
    public FieldEncryptionTransformer<T> setEncryption(Encryption encryption) {
        this.encryption = encryption;
        return this;
    }

    @Override
    public FieldEncryptionTransformer<T> setTokenization(Tokenization tokenization) {
        this.tokenization = tokenization;
        return this;
    }

    public FieldEncryptionTransformer<T> setCopyRequired(boolean copyRequired) {
        this.copyRequired = copyRequired;
        return this;
    }

    @Override
    public FieldEncryptionTransformer<T> setIsKeyTransformer(boolean key) {
        this.isKey = key;
        return this;
    }

    @Override
    public void configure(Map<String, ?> map) {
        // A class under "subject.name.strategy.class" is instantiated; otherwise TopicNameStrategy
        // is used, so the subject follows the topic and the side, such as "orders-key".
        if (subjectNameStrategy == null) {
            if (map.get("subject.name.strategy.class") != null) {
                subjectNameStrategy = ConfigUtils.instantiate(SubjectNameStrategy.class, "subject.name.strategy", map);
            } else {
                subjectNameStrategy = new TopicNameStrategy();
            }
        }
        
        // The metadata policy comes from "metadata.policy.class" when present, and EmbeddedPolicy
        // otherwise.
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

        // With field processing disabled, the record passes through unchanged and no metadata is
        // written to the headers.
        if (metaDataPolicy.disableFieldsProcessing()) {
            return record;
        }

        // GenericRecords get GenericRecordWrapper; any other object, specific classes included,
        // gets ReflectionWrapper.
        final ObjectWrapper<T> objectWrapper = (record instanceof GenericRecord)
                ? new GenericRecordWrapper<>((GenericRecord) record)
                : new ReflectionWrapper<>(record);

        final Schema schema = (record instanceof GenericContainer)
                ? ((GenericContainer) record).getSchema()
                : AvroSchemaUtils.getSchema(record, true);

        final String subject = subjectNameStrategy.subjectName(topic, isKey, schema);
        // Unlike decryption, the metadata is built from topic, subject and schema alone, without
        // reading headers, because on this side the headers are written rather than read.
        final MetadataProvider metadataProvider = metaDataPolicy.getMetadata(topic, subject, schema);
        // The cache key holds subject, key flag and the metadata's schemas, which are all the
        // supplier's command is built from.
        AvroCommandMacro<T> cmd = commandCache.getOrCreate(subject, isKey, metadataProvider,
                () -> AvroSecureCmdFactory.getCmdForFields(metadataProvider.getObjectSchema(), metadataProvider));

        // Example: with copyRequired true, the caller's object keeps its original field values and
        // only the copy is changed by the commands.
        final ObjectWrapper<T> recordToProcess = copyRequired ? objectWrapper.copy(schema) : objectWrapper;

        // The context is given the wrapper of the original record, while the macro operates on
        // recordToProcess, which is the copy when one was made.
        cmd.execute(recordToProcess, new SerializationExecutionContext(topic, headers, objectWrapper, encryption, tokenization));

        // Metadata is written only after the commands have run: the lambda lets the provider add
        // itself to this side's headers, which the decrypting side later reads.
        HeadersUtils.writeForSide(headers, isKey, own -> {
            metadataProvider.toHeader(own);
            return own;
        });

        // This is the copy when copyRequired is set, and the caller's own object otherwise.
        return recordToProcess.getRecord();
    }
}
