package io.confluent.kafka.secured.serializers;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.serializers.configuration.CipherConfiguration;

import org.apache.kafka.common.header.Headers;

/**
 * Serialization execution context.
 * <p>
 *   Used for borrowing methods to process data based on cipher type.
 *
 */
public class SerializationExecutionContext {
  private final String topic;
  private final Headers headers;
  private final Object data;
  private final Encryption encryption;
  private final Tokenization tokenization;

  /**
   * Get encryption.
   *
   * @return - encryption object.
   */
  public Encryption getEncryption() {
    return encryption;
  }

  /**
   * Get tokenization.
   *
   * @return - tokenization object.
   */
  public Tokenization getTokenization() {
    return tokenization;
  }

  /**
   * Get topic.
   *
   * @return - topic.
   */
  public String getTopic() {
    return topic;
  }

  /**
   * Get headers.
   *
   * @return - headers.
   */
  public Headers getHeaders() {
    return headers;
  }

  /**
   * Get data.
   *
   * @return - data.
   */
  public Object getData() {
    return data;
  }

  /**
   * Constructor.
   *
   * @param topic      - topic name.
   * @param headers    - message headers.
   * @param data       - message data.
   * @param encryption - encryption object.
   * @param guard      - tokenization object.
   */
  public SerializationExecutionContext(final String topic, final Headers headers,
                                       final Object data, final Encryption encryption,
                                       final Tokenization guard) {
    this.topic = topic;
    this.headers = headers;
    this.data = data;
    this.encryption = encryption;
    this.tokenization = guard;
  }

  /**
   * Get cipher handler.
   *
   * @param cfg - Cipher handler extractor from serialization context.
   * @return - Cipher handler.
   */
  public CipherHandler getHandler(CipherConfiguration cfg) {
    // The provider and cipher names are resolved against this context, so a configuration may
    // select a different cipher per topic, headers or data.
    return encryption
               .getCipherProvider(cfg.getProviderName(this))
               .getHandler(cfg.getCipherName(this),
                            cfg.getCipherProperties(this));
  }

  /**
   * Get cipher.
   *
   * @param configuration - Cipher extractor from serialization context.
   * @return Cipher.
   */
  public Cipher getCipher(CipherConfiguration configuration) {
    // Cipher instances come from the provider; a borrowed cipher is handed back through putCipher
    // with the same configuration so it returns to the provider it came from.
    return encryption.getCipherProvider(configuration.getProviderName(this))
               .getCipher(configuration.getCipherName(this));
  }

  /**
   * Push cipher.
   *
   * @param cipher - cipher to push.
   * @param cfg - configuration.
   */
  public void putCipher(Cipher cipher, CipherConfiguration cfg) {
    // The provider is looked up again from cfg, so cfg must resolve to the same provider name as
    // in getCipher for this context.
    encryption.getCipherProvider(cfg.getProviderName(this)).pushCipher(cipher);
  }

  /**
   * Encrypt byte array.
   *
   * @param bytesToEncrypt - byte array to encrypt.
   * @param cfg            - serialization context to extract cipher name and
   *                         properties and encrypt method.
   * @return - array of bytes encrypted.
   */
  public byte[] encrypt(final byte[] bytesToEncrypt, final CipherConfiguration cfg) {
    // Provider, cipher name and properties are all resolved per call, so each encryption repeats
    // the lookup; the handler overload skips it when a handler is already resolved.
    return encryption
               .encrypt(cfg.getProviderName(this), cfg.getCipherName(this), cfg.getCipherProperties(this),
                        bytesToEncrypt);
  }

  /**
   * Encrypt byte array.
   *
   * @param handler - cipher handler reference.
   * @param bytesToEncrypt - byte array to encrypt.
   * @return - array of bytes encrypted.
   */
  public byte[] encrypt(final byte[] bytesToEncrypt, final CipherHandler handler) {
    return encryption.encrypt(handler, bytesToEncrypt);
  }

  /**
   * Decrypt byte array.
   *
   * @param bytesToDecrypt - byte array to decrypt.
   * @param cfg            - serialization context to extract cipher name and
   *                       properties and decrypt method.
   * @return - return array of bytes decrypted.
   */
  public byte[] decrypt(final byte[] bytesToDecrypt, final CipherConfiguration cfg) {
    // Uses the same three lookups as encryption, so decryption only matches when cfg resolves to
    // the names used when the bytes were encrypted.
    return encryption
               .decrypt(cfg.getProviderName(this), cfg.getCipherName(this), cfg.getCipherProperties(this),
                        bytesToDecrypt);
  }

  /**
   * Decrypt string.
   *
   * @param stringToDecrypt - string to decrypt.
   * @param cfg             - serialization context to extract cipher name and
   *                       properties and decrypt method.
   * @return - return string decrypted.
   */
  public String decrypt(final String stringToDecrypt, final CipherConfiguration cfg) {
    return encryption
            .decrypt(cfg.getProviderName(this), cfg.getCipherName(this), cfg.getCipherProperties(this),
                    stringToDecrypt);
  }

  /**
   * Decrypt byte array with cipher handler.
   *
   * @param handler - cipher handler.
   * @param bytesToDecrypt - byte array to decrypt.
   * @return - return array of bytes decrypted.
   */
  public byte[] decrypt(final byte[] bytesToDecrypt, final CipherHandler handler) {
    return encryption.decrypt(handler, bytesToDecrypt);
  }

  /**
   * Decrypt string with cipher handler.
   *
   * @param handler - cipher handler.
   * @param bytesToDecrypt - String to decrypt.
   * @return - return string decrypted.
   */
  public String decrypt(final String bytesToDecrypt, final CipherHandler handler) {
    return encryption.decrypt(handler, bytesToDecrypt);
  }

}
