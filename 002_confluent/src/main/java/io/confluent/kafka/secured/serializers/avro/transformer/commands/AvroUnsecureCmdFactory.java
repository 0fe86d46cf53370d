/*
 * Builds the inverse macro that detokenizes or decrypts fields after deserialization, walking the
 * schema as the secure factory does. Instead of returning lists, it appends into one shared list.
 * Unions expand only their first supported branch, and records, maps and arrays are wrapped only
 * when their contents yield a command. String and bytes leaves read the field's metadata. Missing
 * settings are skipped without error, and a "tokenize" value of Boolean false turns detokenization
 * off. Bytes marked "tokenize" raise NotSupportedException.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands;

import io.confluent.kafka.secured.serializers.avro.metadata.MetadataProvider;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.GenericRecordCommand;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.GenericRecordListCommand;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.GenericRecordMapCommand;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.encryption.DecryptBytesCommand;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.encryption.DecryptStringCommand;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.tokenization.DetokenizeStringCommand;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.utils.CommandUtil;
import io.confluent.kafka.secured.serializers.exceptions.NotSupportedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;

public class AvroUnsecureCmdFactory {

    public static <T> AvroCommandMacro<T> getCmdForFields(Schema schema, MetadataProvider metadataProvider) {
        return new AvroCommandMacro<>(buildCommands(schema, metadataProvider));
    }

    private static <T> List<AbstractAvroCommand<T>> buildCommands(Schema schema, MetadataProvider metadataProvider) {
        List<AbstractAvroCommand<T>> genericRecordCommands = new ArrayList<>();
        List<Schema.Field> fields = schema.getFields();

        // All fields append to the same list in schema order, which is the order the macro runs
        // them.
        fields.forEach(field -> buildCommands(genericRecordCommands, field, field.schema(), metadataProvider));

        return genericRecordCommands;
    }

    private static <T> void buildCommands(List<AbstractAvroCommand<T>> genericRecordCommands, Schema.Field field, Schema fieldSchema, MetadataProvider metadataProvider) {
        // Types without a case, such as numbers or enums, fall through the switch and add nothing.
        switch (fieldSchema.getType()) {
            case UNION:
                handleUNION(genericRecordCommands, field, fieldSchema, metadataProvider);
                break;
            case RECORD:
                handleRecord(genericRecordCommands, field, fieldSchema, metadataProvider);
                break;
            case MAP:
                handleMAP(genericRecordCommands, field, fieldSchema, metadataProvider);
                break;
            case ARRAY:
                handleArray(genericRecordCommands, field, fieldSchema, metadataProvider);
                break;
            case BYTES:
                handleBytes(genericRecordCommands, field, metadataProvider);
                break;
            case STRING:
                handleString(genericRecordCommands, field, metadataProvider);
                break;
        }
    }

    private static <T> void handleUNION(List<AbstractAvroCommand<T>> genericRecordCommands, Schema.Field field, Schema fieldSchema, MetadataProvider metadataProvider) {
        // The first supported branch is expanded straight into the caller's list; later branches
        // are ignored.
        fieldSchema.getTypes().stream()
                .filter(subType -> CommandUtil.isSupportedType(subType.getType()))
                .findFirst()
                .ifPresent(schemaType -> buildCommands(genericRecordCommands, field, schemaType, metadataProvider));
    }

    private static <T> void handleString(List<AbstractAvroCommand<T>> genericRecordCommands, Schema.Field field, MetadataProvider metadataProvider) {
        Map<String, Object> properties = metadataProvider.getMetadata(field);

        // No metadata means no command. An empty map also adds nothing, since neither key is
        // present.
        if (properties == null) {
            return;
        }
        if (properties.containsKey("tokenize")) {
            Object props = properties.get("tokenize");

            // Only a Boolean false stops here. True or any non-Boolean value goes on to the
            // settings lookup.
            if (props instanceof Boolean) {
                Boolean shouldTokenize = (Boolean) props;

                if (!shouldTokenize) {
                    return;
                }
            }

            Map<String, Object> tokenProperties = CommandUtil.getTokenizeProperties(properties);

            if (tokenProperties == null) {
                return;
            }

            // The command receives only the field; the tokenize settings only decide whether it is
            // created.
            genericRecordCommands.add(new DetokenizeStringCommand(field));

        } else if (properties.containsKey("encrypt")) {
            // Decryption is considered only when "tokenize" is absent.
            Map<String, Object> decryptionProperties = CommandUtil.getEncryptionProperties(properties);

            if (decryptionProperties == null) {
                return;
            }

            genericRecordCommands.add(new DecryptStringCommand(decryptionProperties, field));
        }
    }

    private static <T> void handleBytes(List<AbstractAvroCommand<T>> genericRecordCommands, Schema.Field field, MetadataProvider metadataProvider) {
        Map<String, Object> properties = metadataProvider.getMetadata(field);

        if (properties == null) {
            return;
        }
        if (properties.containsKey("tokenize")) {
            // This check runs before the "encrypt" check, so a bytes field carrying both keys
            // fails the build.
            throw new NotSupportedException(field.name());
        }

        if (properties.containsKey("encrypt")) {
            Map<String, Object> decryptionProperties = CommandUtil.getEncryptionProperties(properties);

            if (decryptionProperties == null) {
                return;
            }

            genericRecordCommands.add(new DecryptBytesCommand(decryptionProperties, field));
        }
    }

    private static <T> void handleArray(List<AbstractAvroCommand<T>> genericRecordCommands, Schema.Field field, Schema fieldSchema, MetadataProvider metadataProvider) {
        Schema arrayType = fieldSchema.getElementType();
        // A fresh list keeps the element-type command apart from the field's siblings, so it can
        // be wrapped instead of appended beside them.
        List<AbstractAvroCommand<T>> commandList = new ArrayList<>();

        buildCommands(commandList, field, arrayType, metadataProvider);

        if (!commandList.isEmpty()) {
            // Each leaf or container adds at most one command, so get(0) is the element-type
            // command, which is then applied per element.
            genericRecordCommands.add(new GenericRecordListCommand(field, commandList.get(0)));
        }
    }

    private static <T> void handleMAP(List<AbstractAvroCommand<T>> genericRecordCommands, Schema.Field field, Schema fieldSchema, MetadataProvider metadataProvider) {
        Schema valueType = fieldSchema.getValueType();
        List<AbstractAvroCommand<T>> commandList = new ArrayList<>();

        buildCommands(commandList, field, valueType, metadataProvider);

        if (!commandList.isEmpty()) {
            // Likewise, the single value-type command is applied to each map value.
            genericRecordCommands.add(new GenericRecordMapCommand(field, commandList.get(0)));
        }
    }

    private static <T> void handleRecord(List<AbstractAvroCommand<T>> genericRecordCommands, Schema.Field field, Schema fieldSchema, MetadataProvider metadataProvider) {
        // Builds the nested record's commands into a new list, wrapping them in a
        // GenericRecordCommand only if there are any.
        List<AbstractAvroCommand<T>> recordCommands = buildCommands(fieldSchema, metadataProvider);

        if (!recordCommands.isEmpty()) {
            genericRecordCommands.add(new GenericRecordCommand(field, recordCommands));
        }
    }
}
