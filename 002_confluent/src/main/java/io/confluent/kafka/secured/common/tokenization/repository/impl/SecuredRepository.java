/*
 * Encrypts values before delegating to a nested repository. The container base applies
 * EncryptionTransformer, which encrypts with one key name and cipher settings on put and on
 * reverse lookup. It decrypts what the nested repository returns using a second configuration.
 * Reverse lookup by value only finds a stored pair if encrypting the same value twice yields the
 * same text.
 */
package io.confluent.kafka.secured.common.tokenization.repository.impl;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.repository.TokenRepository;

import java.util.Objects;

/**
 * Repository that encrypts values and delegates operations to a nested
 * repository.
 *
 */
public class SecuredRepository extends AbstractTokenRepositoryContainer {

	private static class EncryptionTransformer implements
			ValueTransformer {

		private Encryption encryption;
		private SecuredRepositoryCfg.CipherConfiguration encryptionCipherConfiguration;
		private SecuredRepositoryCfg.CipherConfiguration decryptionCipherConfiguration;

		public EncryptionTransformer(
				Encryption encryption,
				SecuredRepositoryCfg.CipherConfiguration encryptionCipherConfiguration,
				SecuredRepositoryCfg.CipherConfiguration decryptionCipherConfiguration) {
			// All three collaborators are checked at construction, so a missing one surfaces here
			// rather than on the first put.
			Objects.requireNonNull(encryption);
			Objects.requireNonNull(encryptionCipherConfiguration);
			Objects.requireNonNull(decryptionCipherConfiguration);
			this.encryption = encryption;
			this.encryptionCipherConfiguration = encryptionCipherConfiguration;
			this.decryptionCipherConfiguration = decryptionCipherConfiguration;
		}

		@Override
		public String fromValue(String value) {
			// Each call encrypts anew with the encryption configuration, and the result is what
			// the nested repository stores or searches for.
			return encryption.encrypt(
					encryptionCipherConfiguration.getKeyName(),
					encryptionCipherConfiguration.getCipherProperties(), value);
		}

		@Override
		public String toValue(String transformedValue) {
			// Uses the separate decryption configuration and receives whatever the nested
			// repository returns, including null for an unknown token.
			return encryption.decrypt(
					decryptionCipherConfiguration.getKeyName(),
					decryptionCipherConfiguration.getCipherProperties(),
					transformedValue);
		}

	}

	public SecuredRepository(
			String repositoryName,
			Encryption encryption,
			SecuredRepositoryCfg.CipherConfiguration encryptionCipherConfiguration,
			SecuredRepositoryCfg.CipherConfiguration decryptionCipherConfiguration,
			TokenRepository nestedRepository) {
		super(repositoryName, nestedRepository, new EncryptionTransformer(encryption, encryptionCipherConfiguration, decryptionCipherConfiguration));
	}

}
