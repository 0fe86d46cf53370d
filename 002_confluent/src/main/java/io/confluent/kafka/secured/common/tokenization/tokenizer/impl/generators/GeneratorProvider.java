/*
 * Maps a format string to a newly configured Generator. A process-wide singleton keeps a
 * name-to-class table seeded with four named generators. getGenerator reads a bracketed prefix
 * such as [CreditCard:type=VISA:locale=en] from the format, looks up the name, builds that class
 * through its public no-argument constructor and calls configure with the parsed parameters. An
 * empty format yields a HashGenerator, and a format without a matching prefix yields a
 * RegExGenerator.
 */
package io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators;

import io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.impl.CreditCardGenerator;
import io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.impl.FirstNameGenerator;
import io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.impl.HashGenerator;
import io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.impl.LastNameGenerator;
import io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.impl.RegExGenerator;
import io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.impl.UUIDGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneratorProvider {
  private static final Logger LOGGER = LoggerFactory.getLogger(GeneratorProvider.class);

  /**
   * The pattern is anchored at the start and takes a name, then up to two parameters made only of
   * letters and '=', then ']'. A prefix such as [FirstName:locale=en-US] does not match because
   * '-' is outside those classes, so that format falls through to the regex generator.
   */
  private static final Pattern PATTERN =
      Pattern.compile("^\\[([a-zA-Z]*):?([a-zA-Z=]*)?:?([a-zA-Z=]*)?]");
  private final Map<String, Class<?>> generators = new HashMap<>();

  private static final GeneratorProvider instance = new GeneratorProvider();

  public static GeneratorProvider getInstance() {
    return instance;
  }

  private GeneratorProvider() {
    generators.put("FirstName", FirstNameGenerator.class);
    generators.put("LastName", LastNameGenerator.class);
    generators.put("CreditCard", CreditCardGenerator.class);
    generators.put("UUID", UUIDGenerator.class);
  }

  /**
   * Registering a name that is already present replaces its class, built-ins included.
   */
  public synchronized void addGenerator(String generatorName, Class<Generator> generatorClass) {
    LOGGER.info("Adding generator '{}' with class '{}'.", generatorName, generatorClass);
    generators.put(generatorName, generatorClass);
  }

  public Generator getGenerator(String format) {
    if (StringUtils.isEmpty(format)) {
      return new HashGenerator();
    }

    Matcher matcher = PATTERN.matcher(format);
    if (matcher.find()) {
      int groupCount = matcher.groupCount();
      String cmd = groupCount >= 1 ? matcher.group(1) : null;
      Map<String, String> parameters = new HashMap<>();
      for (int idx = 2; idx <= groupCount; idx++) {
        String value = matcher.group(idx);
        if (!StringUtils.isEmpty(value)) {
          // The key is the text before the first '=' and the value is everything after it, so
          // type=VISA gives type -> VISA. 'type=' splits to a single element and is dropped.
          String[] param = value.split("=");
          if (param.length >= 2) {
            parameters.put(param[0], value.substring(param[0].length() + 1));
          }
        }
      }

      Class<?> generator = generators.getOrDefault(cmd, null);
      if (generator == null) {
        LOGGER.error("No generator of name '{}'", cmd);
        throw new RuntimeException(String.format("No generator of name '%s'", cmd));
      }

      // Each call returns a fresh instance. Reflection or configure failures are rethrown wrapped
      // in RuntimeException.
      try {
        Generator instance = (Generator) generator.getConstructor().newInstance();
        instance.configure(parameters);
        return instance;
      } catch (Throwable e) {
        LOGGER.error("Error instantiating generator '{}'.", cmd, e);
        throw new RuntimeException(e);
      }
    }
    return new RegExGenerator();
  }
}
