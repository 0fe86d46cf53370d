/*
 * Builds the macro that tokenizes or encrypts annotated fields before serialization.
 * getCmdForFields walks every field of a record schema, and the typed buildCommands recurses into
 * nested records, map values, array elements and the first supported union branch. At leaf types
 * it asks the metadata provider for the field's properties, and only string and bytes leaves with
 * a "tokenize" or "encrypt" entry yield a command. Records, maps and arrays are wrapped only when
 * something beneath them yields a command, so no empty containers appear. Missing settings raise
 * ConfigException, and tokenizing bytes raises NotSupportedException.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands;

import io.confluent.common.config.ConfigException;
import io.confluent.kafka.secured.serializers.avro.metadata.MetadataProvider;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.GenericRecordCommand;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.GenericRecordListCommand;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.GenericRecordMapCommand;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.encryption.EncryptBytesCommand;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.encryption.EncryptStringCommand;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.tokenization.TokenizeStringCommand;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.utils.CommandUtil;
import io.confluent.kafka.secured.serializers.exceptions.NotSupportedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AvroSecureCmdFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(AvroSecureCmdFactory.class);

    public static <T> AvroCommandMacro<T> getCmdForFields(Schema schema, MetadataProvider metadataProvider) {
        return new AvroCommandMacro<>(buildCommands(schema, metadataProvider));
    }

    /**
     * Each top-level field adds zero or more commands in schema field order, which is the order
     * the macro later runs them.
     */
    private static <T> List<AbstractAvroCommand<T>> buildCommands(Schema schema, MetadataProvider metadataProvider) {
        List<AbstractAvroCommand<T>> genericRecordCommands = new ArrayList<>();
        List<Schema.Field> fields = schema.getFields();

        for (Schema.Field field : fields) {
            Schema fieldSchema;
            fieldSchema = field.schema();
            // The field's own schema type picks the branch. For nested schemas the same Field
            // object travels down, so map, array and union commands still target the outer field
            // by name.
            List<AbstractAvroCommand<T>> commands = buildCommands(field, fieldSchema, fieldSchema.getType(), metadataProvider);

            if (!commands.isEmpty()) {
                genericRecordCommands.addAll(commands);
            }
        }

        return genericRecordCommands;
    }

    private static <T> List<AbstractAvroCommand<T>> buildCommands(Schema.Field field, Schema fieldSchema, Schema.Type type, MetadataProvider metadataProvider) {
        List<AbstractAvroCommand<T>> genericRecordCommands = new ArrayList<>();

        switch (type) {
            case RECORD:
                // Recurses over the nested record's fields, and a GenericRecordCommand is added
                // only if at least one nested field needs a command.
                List<AbstractAvroCommand<T>> subCommands = buildCommands(fieldSchema, metadataProvider);

                if (!subCommands.isEmpty()) {
                    genericRecordCommands.add(new GenericRecordCommand(field, subCommands));
                }
                break;
            case MAP:
                Schema valueType = fieldSchema.getValueType();
                List<AbstractAvroCommand<T>> mapCommands = buildCommands(field, valueType, valueType.getType(), metadataProvider);

                if (!mapCommands.isEmpty()) {
                    // Each call of the typed buildCommands adds at most one command, either a
                    // single wrapper or a leaf command, so get(0) is the whole result for the map
                    // value type.
                    genericRecordCommands.add(new GenericRecordMapCommand(field, mapCommands.get(0)));
                }
                break;
            case ARRAY:
                Schema arrayType = fieldSchema.getElementType();
                List<AbstractAvroCommand<T>> arrayCommands = buildCommands(field, arrayType, arrayType.getType(), metadataProvider);

                if (!arrayCommands.isEmpty()) {
                    // As with maps, the element type produces at most one command, which is
                    // applied per list element.
                    genericRecordCommands.add(new GenericRecordListCommand(field, arrayCommands.get(0)));
                }
                break;
            case UNION:
                // Branches are tested in declared order, and only the first one
                // CommandUtil.isSupportedType accepts is expanded. Later branches are ignored.
                fieldSchema.getTypes().stream()
                        .filter(subType -> CommandUtil.isSupportedType(subType.getType()))
                        .findFirst()
                        .ifPresent(schemaType -> {
                            List<AbstractAvroCommand<T>> commands = buildCommands(field, schemaType, schemaType.getType(), metadataProvider);

                            if (!commands.isEmpty()) {
                                genericRecordCommands.addAll(commands);
                            }
                        });
                break;
            default:
                // Metadata is looked up by the outer field, so every array element or map value
                // shares that field's settings.
                AbstractAvroCommand<T> command = getPrimitiveCommand(field, fieldSchema, metadataProvider.getMetadata(field));

                if (command != null) {
                    genericRecordCommands.add(command);
                }
                break;
        }

        return genericRecordCommands;
    }

    private static <T> AbstractAvroCommand<T> getPrimitiveCommand(Schema.Field field, Schema fieldSchema, Map<String, Object> properties) {
        // No metadata or an empty map leaves the field as it is, and the caller drops the null.
        if (properties == null || properties.isEmpty()) {
            return null;
        }

        switch (fieldSchema.getType()) {
            case BYTES:
                return getBytesCommand(field, properties);
            case STRING:
                return getStringCommand(field, properties);
            default:
                // Other leaf types, such as numbers, are only logged at debug level and get no
                // command.
                LOGGER.debug("Unsupported type '{}' for field '{}'.", fieldSchema.getType(), field.name());
                return null;
        }
    }

    private static <T> AbstractAvroCommand<T> getStringCommand(Schema.Field field, Map<String, Object> properties) {
        // When both keys are present "tokenize" wins; "encrypt" is checked only if "tokenize" is
        // absent.
        if (properties.containsKey("tokenize")) {
            Map<String, Object> tokenProperties = CommandUtil.getTokenizeProperties(properties);

            // A key without usable settings is a configuration error, raised once while the macro
            // is built rather than per message.
            if (tokenProperties == null) {
                throw new ConfigException("tokenize", null, "No configuration specified for field " + field.name());
            }

            return new TokenizeStringCommand<>(tokenProperties, field);
        } else if (properties.containsKey("encrypt")) {
            Map<String, Object> encryptionProperties = CommandUtil.getEncryptionProperties(properties);

            if (encryptionProperties == null) {
                throw new ConfigException("encrypt", null, "No configuration specified for field " + field.name());
            }

            return new EncryptStringCommand<>(encryptionProperties, field);
        }

        // Neither key present means the string field gets no command.
        return null;
    }

    private static <T> AbstractAvroCommand<T> getBytesCommand(Schema.Field field, Map<String, Object> properties) {
        if (properties.containsKey("tokenize")) {
            // Bytes can only be encrypted. A "tokenize" key fails the whole build, even if
            // "encrypt" is also present.
            throw new NotSupportedException(field.name());
        } else if (properties.containsKey("encrypt")) {
            Map<String, Object> encryptionProperties = CommandUtil.getEncryptionProperties(properties);

            if (encryptionProperties == null) {
                throw new ConfigException("encrypt", null, "No configuration specified for field " + field.name());
            }

            return new EncryptBytesCommand<>(encryptionProperties, field);
        }

        return null;
    }
}
