/*
 * Declares an empty abstract base that joins the encryption transformer contract with Kafka's
 * Configurable, leaving all behaviour to subclasses.
 */
package io.confluent.kafka.secured.serializers.transformer.impl;

import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import org.apache.kafka.common.Configurable;

public abstract class AbstractTransformer<S, T> implements EncryptionTransformer<S, T>, Configurable {

}
