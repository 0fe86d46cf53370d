/*
 * Secured converter whose inner format is JSON; configure builds a fresh
 * SecuredJsonConverterConfig from the given map and isKey and keeps the converter it returns.
 */
package io.confluent.connect.secured;

import java.util.Map;

import org.apache.kafka.connect.storage.Converter;

/**
 * JsonConverter with support for sign, compress and encrypt.
 */
public class SecuredJsonConverter extends SecuredConverter {

  public SecuredJsonConverter() {
    super();
  }

  @Override
  protected Converter buildConverter(Map<String, ?> config, boolean isKey) {
    return new SecuredJsonConverterConfig(config, isKey).getConverter();
  }

}
