/*
 * Compresses record bytes for either the key or the value side, handing the work to a
 * CompressionTransformer chosen by algorithm. Callers may inject the handler or the algorithm
 * through the fluent setters. configure fills in whatever is still missing from the prefixed
 * configuration, so setters must run before configure to take effect. transform passes
 * HeadersUtils.writeForSide the headers, the key flag and a function that compresses the data with
 * the handler, and returns what that call yields.
 */
package io.confluent.kafka.secured.serializers.transformer.impl;

import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;
import io.confluent.kafka.secured.serializers.transformer.impl.compression.AlgorithmTypes;
import io.confluent.kafka.secured.serializers.transformer.impl.compression.CompressionTransformer;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import java.util.Map;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;

/**
 * Promise to compress the data using a algorithm and provided configuration.
 */
public class CompressTransformer implements EncryptionTransformer<byte[], byte[]>, Configurable {

  private String configurationPrefix;
  private boolean isKey;
  private AlgorithmTypes algorithmType;
  private CompressionTransformer compressionTransformer;

  public CompressTransformer() {
  }

  public CompressTransformer setCompressionTransformer(CompressionTransformer compressionTransformer) {
    this.compressionTransformer = compressionTransformer;
    return this;
  }

  public CompressTransformer setAlgorithmType(AlgorithmTypes algorithmType) {
    this.algorithmType = algorithmType;
    return this;
  }

  @Override
  public CompressTransformer setIsKeyTransformer(boolean isKey) {
    this.isKey = isKey;
    return this;
  }

  @Override
  public CompressTransformer setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  @Override
  public void configure(Map<String, ?> map) {
    // An injected handler is used as is. Otherwise an injected algorithm is used. Only when both
    // are absent is the algorithm read from compression.type under the prefix, which defaults to
    // LZ4.
    if (compressionTransformer == null) {
      if (algorithmType == null) {
        var configuration = new CompressTransformerCfg(map, configurationPrefix);
        algorithmType = configuration.getAlgorithmType();
      }
      this.compressionTransformer = algorithmType.getCompressionHandlerAndConfigure(map, configurationPrefix);
    }
  }

  @Override
  public byte[] transform(String topic, Headers headers, byte[] data) {
    // Needs configure or setCompressionTransformer first; with no handler the lambda fails with a
    // NullPointerException.
    return HeadersUtils.writeForSide(headers, isKey, own -> this.compressionTransformer.transform(topic, own, data));
  }


}
