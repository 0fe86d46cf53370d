/*
 * Parses a composite transformer's settings: a "stages" list of names, where each name has a stage
 * class under "stage.<name>", and creates one configured instance per name. The constructor first
 * adds a class key for each listed name, then lets AbstractConfig validate the map, so a listed
 * stage with a missing or unloadable class fails at construction. For example, stages "a,b"
 * requires stage.a and stage.b, and stage.a.x=1 reaches stage a as x=1.
 */
package io.confluent.kafka.secured.serializers.transformer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.common.config.ConfigException;
import org.apache.kafka.common.utils.Utils;

public class CompositeTransformerConfig extends AbstractConfig {
    private static ConfigDef configDef;

    static {
        configDef = new ConfigDef()
                .define("stages", ConfigDef.Type.LIST, ConfigDef.Importance.HIGH, "List of stages to execute")
        ;
    }

    public CompositeTransformerConfig(Map<?, ?> originals) {
        // The final false turns off logging of the parsed values.
        super(updateStages(configDef, originals), originals, false);
    }



    // Adds a class definition "stage.<name>" for every stage listed under "stages"
    private static ConfigDef updateStages(ConfigDef configDef, Map<?, ?> originals) {
        // Working on a copy keeps the shared static definition free of keys taken from earlier
        // maps.
        ConfigDef result = new ConfigDef(configDef);
        // Throws if "stages" is missing, because the parsed value is iterated
        // with no check.
        List<?> stageNames = (List<?>) ConfigDef.parseType("stages", originals.get("stages"), ConfigDef.Type.LIST);

        for (Object stage : stageNames) {
            // Names are trimmed and blank entries are skipped, so "a, ,b" defines only stage.a and
            // stage.b.
            String stageName = String.valueOf(stage).trim();
            if (!"".equals(stageName)) {
                result.define("stage." + stageName, ConfigDef.Type.CLASS, ConfigDef.Importance.HIGH, "Class for the given transformation stage");
            }
        }

        return result;
    }


    public List<Transformer<Object, Object>> getStages() {
        List<Transformer<Object, Object>> stages = new LinkedList<>();
        // getList trims the names but keeps empty ones, which are skipped here, so they match the keys defined above.
        for (String stageName : getList("stages")) {
            if (!"".equals(stageName)) {
                // A name listed twice produces two separate instances of the same class.
                stages.add(createConfiguredInstance("stage." + stageName, Transformer.class));
            }
        }

        return new ArrayList<>(stages);
    }

    @SuppressWarnings("unchecked")
    private <T> T createConfiguredInstance(String key, Class<T> t) {
        // The prefix keeps its trailing dot, so "stage.a.key" reaches stage a as "key", while
        // "stage.ab.key" does not reach stage a.
        return createConfiguredInstance(getClass(key), t, originalsWithPrefix(key + "."));
    }

    private <T> T createConfiguredInstance(Class<?> k, Class<T> t, Map<String, Object> configPairs) {
        Objects.requireNonNull(k);
        Objects.requireNonNull(t);

        // Utils.newInstance needs a no-argument constructor on the stage class.
        Object instance = Utils.newInstance(k);
        if (!t.isInstance(instance)) {
            throw new ConfigException(k + " is not an instance of " + t.getName());
        }

        // Kafka's Configurable is checked first, so a class that implements both interfaces is
        // configured once, through Kafka's.
        if (instance instanceof Configurable) {
            ((Configurable) instance).configure(configPairs);
        } else if (instance instanceof io.confluent.common.Configurable) {
            // EncryptionTransformer stages, such as the JSON ones, implement only this interface.
            ((io.confluent.common.Configurable) instance).configure(configPairs);
        }

        return t.cast(instance);
    }

}
