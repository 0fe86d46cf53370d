/*
 * Secured converter whose inner format is strings; configure builds a fresh
 * SecuredStringConverterConfig from the given map and isKey and keeps its converter.
 */
package io.confluent.connect.secured;

import java.util.Map;

import org.apache.kafka.connect.storage.Converter;

/**
 * Serialize to UTF-8 string
 */
public class SecuredStringConverter extends SecuredConverter {

  public SecuredStringConverter() {
    super();
  }

  @Override
  protected Converter buildConverter(Map<String, ?> config, boolean isKey) {
    return new SecuredStringConverterConfig(config, isKey).getConverter();
  }

}
