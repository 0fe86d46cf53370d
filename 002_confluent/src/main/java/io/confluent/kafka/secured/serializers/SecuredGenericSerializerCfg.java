package io.confluent.kafka.secured.serializers;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

/**
 * Configuration for Kafka Secured Serializer.
 *
 */
public class SecuredGenericSerializerCfg extends AbstractConfig {
  /**
   * Signature key.
   */
  public static String SIGNING_KEY = "signing.key";
  /**
   * Signature key doc.
   */
  public static String SIGNING_KEY_DOC = "Signing cipher key name. "
                                         + "If not specified signing will not be enabled.";

  /**
   * Compression key.
   */
  public static String COMPRESS_KEY = "compression";
  /**
   * Compression key doc.
   */
  public static String COMPRESS_KEY_DOC = "Enable compression before encryption.";

  /**
   * Encryption key, if provided full payload encryption will occur.
   */
  public static String ENCRYPTION_KEY = "encryption.key";
  /**
   * Encryption key doc.
   */
  public static String ENCRYPTION_KEY_DOC = "Encryption cipher key name. "
                                            + "If not specified full payload encryption will "
                                            + "not be enabled.";
  /**
   * Get configuration Definition.
   * @return Configuration definition.
   */
  protected static ConfigDef getConfigDef() {
    // Both cipher keys default to null, so signing and full payload encryption stay off unless
    // named; compression defaults to false.
    return new ConfigDef()
               .define(SIGNING_KEY, ConfigDef.Type.STRING, null,
                       ConfigDef.Importance.MEDIUM, SIGNING_KEY_DOC)
               .define(COMPRESS_KEY, ConfigDef.Type.BOOLEAN, false,
                   ConfigDef.Importance.MEDIUM, COMPRESS_KEY_DOC)
               .define(ENCRYPTION_KEY, ConfigDef.Type.STRING, null,
                       ConfigDef.Importance.MEDIUM, ENCRYPTION_KEY_DOC);

  }

  /**
   * SecuredGenericSerializerCfg constructor.
   * @param originals original configurations
   * @param prefix prefix for SecuredGenericSerializerCfg configs.
   */
  public SecuredGenericSerializerCfg(Map<?, ?> originals, String prefix) {
    // Only entries whose keys carry the prefix reach the config, so one property map can hold
    // separate settings for several serializers.
    this(ConfigurationUtils.withPrefix(originals, prefix));
  }

  /**
   * Protected SecuredGenericSerializerCfg constructor.
   * @param props serializer/deserializer properties.
   */
  protected SecuredGenericSerializerCfg(Map<?, ?> props) {
    // The final true asks AbstractConfig to log the values it parsed; unknown keys do not fail
    // construction.
    super(getConfigDef(), props, true);
  }

}
