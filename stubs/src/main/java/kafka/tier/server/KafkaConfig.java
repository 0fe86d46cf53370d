// Stands in for the tier members of the broker's kafka.server.KafkaConfig: the names of its tier
// settings. Apache's KafkaConfig (kafka_2.13, on the same classpath) has none of them, so the tier
// files import this one.
package kafka.tier.server;

public final class KafkaConfig {
    private KafkaConfig() {
    }

    public static String TierMetadataNamespaceProp() {
        return "confluent.tier.metadata.namespace";
    }

    public static String TierBackendProp() {
        return "confluent.tier.backend";
    }

    public static String TierS3BucketProp() {
        return "confluent.tier.s3.bucket";
    }

    public static String TierS3RegionProp() {
        return "confluent.tier.s3.region";
    }

    public static String TierS3PrefixProp() {
        return "confluent.tier.s3.prefix";
    }

    public static String TierS3EndpointOverrideProp() {
        return "confluent.tier.s3.aws.endpoint.override";
    }

    public static String TierS3ForcePathStyleAccessProp() {
        return "confluent.tier.s3.force.path.style.access";
    }

    public static String TierS3V2EnabledProp() {
        return "confluent.tier.s3.v2.enabled";
    }

    public static String TierS3AssumeRoleArnProp() {
        return "confluent.tier.s3.assumerole.arn";
    }

    public static String TierS3CredFilePathProp() {
        return "confluent.tier.s3.cred.file.path";
    }

    public static String TierS3SseAlgorithmProp() {
        return "confluent.tier.s3.sse.algorithm";
    }

    public static String TierS3SseCustomerEncryptionKeyProp() {
        return "confluent.tier.s3.sse.customer.encryption.key";
    }

    public static String TierS3StorageClassProp() {
        return "confluent.tier.s3.storage.class";
    }

    public static String TierS3TenantAwareEncryptionEnableProp() {
        return "confluent.tier.s3.tenant.aware.encryption.enable";
    }

    public static String TierS3KmsEndpointOverrideProp() {
        return "confluent.tier.s3.kms.endpoint.override";
    }

    public static String TierGcsRegionProp() {
        return "confluent.tier.gcs.region";
    }

    public static String TierGcsBucketProp() {
        return "confluent.tier.gcs.bucket";
    }

    public static String TierGcsPrefixProp() {
        return "confluent.tier.gcs.prefix";
    }

    public static String TierGcsCredFilePathProp() {
        return "confluent.tier.gcs.cred.file.path";
    }

    public static String TierGcsWriteChunkSizeProp() {
        return "confluent.tier.gcs.write.chunk.size";
    }

    public static String TierAzureBlockBlobContainerProp() {
        return "confluent.tier.azure.block.blob.container";
    }

    public static String TierAzureBlockBlobCredFilePathProp() {
        return "confluent.tier.azure.block.blob.cred.file.path";
    }

    public static String TierAzureBlockBlobEndpointProp() {
        return "confluent.tier.azure.block.blob.endpoint";
    }

    public static String TierAzureBlockBlobPrefixProp() {
        return "confluent.tier.azure.block.blob.prefix";
    }

    public static String TierAzureBlockBlobAutoAbortThresholdBytesProp() {
        return "confluent.tier.azure.block.blob.auto.abort.threshold.bytes";
    }
}
