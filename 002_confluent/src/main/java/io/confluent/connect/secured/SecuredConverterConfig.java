/*
 * Defines the signing, compression and encryption settings shared by the secured converters and
 * turns them into a CompositeConverter around a format-specific inner converter. Subclasses build
 * a ConfigDef with addCommonConfigDef, pass it to the constructor and supply the inner converter.
 * getConverter then assembles the encoder from optional sign, compress and encrypt stages and the
 * decoder from optional decrypt, decompress and verify stages. Every setting except the shared
 * default provider is read under "key." or "value." depending on isKey, and a stage is added only
 * when its key or type setting resolves to non-null.
 */
package io.confluent.connect.secured;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;
import io.confluent.kafka.secured.serializers.transformer.CompositeTransformer;
import io.confluent.kafka.secured.serializers.transformer.Transformer;
import io.confluent.kafka.secured.serializers.transformer.impl.CompressTransformer;
import io.confluent.kafka.secured.serializers.transformer.impl.DecompressTransformer;
import io.confluent.kafka.secured.serializers.transformer.impl.DecryptTransformer;
import io.confluent.kafka.secured.serializers.transformer.impl.EncryptTransformer;
import io.confluent.kafka.secured.serializers.transformer.impl.SigningTransformer;
import io.confluent.kafka.secured.serializers.transformer.impl.VerifyTransformer;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.connect.storage.Converter;
import org.apache.kafka.connect.storage.ConverterType;

/**
 * Configuration for converters that support signing and verify, compression and decompression,
 * and encryption and decryption.
 */
public abstract class SecuredConverterConfig extends AbstractConfig {

  /**
   * Chooses between the key. and value. setting families and is passed on to the inner converter
   * and the compression transformers.
   */
  protected final boolean isKey;

  protected SecuredConverterConfig(ConfigDef config, Map<?, ?> originals, boolean isKey) {
    // As a result, originals() includes converter.type, which then reaches the inner converter
    // through getInnerConverter.
    super(config, withConverterType(originals, isKey));
    this.isKey = isKey;
  }

  protected static void addCommonConfigDef(ConfigDef configDef, Map<?, ?> originals, boolean isKey) {
    // Example: for a key converter the signing key is defined as key.serializer.signing.key.
    // getConverter must derive the same prefix, because reading a name that was never defined
    // throws ConfigException.
    String prefix = isKey ? "key." : "value.";
    // This setting is unprefixed and serves as the fallback provider for every stage whose own
    // provider name is unset.
    configDef.define("encryption.provider.name",
            ConfigDef.Type.STRING,
            null,
            ConfigDef.Importance.HIGH,
            "Reference to the encryption provider");
    configDef.define(prefix + "serializer.signing.key",
            ConfigDef.Type.STRING,
            null,
            ConfigDef.Importance.HIGH,
            "Key used by the provider to compute the signature");
    configDef.define(prefix + "serializer.signing.provider.name",
            ConfigDef.Type.STRING,
            null,
            ConfigDef.Importance.HIGH,
            "Encryption provider used for signing (if different from default)");
    // The deprecated flag matters only when no compression type is set; see getCompressionType.
    configDef.define(prefix + "serializer.compression",
            ConfigDef.Type.BOOLEAN,
            Boolean.FALSE,
            ConfigDef.Importance.LOW,
            "Flag whether compression is going to be used. Deprecated. Use serializer.compression.type");
    configDef.define(prefix + "serializer.compression.type",
            ConfigDef.Type.STRING,
            null,
            ConfigDef.Importance.HIGH,
            "Compression codec");
    configDef.define(prefix + "serializer.encryption.key",
            ConfigDef.Type.STRING,
            null,
            ConfigDef.Importance.HIGH,
            "The key used to encrypt the content");
    configDef.define(prefix + "serializer.encryption.provider.name",
            ConfigDef.Type.STRING,
            null,
            ConfigDef.Importance.HIGH,
            "The provider name used for encryption (if different from default)");

    // Deserializer settings are read only by getDecoder, and serializer settings only by
    // getEncoder.
    configDef.define(prefix + "deserializer.verify.key",
            ConfigDef.Type.STRING,
            null,
            ConfigDef.Importance.HIGH,
            "Key used by the provider to validate the received signature");
    configDef.define(prefix + "deserializer.verify.provider.name",
            ConfigDef.Type.STRING,
            null,
            ConfigDef.Importance.HIGH,
            "Provider name used to verify the signature (if different from default)");
    configDef.define(prefix + "deserializer.decompression",
            ConfigDef.Type.BOOLEAN,
            Boolean.FALSE,
            ConfigDef.Importance.LOW,
            "Flag whether decompression is going to be used. Deprecated. Use deserializer.decompression.type");
    configDef.define(prefix + "deserializer.decompression.type",
            ConfigDef.Type.STRING,
            null,
            ConfigDef.Importance.HIGH,
            "Compression codec");
    configDef.define(prefix + "deserializer.decryption.key",
            ConfigDef.Type.STRING,
            null,
            ConfigDef.Importance.HIGH,
            "The key used to decrypt the content");
    configDef.define(prefix + "deserializer.decryption.provider.name",
            ConfigDef.Type.STRING,
            null,
            ConfigDef.Importance.HIGH,
            "The provider name used for decryption (if different from default)");
  }

