/*
 * Command-line tool that downloads chosen tiered-storage fragments of one partition from the
 * configured object store into a local directory. main parses the arguments, builds the store from
 * a properties file, resolves each requested Base64 id to fragment metadata with
 * getObjectMetadata, then calls downloadFragment once per id. getObjectMetadata reads the
 * partition's tier state file, whose header supplies the topic id, and scans its entries, except
 * for DA_OFFSET_MAP, which needs no entry. When versioned download is asked for,
 * getVersionForObject picks the version to fetch before the copy.
 */
package kafka.tier.tools;

import io.confluent.kafka.storage.checksum.CheckedFileIO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import kafka.log.MergedLog;
import kafka.tier.server.KafkaConfig;
import kafka.tier.TopicIdPartition;
import kafka.tier.domain.TierObjectMetadata;
import kafka.tier.state.FileTierPartitionIterator;
import kafka.tier.state.FileTierPartitionState;
import kafka.tier.state.Header;
import kafka.tier.store.S3VersionInformation;
import kafka.tier.store.TierObjectStore;
import kafka.tier.store.TierObjectStoreConfig;
import kafka.tier.store.TierObjectStoreResponse;
import kafka.tier.store.TierObjectStoreUtils;
import kafka.tier.store.VersionInformation;
import kafka.tier.store.objects.FragmentType;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.metadata.DurabilityAuditsOffsetMapMetadata;
import kafka.tier.store.objects.metadata.ObjectMetadata;
import kafka.tier.store.objects.metadata.ObjectStoreMetadata;
import kafka.tier.utils.CoreUtils;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.Namespace;

import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.common.utils.Utils;

public class DownloadTieredObject {
    private static final String LOG_DIR = "log.dir";
    private static final String LOG_DIR_DOC =
            "Fully qualified path for log directory where tier state file is located. "
                    + "For example, /mnt/data/data0/logs/lkc-pgngzy_tier_soak_large_topic-0";

    private static final String OBJECT_IDS = "objects";
    private static final String OBJECT_ID_DOC =
            "Comma separated Base64 encoded id of the objects to downloaded";

    private static final String VERSION_GET = "version";
    private static final String VERSION_GET_DOC =
            "whether to download versioned object";

    private static final String FRAGMENT_TYPE = "type";
    private static final String FRAGMENT_TYPE_DOC =
            "Fragment type of the fragment to download. It could be: "
                    + "SEGMENT, "
                    + "OFFSET_INDEX, "
                    + "TIMESTAMP_INDEX, "
                    + "TRANSACTION_INDEX, "
                    + "PRODUCER_STATE, "
                    + "EPOCH_STATE or "
                    + "DA_OFFSET_MAP";
    private static final String DEST_PATH = "dest";
    private static final String DEST_PATH_DOC =
            "Destination directory path where the files will be downloaded. For example, /tmp";

    private final static String DEFAULT_KAFKA_PROPS_FILE = "/mnt/config/kafka.properties";
    /**
     * Passed to Utils.loadProps as the key filter, so only these keys are taken from the
     * properties file; the tier backend key among them decides which store is built.
     */
    private final static List<String> OBJECT_STORE_REQUIRED_PROPERTIES = Arrays.asList(
            KafkaConfig.TierMetadataNamespaceProp(),
            KafkaConfig.TierBackendProp(),
            KafkaConfig.TierS3RegionProp(),
            KafkaConfig.TierS3BucketProp(),
            KafkaConfig.TierS3PrefixProp(),
            KafkaConfig.TierS3EndpointOverrideProp(),
            KafkaConfig.TierS3ForcePathStyleAccessProp(),
            KafkaConfig.TierS3AssumeRoleArnProp(),
            KafkaConfig.TierS3CredFilePathProp(),
            KafkaConfig.TierGcsRegionProp(),
            KafkaConfig.TierGcsBucketProp(),
            KafkaConfig.TierGcsPrefixProp(),
            KafkaConfig.TierGcsCredFilePathProp(),
            KafkaConfig.TierGcsWriteChunkSizeProp(),
            KafkaConfig.TierAzureBlockBlobContainerProp(),
            KafkaConfig.TierAzureBlockBlobCredFilePathProp(),
            KafkaConfig.TierAzureBlockBlobEndpointProp(),
            KafkaConfig.TierAzureBlockBlobPrefixProp(),
            KafkaConfig.TierAzureBlockBlobAutoAbortThresholdBytesProp());

