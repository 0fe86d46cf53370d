/*
 * Decompresses record bytes for either the key or the value side, handing the work to a
 * CompressionTransformer obtained as the decompression handler of an algorithm. The handler or the
 * algorithm can be injected through the fluent setters. configure resolves only what is still
 * unset, so setters must be called before it. transform passes HeadersUtils.readForSide the
 * headers, the key flag and a function that decompresses the data with the handler, and returns
 * the result of that call.
 */
package io.confluent.kafka.secured.serializers.transformer.impl;

import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;
import io.confluent.kafka.secured.serializers.transformer.impl.compression.AlgorithmTypes;
import io.confluent.kafka.secured.serializers.transformer.impl.compression.CompressionTransformer;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import java.util.Map;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Promise to decompress the data using a algorithm and provided configuration.
 */
public class DecompressTransformer implements EncryptionTransformer<byte[], byte[]>, Configurable {

  private static final Logger LOGGER = LoggerFactory.getLogger(DecompressTransformer.class);

  private String configurationPrefix;
  private boolean isKey;
  private AlgorithmTypes algorithmType;
  private CompressionTransformer decompressionTransformer;

  public DecompressTransformer() {
  }

  public DecompressTransformer setDecompressionTransformer(CompressionTransformer decompressionTransformer) {
    this.decompressionTransformer = decompressionTransformer;
    return this;
  }

  public DecompressTransformer setAlgorithmType(AlgorithmTypes algorithmType) {
    this.algorithmType = algorithmType;
    return this;
  }

  @Override
  public DecompressTransformer setIsKeyTransformer(boolean isKey) {
    this.isKey = isKey;
    return this;
  }

  @Override
  public DecompressTransformer setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  @Override
  public void configure(Map<String, ?> map) {
    // An injected handler is kept as is, and an injected algorithm comes next. Only when neither
    // is set is decompression.type read under the prefix, with LZ4 as the default. The algorithm
    // then builds and configures the handler from the same map and prefix.
    if (decompressionTransformer == null) {
      if (algorithmType == null) {
        var configuration = new DecompressTransformerCfg(map, configurationPrefix);
        algorithmType = configuration.getAlgorithmType();
      }
      this.decompressionTransformer = algorithmType.getDecompressionHandlerAndConfigure(map, configurationPrefix);
    }
  }

  @Override
  public byte[] transform(String topic, Headers headers, byte[] data) {
    // Without configure or an injected handler, the field is null and the lambda fails here.
    return HeadersUtils.readForSide(headers, isKey, own -> this.decompressionTransformer.transform(topic, own, data));
  }


}
