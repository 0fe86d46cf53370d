/*
 * Builds the S3 tier store's settings once, in the constructor, from the broker properties; every
 * field is final. Empty strings count as unset for the optional settings, and the booleans are
 * false unless set to true. The TLS, auto-abort, user agent and IPv6 settings are fixed values set
 * here rather than read from the properties.
 */
package kafka.tier.store;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import kafka.tier.server.KafkaConfig;

import org.apache.kafka.common.config.types.Password;

/**
 * The S3 store's settings, read from the broker's tier properties; unset ones take their defaults.
 */
public class S3TierObjectStoreConfig extends TierObjectStoreConfig {
    public static final String KMS_SSE_ALGORITHM = "aws:kms";

    public final String s3Bucket;
    public final String s3Region;
    public final String s3Prefix;
    public final Optional<String> s3EndpointOverride;
    public final boolean s3ForcePathStyleAccess;
    public final boolean s3V2Enabled;
    public final Optional<String> s3SignerOverride;
    public final Optional<String> s3CredFilePath;
    public final Optional<String> assumeRoleArn;
    public final String s3SseAlgorithm;
    public final String s3SseCustomerEncryptionKey;
    public final Optional<String> s3StorageClass;
    public final int s3AutoAbortThresholdBytes = 500_000;
    public final String s3UserAgentPrefix = "APN/1.0 Confluent/1.0 TieredStorageS3/1.0";
    public final boolean s3Ipv6Enabled = false;
    public final Optional<String> s3SecurityProviders = Optional.empty();
    public final Optional<String> s3SslTrustStoreLocation = Optional.empty();
    public final Optional<String> s3SslTrustStoreType = Optional.empty();
    public final Optional<Password> s3SslTrustStorePassword = Optional.empty();
    public final Optional<String> s3SslKeyStoreLocation = Optional.empty();
    public final Optional<String> s3SslKeyStoreType = Optional.empty();
    public final Optional<Password> s3SslKeyStorePassword = Optional.empty();
    public final Optional<Password> s3SslKeyPassword = Optional.empty();
    public final String s3SslProtocol = "TLSv1.3";
    public final Optional<String> s3SslProvider = Optional.empty();
    public final List<String> s3SslEnabledProtocols = Arrays.asList("TLSv1.2", "TLSv1.3");
    public final boolean tenantAwareEncryptionKeyManagerEnable;
    /** Where the per-tenant data keys are wrapped: a KMS endpoint, or the region's when unset. */
    public final Optional<String> kmsEndpointOverride;

    public S3TierObjectStoreConfig(Optional<String> clusterIdOpt, Optional<Integer> brokerIdOpt, Properties props) {
        super(clusterIdOpt, brokerIdOpt);
        // This property has no default, so the bucket is null when it is unset.
        s3Bucket = props.getProperty(KafkaConfig.TierS3BucketProp());
        s3Region = props.getProperty(KafkaConfig.TierS3RegionProp(), "");
        s3Prefix = props.getProperty(KafkaConfig.TierS3PrefixProp(), "");
        s3EndpointOverride = optional(props, KafkaConfig.TierS3EndpointOverrideProp());
        // Boolean.parseBoolean gives false for an unset property and for any value other than
        // true, ignoring case.
        s3ForcePathStyleAccess = Boolean.parseBoolean(props.getProperty(KafkaConfig.TierS3ForcePathStyleAccessProp()));
        s3V2Enabled = Boolean.parseBoolean(props.getProperty(KafkaConfig.TierS3V2EnabledProp()));
        // Set to empty whatever the properties hold.
        s3SignerOverride = Optional.empty();
        s3CredFilePath = optional(props, KafkaConfig.TierS3CredFilePathProp());
        assumeRoleArn = optional(props, KafkaConfig.TierS3AssumeRoleArnProp());
        // Kept as a plain String that is null when the property is unset or empty; the customer
        // key is handled the same way.
        s3SseAlgorithm = optional(props, KafkaConfig.TierS3SseAlgorithmProp()).orElse(null);
        s3SseCustomerEncryptionKey = optional(props, KafkaConfig.TierS3SseCustomerEncryptionKeyProp()).orElse(null);
        s3StorageClass = optional(props, KafkaConfig.TierS3StorageClassProp());
        tenantAwareEncryptionKeyManagerEnable = Boolean.parseBoolean(props.getProperty(KafkaConfig.TierS3TenantAwareEncryptionEnableProp()));
        kmsEndpointOverride = optional(props, KafkaConfig.TierS3KmsEndpointOverrideProp());
    }

    /** Whether objects are encrypted by S3 with the configured KMS key. */
    public boolean usesKms() {
        // Both conditions must hold, so aws:kms without a key, or a key with any other algorithm,
        // gives false. Calling equals on the constant keeps a null algorithm from throwing.
        return KMS_SSE_ALGORITHM.equals(s3SseAlgorithm) && s3SseCustomerEncryptionKey != null;
    }

    private static Optional<String> optional(Properties props, String name) {
        // Turns an absent or empty property into Optional.empty, so a blank setting behaves as if
        // unset.
        return Optional.ofNullable(props.getProperty(name)).filter(value -> !value.isEmpty());
    }
}
