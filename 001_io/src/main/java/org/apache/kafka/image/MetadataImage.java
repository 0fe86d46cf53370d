// Stand-in for Apache Kafka's final org.apache.kafka.image.MetadataImage (kafka-metadata 4.0.2), written
// from its public API with the two members the platform adds: cells() and tenants(). Every 4.0.2 member
// stays, so kafka-metadata's own callers (MetadataDelta.apply, the loader) run against it; images they
// build hold no cells or tenants. It sits in 001_io, ahead of kafka-metadata on the classpath, because
// the cells and tenants images are this module's own classes.
package org.apache.kafka.image;

import java.util.Objects;

import org.apache.kafka.image.writer.ImageWriter;
import org.apache.kafka.image.writer.ImageWriterOptions;
import org.apache.kafka.raft.OffsetAndEpoch;

/**
 * Holds one immutable metadata snapshot as twelve section images plus the provenance that says
 * which log offset and epoch it reflects. Every accessor hands back the stored section as is. Both
 * constructors store references without null checks, so a null section only fails later, in
 * isEmpty, write, equals or hashCode.
 */
public final class MetadataImage {
    /**
     * Built through the ten-argument constructor, so cells and tenants are their own EMPTY images
     * here too.
     */
    public static final MetadataImage EMPTY = new MetadataImage(
        MetadataProvenance.EMPTY,
        FeaturesImage.EMPTY,
        ClusterImage.EMPTY,
        TopicsImage.EMPTY,
        ConfigurationsImage.EMPTY,
        ClientQuotasImage.EMPTY,
        ProducerIdsImage.EMPTY,
        AclsImage.EMPTY,
        ScramImage.EMPTY,
        DelegationTokenImage.EMPTY);

    /**
     * Shared by highestOffsetAndEpoch and offset, and compared in equals, but isEmpty ignores it.
     */
    private final MetadataProvenance provenance;
    private final FeaturesImage features;
    private final ClusterImage cluster;
    private final TopicsImage topics;
    private final ConfigurationsImage configs;
    private final ClientQuotasImage clientQuotas;
    private final ProducerIdsImage producerIds;
    private final AclsImage acls;
    private final ScramImage scram;
    private final DelegationTokenImage delegationTokens;
    /**
     * Defaults to CellsImage.EMPTY when the ten-argument constructor is used.
     */
    private final CellsImage cells;
    private final TenantsImage tenants;

    public MetadataImage(
        MetadataProvenance provenance,
        FeaturesImage features,
        ClusterImage cluster,
        TopicsImage topics,
        ConfigurationsImage configs,
        ClientQuotasImage clientQuotas,
        ProducerIdsImage producerIds,
        AclsImage acls,
        ScramImage scram,
        DelegationTokenImage delegationTokens
    ) {
        // Images built with this constructor always hold empty cells and tenants, so they differ
        // from an otherwise equal image that carries either.
        this(provenance, features, cluster, topics, configs, clientQuotas, producerIds, acls, scram,
            delegationTokens, CellsImage.EMPTY, TenantsImage.EMPTY);
    }

    public MetadataImage(
        MetadataProvenance provenance,
        FeaturesImage features,
        ClusterImage cluster,
        TopicsImage topics,
        ConfigurationsImage configs,
        ClientQuotasImage clientQuotas,
        ProducerIdsImage producerIds,
        AclsImage acls,
        ScramImage scram,
        DelegationTokenImage delegationTokens,
        CellsImage cells,
        TenantsImage tenants
    ) {
        // Fields are assigned without copying, so each section must already be immutable for the
        // image to stay immutable.
        this.provenance = provenance;
        this.features = features;
        this.cluster = cluster;
        this.topics = topics;
        this.configs = configs;
        this.clientQuotas = clientQuotas;
        this.producerIds = producerIds;
        this.acls = acls;
        this.scram = scram;
        this.delegationTokens = delegationTokens;
        this.cells = cells;
        this.tenants = tenants;
    }

