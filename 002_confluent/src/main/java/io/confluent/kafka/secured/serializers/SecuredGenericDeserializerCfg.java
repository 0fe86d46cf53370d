/*
 * Kafka config definition for the deserializer's stage switches: a verify key name, a
 * decompression flag defaulting to false, and a decryption key name, with both names defaulting to
 * null. The public constructor passes the raw map through ConfigurationUtils.withPrefix with the
 * given name before parsing, so the switches can sit under key.deserializer, value.deserializer or
 * a serde prefix.
 */
package io.confluent.kafka.secured.serializers;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

public class SecuredGenericDeserializerCfg extends AbstractConfig {
  public static String VERIFY_KEY = "verify.key";
  public static String VERIFY_KEY_DOC =
      "Signature verification cipher key name. If not specified verification will not be enabled.";
  public static String DECOMPRESS_KEY = "decompression";
  public static String DECOMPRESS_KEY_DOC = "Enable decompression after decryption.";
  public static String DECRYPTION_KEY = "decryption.key";
  public static String DECRYPTION_KEY_DOC =
      "Decryption cipher key name. If not specified full payload decryption will not be enabled.";

  /**
   * A new ConfigDef is built on each call, so instances share no definition object.
   */
  protected static ConfigDef getConfigDef() {
    return new ConfigDef()
        .define(VERIFY_KEY, ConfigDef.Type.STRING, null, ConfigDef.Importance.MEDIUM, VERIFY_KEY_DOC)
        .define(DECOMPRESS_KEY, ConfigDef.Type.BOOLEAN, false, ConfigDef.Importance.MEDIUM,
            DECOMPRESS_KEY_DOC)
        .define(DECRYPTION_KEY, ConfigDef.Type.STRING, null, ConfigDef.Importance.MEDIUM,
            DECRYPTION_KEY_DOC);
  }

  public SecuredGenericDeserializerCfg(Map<?, ?> originals, String name) {
    this(ConfigurationUtils.withPrefix(originals, name));
  }

  protected SecuredGenericDeserializerCfg(Map<?, ?> originals) {
    // The true argument makes AbstractConfig log the parsed values.
    super(getConfigDef(), originals, true);
  }
}
