/*
 * Secured converter whose inner format is raw byte arrays; each configure call builds a new
 * wrapped converter from a SecuredByteArrayConverterConfig.
 */
package io.confluent.connect.secured;

import java.util.Map;

import org.apache.kafka.connect.storage.Converter;

/**
 * Serialize to raw byte array.
 */
public class SecuredByteArrayConverter extends SecuredConverter {

  public SecuredByteArrayConverter() {
    super();
  }

  @Override
  protected Converter buildConverter(Map<String, ?> config, boolean isKey) {
    return new SecuredByteArrayConverterConfig(config, isKey).getConverter();
  }

}
