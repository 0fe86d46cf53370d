/*
 * Header names under which SigningTransformer stores key and value signatures.
 */
package io.confluent.kafka.secured.serializers.transformer.impl;

public interface SignatureKeys {

  String SIGNATURE_KEY_FORKEY = "key.signature";
  String SIGNATURE_KEY_FORVALUE = "value.signature";
}
