/*
 * Builds a configured plugin instance from a class name held in a properties map. getInstance
 * works out which configuration key holds the class name and rejects a missing or empty entry. It
 * then hands the name to getClassInstance. That method loads the class reflectively, calls its
 * public no-argument constructor, asks the new instance for its AbstractConfig, and finally
 * configures the instance with that config and the raw properties.
 */
package io.confluent.kafka.secured.serializers.utils;

import io.confluent.kafka.secured.common.configuration.AbstractConfigurable;
import io.confluent.kafka.secured.common.configuration.Configurable;
import io.confluent.kafka.secured.common.configuration.EncryptionProperties;
import io.confluent.kafka.secured.common.exceptions.MissingConfigurationException;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.config.AbstractConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassLoaderUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClassLoaderUtils.class);

    @SuppressWarnings("unchecked")
    public static <T extends AbstractConfigurable> T getInstance(String classCfgKey,
                                                                 Map<String, ?> properties,
                                                                 String name) {
        // classCfgKey is a format pattern whose placeholder is filled with name, so a pattern
        // "x.%s.type" with name "a" gives the lookup key "x.a.type".
        String classKey = String.format(classCfgKey, name);
        // The cast throws ClassCastException if the entry exists but is not a String.
        String classType = (String) properties.get(classKey);
        // StringUtils.isEmpty is true both for null, when the key is absent, and for "", so either
        // case fails with MissingConfigurationException.
        if (StringUtils.isEmpty(classType)) {
            LOGGER.error("'{}' no class type defined.", classKey);
            throw new MissingConfigurationException(String.format("'%s' no class type defined.", classKey));
        }
        return (T)getClassInstance(properties, name, classType);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Configurable> T getClassInstance(final Map<String, ?> properties,
                                                              final String name,
                                                              final String classType) {
        try {
            LOGGER.info("Creating instance of type '{}' with name '{}'.", classType, name);
            final Class<T> tClass = (Class<T>) Class.forName(classType);
            // The class needs a public no-argument constructor; an exception thrown by the
            // constructor itself arrives wrapped in InvocationTargetException.
            final T instance = tClass.getConstructor().newInstance();

            // getConfig has to run before configure because its result is the config that
            // configure receives; both calls get the same name.
            AbstractConfig config = instance
                    .getConfig(new EncryptionProperties(properties, name), name);
            instance.configure(name, config, properties);
            return instance;
        } catch (final ClassNotFoundException | NoSuchMethodException | InstantiationException
                | IllegalAccessException | InvocationTargetException e) {
            LOGGER.error("Error instantiating class '{}'", classType, e);
            // Every listed reflective failure surfaces as an unchecked RuntimeException that wraps
            // the cause.
            throw new RuntimeException(e);
        }
    }

}
