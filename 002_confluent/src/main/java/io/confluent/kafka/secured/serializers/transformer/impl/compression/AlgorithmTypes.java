package io.confluent.kafka.secured.serializers.transformer.impl.compression;

import java.util.Map;
import java.util.function.Supplier;

/**
 * The compression algorithm type,include LZ4, GZIP, SNAPPY, ZSTD.
 */
public enum AlgorithmTypes {
  LZ4("LZ4", LZ4CompressionTransformer::new,
      LZ4DecompressionTransformer::new),

  GZIP("GZIP", GZIPCompressionTransform::new,
      GZIPDecompressionTransformer::new),

  SNAPPY("SNAPPY", SnappyCompressionTransformer::new,
      SnappyDecompressionTransformer::new),

  ZSTD("ZSTD", ZSTDCompressionTransformer::new,
      ZSTDDecompressionTransformer::new);


  private final String value;
  private final Supplier<CompressionTransformer> compressionSupplier;
  private final Supplier<CompressionTransformer> decompressionSupplier;

  AlgorithmTypes(String value, Supplier<CompressionTransformer> compressionSupplier,
      Supplier<CompressionTransformer> decompressionSupplier) {
    this.value = value;
    this.compressionSupplier = compressionSupplier;
    this.decompressionSupplier = decompressionSupplier;
  }

  /**
   * get the algorithm based compress handler, and configure it with the given configs.
   *
   * @param configs             the config properties
   * @param configurationPrefix the config prefix
   * @return the compression handler
   */
  public CompressionTransformer getCompressionHandlerAndConfigure(Map<String, ?> configs,
      String configurationPrefix) {
    final CompressionTransformer handler =
        compressionSupplier.get().setConfigurationPrefix(configurationPrefix);
    handler.configure(configs);
    return handler;
  }

  /**
   * get the algorithm based decompress handler, and configure it with the given configs.
   *
   * @param configs             the config properties
   * @param configurationPrefix the config prefix
   * @return the decompression handler
   */
  public CompressionTransformer getDecompressionHandlerAndConfigure(Map<String, ?> configs,
      String configurationPrefix) {
    final CompressionTransformer handler =
        decompressionSupplier.get().setConfigurationPrefix(configurationPrefix);
    handler.configure(configs);
    return handler;
  }

  @Override
  public String toString() {
    return value;
  }

  /**
   * get the algorithm type based the given algorithm name,default to <code>LZ4</code>.
   *
   * @param value algorithm name
   * @return the algorithm type
   */
  public static AlgorithmTypes fromString(String value) {
    if (value.equalsIgnoreCase(LZ4.toString())) {
      return LZ4;
    } else if (value.equalsIgnoreCase(GZIP.toString())) {
      return GZIP;
    } else if (value.equalsIgnoreCase(SNAPPY.toString())) {
      return SNAPPY;
    } else if (value.equalsIgnoreCase(ZSTD.toString())) {
      return ZSTD;
    }

    return LZ4;
  }
}