    /**
     * Ignores provenance: an image with no records in any section counts as empty even when its
     * provenance names a nonzero offset. The check is true only if all eleven sections are empty.
     */
    public boolean isEmpty() {
        return features.isEmpty() &&
            cluster.isEmpty() &&
            topics.isEmpty() &&
            configs.isEmpty() &&
            clientQuotas.isEmpty() &&
            producerIds.isEmpty() &&
            acls.isEmpty() &&
            scram.isEmpty() &&
            delegationTokens.isEmpty() &&
            cells.isEmpty() &&
            tenants.isEmpty();
    }

    public MetadataProvenance provenance() {
        return provenance;
    }

    /**
     * Pairs the last contained offset and epoch from provenance, for example offset 42 with epoch
     * 3 gives OffsetAndEpoch(42, 3).
     */
    public OffsetAndEpoch highestOffsetAndEpoch() {
        return new OffsetAndEpoch(provenance.lastContainedOffset(), provenance.lastContainedEpoch());
    }

    public long offset() {
        return provenance.lastContainedOffset();
    }

    public FeaturesImage features() {
        return features;
    }

    public ClusterImage cluster() {
        return cluster;
    }

    public TopicsImage topics() {
        return topics;
    }

    public ConfigurationsImage configs() {
        return configs;
    }

    public ClientQuotasImage clientQuotas() {
        return clientQuotas;
    }

    public ProducerIdsImage producerIds() {
        return producerIds;
    }

    public AclsImage acls() {
        return acls;
    }

    public ScramImage scram() {
        return scram;
    }

    public DelegationTokenImage delegationTokens() {
        return delegationTokens;
    }

    public CellsImage cells() {
        return cells;
    }

    public TenantsImage tenants() {
        return tenants;
    }

    /**
     * Writes the image as metadata records, features (and so the metadata version) first. Cells and
     * tenants have no Apache Kafka record type, so they are not written.
     */
    public void write(ImageWriter writer, ImageWriterOptions options) {
        features.write(writer, options);
        cluster.write(writer, options);
        topics.write(writer, options);
        configs.write(writer, options);
        clientQuotas.write(writer, options);
        producerIds.write(writer, options);
        // ACL records are written without the options argument, unlike every other section here.
        acls.write(writer);
        scram.write(writer, options);
        delegationTokens.write(writer, options);
        // Runs only after every section has written its records; passing true marks the output as
        // a finished image rather than a partial one.
        writer.close(true);
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also returns false for null, so no separate null check is needed.
        if (!(o instanceof MetadataImage)) return false;
        MetadataImage other = (MetadataImage) o;
        // Provenance, cells and tenants are all compared. Two images that write identical records
        // can therefore still be unequal.
        return provenance.equals(other.provenance) &&
            features.equals(other.features) &&
            cluster.equals(other.cluster) &&
            topics.equals(other.topics) &&
            configs.equals(other.configs) &&
            clientQuotas.equals(other.clientQuotas) &&
            producerIds.equals(other.producerIds) &&
            acls.equals(other.acls) &&
            scram.equals(other.scram) &&
            delegationTokens.equals(other.delegationTokens) &&
            cells.equals(other.cells) &&
            tenants.equals(other.tenants);
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, so equal images hash alike.
        return Objects.hash(provenance, features, cluster, topics, configs, clientQuotas, producerIds,
            acls, scram, delegationTokens, cells, tenants);
    }

    @Override
    public String toString() {
        // The producer ids part is labelled producerIdsImage, not producerIds.
        return "MetadataImage(provenance=" + provenance +
            ", features=" + features +
            ", cluster=" + cluster +
            ", topics=" + topics +
            ", configs=" + configs +
            ", clientQuotas=" + clientQuotas +
            ", producerIdsImage=" + producerIds +
            ", acls=" + acls +
            ", scram=" + scram +
            ", delegationTokens=" + delegationTokens +
            ", cells=" + cells +
            ", tenants=" + tenants +
            ")";
    }
}
