package io.confluent.kafka.secured.serializers.avro.transformer.commands;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import io.confluent.kafka.secured.serializers.avro.metadata.MetadataProvider;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches one command macro per subject, key/value side and schemas of the metadata, so schemas are
 * not walked again for every message.
 */
public class AvroCommandCache<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AvroCommandCache.class);

    /**
     * Holds at most 100 macros, each dropped one hour after it was written, so it is rebuilt after
     * that.
     */
    private Cache<List<Object>, AvroCommandMacro<T>> cache = CacheBuilder.newBuilder()
            .maximumSize(100)
            .expireAfterWrite(3600, TimeUnit.SECONDS)
            .build();

    public AvroCommandMacro<T> getOrCreate(String subject, boolean isKey, MetadataProvider metadataProvider,
                                           Supplier<AvroCommandMacro<T>> supplier) {
        // The "k"/"v" prefix keeps the key and value macros of one subject apart. The macro is built
        // from the object and metadata schemas, so another schema version gets its own macro.
        List<Object> key = Arrays.asList((isKey ? "k" : "v") + subject,
                metadataProvider.getObjectSchema(), metadataProvider.getMetadataSchema());

        try {
            // The supplier runs only on a miss. A failure is logged and rethrown unchecked.
            return cache.get(key, supplier::get);
        } catch (ExecutionException e) {
            LOGGER.error("Error retrieving value '{}'.", key, e);
            throw new RuntimeException(e);
        }
    }
}