    /**
     * Failures for one object are printed and the loop moves on to the next id. Bad arguments, an
     * unknown fragment type, store creation errors and state file problems are not caught, so they
     * end the run before any download.
     */
    public static void main(String[] args) throws Exception {
        System.out.println();
        System.out.println("!!! WARN !!!");
        System.out.println("!!! DO NOT copy downloaded objects out of cluster broker node. !!!");
        System.out.println("!!! DELETE the downloaded objects after investigation. !!!");
        System.out.println();

        System.out.println("Received cmdline args: " + Arrays.toString(args));
        ArgumentParser cliParser = createArgumentParser();
        Namespace res = cliParser.parseArgs(args);
        String logDir = res.getString(LOG_DIR).trim();
        String objectIdString = res.getString(OBJECT_IDS);
        String[] objectIds = splitCommaAndTrim(objectIdString);
        String strFragmentType = res.getString(FRAGMENT_TYPE);
        // valueOf needs the exact enum constant name, so "segment" in lower case throws
        // IllegalArgumentException.
        FragmentType fragmentType = FragmentType.valueOf(strFragmentType);
        String destPath = res.getString(DEST_PATH);
        Boolean version = res.getBoolean(VERSION_GET);
        String objectStoreConfigFile = res.getString("tier.config").trim();
        TierObjectStore objectStore = objectStore(objectStoreConfigFile);
        // The ids are collected in a set, so an id given twice is downloaded once, and downloads
        // run in the set's order, not in the order given.
        HashSet<UUID> objectIdSet = new HashSet<>();
        for (String objectId: objectIds) {
            objectIdSet.add(CoreUtils.uuidFromBase64(objectId));
        }
        // For DA_OFFSET_MAP the map holds every requested id without checking the state file, so
        // the "couldn't find" branch never fires for that type.
        Map<UUID, ObjectStoreMetadata> objectIdToObjectMetadata = getObjectMetadata(logDir, objectIdSet, fragmentType);

        for (UUID objectId: objectIdSet) {
            ObjectStoreMetadata objectMetadata = objectIdToObjectMetadata.get(objectId);
            if (objectMetadata != null) {
                try {
                    downloadFragment(objectStore, objectMetadata, fragmentType, destPath, version);
                } catch (Exception e) {
                    System.err.println("Exception while downloading object " + objectId);
                    e.printStackTrace();
                }
            } else {
                System.err.println("Couldn't find the object "  + objectId + " in tierState file");
            }
            // Brief pause between downloads.
            Thread.sleep(100);
        }
    }

    /**
     * String.split drops trailing empty strings, so "a, b ,c," yields ["a","b","c"], but a leading
     * comma as in ",a" keeps an empty first element that then goes to the Base64 decoding.
     */
    static String[] splitCommaAndTrim(String str) {
        return Arrays.stream(str.split(",")).map(String::trim).toArray(String[]::new);
    }

    /**
     * Every argument except tier.config is required; tier.config falls back to
     * DEFAULT_KAFKA_PROPS_FILE.
     */
    private static ArgumentParser createArgumentParser() {
        ArgumentParser parser = ArgumentParsers.newArgumentParser(DownloadTieredObject.class.getName()).defaultHelp(true).description("Download a tiered object");
        parser.addArgument(RecoveryUtils.makeArgument(LOG_DIR)).dest(LOG_DIR).type(String.class).required(true).help(LOG_DIR_DOC);
        parser.addArgument(RecoveryUtils.makeArgument(OBJECT_IDS)).dest(OBJECT_IDS).type(String.class).required(true).help(OBJECT_ID_DOC);
        parser.addArgument(RecoveryUtils.makeArgument(VERSION_GET)).dest(VERSION_GET).type(Boolean.class).required(true).help(VERSION_GET_DOC);
        parser.addArgument(RecoveryUtils.makeArgument(FRAGMENT_TYPE)).dest(FRAGMENT_TYPE).type(String.class).required(true).help(FRAGMENT_TYPE_DOC);
        parser.addArgument(RecoveryUtils.makeArgument(DEST_PATH)).dest(DEST_PATH).type(String.class).required(true).help(DEST_PATH_DOC);
        parser.addArgument(RecoveryUtils.makeArgument("tier.config")).dest("tier.config").type(String.class).required(false).setDefault(DEFAULT_KAFKA_PROPS_FILE).help("The path to a configuration file containing the required properties");
        return parser;
    }