  /**
   * Called on each getConverter call; implementations configure the inner converter from
   * originals() with isKey.
   */
  protected abstract Converter getInnerConverter();

  public Converter getConverter() {
    // The wrapper is filled through its setters, so CompositeConverterConfig and its converter,
    // encoder and decoder class settings play no part here.
    CompositeConverter converter = new CompositeConverter();
    converter.setConverter(getInnerConverter());
    String keyvalPrefix = isKey ? "key." : "value.";
    converter.setEncoder(getEncoder(keyvalPrefix));
    converter.setDecoder(getDecoder(keyvalPrefix));
    return converter;
  }

  /**
   * Starts from a no-op transformer and composes stages in the fixed order sign, compress,
   * encrypt; when none of the keys or types is set, the no-op itself is returned.
   */
  public Transformer<byte[], byte[]> getEncoder(String keyvalPrefix) {

    // optional signing
    CompositeTransformer<byte[], byte[]> encoder = CompositeTransformer.noop();
    String signingKey = getSigningKey(keyvalPrefix);
    if (signingKey != null) {
      String provider = getSigningProvider(keyvalPrefix);
      // Each stage gets its own copy of originals, so the provider overrides set here do not carry
      // over into later stages.
      Map<String, Object> transformerConfig = new HashMap<>(originals());
      // The resolved provider replaces the shared default, and the key is stored under a name
      // built from it: provider p1 and key k give p1.provider.default.key=k.
      transformerConfig.put("encryption.provider.name", provider);
      transformerConfig.put(provider + ".provider.default.key", signingKey);
      encoder = encoder.compose(ConfigurationUtils.getConfiguredInstance(SigningTransformer.class, transformerConfig));
    }
    // optional compression
    String compressionType = getCompressionType(keyvalPrefix);
    if (compressionType != null) {
      Map<String, Object> transformerConfig = new HashMap<>(originals());
      transformerConfig.put("compression.type", compressionType);
      // Marks the compressor as working on keys or values, matching this config's isKey.
      encoder = encoder.compose(
        ConfigurationUtils.getConfiguredInstance(CompressTransformer.class, transformerConfig).setIsKeyTransformer(isKey));
    }
    // optional encryption
    String encryptionKey = getEncryptionKey(keyvalPrefix);
    if (encryptionKey != null) {
      String provider = getEncryptionProvider(keyvalPrefix);
      Map<String, Object> transformerConfig = new HashMap<>(originals());
      transformerConfig.put("encryption.provider.name", provider);
      transformerConfig.put(provider + ".provider.default.key", encryptionKey);
      encoder = encoder.compose(
                      ConfigurationUtils.getConfiguredInstance(EncryptTransformer.class,
                              transformerConfig));
    }
    return encoder;
  }

