/*
 * Base for the Faker-backed generators. configure records a locale tag from the 'locale'
 * parameter, defaulting to 'en', and getFaker returns a Faker for that tag from one cache shared
 * by every subclass instance.
 */
package io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.impl;

import com.github.javafaker.Faker;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.Generator;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class FakerBasedGenerator implements Generator {
  private static final Logger LOGGER = LoggerFactory.getLogger(FakerBasedGenerator.class);
  /**
   * Keyed by locale tag; an entry unused for 24 hours is evicted and rebuilt on next use.
   */
  private static final Cache<String, Faker> fakers =
      CacheBuilder.newBuilder().expireAfterAccess(24, TimeUnit.HOURS).build();
  private String locale;

  /**
   * configure must run first, since locale is null until then. If the loader fails, an uncached
   * Faker is built instead.
   */
  Faker getFaker() {
    try {
      return fakers.get(locale, () -> new Faker(Locale.forLanguageTag(locale)));
    } catch (ExecutionException e) {
      LOGGER.error(e.toString());
      return new Faker(Locale.forLanguageTag(locale));
    }
  }

  @Override
  public void configure(Map<String, String> parameters) {
    locale = parameters.getOrDefault("locale", "en");
  }
}