    /**
     * The backend name in the properties must match a TierObjectStore.Backend constant exactly, or
     * valueOf throws; the same properties then feed the backend-specific config.
     */
    private static TierObjectStore getObjectStore(final Properties props) {
        final TierObjectStore.Backend backend = TierObjectStore.Backend.valueOf(props.getProperty(KafkaConfig.TierBackendProp()));
        final TierObjectStoreConfig config = TierObjectStoreUtils.generateBackendConfig(backend, props);
        return TierObjectStoreFactory.getObjectStoreInstance(Time.SYSTEM, backend, config);
    }

    /**
     * An unreadable file is reported with its path and the IOException is rethrown, so main stops
     * before reading any state file.
     */
    private static TierObjectStore objectStore(String objectStoreConfigFile) throws IOException {
        final Properties props;
        try {
            props = Utils.loadProps(objectStoreConfigFile, OBJECT_STORE_REQUIRED_PROPERTIES);
        } catch (IOException e) {
            System.err.println("Exception while loading object store properties from file: " + objectStoreConfigFile);
            throw e;
        }
        final TierObjectStore objectStore = getObjectStore(props);
        System.out.println("Successfully created an instance to object store. Backend: " + objectStore.getBackend().getName());
        return objectStore;
    }

    /**
     * The topic and partition come from the log directory's name, and the topic id from the state
     * file header; both are needed to build a TopicIdPartition matching the stored objects. The
     * returned map holds only ids that were found, and main treats an absent id as not found.
     */
    private static Map<UUID, ObjectStoreMetadata> getObjectMetadata(String logDir, Set<UUID> objectIdSet, FragmentType fragmentType) throws IOException {
        Map<UUID, ObjectStoreMetadata> objectIdToObjectMetadata = new HashMap<>();
        File dir = new File(logDir);
        TopicPartition topicPartition = MergedLog.parseTopicPartitionName(dir);
        System.out.println("TopicPartition: " + topicPartition);
        // If several files pass the filter, only the first one listed is used, and listFiles gives
        // no ordering.
        Optional<File> tierStateFileOpt = Arrays.stream(dir.listFiles()).filter(f -> f.isFile() && MergedLog.isTierStateFile(f)).findFirst();
        if (!tierStateFileOpt.isPresent()) {
            throw new IllegalArgumentException("No Tier state file found at the log directory: " + logDir);
        }

        File tierStateFile = tierStateFileOpt.get();
        try (CheckedFileIO fileChannel = CheckedFileIO.open(tierStateFile.toPath(), StandardOpenOption.READ)) {
            Optional<Header> headerOpt = FileTierPartitionState.readHeader(fileChannel);
            // Without a header there is no topic id and no entry count, so the scan cannot go on.
            if (!headerOpt.isPresent()) {
                throw new IllegalArgumentException("Empty header at the tier state file: " + tierStateFile.getAbsolutePath());
            }
            final TopicIdPartition topicIdPartition =
                    new TopicIdPartition(topicPartition.topic(), headerOpt.get().topicId(), topicPartition.partition());
            if (fragmentType == FragmentType.DA_OFFSET_MAP) {
                for (UUID objectId : objectIdSet) {
                    objectIdToObjectMetadata.put(objectId, new DurabilityAuditsOffsetMapMetadata(topicIdPartition, objectId));
                }
            } else {
                FileTierPartitionIterator iterator =
                        FileTierPartitionState.iterator(topicIdPartition, fileChannel, headerOpt.get().size());
                while (iterator.hasNext()) {
                    final TierObjectMetadata metadata = iterator.next();
                    // If the same object id occurs in more than one entry, the later entry
                    // replaces the earlier one in the map.
                    if (objectIdSet.contains(metadata.objectId())) {
                        objectIdToObjectMetadata.put(metadata.objectId(), new ObjectMetadata(metadata));
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("IO Exception while reading tier state file: " + tierStateFile.getAbsolutePath());
            throw e;
        }
        return objectIdToObjectMetadata;
    }

    /**
     * With versionGet false, or when no usable version is found, versionInformation stays null and
     * the fetch is made with null in its place. The destination check runs for every object, so a
     * path naming an existing regular file makes each object return without downloading.
     */
    private static void downloadFragment(TierObjectStore objectStore, ObjectStoreMetadata objectMetadata,
                                         FragmentType fragmentType, String destFilePath, Boolean versionGet) throws Exception {
        VersionInformation versionInformation = null;
        if (versionGet) {
            versionInformation = getVersionForObject(objectStore, objectMetadata, fragmentType);
            if (versionInformation == null) {
                System.out.println("!!! WARN, No Versioned object found for " + objectMetadata + " !!!");
            }
        }
        Path destinationPath = Paths.get(destFilePath);
        if (Files.exists(destinationPath)) {
            if (Files.isRegularFile(destinationPath)) {
                System.out.println("The specified path points to an existing file: " + destinationPath);
                return;
            }
        } else {
            // Missing parent directories are created too, so a nested destination path that does
            // not exist yet works.
            Files.createDirectories(destinationPath);
        }
        Path outFile;
        // The cast matches getObjectMetadata, which builds DurabilityAuditsOffsetMapMetadata only
        // for DA_OFFSET_MAP and ObjectMetadata for every other type.
        if (fragmentType == FragmentType.DA_OFFSET_MAP) {
            DurabilityAuditsOffsetMapMetadata metadata = (DurabilityAuditsOffsetMapMetadata) objectMetadata;
            String identifier = metadata.objectIdAsBase64();
            outFile = destinationPath.resolve(identifier + "." + ObjectType.DA_OFFSET_MAP.suffix());
        } else {
            ObjectMetadata metadata = (ObjectMetadata) objectMetadata;
            // The local name is the Base64 id plus the suffix of the object type. If the object
            // has no type for the requested fragment, the empty Optional throws here, and main
            // reports it as a download failure for that id.
            String identifier = metadata.objectIdAsBase64();
            outFile = destinationPath.resolve(
                    identifier + "." + metadata.objectTypeForFragment(fragmentType).get().suffix());
        }
        // Try-with-resources closes the response, and with it the store connection, even when the
        // copy fails. REPLACE_EXISTING makes a repeat run overwrite a file downloaded earlier
        // rather than fail.
        try (TierObjectStoreResponse response = objectStore
                .getObjectStoreFragment(objectMetadata, fragmentType, null, null, versionInformation)) {
            InputStream stream = response.getInputStream();
            Files.copy(stream, outFile, StandardCopyOption.REPLACE_EXISTING);
            System.out.println("Successfully copied the blob " + objectMetadata
                    .toFragmentLocation(objectStore.keyPrefix(), fragmentType).get().objectPath() + " to " + outFile);
        } catch (Exception ex) {
            // The blob path is printed with the store's key prefix before the exception is
            // rethrown for main to report against the object id.
            System.err.println("Exception while downloading object " + objectMetadata
                    .toFragmentLocation(objectStore.keyPrefix(), fragmentType).get().objectPath());
            throw ex;
        }
    }

    /**
     * Versions are listed by the fragment's path built with an empty key prefix. The result is the
     * first version met across the returned map that is not a delete marker. On S3 this comes from
     * the version's own flag, and on Mock from a "delete-marker" version id. Any other backend
     * takes the first entry, with no delete marker check. Null means no usable version, which
     * downloadFragment only warns about.
     */
    private static VersionInformation getVersionForObject(TierObjectStore objectStore, ObjectStoreMetadata objectMetadata, FragmentType fragmentType) {
        Map<String, List<VersionInformation>> allVersions = objectStore.listObject(objectMetadata
                .toFragmentLocation("", fragmentType).get().objectPath(), true);
        for (Map.Entry<String, List<VersionInformation>> mapEntry: allVersions.entrySet()) {
            for (VersionInformation entry: mapEntry.getValue()) {
                if (objectStore.getBackend() == TierObjectStore.Backend.S3) {
                    // The S3 cast depends on the S3 backend returning S3VersionInformation
                    // entries; for any other class the cast throws.
                    S3VersionInformation versionInfo = (S3VersionInformation) entry;
                    if (!versionInfo.isDeleteMarker()) {
                        return versionInfo;
                    }
                } else if (objectStore.getBackend() == TierObjectStore.Backend.Mock) {
                    if (!entry.getVersionId().equals("delete-marker")) {
                        return entry;
                    }
                } else {
                    return entry;
                }
            }
        }
        // Reached when the listing is empty or every version is a delete marker.
        return null;
    }
}