  /**
   * Composes optional stages in the order decrypt, decompress, verify, which reverses getEncoder's
   * order; a stage is added only when its key or type resolves to non-null.
   */
  public Transformer<byte[], byte[]> getDecoder(String keyvalPrefix) {
    // optional decrypt
    CompositeTransformer<byte[], byte[]> decoder = CompositeTransformer.noop();
    String decryptionKey = getDecryptionKey(keyvalPrefix);
    if (decryptionKey != null) {
      String provider = getDecryptionProvider(keyvalPrefix);
      Map<String, Object> transformerConfig = new HashMap<>(originals());
      transformerConfig.put("encryption.provider.name", provider);
      transformerConfig.put(provider + ".provider.default.key", decryptionKey);
      decoder = decoder.compose(
              ConfigurationUtils.getConfiguredInstance(DecryptTransformer.class,
                      transformerConfig));
    }
    // optional decompression
    String decompresssionType = getDecompressionType(keyvalPrefix);
    if (decompresssionType != null) {
      Map<String, Object> transformerConfig = new HashMap<>(originals());
      // Decompression sets decompression.type rather than compression.type, and like compression
      // it gets no provider or key override.
      transformerConfig.put("decompression.type", decompresssionType);
      decoder = decoder.compose(
              ConfigurationUtils.getConfiguredInstance(DecompressTransformer.class, transformerConfig).setIsKeyTransformer(isKey));
    }
    // optional verification
    String verifyKey = getVerifyKey(keyvalPrefix);
    if (verifyKey != null) {
      String provider = getVerifyProvider(keyvalPrefix);
      Map<String, Object> transformerConfig = new HashMap<>(originals());
      transformerConfig.put("encryption.provider.name", provider);
      transformerConfig.put(provider + ".provider.default.key", verifyKey);
      decoder = decoder.compose(
        ConfigurationUtils.getConfiguredInstance(VerifyTransformer.class, transformerConfig));
    }
    return decoder;
  }

  /**
   * Shared fallback read by all four provider getters; it is null when unset.
   */
  protected String getDefaultProvider() {
    return getString("encryption.provider.name");
  }

  protected String getSigningKey(String keyvalPrefix) {
    return getString(keyvalPrefix + "serializer.signing.key");
  }

  protected String getSigningProvider(String keyvalPrefix) {
    // A per-operation provider name wins; otherwise the shared encryption.provider.name is used,
    // so one default can serve signing, verifying, encrypting and decrypting.
    String provider = getString(keyvalPrefix + "serializer.signing.provider.name");
    if (provider != null)
      return provider;
    return getDefaultProvider();
  }

  protected String getVerifyKey(String keyvalPrefix) {
    return getString(keyvalPrefix + "deserializer.verify.key");
  }

  protected String getVerifyProvider(String keyvalPrefix) {
    String provider = getString(keyvalPrefix + "deserializer.verify.provider.name");
    if (provider != null)
      return provider;
    return getDefaultProvider();
  }

  protected String getEncryptionKey(String keyvalPrefix) {
    return getString(keyvalPrefix + "serializer.encryption.key");
  }

  protected String getEncryptionProvider(String keyvalPrefix) {
    String provider = getString(keyvalPrefix + "serializer.encryption.provider.name");
    if (provider != null)
      return provider;
    return getDefaultProvider();
  }

  protected String getDecryptionKey(String keyvalPrefix) {
    return getString(keyvalPrefix + "deserializer.decryption.key");
  }

  protected String getDecryptionProvider(String keyvalPrefix) {
    String provider = getString(keyvalPrefix + "deserializer.decryption.provider.name");
    if (provider != null)
      return provider;
    return getDefaultProvider();
  }

  protected String getCompressionType(String keyvalPrefix) {
    // An explicit codec wins, and the deprecated boolean applies only when it is unset. Example:
    // type unset and flag true give "LZ4"; type unset and flag false give null, which skips the
    // stage.
    String type = getString(keyvalPrefix + "serializer.compression.type");
    if (type == null && getBoolean(keyvalPrefix + "serializer.compression")) {
      type = "LZ4";
    }
    return type;
  }

  protected String getDecompressionType(String keyvalPrefix) {
    // Same rule as getCompressionType, read from the deserializer settings.
    String type = getString(keyvalPrefix + "deserializer.decompression.type");
    if (type == null && getBoolean(keyvalPrefix + "deserializer.decompression")) {
      type = "LZ4";
    }
    return type;
  }

  protected static Map<?, ?> withConverterType(Map<?, ?> originals, boolean isKey) {
    // Copies the caller's map before adding converter.type, so the caller's map stays unmodified
    // and any converter.type entry already present is overwritten.
    Map<Object, Object> config = new HashMap<>(originals);
    config.put("converter.type", isKey ? ConverterType.KEY.getName() : ConverterType.VALUE.getName());
    return config;
  }
}
